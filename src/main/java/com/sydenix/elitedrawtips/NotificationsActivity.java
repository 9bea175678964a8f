/*
 * Lists the notifications that GetNotificationsCount put in Global.NOTIFICATIONS_MAP, one inflated
 * row each, highest ID first. It then saves every key in the map as seen, comma-separated in
 * NotifIDList of the "myPref" preferences, which GetNotificationsCount reads to count unseen ones.
 */
package com.sydenix.elitedrawtips;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;

public class NotificationsActivity extends AppCompatActivity {
    Context ctx = this;
    LinearLayout content_linear;
    Global global;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notifications);
        global = (Global) ctx.getApplicationContext();
        //initialize views
        content_linear = findViewById(R.id.content_linear);
        setNotifications();
    }

    public void setNotifications() {
        // Clearing first means a second call does not duplicate the rows.
        content_linear.removeAllViews();
        // The reverse comparator orders IDs from highest to lowest, for example 8, 7, 5.
        TreeMap<Integer, String> sortedMap = new TreeMap<>(Collections.reverseOrder());
        sortedMap.putAll(Global.NOTIFICATIONS_MAP);
        // Joined from the map's unsorted key set, so the order may differ from the display order;
        // the reader only checks whether an ID is in the list.
        String joinedKeys = TextUtils.join(",", Global.NOTIFICATIONS_MAP.keySet());

        for (Map.Entry<Integer, String> entry : sortedMap.entrySet()) {
            //sets row items for notification views
            View rowView = getLayoutInflater().inflate(R.layout.notification_row_template, content_linear, false);
            TextView lbl_notif_view = rowView.findViewById(R.id.lbl_notif_view);
            // Each row's TextView takes its notification ID as its view ID.
            lbl_notif_view.setId(entry.getKey());
            lbl_notif_view.setText(entry.getValue());
            content_linear.addView(rowView);
        }
        SharedPreferences prefs = ctx.getSharedPreferences("myPref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("NotifIDList", joinedKeys);
        editor.apply();
    }

    public void close(View view) {
        finish();
    }
}
