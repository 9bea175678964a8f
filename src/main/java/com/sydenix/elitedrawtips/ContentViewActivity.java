/*
 * Shows the rows for one content type. onCreate reads the type id and name from the launching
 * intent, shows a loader and starts GetContent, which POSTs an SQL query to the shared server
 * endpoint off the UI thread. Back on the UI thread, the JSON array reply becomes up to three
 * colored header rows, taken from the first record, followed by one styled row per record, each
 * inflated from the same row template into content_linear. Network failures come back as a string
 * with a fixed prefix, which onPostExecute detects and shows in an alert. The loader is a static
 * dialog in Global, so it is hidden through Global once the reply is handled.
 */
package com.sydenix.elitedrawtips;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContentViewActivity extends AppCompatActivity {

    /**
     * ctx is the activity itself, so dialogs and the loader built from it belong to this screen.
     */
    Context ctx = this;
    Global global;

    LinearLayout content_linear;
    TextView lblContent;
    int queryTypeID;
    String queryType;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_content_view);

        global = (Global) ctx.getApplicationContext();
        content_linear = findViewById(R.id.content_linear);
        lblContent = findViewById(R.id.lbl_content_view);

        // The launching intent must carry both extras; if it has none, getExtras() is null and
        // this line throws, and getInt gives 0 when only the id is absent.
        queryTypeID = getIntent().getExtras().getInt("ContentTypeID");
        queryType = getIntent().getExtras().getString("ContentType");

        lblContent.setText(queryType);

        // Without an active network nothing is requested and the loader is never shown, so only
        // the alert appears.
        if(global.isNetworkConnected()) {
            global.showLoader(ctx, "Loading content");
            new GetContent().execute();
        } else {
            global.alert(ctx, "Network Error", "There is not network access");
        }
    }

    public class GetContent extends AsyncTask<Void, Void, String> {

        /**
         * This field initializer runs when new GetContent() is constructed, so queryTypeID must
         * already be set; with queryTypeID 5 the filter ends "c.type_id = 5". Headers come from a
         * left join, so a type with no headers row still returns its content with null h1 to h3,
         * ordered by id descending.
         */
        final String SQL = "SELECT c.content, h.h1, h.h2, h.h3 FROM content_table AS c LEFT JOIN headers AS h ON h.type_id = c.type_id AND h.app = '" + Global.appShortName + "' WHERE c.app = '" + Global.appShortName + "' AND c.type_id = " + queryTypeID + " ORDER BY id DESC";

        @Override
        protected String doInBackground(Void... params) {
            StringBuilder result = new StringBuilder();

            try {
                URL url = new URL(Global.SERVER_URL);
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod("POST");
                urlConnection.setDoOutput(true);

                Map<String, String> objectMap = new HashMap<>();
                objectMap.put("type", "gridDataSource");
                objectMap.put("sql", SQL);

                StringBuilder requestBody = new StringBuilder();
                // Joins the pairs as key=value with '&', e.g. "type=gridDataSource&sql=SELECT
                // ..."; HashMap gives no fixed order, so either pair may come first.
                for (Map.Entry<String, String> entry : objectMap.entrySet()) {
                    if (requestBody.length() != 0) {
                        requestBody.append('&');
                    }
                    requestBody.append(entry.getKey());
                    requestBody.append('=');
                    requestBody.append(entry.getValue());
                }

                try {
                    OutputStream outputStream = urlConnection.getOutputStream();
                    outputStream.write(requestBody.toString().getBytes(StandardCharsets.UTF_8));
                    outputStream.flush();
                    outputStream.close();
                } catch (IOException e) {
                    Log.e("OUTPUT STREAM", e.getMessage());
                    // Rethrown so the outer catch turns any I/O failure into the error string.
                    throw e;
                }

                try {
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                    String line;
                    while ((line = bufferedReader.readLine()) != null) {
                        // readLine drops line breaks, so a multi-line reply is joined into one
                        // string; the JSON parse is unaffected.
                        result.append(line);
                    }
                    bufferedReader.close();
                } catch (IOException e) {
                    Log.e("BUFFER READER", e.getMessage());
                    throw e;
                }
                urlConnection.disconnect();

            } catch (IOException e) {
                Log.e("BACKGROUND ERROR: ", e.getMessage());
                // The prefix is what onPostExecute checks for; returning a string keeps all error
                // display on the UI thread.
                return "DO IN BACKGROUND ERROR: " + e.getMessage();
            }

            return result.toString();
        }

        @Override
        protected void onPostExecute(String response) {
            // Runs on the UI thread, so views and dialogs can be touched here.
            if(response.startsWith("DO IN BACKGROUND ERROR")) {
                global.alert(ctx, "Network Error", response);
            } else if(!TextUtils.isEmpty(response)) {
                try {
                    JSONArray jsonArray = new JSONArray(response);
                    // Every joined record carries the same header columns, so only the first is
                    // read for them; an empty array throws JSONException here and ends in the
                    // alert.
                    JSONObject obj = jsonArray.getJSONObject(0);

                    // JSON null becomes "" so that header is skipped below; headers are added in
                    // order h1, h2, h3, before any content row.
                    String h1 = obj.isNull("h1") ? "" : obj.getString("h1");
                    String h2 = obj.isNull("h2") ? "" : obj.getString("h2");
                    String h3 = obj.isNull("h3") ? "" : obj.getString("h3");

                    if(!h1.isEmpty()) setHeaderRow(h1, 1);
                    if(!h2.isEmpty()) setHeaderRow(h2, 2);
                    if(!h3.isEmpty()) setHeaderRow(h3, 3);

                    // Each record adds one content row in reply order; a record without "content"
                    // throws and stops the loop, leaving earlier rows on screen.
                    for(int i = 0; i < jsonArray.length(); i++) {
                        JSONObject obj2 = jsonArray.getJSONObject(i);
                        String content = obj2.getString("content");
                        setContentRow(content);
                    }

                } catch (JSONException e) {
                    global.alert(ctx, "JSONException Error", e.getMessage());
                }
            } else {
                // hideLoader does nothing once the loader is cleared, so the second call below has
                // no effect on this path.
                global.hideLoader();
                global.alert(ctx, "Result Status", "content is empty");
            }

            global.hideLoader();

        }
    }

    public void setHeaderRow(String headerText, int type) {
        try {
            // Inflating with the parent but attachToRoot false gives the row layout params from
            // content_linear, while the explicit addView below decides the order.
            View row = getLayoutInflater().inflate(R.layout.content_view_row_template, content_linear, false);

            // Looked up inside the row, so this finds the row's own TextView rather than the
            // screen title with the same id.
            TextView header = row.findViewById(R.id.lbl_content_view);
            header.setText(headerText);

            // Types 1 to 3 pick a header color resource; any other value keeps the template's
            // color.
            switch(type) {
                case 1:
                    header.setTextColor(getResources().getColor(R.color.teal_200));
                    break;
                case 2:
                    header.setTextColor(getResources().getColor(R.color.header2));
                    break;
                case 3:
                    header.setTextColor(getResources().getColor(R.color.header3));
                    break;
            }

            content_linear.addView(row);
        } catch(Exception e) {
            // A failure is only logged, and just this row is left out.
            Log.e("ERROR ", e.getMessage());
        }
    }

    public void setContentRow(String content) {
        // Turns "VS." into "VS" before spans are computed, so indexes refer to the shortened text:
        // "Lyon VS. Nice WON" becomes "Lyon VS Nice WON", with VS at 5 to 7 and WON at 13 to 16.
        content = content.replace("VS.", "VS");

        try {
            View row = getLayoutInflater().inflate(R.layout.content_view_row_template, content_linear, false);
            TextView txtContent = row.findViewById(R.id.lbl_content_view);

            SpannableString spannableString = new SpannableString(content);

            List<TextColor> items = new ArrayList<>();
            items.add(new TextColor("WON", Color.GREEN));
            items.add(new TextColor("BOOM", Color.parseColor("#208BE1")));
            items.add(new TextColor("POSTPONED", Color.parseColor("#F44336")));

            // The search resumes at the end of each match, so every non-overlapping "VS" gets
            // white text on a filled background; matching is case-sensitive and also hits "VS"
            // inside longer words.
            int start = content.indexOf("VS");
            while (start != -1) {
                int end = start + "VS".length();
                spannableString.setSpan(new ForegroundColorSpan(Color.WHITE), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new BackgroundColorSpan(Color.parseColor("#FF9800")), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                start = content.indexOf("VS", end);
            }

            // Each keyword is colored at every occurrence with its own foreground color, using the
            // same resume-after-match search.
            for (TextColor item : items) {
                start = content.indexOf(item.getText());
                while (start != -1) {
                    int end = start + item.getText().length();
                    spannableString.setSpan(new ForegroundColorSpan(item.getColor()), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    start = content.indexOf(item.getText(), end);
                }
            }

            // append adds the styled text after any text the template TextView already holds.
            txtContent.append(spannableString);
            content_linear.addView(row);
        } catch(Exception e) {
            // A failure is only logged, and this content row is left out.
            Log.e("ERROR ", e.getMessage());
        }

    }

    /**
     * Pairs a keyword with the ARGB color int used for its foreground span.
     */
    public static class TextColor {
        private final String text;
        private final int color;

        public TextColor(String text, int color) {
            this.text = text;
            this.color = color;
        }

        public String getText() {
            return text;
        }

        public int getColor() {
            return color;
        }
    }


    /**
     * Takes a View so it can be wired as a layout click handler.
     */
    public void close(View view) {
        finish();
    }
}
