/*
 * Shared host-side helpers for the Robolectric tests. start() marks external storage mounted,
 * drops the app's cached settings singletons and returns the one BackendServer kept in a static
 * field, which backend() creates lazily and restartBackend() replaces. waitUntil and idle run the
 * main looper so that network callbacks posted from background threads run on the test thread;
 * startMain, pullToRefresh and screenshot build on them to open, refresh and render screens.
 * signedPage, events and reports build signed list requests and count what Analytics and the
 * backend recorded. reports reads the static server, so start() or backend() must have run first.
 */
package com.norvenor.live.wallpapers;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.norvenor.live.wallpapers.fourdwallpaper.FourDActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import app.clock.prefs.PrefsHelper;
import app.image.codec.ImageUtils;
import app.wallpaper.typetoken.AppSettings;
import backend.BackendServer;
import security.mobo.security.SecurityMgr;

/**
 * The host's part of a run under Robolectric: the backend stand-in on this machine, waiting on the
 * main looper while network answers arrive, and drawing a screen to a PNG; and the few steps that
 * several test classes share.
 */
public final class HostSupport {

    /**
     * The single backend for the whole JVM, shared by every test class. backend() sets it and
     * restartBackend() clears it, both under the class lock, so two threads never start two
     * servers.
     */
    private static BackendServer server;

    private HostSupport() {
    }

    /**
     * Prepares the host for one test or run: storage mounted, the app's settings singletons bound to
     * this test's application, and the backend stand-in running.
     */
    public static BackendServer start() throws IOException {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Nulling the cached instances drops state bound to an earlier test's application; their
        // next use builds them again for this one.
        AppSettings.instance = null;
        PrefsHelper.instance = null;
        ImageUtils.prefs = null;
        return backend();
    }

    /** Starts the backend stand-in again on the same port, after a test stopped it. */
    public static synchronized BackendServer restartBackend() throws IOException {
        // Dropping the reference makes backend() start a new server. The port is read from the
        // same property, so the server comes back where the app's network layer already points.
        server = null;
        return backend();
    }

    /** Starts the backend stand-in once, on the port that the wallpaper.api.url setting names. */
    public static synchronized BackendServer backend() throws IOException {
        if (server == null) {
            String url = System.getProperty("wallpaper.api.url", "http://127.0.0.1:18089/");
            server = BackendServer.start(Integer.parseInt(url.replaceAll(".*:(\\d+)/?$", "$1")));
        }
        return server;
    }

    /** Runs the main looper until the condition holds; false after timeoutMs. */
    public static boolean waitUntil(BooleanSupplier condition, long timeoutMs) throws InterruptedException {
        // The looper is idled before each check, so callbacks posted since the last pass run
        // first; the 20 ms sleep gives background network threads time to post more. With
        // timeoutMs zero or less the loop never runs, and the method returns false without
        // checking the condition.
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    /** Runs the main looper's work that is due now. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The main screen, set up and given a moment for its first network answers. */
    public static FourDActivity startMain() throws InterruptedException {
        FourDActivity activity = Robolectric.buildActivity(FourDActivity.class).setup().get();
        // A condition that never holds makes waitUntil a plain 300 ms pump of the main looper, so
        // the first answers can arrive; the false result is ignored.
        waitUntil(() -> false, 300);
        return activity;
    }

    /** How many times the event reached Firebase Analytics (its stand-in keeps them). */
    public static long events(String name) {
        // Holds the list's monitor while counting, so writers that also lock it can't change it
        // mid-stream. Only exact, case-sensitive matches of the name count.
        synchronized (FirebaseAnalytics.events) {
            return FirebaseAnalytics.events.stream().filter(name::equals).count();
        }
    }

    /** How many feedback posts the backend kept with this email (the app's own reports put their kind there). */
    public static long reports(String email) {
        // Counts exact matches of the email field. A feedback without one never counts, because
        // email.equals(null) is false.
        return server.feedbacks().stream().filter(f -> email.equals(f.get("email"))).count();
    }

    /** List parameters for one page, signed as the fragments sign them. */
    public static Map<String, String> signedPage(int page, int pageSize) {
        // Four plain entries and a timestamp, then a signature over all five.
        Map<String, String> params = new HashMap<>();
        params.put("packageName", RuntimeEnvironment.getApplication().getPackageName());
        params.put("versionCode", ImageUtils.getVersionCode(RuntimeEnvironment.getApplication()));
        params.put("page", Integer.toString(page));
        params.put("pageSize", Integer.toString(pageSize));
        params.put("tm", String.valueOf(System.currentTimeMillis()));
        // The signature covers the map as it stands at this point, so every parameter must be in
        // place before this line; an entry added afterwards would not be signed.
        params.put("sign", SecurityMgr.mdEncryption(null, params));
        return params;
    }

    /** The first view of the type in the tree under view (view itself included), or null. */
    public static <V extends View> V find(View view, Class<V> type) {
        // Depth-first in child order: the view itself is tested first, then each child's whole
        // subtree before the next child.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                V found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * A finger drag down the swipe layout, far past the refresh distance, then let go. The widget notifies its
     * listener when the spinner's settle animation ends on a drawn frame; Robolectric draws no frames, so that
     * last step is done here as the animation's end would.
     */
    public static void pullToRefresh(SwipeRefreshLayout swipe) {
        // Every event shares the down time t and has event times that rise with the drag, so the
        // widget treats them as one gesture.
        long t = SystemClock.uptimeMillis();
        float x = swipe.getWidth() / 2f;
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        // Thirty moves of 20 px each, from y=20 to y=600, carry the finger far past the trigger
        // distance in steps small enough for the widget to track.
        for (int y = 20; y <= 600; y += 20) {
            swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, x, 600, 0));
        assertTrue("refreshing", swipe.isRefreshing());
        // mListener is private and is read by reflection. The listener then runs synchronously on
        // the test thread.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
    }

    /** Draws the activity's window into target/screens/NAME.png and returns the file. */
    public static File screenshot(Activity activity, String name) throws IOException {
        View decor = activity.getWindow().getDecorView();
        // A window not yet laid out reports 0, so 1080x1920 is used instead. Measuring and laying
        // out with EXACTLY specs then forces that size before drawing.
        int width = decor.getWidth() > 0 ? decor.getWidth() : 1080;
        int height = decor.getHeight() > 0 ? decor.getHeight() : 1920;
        decor.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The path is relative to the working directory. mkdirs creates target/screens when it is
        // missing, and a file of the same name is overwritten.
        File file = new File("target/screens", name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
