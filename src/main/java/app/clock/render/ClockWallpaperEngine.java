/*
 * Runs the drawing side of the clock wallpaper. applyClock stores the item in a static field and
 * as JSON under the applied-clock key of the default preferences, and the change listener then
 * builds a matching renderer from that static item. A main-looper handler loop redraws every 100
 * ms, reading the surface size on the first frame and passing it to each renderer through setSize.
 * release stops the loop, drops the listener and recycles the renderer's bitmaps.
 */
package app.clock.render;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.SurfaceHolder;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.taldatec.clockwallpaper.clock.ClockWallpaperItem;
import com.taldatec.clockwallpaper.clock.WallpaperClockService;
import com.taldatec.wallpaper.BaseWallpaperManager;

/**
 * Draws the selected clock onto a wallpaper surface and redraws it when the applied clock changes.
 */
public class ClockWallpaperEngine implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Static, so the item applied through any engine is the one every engine's preference listener
     * renders.
     */
    public static ClockWallpaperItem currentItem;

    public Context context;
    public Handler handler;
    public boolean paused = false;

    public BaseClockView renderer;
    public SharedPreferences prefs;

    public int surfaceWidth = 0, surfaceHeight;

    public ClockWallpaperEngine(@NonNull Context context, boolean isPreview) {
        this.context = context;
        handler = new Handler(Looper.getMainLooper());
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        prefs.registerOnSharedPreferenceChangeListener(this);
    }

    public void applyClock(ClockWallpaperItem item) {
        // Set before the write because onSharedPreferenceChanged reads this field rather than
        // parsing the stored JSON.
        currentItem = item;
        String json = new Gson().toJson(item);

        prefs.edit()
                .putString("wallpaper_image_clock_applied", json)
                .apply();

        BaseWallpaperManager.toSystemWallpaperPreview(context, WallpaperClockService.class);
    }

    public SurfaceHolder surfaceHolder;

    public final Runnable drawRunnable = new Runnable() {
        @Override
        public void run() {
            draw();
        }
    };

    private void draw() {
        synchronized (this) {
            if (!paused) {

                if (surfaceHolder != null) {
                    Canvas c = null;
                    try {
                        // A zero width means the surface has not been measured yet, so its size is
                        // read once, on the first frame that has a holder and a renderer.
                        if (surfaceWidth == 0 && renderer != null) {
                            surfaceWidth = surfaceHolder.getSurfaceFrame().width();
                            surfaceHeight = surfaceHolder.getSurfaceFrame().height();
                            renderer.setSize(surfaceWidth, surfaceHeight);
                        }
                        c = surfaceHolder.lockCanvas();
                        // renderer.draw goes through View.draw, which calls the renderer's onDraw;
                        // a null canvas from lockCanvas simply skips the frame.
                        if (c != null && renderer != null && surfaceWidth != 0) {
                            renderer.draw(c);
                        }
                    } finally {
                        try {
                            // Only a locked canvas on a still-valid surface is posted; any
                            // exception from posting is printed and swallowed so the loop keeps
                            // scheduling.
                            if (c != null && surfaceHolder != null && surfaceHolder.getSurface().isValid()) {
                                surfaceHolder.unlockCanvasAndPost(c);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Rescheduled even when there is no holder, so the loop keeps polling until a
                // surface arrives.
                scheduleDraw();
            }
        }
    }

    /**
     * Schedules the next frame in 100 ms unless drawing is paused.
     */
    public final void scheduleDraw() {
        if (handler == null) {
            return;
        }
        // Removing the pending callback first leaves at most one queued frame, however often this
        // is called.
        handler.removeCallbacks(drawRunnable);
        if (!paused) {
            handler.postDelayed(drawRunnable, 100);
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Only the applied-clock key matters; other preference changes are ignored.
        switch (key) {
            case "wallpaper_image_clock_applied":
                if (currentItem != null)
                    createRenderer(currentItem);
                break;
        }
    }

    public void release() {
        if (prefs != null)
            prefs.unregisterOnSharedPreferenceChangeListener(this);

        if (handler != null) {
            handler.removeCallbacks(drawRunnable);
            // Nulling the handler makes any later scheduleDraw return at once, ending the loop.
            handler = null;
        }
        surfaceHolder = null;
        if (renderer != null) {
            // The bitmaps are recycled before the renderer is dropped, so this engine must not
            // draw again after release.
            if (renderer.background != null) renderer.background.recycle();
            if (renderer.dial != null) renderer.dial.recycle();
            if (renderer.secondHand != null) renderer.secondHand.recycle();
            if (renderer.minuteHand != null) renderer.minuteHand.recycle();
            if (renderer.hourHand != null) renderer.hourHand.recycle();
        }
        renderer = null;
    }

    public final void createRenderer(ClockWallpaperItem item) {
        if (item == null || TextUtils.isEmpty(item.getType())) {
            return;
        }
        // An unknown type leaves the previous renderer in place but still restarts drawing.
        if (item.getType().equals("native")) {
            renderer = new NativeClockRenderer(context, item);
        } else if (item.getType().equals("common")) {
            renderer = new ClockRenderer(context, item);
        } else if (item.getType().equals("right_date")) {
            renderer = new RightDateRenderer(context, item);
        } else if (item.getType().equals("down_date")) {
            renderer = new WeekdayDateRenderer(context, item);
        }
        // Once the surface has been measured, a renderer built later is sized here; before that,
        // the first frame in draw sizes it.
        if (surfaceWidth != 0 && renderer != null) {
            renderer.setSize(surfaceWidth, surfaceHeight);
        }
        paused = false;
        scheduleDraw();
    }
}
