/*
 * Home screen of the app. On creation it sets up a WebView that shows a bundled asset page. When
 * Global reports a network, it starts a version check through SQL_Class and the GetSections task,
 * and GetSections in turn starts GetNotificationsCount when it finishes. Section rows and the
 * unread-notification badge are built from JSON arrays that come back from POST requests to
 * Global.SERVER_URL, and the notification texts are kept in Global.NOTIFICATIONS_MAP for
 * NotificationsActivity. A launch counter and a last-used date in the "prefs" SharedPreferences
 * decide when to ask for a review and when to send the daily usage report.
 */
package com.sydenix.elitedrawtips;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.flexbox.FlexboxLayout;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeActivity extends AppCompatActivity {
    Context ctx = this;
    TextView lblNotifCount;
    String today;
    /**
     * Set by CheckUpdate when a remote version_code is greater than versionCode. It is never
     * reset, so it keeps its value for the rest of the rows in that loop.
     */
    boolean hasUpdate;
    int versionCode = BuildConfig.VERSION_CODE;
    /**
     * Built once by initializeSidebar in onCreate. ShowSideNav and openContentViewer use it
     * without a null check, so it must exist before any click handler runs.
     */
    Dialog SideNav;
    WebView adView;
    /**
     * Editor made in onCreate and reused later by UpdateDailyUsage.onPostExecute to store
     * last_used.
     */
    SharedPreferences.Editor savePref;
    SharedPreferences sharePref;
    FlexboxLayout sectionFlex;
    Global global;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        // The cast needs the application object to be a Global; any other application class makes
        // it throw ClassCastException.
        global = (Global) ctx.getApplicationContext();
        //initialize views
        adView = findViewById(R.id.webview);
        adView.setWebChromeClient(new MyWebChromeClient());
        // webClient loads every followed URL inside this same view, so links on the asset page
        // stay in the app.
        adView.setWebViewClient(new webClient());
        WebSettings settings = adView.getSettings();
        settings.setLoadWithOverviewMode(true);
        settings.setSupportZoom(true);
        settings.setJavaScriptEnabled(true);
        sectionFlex = findViewById(R.id.sections_flex);
        lblNotifCount = findViewById(R.id.lblNotiCount);
        //initialize app threads and actions
        lblNotifCount.setVisibility(View.GONE);

        // When offline, neither the update check, the section list nor the notification count
        // runs, so the badge stays hidden and the section area stays empty.
        if (global.isNetworkConnected()) {
            CheckUpdate();
            new GetSections().execute();
        } else {
            Global.alert(ctx, "Network Error", "No internet access");
        }
        // Called whether or not there is a network, because the side-nav handlers dereference
        // SideNav.
        initializeSidebar();

        //share on Phone prefs
        sharePref = getSharedPreferences("prefs", MODE_PRIVATE);
        // Counts creations of this activity. For example, a stored 5 becomes 6; reading it back
        // gives 6 because apply updates the in-memory value at once, so the review is requested 3
        // seconds later on this and every later launch.
        int usedCount = sharePref.getInt("used_count", 0);
        savePref = sharePref.edit();
        savePref.putInt("used_count", (usedCount + 1)).apply();
        usedCount = sharePref.getInt("used_count", 0);
        if (usedCount >= 6) {
            new Handler().postDelayed(this::requestReview, 3000);
        }

        //daily usage prefs
        today = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
        // The default "" never equals a formatted date, so the very first launch always sends a
        // usage report.
        String last = sharePref.getString("last_used", "");
        if (!last.equals(today)) {//if activity is starting for the first time today
            // last_used is only written when the server replies success, so a failed report is
            // tried again on the next creation that same day.
            new UpdateDailyUsage().execute();
        }

        // The asset page is loaded last, after the WebView settings above have been applied.
        adView.loadUrl("file:///android_asset/add_page.html");
    }

    private void requestReview() {

        ReviewManager manager = ReviewManagerFactory.create(this);
        // The review flow is launched only when the ReviewInfo request succeeds; a failed request
        // is dropped without any message.
        manager.requestReviewFlow().addOnCompleteListener(request -> {
            if (request.isSuccessful()) {
                ReviewInfo reviewInfo = request.getResult();
                manager.launchReviewFlow(this, reviewInfo);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back action with a confirmation. The dialog cannot be cancelled, so
        // only YES (finish) or NO closes it.
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        builder.setTitle("Exit Confirmation");
        builder.setMessage("Sure to exit app ?");
        builder.setCancelable(false);

        // Set up the buttons
        builder.setPositiveButton("YES", (dialog, which) -> {
            // Close this activity
            finish();
        });
        // A null listener makes NO just dismiss the dialog and leave the activity open.
        builder.setNegativeButton("NO", null);

        // Create and show the AlertDialog
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Sends the store page URL as plain text through a chooser. Like the other handlers here, it
     * has the public void (View) signature that a layout onClick attribute requires.
     */
    public void shareApp(View view) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");

        String shareText = "https://play.google.com/store/apps/details?id=com.sydenix.elitedrawtips";
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);

        startActivity(Intent.createChooser(shareIntent, "Share using"));
    }

    private void initializeSidebar() {
        //initiate side nav
        SideNav = new Dialog(this);
        // requestWindowFeature must be called before setContentView, or the platform throws.
        SideNav.requestWindowFeature(Window.FEATURE_NO_TITLE);
        SideNav.setContentView(R.layout.side_nav);
        SideNav.setCancelable(true);
        Window window = SideNav.getWindow();
        // The transparent background, full height, start gravity and slide animation below make
        // the dialog act as a drawer from the leading edge.
        window.setBackgroundDrawableResource(android.R.color.transparent);
        window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.MATCH_PARENT);
        window.setGravity(Gravity.START);
        window.setWindowAnimations(R.style.SideNavAnimation);
    }

    public void ShowSideNav(View view) {
        SideNav.show();
    }

    /**
     * Content type 1 is opened with this header; the previous-results handlers below use types 4
     * and 5.
     */
    public void dailyFree(View view) {
        openContentViewer("PICK DAILY FREE 2 TO 5 ODDS", 1);
    }

    public void betFree50(View view) {
        String url = "https://www.profitablegatecpm.com/AD_LINK_ID?key=YOUR_AD_KEY";
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        // NEW_TASK lets the ACTION_VIEW intent start from ctx outside the current task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);// Start a new task
        ctx.startActivity(intent);
    }

    public void joinVipFixMatchesGroup(View view) {
        Intent vip = new Intent(ctx, VipActivity.class);
        startActivity(vip);
    }

    public void previousVipCScoreResults(View view) {
        openContentViewer("PREVIOUS VIP C.SCORE RESULTS", 4);
    }

    public void previousVipFullTimeResults(View view) {
        openContentViewer("PREVIOUS VIP FULL TIME DRAW RESULTS", 5);
    }

    /**
     * Opens the invite link in whatever app handles ACTION_VIEW for it.
     */
    public void joinTelegram(View view) {
        String url = "https://t.me/+TELEGRAM_INVITE_CODE";
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        startActivity(i);
    }

    public void chatAdminWhatsapp(View view) {
        global.openWhatsApp(this);
    }

    /**
     * Shared by the content handlers. It closes the drawer first, so the drawer is not still open
     * when the user comes back, then passes both the numeric type and the header text to
     * ContentViewActivity.
     */
    public void openContentViewer(String header, int ContentTypeID) {
        if (SideNav.isShowing()) {
            SideNav.dismiss();
        }
        Intent i = new Intent(ctx, ContentViewActivity.class);
        i.putExtra("ContentTypeID", ContentTypeID);
        i.putExtra("ContentType", header);
        startActivity(i);
    }

    public void AboutUs(View view) {
        Intent aboutIntent = new Intent(ctx, AboutUsActivity.class);
        startActivity(aboutIntent);
    }

    public void openNotifications(View view) {
        // The badge is hidden at once. NotificationsActivity then saves the current IDs as seen,
        // so the next GetNotificationsCount run counts only IDs that arrive later.
        lblNotifCount.setVisibility(View.GONE);
        Intent intent = new Intent(ctx, NotificationsActivity.class);
        startActivity(intent);
    }

    public static class MyWebChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int progress) {
        }
    }

    /**
     * Returning true after loading the URL itself keeps navigation in the WebView instead of
     * handing it to an external browser.
     */
    public static class webClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }
    }

    /**
     * Fetches the home-screen sections as JSON from the server on a background thread and turns
     * each element into a clickable row on the main thread.
     */
    public class GetSections extends AsyncTask<Void, Void, String> {
        final String SQL = "SELECT title, link FROM new_sections WHERE app = 'EDT'";

        @Override
        protected String doInBackground(Void... voids) {
            StringBuilder response = new StringBuilder();

            try {
                URL url = new URL(Global.SERVER_URL);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();

                // set the request method and enable output
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);

                // create the request parameters
                Map<String, String> params = new HashMap<>();
                params.put("type", "gridDataSource");
                params.put("sql", SQL);

                StringBuilder postData = new StringBuilder();
                // Builds a key=value body joined by '&'. HashMap iteration order is not defined,
                // so type and sql may appear in either order.
                for (Map.Entry<String, String> param : params.entrySet()) {
                    if (postData.length() != 0) postData.append('&');
                    postData.append(param.getKey());
                    postData.append('=');
                    postData.append(param.getValue());
                }
                // Send the request
                try {// write the parameters to the output stream
                    OutputStream os = conn.getOutputStream();
                    byte[] input = postData.toString().getBytes(StandardCharsets.UTF_8);
                    os.write(input);
                    os.flush();
                    os.close();
                } catch (IOException e) {
                    Log.e("OUTPUT STREAM", e.getMessage());
                    // Rethrowing sends the failure to the outer catch, which turns it into the
                    // sentinel string tested in onPostExecute.
                    throw e;
                }

                try {// read the response from the server
                    BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    String line;
                    // readLine drops line terminators, so the whole response reaches onPostExecute
                    // as one string.
                    while ((line = reader.readLine()) != null) {
                        response.append(line);
                    }
                    reader.close();
                } catch (IOException e) {
                    Log.e("BUFFER READER", e.getMessage());
                    throw e;
                }
                conn.disconnect();
            } catch (IOException e) {
                Log.e("BACKGROUND ERROR: ", e.getMessage());
                // The result is "DO IN BACKGROUND ERROR: " followed by the exception message;
                // onPostExecute checks for this prefix.
                return "DO IN BACKGROUND ERROR: " + e.getMessage();
            }
            return response.toString();
        }

        @Override
        protected void onPostExecute(String content) {
            // Three outcomes: the error sentinel shows an alert; non-empty text is parsed as an
            // array of objects with title and link, giving one template_section row each; empty
            // text shows an alert.
            if (content.startsWith("DO IN BACKGROUND ERROR")) {
                Global.alert(ctx, "Network Error", content);
            } else if (!TextUtils.isEmpty(content)) {
                try {
                    JSONArray jArray = new JSONArray(content);
                    for (int i = 0; i < jArray.length(); i++) {
                        JSONObject jObject = jArray.getJSONObject(i);
                        // attachToRoot is false so sectionFlex supplies the layout params while
                        // the row is added explicitly at the end of the loop.
                        View rowView = getLayoutInflater().inflate(R.layout.template_section, sectionFlex, false);
                        LinearLayout sec_parent = rowView.findViewById(R.id.sec_parent);
                        TextView sec_title = rowView.findViewById(R.id.sec_title);
                        sec_title.setText(jObject.getString("title"));
                        // The link is a new local on each pass, so each row's listener opens its
                        // own link.
                        String link = jObject.getString("link");
                        sec_parent.setOnClickListener(view -> {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(link));
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);// Start a new task
                            ctx.startActivity(intent);
                        });
                        sectionFlex.addView(rowView);
                    }//end of for loop
                } catch (JSONException e) {
                    // A parse error stops the loop, and rows added before the bad element stay on
                    // screen.
                    Global.alert(ctx, "JSONException Error", e.getMessage());
                }
            } else {
                Global.alert(ctx, "Result Status", "content is empty");
            }
            // Runs whatever the outcome above was, so the notification count is always fetched
            // after the sections request has finished.
            new GetNotificationsCount().execute();
        }
    }

    /**
     * Reports one app launch for today's date. The date is marked as reported only when the server
     * answers success.
     */
    public class UpdateDailyUsage extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... voids) {
            StringBuilder response = new StringBuilder();

            try {
                // create a URL object for the server
                URL url = new URL(Global.SERVER_URL);

                // create a connection to the server
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                connection.setDoOutput(true);

                // construct the SQL statement
                String sql = "INSERT INTO daily_usage_stats (app, _date, count) VALUES ('EDT', '" + today + "', 1) ON DUPLICATE KEY UPDATE count = count+1";

                // send the SQL statement to the server
                OutputStream os = connection.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, StandardCharsets.UTF_8));
                // Unlike the other two tasks, this body is sent form-encoded, and the SQL is
                // URL-encoded as UTF-8.
                writer.write("type=insert&sql=" + URLEncoder.encode(sql, "UTF-8"));
                writer.flush();
                writer.close();
                os.close();

                // read the response from the server
                BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                String line;
                while ((line = reader.readLine()) != null) {
                    response.append(line);
                }
                reader.close();
                connection.disconnect();
            } catch (Exception e) {
                Log.e("BACKGROUND ERROR: ", e.getMessage());
                return "DO IN BACKGROUND ERROR: " + e.getMessage();
            }

            // return the response
            return response.toString();
        }

        @Override
        protected void onPostExecute(String result) {
            // Quotes are removed so both success and "success" count as success. The error
            // sentinel never matches and is only logged.
            if (result.replace("\"", "").equals("success")) {
                savePref.putString("last_used", today).apply();
            } else {
                Log.e("USAGE UPDATE ERROR", result);
            }
        }
    }

    /**
     * Sends the same kind of request as GetSections, but for notifications ordered by id
     * descending. It refills Global.NOTIFICATIONS_MAP and counts the IDs that are not yet stored
     * as seen.
     */
    public class GetNotificationsCount extends AsyncTask<Void, Void, String> {
        final String SQL = "SELECT id, message, timestamp FROM notifications WHERE app = 'EDT' ORDER BY id DESC";

        @Override
        protected String doInBackground(Void... voids) {
            StringBuilder response = new StringBuilder();

            try {
                URL url = new URL(Global.SERVER_URL);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();

                // set the request method and enable output
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                // create the request parameters
                Map<String, String> params = new HashMap<>();
                params.put("type", "gridDataSource");
                params.put("sql", SQL);

                StringBuilder postData = new StringBuilder();
                for (Map.Entry<String, String> param : params.entrySet()) {
                    if (postData.length() != 0) postData.append('&');
                    postData.append(param.getKey());
                    postData.append('=');
                    postData.append(param.getValue());
                }
                try {// write the parameters to the output stream
                    OutputStream os = conn.getOutputStream();
                    byte[] input = postData.toString().getBytes(StandardCharsets.UTF_8);
                    os.write(input);
                    os.flush();
                    os.close();
                } catch (IOException e) {
                    Log.e("OUTPUT STREAM", e.getMessage());
                    throw e;
                }

                try {// read the response from the server
                    BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    String line;
                    while ((line = reader.readLine()) != null) {
                        response.append(line);
                    }
                    reader.close();
                } catch (IOException e) {
                    Log.e("BUFFER READER", e.getMessage());
                    throw e;
                }
                conn.disconnect();
            } catch (IOException e) {
                Log.e("BACKGROUND ERROR: ", e.getMessage());
                return "DO IN BACKGROUND ERROR: " + e.getMessage();
            }

            // return the response
            return response.toString();
        }

        @Override
        protected void onPostExecute(String content) {
            Global.hideLoader();
            // The map is cleared first, so after an error, an empty reply or "[]", the map is
            // empty and NotificationsActivity shows no rows. In those cases the badge is left as
            // it was.
            Global.NOTIFICATIONS_MAP.clear();
            if (!TextUtils.isEmpty(content)) {
                if (content.startsWith("DO IN BACKGROUND ERROR")) {
                    Global.alert(ctx, "Network Error", content);
                } else if (!content.equals("[]")) {
                    try {
                        // The "myPref" file is separate from the "prefs" file used in onCreate.
                        // NotifIDList holds comma-separated integer IDs, the format
                        // NotificationsActivity writes.
                        SharedPreferences prefs = ctx.getSharedPreferences("myPref", Context.MODE_PRIVATE);
                        String IDList = prefs.getString("NotifIDList", null);
                        int count = 0;

                        List<Integer> savedIDs = new ArrayList<>();
                        if (!TextUtils.isEmpty(IDList)) {
                            for (String id : IDList.split(",")) {
                                savedIDs.add(Integer.parseInt(id));
                            }
                        }

                        JSONArray jArray = new JSONArray(content);
                        for (int i = 0; i < jArray.length(); i++) {
                            JSONObject jObject = jArray.getJSONObject(i);
                            // Each stored text is the timestamp, a blank line, then the message.
                            String notification = jObject.getString("timestamp") + "\n\n" + jObject.getString("message");
                            int ID = jObject.getInt("id");
                            Global.NOTIFICATIONS_MAP.put(ID, notification);
                            // For example, with saved "7,5" and server IDs 8, 7 and 5, only 8 is
                            // unseen: count becomes 1 and the badge shows "1".
                            if (!savedIDs.contains(ID)) {//notification is not been seen
                                count++;
                            }
                        }

                        if (count > 0) {//there are yet to be seen notes
                            lblNotifCount.setText(String.valueOf(count));
                            lblNotifCount.setVisibility(View.VISIBLE);
                        } else {
                            lblNotifCount.setVisibility(View.GONE);
                        }
                    } catch (JSONException e) {
                        Global.alert(ctx, "JSONException Error", e.getMessage());
                    }
                }
            }
        }
    }

    /**
     * Asks SQL_Class for version rows using a ? placeholder, with name and value arrays that line
     * up by index. The query runs on the io scheduler and its result is handled on the main
     * thread, where the dialogs are built. A compulsory row gives a "Quit app" choice that
     * finishes the activity; any other row gives "Later". Errors and empty results are shown
     * through Global.alert.
     */
    private void CheckUpdate() {
        SQL_Class.QueryDb("SELECT version_code, is_compulsory FROM version_info WHERE app=?", new String[]{"app"}, new String[]{"EDT"}, "gridDataSource")
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe((response) -> {
                    if (!TextUtils.isEmpty(response)) {
                        try {
                            JSONArray jArray = new JSONArray(response);
                            for (int i = 0; i < jArray.length(); i++) {
                                JSONObject jObject = jArray.getJSONObject(i);
                                int remote_version_code = jObject.getInt("version_code");
                                // For example, with a local versionCode of 12 and a remote 13,
                                // hasUpdate becomes true and a dialog is shown.
                                if (remote_version_code > versionCode) {
                                    hasUpdate = true;
                                }
                                if (hasUpdate) {
                                    String packageName = getPackageName();
                                    String appName = getResources().getString(R.string.app_name);
                                    int is_compulsory = jObject.getInt("is_compulsory");
                                    if (is_compulsory == 1) {
                                        AlertDialog.Builder alert = getAlert(appName, packageName);
                                        alert.setNegativeButton("Quit app", (dialog, which) -> finish());
                                        alert.create().show();
                                    } else {
                                        AlertDialog.Builder alert = getAlert(appName, packageName);
                                        alert.setNegativeButton("Later", null);
                                        alert.create().show();
                                    }
                                }
                            }//end of for loop
                        } catch (JSONException e) {
                            Global.alert(ctx, "JSONException Error", e.getMessage());
                        }
                    } else {//results are empty
                        Global.alert(ctx, "Error", "Empty result");
                    }
                }, //end of 'data-Passed' block
                        error -> { // Handle the error
                            Global.alert(ctx, "OB ERROR", error.getMessage());
                        });
    }

    /**
     * Returns a non-cancellable builder whose positive button opens the store app through a
     * market: URI. If no app handles that URI, it falls back to the https store page, and in both
     * cases it then finishes the activity. Callers add the negative button.
     */
    private AlertDialog.Builder getAlert(String appName, String packageName) {
        AlertDialog.Builder alert = new AlertDialog.Builder(ctx);
        alert.setCancelable(false);
        alert.setTitle("Update available < 8mb");
        alert.setMessage("There is a new version of " + appName);
        alert.setPositiveButton("Update now", (dialog, which) -> {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
            } catch (ActivityNotFoundException anfe) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
            }
            finish();
        });
        return alert;
    }
}
