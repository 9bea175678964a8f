/*
 * Application object shared by the activities, which cast getApplicationContext() to it. At
 * startup it turns night mode off and, if a network is active, starts GetOtherInfo, which POSTs an
 * SQL query to the server endpoint and stores the returned contact email and WhatsApp details in
 * static fields. openEmail and openWhatsApp build intents from those fields, so they depend on
 * that request having finished. Static helpers manage one app-wide loading dialog, guarded by a
 * flag so show and hide calls pair up, and a plain OK alert.
 */
package com.sydenix.elitedrawtips;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.UiModeManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDelegate;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Global extends Application {

    /*Server Variables*/
    public static final String SERVER_URL = System.getProperty("server.url", "https://tips-server.example/elite-draw-tips/db-query");
    /**
     * Every query filters the app column on this value, so only this app's rows are selected.
     */
    public static final String appShortName = "EDT";

    /*ALERTS*/
    private static Dialog loader;
    /**
     * True while a loader dialog is tracked; showLoader does nothing while it is set, so a second
     * call keeps the first dialog and its message until hideLoader runs.
     */
    private static boolean isLoaderInitialized;

    public static Map<Integer, String> NOTIFICATIONS_MAP = new HashMap<>();

    /*OTHER INFO*/
    public static String EMAIL;
    /**
     * These and EMAIL stay null until GetOtherInfo succeeds; nothing here retries if the startup
     * request fails or is skipped.
     */
    public static String WHATSAPP_NUM;
    public static String WHATSAPP_LINK;

    @Override
    public void onCreate() {
        // Below Android Q night mode is set through the system UiModeManager; from Q on it is
        // forced off for this app via AppCompatDelegate.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            UiModeManager uiModeManager = (UiModeManager) getSystemService(UI_MODE_SERVICE);
            if (uiModeManager != null) {
                uiModeManager.setNightMode(UiModeManager.MODE_NIGHT_NO);
            }
        } else {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        }
        super.onCreate();

        // The contact fetch is attempted once, at process start, and only when a network is
        // active.
        if(isNetworkConnected()) {
            (new GetOtherInfo()).execute();
        }

    }

    public static void showLoader(Context app, String loadingMessage) {
        if (!isLoaderInitialized) {
            // The dialog is built from the caller's context; the activities pass themselves.
            loader = new Dialog(app);
            loader.requestWindowFeature(Window.FEATURE_NO_TITLE);
            loader.setContentView(R.layout.loader);
            // Not cancelable, so the user cannot dismiss it; only hideLoader removes it.
            loader.setCancelable(false);
            loader.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            TextView loadingText = loader.findViewById(R.id.lbl_loadertext);
            loadingText.setText(loadingMessage);
            loader.show();
            Window window = loader.getWindow();
            window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
            isLoaderInitialized = true;
        }
    }

    public static void hideLoader() {
        // Clearing both the dialog and the flag makes repeat calls harmless and lets the next
        // showLoader build a fresh dialog.
        if (isLoaderInitialized) {
            if (loader != null && loader.isShowing()) {
                loader.dismiss();
            }
            loader = null;
            isLoaderInitialized = false;
        }
    }

    public boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // True when any network is active; it says nothing about whether the server can be
        // reached.
        return cm.getActiveNetworkInfo() != null;
    }

    public static void alert(Context ctx, String title, String content) {
        final AlertDialog.Builder alert = new AlertDialog.Builder(ctx);
        alert.setTitle(title);
        alert.setMessage(content);
        // A null listener means OK only dismisses the dialog.
        alert.setPositiveButton("OK", null);
        alert.create().show();
    }

    public void openWhatsApp(Context ctx) {
        // Checks the link only; it is null until GetOtherInfo has stored it.
        if (WHATSAPP_LINK == null) {
            Toast.makeText(ctx, "WhatsApp link not loaded, check your internet connection.", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(WHATSAPP_LINK));
        // NEW_TASK lets the activity start from any Context, including the application itself.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx.startActivity(intent);
    }

    public void openEmail(Context ctx, String subject) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        // The message/rfc822 type narrows the chooser to apps that accept email; EMAIL fills the
        // recipient and is null if the info request has not succeeded.
        intent.setType("message/rfc822");
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{EMAIL});
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, "--enter your message here--");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        try {
            ctx.startActivity(Intent.createChooser(intent, "Choose an email client:"));
        } catch (ActivityNotFoundException ex) {
            // The toast uses the application context, so it appears whichever screen called.
            Toast.makeText(this, "No email client installed.", Toast.LENGTH_SHORT).show();
        }
    }


    public class GetOtherInfo extends AsyncTask<Void, Void, String> {

        /**
         * Built when the task is constructed, and sent in the same form body of type and sql as
         * ContentViewActivity's request.
         */
        final String SQL = "SELECT email, whatsapp_num, whatsapp_link FROM other_info WHERE app = '" + appShortName + "'";

        @Override
        protected String doInBackground(Void... params) {
            StringBuilder result = new StringBuilder();

            try {
                URL url = new URL(SERVER_URL);
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod("POST");
                urlConnection.setDoOutput(true);

                Map<String, String> objectMap = new HashMap<>();
                objectMap.put("type", "gridDataSource");
                objectMap.put("sql", SQL);

                StringBuilder requestBody = new StringBuilder();
                // Same key=value joining as ContentViewActivity; HashMap order decides which pair
                // comes first.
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
                    e.printStackTrace();
                    throw e;
                }

                try {
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                    String line;
                    while ((line = bufferedReader.readLine()) != null) {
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
                e.printStackTrace();
                // The fixed prefix lets onPostExecute tell a failure from data.
                return "DO IN BACKGROUND ERROR: " + e.getMessage();
            }

            return result.toString();
        }

        @Override
        protected void onPostExecute(String response) {
            if(response.startsWith("DO IN BACKGROUND ERROR")) {
                // No activity is at hand here, so problems surface as toasts from the application
                // context.
                Toast.makeText(Global.this, "Network Error: " + response, Toast.LENGTH_LONG).show();
            } else if(!TextUtils.isEmpty(response)) {
                try {
                    JSONArray jsonArray = new JSONArray(response);

                    // Each record overwrites the three fields, so with several rows the last one
                    // wins and an empty array leaves them unchanged; if a key is missing, fields
                    // assigned before it in that record keep their new values.
                    for(int i = 0; i < jsonArray.length(); i++) {
                        JSONObject obj = jsonArray.getJSONObject(i);
                        EMAIL = obj.getString("email");
                        WHATSAPP_NUM = obj.getString("whatsapp_num");
                        WHATSAPP_LINK = obj.getString("whatsapp_link");
                    }
                } catch (JSONException e) {
                    Toast.makeText(Global.this, "JSONException Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(Global.this, "Result Status: content is empty", Toast.LENGTH_LONG).show();
            }
        }
    }

}
