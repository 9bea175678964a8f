/*
 * Tests of the screens opened from home: tips content, notifications, About us and VIP. Each test
 * starts home, clicks through by visible text, and checks the opened screen's views, dialogs and
 * intents.
 */
package com.sydenix.elitedrawtips;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class ScreensTest extends AppCase {

    @Test
    public void tipsContentShowsColouredHeadersAndMarkedRows() throws Exception {
        // Clearing both tables leaves three header views and the two inserted rows, which gives
        // the five children asserted below.
        sql("DELETE FROM content_table; DELETE FROM headers");
        sql("INSERT INTO headers VALUES ('EDT', 4, 'One', 'Two', 'Three')");
        sql("INSERT INTO content_table (app, type_id, content) VALUES ('EDT', 4, 'Old'), ('EDT', 4, 'A VS. B WON, C VS D BOOM, E VS F POSTPONED')");
        click(startHome().getWindow().getDecorView(), "PREVIOUS VIP C.SCORE RESULTS");
        ContentViewActivity content = next(ContentViewActivity.class);
        assertEquals("PREVIOUS VIP C.SCORE RESULTS", content.lblContent.getText().toString());
        assertEquals(5, content.content_linear.getChildCount());
        int[] headerColours = {R.color.teal_200, R.color.header2, R.color.header3};
        for (int i = 0; i < 3; i++) {
            assertEquals(content.getColor(headerColours[i]), ((TextView) content.content_linear.getChildAt(i)).getCurrentTextColor());
        }
        Spanned row = (Spanned) ((TextView) content.content_linear.getChildAt(3)).getText();
        // "VS." is shown as "VS", and the result words keep their place in the text.
        assertEquals("A VS B WON, C VS D BOOM, E VS F POSTPONED", row.toString());
        // Characters 2 to 4 cover the first "VS", which gets the orange background.
        assertEquals(Color.parseColor("#FF9800"), row.getSpans(2, 4, BackgroundColorSpan.class)[0].getBackgroundColor());
        assertEquals(Color.GREEN, colourOf(row, "WON"));
        assertEquals(Color.parseColor("#208BE1"), colourOf(row, "BOOM"));
        assertEquals(Color.parseColor("#F44336"), colourOf(row, "POSTPONED"));
        // The last dialog shown is the loader, which must be dismissed once content has loaded.
        Dialog loader = ShadowDialog.getShownDialogs().get(ShadowDialog.getShownDialogs().size() - 1);
        assertEquals("Loading content", ((TextView) loader.findViewById(R.id.lbl_loadertext)).getText().toString());
        assertFalse(loader.isShowing());

        click(content.getWindow().getDecorView(), "Close");
        assertTrue(content.isFinishing());
        // Type 1 now has no rows, so the server's answer is empty and the screen alerts "content
        // is empty".
        click(startHome().getWindow().getDecorView(), "PICK DAILY FREE 2 TO 5 ODDS");
        next(ContentViewActivity.class);
        assertEquals("content is empty", shadowOf(alert()).getMessage().toString());
    }

    private static int colourOf(Spanned row, String word) {
        // Uses the word's first occurrence; if no colour span covers it, the [0] index throws.
        int at = row.toString().indexOf(word);
        return row.getSpans(at, at + word.length(), ForegroundColorSpan.class)[0].getForegroundColor();
    }

    @Test
    public void withoutNetworkContentAlerts() throws Exception {
        click(startHome().getWindow().getDecorView(), "PICK DAILY FREE 2 TO 5 ODDS");
        // The network goes away after home has loaded, so only the content screen meets its
        // absence.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        next(ContentViewActivity.class);
        assertEquals("Network Error", shadowOf(alert()).getTitle().toString());
    }

    @Test
    public void notificationsListNewestFirstAndAreMarkedSeen() throws Exception {
        HomeActivity home = startHome();
        // The sample data holds two notifications, none of them seen yet.
        assertEquals("2", home.lblNotifCount.getText().toString());
        click(home.getWindow().getDecorView(), "Notifications");
        // The badge hides as soon as the list is opened, before the new screen is built.
        assertEquals(View.GONE, home.lblNotifCount.getVisibility());
        NotificationsActivity notifications = next(NotificationsActivity.class);
        // The first view's id is 2, so the notification with the higher id is listed first.
        assertEquals(2, notifications.content_linear.getChildAt(0).getId());
        assertTrue(((TextView) notifications.content_linear.getChildAt(1)).getText().toString().endsWith("VIP slots are open"));
        click(notifications.getWindow().getDecorView(), "Close");
        assertTrue(notifications.isFinishing());
        // A fresh start still shows no badge, so the seen ids have been saved.
        assertEquals(View.GONE, startHome().lblNotifCount.getVisibility());
    }

    @Test
    public void aboutUsChatsEmailsAndCloses() throws Exception {
        click(startHome().getWindow().getDecorView(), "About us");
        AboutUsActivity about = next(AboutUsActivity.class);
        click(about.getWindow().getDecorView(), "Chat with us on WhatsApp");
        assertEquals("https://wa.me/10000000000", nextIntent().getDataString());
        click(about.getWindow().getDecorView(), "Email us");
        // Email goes through a chooser whose wrapped intent carries the sample address.
        Intent email = nextIntent().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("tips@example.com", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        click(about.getWindow().getDecorView(), "Close");
        assertTrue(about.isFinishing());
    }

    @Test
    public void vipGroupOpensFromHomeAndJoinsThroughWhatsApp() throws Exception {
        click(startHome().getWindow().getDecorView(), "Join VIP fix matches group");
        VipActivity vip = next(VipActivity.class);
        click(vip.getWindow().getDecorView(), "Join the VIP group on WhatsApp");
        assertEquals("https://wa.me/10000000000", nextIntent().getDataString());
        click(vip.getWindow().getDecorView(), "Close");
        assertTrue(vip.isFinishing());
    }
}
