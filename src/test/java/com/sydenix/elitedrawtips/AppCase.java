/*
 * Base class for the Robolectric tests. Before each test it resets the stub server's data and
 * makes background work run synchronously. Its helpers start home, follow the intent the app just
 * fired, and press dialog buttons or click views by their text. Each press or click idles the main
 * looper, so posted results are in place before the next assert.
 */
package com.sydenix.elitedrawtips;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;


import dbquery.DbQueryServer;

import io.reactivex.rxjava3.plugins.RxJavaPlugins;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.sql.Connection;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Runs the app against the db-query stand-in; each request runs to its end before the main looper takes its answer. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppCase {
    /**
     * The Application that Robolectric built. The casts in startHome and the helpers rely on the
     * manifest declaring Global.
     */
    Global app = (Global) RuntimeEnvironment.getApplication();
    Connection db;

    @BeforeClass
    public static void startServer() throws Exception {
        // Makes sure the HTTP server is listening before any test in the class runs. reset starts
        // it only on its first call.
        DbQueryServer.reset();
    }

    @Before
    public void freshData() throws Exception {
        // Every test gets the schema and sample data anew, so a table one test drops or edits
        // cannot leak into the next.
        db = DbQueryServer.reset();
        // AsyncTask work then runs on the calling thread as soon as it is executed.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Work subscribed on Schedulers.io() runs at once on the subscribing thread, so a QueryDb
        // call finishes before control returns.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
    }

    void sql(String sql) throws Exception {
        db.createStatement().execute(sql);
    }

    /** Starts the app as its users do: the Application, then the manifest's launcher activity. */
    HomeActivity startHome() throws Exception {
        // Runs the Application's start-up again on each call, so each startHome repeats what a
        // fresh launch does.
        app.onCreate();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Taking the class from the launcher intent ties the test to the manifest; the cast on the
        // next line throws if the launcher activity is not HomeActivity.
        Class<? extends Activity> start = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        return (HomeActivity) Robolectric.buildActivity(start, launcher).setup().get();
    }

    /** Opens the screen that the app has just started. */
    static <T extends Activity> T next(Class<T> type) {
        Intent intent = nextIntent();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static Intent nextIntent() {
        // Takes the intent off Robolectric's queue, so each started activity is seen once; the
        // result is null when nothing was started.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static AlertDialog alert() {
        // The latest alert shown in this process, which may come from an earlier step of the same
        // test.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static void press(int button) {
        alert().getButton(button).performClick();
        shadowOf(getMainLooper()).idle();
    }

    static void click(View root, String text) {
        ArrayList<View> views = new ArrayList<>();
        root.findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
        // Only the first matching view is clicked, and get(0) throws if no view carries the text.
        views.get(0).performClick();
        shadowOf(getMainLooper()).idle();
    }
}
