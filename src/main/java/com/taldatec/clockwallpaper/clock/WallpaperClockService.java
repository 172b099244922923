/*
 * Each engine owns a ClockWallpaperEngine: onCreate builds it, restores the applied clock item
 * when the static one is empty and creates its renderer; later callbacks pass size changes,
 * visibility and destruction on to it. The clock item is a single static value shared by every
 * engine in the process.
 */
package com.taldatec.clockwallpaper.clock;

import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import com.google.gson.Gson;

import app.clock.render.ClockWallpaperEngine;

/**
 * Hosts the clock wallpaper; each engine draws the applied clock through its own
 * ClockWallpaperEngine.
 */
public class WallpaperClockService extends WallpaperService {
    @Override
    public WallpaperService.Engine onCreateEngine() {
        return new ClockEngine();
    }

    public class ClockEngine extends Engine {

        /**
         * Set in onCreate; every later callback uses it without a null check.
         */
        public ClockWallpaperEngine engine;

        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);
            engine = new ClockWallpaperEngine(getApplicationContext(), isPreview());
            // A new process has no static item yet, so the applied clock is read back from its JSON.
            if (ClockWallpaperEngine.currentItem == null) {
                // When nothing is stored, fromJson receives null and returns null, so the renderer
                // is created with a null item.
                ClockWallpaperEngine.currentItem = new Gson().fromJson(
                        engine.prefs.getString("wallpaper_image_clock_applied", null), ClockWallpaperItem.class);
            }
            engine.surfaceHolder = surfaceHolder;
            engine.createRenderer(ClockWallpaperEngine.currentItem);
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            super.onSurfaceChanged(holder, format, width, height);
            // setSize scales the renderer's bitmaps, so a new size gets a new renderer.
            if (engine.surfaceWidth != 0 && (engine.surfaceWidth != width || engine.surfaceHeight != height)) {
                engine.surfaceWidth = width;
                engine.surfaceHeight = height;
                engine.createRenderer(ClockWallpaperEngine.currentItem);
            }
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            // A draw is scheduled for both shown and hidden states; only the paused flag differs.
            engine.paused = !visible;
            engine.scheduleDraw();
        }

        @Override
        public void onDestroy() {
            engine.release();
            super.onDestroy();
        }
    }
}
