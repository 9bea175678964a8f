/*
 * End-to-end tests of the home screen. Each test shapes the stub database or the shared
 * preferences, starts home, and then checks its widgets, toasts, dialogs and the intents it fires.
 */
package com.sydenix.elitedrawtips;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import java.sql.ResultSet;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class HomeTest extends AppCase {

    @Test
    public void launcherOpensHomeWithGlobalAsTheApplication() throws Exception {
        assertEquals(HomeActivity.class, startHome().getClass());
        assertEquals(Global.class, app.getClass());
    }

    @Test
    public void contactDetailsReachGlobal() throws Exception {
        // With no WHERE clause every row changes, so whichever row home reads carries these
        // values.
        sql("UPDATE other_info SET email = 'desk@example.com', whatsapp_num = '+2', whatsapp_link = 'https://wa.me/2'");
        startHome();
        assertEquals("desk@example.com", Global.EMAIL);
        assertEquals("+2", Global.WHATSAPP_NUM);
        assertEquals("https://wa.me/2", Global.WHATSAPP_LINK);
    }

    @Test
    public void failedContactDetailsAreToldAndChatWaitsForThem() throws Exception {
        // With the table gone, the server answers with the SQL error text, which is not JSON, so
        // home reports a JSONException.
        sql("DROP TABLE other_info");
        View home = startHome().getWindow().getDecorView();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("JSONException Error"));
        Global.WHATSAPP_LINK = null; // as in a new process: Robolectric's own start of the app may have set it
        click(home, "Chat admin on WhatsApp");
        // No intent was fired, because home only shows a toast while the link is unknown.
        assertNull(nextIntent());
        assertEquals("WhatsApp link not loaded, check your internet connection.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sectionsBecomeCardsThatOpenTheirLink() throws Exception {
        // The DELETE leaves only these two rows, so exactly two cards are expected; the second
        // card is checked against the second inserted row.
        sql("DELETE FROM new_sections; INSERT INTO new_sections (app, title, link) VALUES ('EDT', 'Draws', 'https://example.com/draws'), ('EDT', 'Goals', 'https://example.com/goals')");
        HomeActivity home = startHome();
        assertEquals(2, home.sectionFlex.getChildCount());
        View goals = home.sectionFlex.getChildAt(1);
        assertEquals("Goals", ((TextView) goals.findViewById(R.id.sec_title)).getText().toString());
        goals.findViewById(R.id.sec_parent).performClick();
        assertEquals("https://example.com/goals", nextIntent().getDataString());
    }

    @Test
    public void badgeCountsUnseenNotificationsAndHidesAtNone() throws Exception {
        // NotifIDList holds the ids already seen. The sample data has two notifications, so seeing
        // "1" leaves 2 − 1 = 1 on the badge, and "1,2" leaves 0, which hides it.
        app.getSharedPreferences("myPref", 0).edit().putString("NotifIDList", "1").apply();
        TextView badge = startHome().lblNotifCount;
        assertEquals("1", badge.getText().toString());
        assertEquals(View.VISIBLE, badge.getVisibility());
        app.getSharedPreferences("myPref", 0).edit().putString("NotifIDList", "1,2").apply();
        assertEquals(View.GONE, startHome().lblNotifCount.getVisibility());
    }

    @Test
    public void firstStartOfTheDayCountsOnce() throws Exception {
        HomeActivity home = startHome();
        assertEquals(home.today, app.getSharedPreferences("prefs", 0).getString("last_used", ""));
        // A second start on the same day must not add to the day's count, so the row read next
        // still holds 1.
        startHome();
        ResultSet usage = db.createStatement().executeQuery("SELECT count FROM daily_usage_stats WHERE app = 'EDT' AND _date = '" + home.today + "'");
        assertTrue(usage.next());
        assertEquals(1, usage.getInt(1));
    }

    @Test
    public void reviewIsRequestedThreeSecondsAfterTheSixthStart() throws Exception {
        // Five starts, followed by idling well past three seconds, must not produce the request.
        for (int i = 0; i < 5; i++) startHome();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertFalse(reviewRequested());
        startHome();
        // The sixth start sets used_count to 6. The request is posted three seconds later, so it
        // is absent at 2 s and present at 3 s.
        assertEquals(6, app.getSharedPreferences("prefs", 0).getInt("used_count", 0));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(reviewRequested());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(reviewRequested());
    }

    private static boolean reviewRequested() {
        // Detects the request by any logged message that contains requestInAppReview.
        return ShadowLog.getLogs().stream().anyMatch(log -> log.msg.contains("requestInAppReview"));
    }

    @Test
    public void newerVersionOffersTheUpdate() throws Exception {
        // The sample version_code is not newer than the app's, so no alert appears.
        startHome();
        assertNull(alert());
        sql("UPDATE version_info SET version_code = 12");
        startHome();
        // A newer code that is not compulsory gives the dialog a Later button.
        assertEquals("Later", alert().getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        // When the update is compulsory, the negative button becomes Quit app; accepting opens the
        // store page and finishes home.
        sql("UPDATE version_info SET is_compulsory = 1");
        HomeActivity home = startHome();
        assertEquals("Update available < 8mb", shadowOf(alert()).getTitle().toString());
        assertEquals("Quit app", alert().getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals("market://details?id=com.sydenix.elitedrawtips", nextIntent().getDataString());
        assertTrue(home.isFinishing());
    }

    @Test
    public void homeLoadsTheAdPage() throws Exception {
        assertEquals("file:///android_asset/add_page.html", shadowOf(startHome().adView).getLastLoadedUrl());
        // read returns -1 on an empty stream, so a positive first byte shows that the asset has
        // content.
        assertTrue(app.getAssets().open("add_page.html").read() > 0);
    }

    @Test
    public void sideNavItemsOpenTheirScreens() throws Exception {
        HomeActivity home = startHome();
        String[] items = {"PICK DAILY FREE 2 TO 5 ODDS", "PREVIOUS VIP C.SCORE RESULTS", "PREVIOUS VIP FULL TIME DRAW RESULTS", "About us", "Share app"};
        // Each entry is the expected "ShortClassName ContentTypeID" for the item at the same
        // index; null means the item opens a chooser instead.
        String[] opens = {"ContentViewActivity 1", "ContentViewActivity 4", "ContentViewActivity 5", "AboutUsActivity 0", null};
        for (int i = 0; i < items.length; i++) {
            click(home.getWindow().getDecorView(), "Menu");
            Dialog sideNav = ShadowDialog.getLatestDialog();
            assertTrue(sideNav.isShowing());
            click(sideNav.getWindow().getDecorView(), items[i]);
            Intent intent = nextIntent();
            if (opens[i] == null) {
                assertEquals(Intent.ACTION_CHOOSER, intent.getAction());
            } else {
                // getShortClassName starts with "." for classes in the app package, which
                // substring(1) drops; a missing extra reads as 0, giving for example
                // "AboutUsActivity 0".
                assertEquals(opens[i], intent.getComponent().getShortClassName().substring(1) + " " + intent.getIntExtra("ContentTypeID", 0));
                // The three content items close the side nav, while About us leaves it showing.
                assertEquals(i > 2, sideNav.isShowing());
            }
            // Dismissing it makes the next pass find the dialog that Menu opens anew.
            sideNav.dismiss();
        }
    }

    @Test
    public void homeLinksOpenTheirAddresses() throws Exception {
        View home = startHome().getWindow().getDecorView();
        click(home, "Bet free 50");
        assertEquals("https://www.profitablegatecpm.com/AD_LINK_ID?key=YOUR_AD_KEY", nextIntent().getDataString());
        click(home, "Join Telegram");
        assertEquals("https://t.me/+TELEGRAM_INVITE_CODE", nextIntent().getDataString());
        click(home, "Chat admin on WhatsApp");
        // The WhatsApp number comes from the sample other_info row.
        assertEquals("https://wa.me/10000000000", nextIntent().getDataString());
        click(home, "Share app");
        // Share goes through a chooser, whose wrapped intent sits in EXTRA_INTENT.
        Intent share = nextIntent().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://play.google.com/store/apps/details?id=com.sydenix.elitedrawtips", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void backAsksBeforeExit() throws Exception {
        HomeActivity home = startHome();
        home.onBackPressed();
        assertEquals("Sure to exit app ?", shadowOf(alert()).getMessage().toString());
        // The negative button keeps home open; a second back press followed by the positive button
        // finishes it.
        press(AlertDialog.BUTTON_NEGATIVE);
        assertFalse(home.isFinishing());
        home.onBackPressed();
        press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(home.isFinishing());
    }

    @Test
    public void withoutNetworkHomeAlerts() throws Exception {
        // With no active network, home alerts instead of querying, so no section cards are added.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        HomeActivity home = startHome();
        assertEquals("Network Error", shadowOf(alert()).getTitle().toString());
        assertEquals(0, home.sectionFlex.getChildCount());
    }

    @Test
    public void answerThatIsNotJsonAlerts() throws Exception {
        // Dropping new_sections makes the server return an SQL error message, which fails JSON
        // parsing and brings up the alert.
        sql("DROP TABLE new_sections");
        startHome();
        assertEquals("JSONException Error", shadowOf(alert()).getTitle().toString());
    }
}
