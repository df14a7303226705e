/*
 * Base class for the app tests. The first test to run starts one PriceServer, puts its address
 * into the api.base system property, and keeps it for the rest of the run. Before each test the
 * Utils singleton field is cleared by reflection and DatabaseManager's connections are closed, so
 * no state carries over from the previous test's database. The static helpers pump the main looper
 * until a condition holds and read views, dialogs and started intents.
 */
package com.vallaza.cryptocurrencyconverter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.vallaza.cryptocurrencyconverter.databases.manager.DatabaseManager;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.PriceServer;

/**
 * Runs the app under Robolectric against one price server stand-in for the whole run. Each test
 * gets a new database, so the app's singletons that outlive a test are dropped first.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h800dp") // tall enough for every row to be laid out
public abstract class AppTest {
    /**
     * Static and shared by every subclass; a test that stops it must put a new one here.
     */
    static PriceServer server;

    @Before
    public void startServerAndForgetSingletons() throws Exception {
        if (server == null) {
            server = new PriceServer(0);
            // Set only once, together with the server, and never reset.
            System.setProperty("api.base", server.apiBase());
        }
        // Reached by reflection, so renaming the private static field "utils" makes every test
        // fail with NoSuchFieldException.
        Field utils = Utils.class.getDeclaredField("utils");
        utils.setAccessible(true);
        utils.set(null, null);
        DatabaseManager.getInstance(RuntimeEnvironment.getApplication()).closeDbConnections();
    }

    /**
     * Runs the main looper, with its clock, until the condition holds; fails after about five
     * seconds. The clock has to move for the views to be laid out.
     */
    static void idleUntil(String what, BooleanSupplier condition) throws InterruptedException {
        // Each round moves the looper clock 25 ms and then sleeps 25 ms of real time so background
        // work can progress; 200 rounds give about five seconds.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(25);
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    /** The activity that the given one started, once it has started one. */
    static Intent nextStarted(Activity activity) throws InterruptedException {
        Intent[] next = new Intent[1];
        // getNextStartedActivity consumes the intent, so it is saved in the array from inside the
        // lambda; calling it again would return the following one.
        idleUntil("an activity to start", () -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Starts the launcher and follows it to the main screen with its first prices drawn. */
    static ActivityController<MainActivity> startMain() throws InterruptedException {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent intent = nextStarted(splash);
        // Fails here if the splash showed its alert instead of opening the main screen.
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, intent).setup();
        // Four rows come from the default number_display setting.
        idleUntil("the rows", () -> rows(main.get()).getChildCount() == 4);
        return main;
    }

    static RecyclerView rows(Activity main) {
        return main.findViewById(R.id.toplistactivity_list);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** One of a row's texts, by the row's position. */
    static String rowText(Activity main, int row, int id) {
        return ((TextView) rows(main).getChildAt(row).findViewById(id)).getText().toString();
    }

    static String alertTitle() {
        // Reads the title view of the support-library AlertDialog.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.support.v7.appcompat.R.id.alertTitle))
                .getText().toString();
    }

    /** The last progress dialog that was shown; the test fails when none was. */
    static ProgressDialog progressDialog() {
        ProgressDialog progress = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Dialogs are scanned in the order they were shown, so the last ProgressDialog wins.
            progress = dialog instanceof ProgressDialog ? (ProgressDialog) dialog : progress;
        }
        assertNotNull("no progress dialog was shown", progress);
        return progress;
    }
}
