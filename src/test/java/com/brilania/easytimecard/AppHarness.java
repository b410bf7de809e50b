package com.brilania.easytimecard;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import groupserver.GroupServer;

/**
 * Starts the app as Android would, from the manifest's launcher, against the group server
 * stand-in, and drives it by touch.
 */
public final class AppHarness {

    /**
     * Started once and kept for every later test in the same process; reset only points the proxy
     * at it again.
     */
    static GroupServer server;
    /** The last launched activity's lifecycle, for a test that pauses and resumes it. */
    static org.robolectric.android.controller.ActivityController<? extends Activity> screen;

    private AppHarness() {
    }

    /** Forgets what a previous test left in the app's singletons and starts the server once. */
    static void reset() throws Exception {
        // Each singleton is cleared so the test builds it from its own application. These names
        // must match the declared fields, or reset throws.
        for (String[] field : new String[][]{{"Workhistory", "instance"}, {"Location", "locationInstance"},
                {"VolleyNetwork", "mInstance"}}) {
            Field f = Class.forName("com.brilania.easytimecard." + field[0]).getDeclaredField(field[1]);
            f.setAccessible(true);
            f.set(null, null);
        }
        // FileProvider keeps the first test's cache folder; each test has its own.
        Field paths = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        paths.setAccessible(true);
        ((java.util.Map<?, ?>) paths.get(null)).clear();
        BillingClient.resetForTest();
        HostJobScheduler.enqueued.clear();
        // Its TLS context becomes the default, so HTTPS connections accept the server's
        // certificate.
        if (server == null) {
            server = new GroupServer().start();
            javax.net.ssl.HttpsURLConnection.setDefaultSSLSocketFactory(server.clientContext().getSocketFactory());
        }
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(server.port()));
    }

    static String string(int id) {
        return app().getString(id);
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Launches the manifest's launcher activity, or the activity that opens the link a browser hands on. */
    static MainActivity launch(String link) throws Exception {
        Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        if (link != null) {
            // With a link, the activity is the one the manifest gives for a browsable VIEW of it,
            // as a browser would open it.
            intent = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE);
            android.content.pm.ActivityInfo opener = app().getPackageManager().resolveActivity(intent, 0).activityInfo;
            intent.setClassName(opener.packageName, opener.name);
        }
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        screen = Robolectric.buildActivity(launcher, intent).setup();
        // Throws unless the launched activity is a MainActivity.
        MainActivity activity = (MainActivity) screen.get();
        idle();
        return activity;
    }

    static MainActivity launch() throws Exception {
        return launch(null);
    }

    /** Runs what is due on the main looper, and a frame later, so new views are laid out. */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
    }

    /** Runs the main looper until the condition holds, for answers that come from other threads. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        // Ten seconds of wall-clock time. The sleep gives answers on other threads time to arrive.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            idle();
            if (condition.call()) return;
            Thread.sleep(50);
        }
        throw new AssertionError("timed out waiting");
    }

    static void menu(MainActivity activity, int itemId) {
        shadowOf(activity).clickMenuItem(itemId);
        idle();
    }

    static <T extends View> T find(Activity activity, int id) {
        return activity.findViewById(id);
    }

    /** The row at position, scrolled into view. */
    static View row(RecyclerView list, int position) {
        // A row off screen has no view, so it is scrolled in first.
        list.scrollToPosition(position);
        idle();
        return list.getLayoutManager().findViewByPosition(position);
    }

    /** Taps the row at position, at fraction xFraction of its width. */
    static void tap(RecyclerView list, int position, float xFraction) {
        View row = row(list, position);
        // For a row 400 px wide at left 0, an xFraction of 0.5 taps at x 200.
        float x = row.getLeft() + row.getWidth() * xFraction;
        float y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // The finger lifts 50 ms after it went down, inside the tap timeout, so the gesture counts
        // as a tap.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Waits out the double-tap time, so a next tap is a tap of its own.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(400));
    }

    /** Holds a finger on the view past the long-press time, then lifts it. */
    static void longTouch(View view) {
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // A second passes, past the long-press timeout, so onLongPress fires before the finger
        // lifts.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        view.dispatchTouchEvent(MotionEvent.obtain(now, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    static void longPress(RecyclerView list, int position) {
        View row = row(list, position);
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        list.dispatchTouchEvent(MotionEvent.obtain(now, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /** Runs the services the app started, as the system would, until none is left. */
    static void runStartedServices() throws Exception {
        Intent intent;
        while ((intent = shadowOf(app()).getNextStartedService()) != null) {
            @SuppressWarnings("unchecked")
            Class<? extends android.app.Service> type = (Class<? extends android.app.Service>) Class.forName(intent.getComponent().getClassName());
            org.robolectric.android.controller.ServiceController<? extends android.app.Service> controller = Robolectric.buildService(type, intent).create();
            // onHandleIntent is protected, so it is called through reflection, directly on the
            // test thread.
            java.lang.reflect.Method handle = type.getDeclaredMethod("onHandleIntent", Intent.class);
            handle.setAccessible(true);
            handle.invoke(controller.get(), intent);
            // An IntentService stops once its work is done, and the system takes its foreground
            // notification away.
            controller.destroy().get().stopForeground(true);
            idle();
        }
    }

    /** Turns a number picker as a user would, so its listener hears of it. */
    static void pick(android.widget.NumberPicker picker, int value) throws Exception {
        // setValueInternal with true tells the value-change listener, which setValue does not.
        java.lang.reflect.Method set = android.widget.NumberPicker.class.getDeclaredMethod("setValueInternal", int.class, boolean.class);
        set.setAccessible(true);
        set.invoke(picker, value, true);
    }

    /** Stores a day's events as the app writes them, with a UTC time for each. */
    static void seed(Workhistory workhistory, int day, String events) {
        // Events are split on "-", and each event on "_", with the hour in part 1 and the minute
        // in part 2. The day's events and its UTC list go under two keys.
        workhistory.saveData(workhistory.createCalendarDate(day), events);
        StringBuilder utc = new StringBuilder();
        for (String event : events.split("-")) {
            String[] parts = event.split("_");
            utc.append(workhistory.getMillisofTimeInstance(day, Integer.parseInt(parts[1]), Integer.parseInt(parts[2])))
                    .append(Workhistory.NEW_DELIM_O);
        }
        workhistory.saveData(workhistory.createCalendarDate(day) + Workhistory.utcPrefCode, utc.toString());
    }

    static void setOption(String key) {
        // commit writes at once, so the app reads the value straight away.
        app().getSharedPreferences(Workhistory.MY_PREF, android.content.Context.MODE_PRIVATE).edit().putBoolean(key, true).commit();
    }

    /** Every text shown under the view, one per line. */
    static String texts(View view) {
        StringBuilder sb = new StringBuilder();
        collect(view, sb);
        return sb.toString();
    }

    private static void collect(View view, StringBuilder sb) {
        // Hidden views and everything under them are skipped; empty texts add no line.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            sb.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), sb);
            }
        }
    }
}
