/*
 * Shows the VIP screen: close finishes it, and openWhatsApp hands this activity to the Global
 * application object, which is fetched once in onCreate.
 */
package com.sydenix.elitedrawtips;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

public class VipActivity extends AppCompatActivity {
    Global global;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip);

        global = (Global) getApplicationContext();
    }

    public void close(View view) {
        finish();
    }

    public void openWhatsApp(View view) {
        global.openWhatsApp(this);
    }
}
