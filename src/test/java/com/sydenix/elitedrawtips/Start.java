/*
 * Prints what home shows on a plain start against the sample data: each section title, the
 * notification badge, and every alert's title and message. It asserts nothing, so it fails only if
 * start-up throws.
 */
package com.sydenix.elitedrawtips;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The start (see README): the app against the db-query stand-in with its sample data, and what home then shows. */
public class Start extends AppCase {

    @Test
    public void start() throws Exception {
        HomeActivity home = startHome();
        for (int i = 0; i < home.sectionFlex.getChildCount(); i++) {
            System.out.println("Section: " + ((TextView) home.sectionFlex.getChildAt(i).findViewById(R.id.sec_title)).getText());
        }
        System.out.println("Notification badge: " + (home.lblNotifCount.getVisibility() == View.VISIBLE ? home.lblNotifCount.getText() : "none"));
        // Shown dialogs include non-alert ones such as the loader; only AlertDialogs have a title
        // and message printed.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog) {
                ShadowAlertDialog alert = shadowOf((AlertDialog) dialog);
                System.out.println("Dialog: " + alert.getTitle() + ": " + alert.getMessage());
            }
        }
    }
}
