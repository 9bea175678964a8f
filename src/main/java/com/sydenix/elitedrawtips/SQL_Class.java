/*
 * Sends one SQL statement and its parameters to the server as a form POST and returns the whole
 * response body as a single string. The work is wrapped in Observable.fromCallable, so nothing is
 * sent until subscription, and it runs on whichever thread subscribes.
 */
package com.sydenix.elitedrawtips;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import io.reactivex.rxjava3.core.Observable;

public class SQL_Class {

    /* Posts type, sql and each parameter name=value to the server, which binds the values to the ? marks in order. */
    public static Observable<String> QueryDb(String sql, String[] paramNames, String[] paramValues, String type) {
        return Observable.fromCallable(() -> {
            StringBuilder requestBody = new StringBuilder();
            requestBody.append("type=").append(URLEncoder.encode(type, "UTF-8"));
            requestBody.append("&sql=").append(URLEncoder.encode(sql, "UTF-8"));
            // paramValues is read at the same index as paramNames, so it must be at least as long;
            // a shorter array throws inside the callable, and the Observable reports that as
            // onError.
            for (int i = 0; i < paramNames.length; i++) {
                requestBody.append('&').append(URLEncoder.encode(paramNames[i], "UTF-8"));
                requestBody.append('=').append(URLEncoder.encode(paramValues[i], "UTF-8"));
            }

            HttpURLConnection urlConnection = (HttpURLConnection) new URL(Global.SERVER_URL).openConnection();
            urlConnection.setRequestMethod("POST");
            urlConnection.setDoOutput(true);
            OutputStream outputStream = urlConnection.getOutputStream();
            outputStream.write(requestBody.toString().getBytes(StandardCharsets.UTF_8));
            outputStream.flush();

            StringBuilder result = new StringBuilder();
            // A non-success HTTP status makes getInputStream throw, which reaches the subscriber
            // as an error. readLine drops line breaks, so a multi-line answer comes back joined
            // into one line.
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                result.append(line);
            }
            return result.toString();
        });
    }
}
