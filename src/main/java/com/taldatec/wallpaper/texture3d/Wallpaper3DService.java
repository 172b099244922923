/*
 * Runs a live wallpaper whose engine passes lifecycle events to a Wallpaper3DManager. The manager
 * is built in onCreate with the application context and the engine, started and stopped as
 * visibility changes, and has its renderer destroyed before the engine is torn down. Offset
 * changes are only logged.
 */
package com.taldatec.wallpaper.texture3d;

import android.service.wallpaper.WallpaperService;
import android.util.Log;
import android.view.SurfaceHolder;

import com.taldatec.wallpaper.texture3d.glbase.GLWallpaperService;

public class Wallpaper3DService extends GLWallpaperService {
    public static final String logTag = Wallpaper3DService.class.getSimpleName();

    @Override
    public WallpaperService.Engine onCreateEngine() {
        return new Wallpaper3DEngine();
    }

    public class Wallpaper3DEngine extends WallpaperConfig {

        public Wallpaper3DManager manager;

        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);
            // Built here because the wallpaper framework calls onCreate before the visibility
            // callbacks, and those use manager without a null check.
            manager = new Wallpaper3DManager(getApplicationContext(), this);
        }

        @Override
        public void onDestroy() {
            // Called before super.onDestroy, so the manager's teardown runs while the engine has
            // not yet been torn down.
            manager.destroyRenderer();
            super.onDestroy();
        }

        @Override
        public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep, int xPixelOffset, int yPixelOffset) {
            // Preview engines skip the logging, and the offsets are not used anywhere else.
            if (!isPreview()) {
                Log.i(logTag, xOffset + ", " + yOffset + ", " + xOffsetStep + ", " + yOffsetStep);
            }
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            super.onSurfaceChanged(holder, format, width, height);
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            if (visible) {
                manager.startRenderer();
            } else {
                manager.stopRenderer();
            }
        }
    }
}
