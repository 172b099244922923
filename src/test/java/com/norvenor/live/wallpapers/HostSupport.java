package com.norvenor.live.wallpapers;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.function.BooleanSupplier;

import app.clock.prefs.PrefsHelper;
import app.image.codec.ImageUtils;
import app.wallpaper.typetoken.AppSettings;
import backend.BackendServer;

/**
 * The host's part of a run under Robolectric: the backend stand-in on this machine, waiting on the
 * main looper while network answers arrive, and drawing a screen to a PNG.
 */
public final class HostSupport {

    private static BackendServer server;

    private HostSupport() {
    }

    /**
     * Prepares the host for one test or run: storage mounted, the app's settings singletons bound to
     * this test's application, and the backend stand-in running.
     */
    public static BackendServer start() throws IOException {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AppSettings.instance = null;
        PrefsHelper.instance = null;
        ImageUtils.prefs = null;
        return backend();
    }

    /** Starts the backend stand-in again on the same port, after a test stopped it. */
    public static synchronized BackendServer restartBackend() throws IOException {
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

    /** Draws the activity's window into target/screens/NAME.png and returns the file. */
    public static File screenshot(Activity activity, String name) throws IOException {
        View decor = activity.getWindow().getDecorView();
        int width = decor.getWidth() > 0 ? decor.getWidth() : 1080;
        int height = decor.getHeight() > 0 ? decor.getHeight() : 1920;
        decor.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File file = new File("target/screens", name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
