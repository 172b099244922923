/*
 * Each engine builds a WallpaperCameraManager on its surface, using the facing stored in the
 * preferences or the back camera when none is stored, and turns visibility into startPreview and
 * stopPreview.
 */
package com.taldatec.wallpaper.camera;

import android.hardware.Camera;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import app.clock.prefs.PrefsHelper;

/**
 * Hosts the camera wallpaper; each engine shows the applied camera while it is visible.
 */
public class WallpaperCameraService extends WallpaperService {
    @Override
    public WallpaperService.Engine onCreateEngine() {
        return new CameraEngine();
    }

    public class CameraEngine extends Engine {

        public WallpaperCameraManager manager;

        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);
            int facing = PrefsHelper.getInstance(getApplicationContext()).prefs
                    .getInt(WallpaperCameraManager.KEY_FACING_APPLIED, Camera.CameraInfo.CAMERA_FACING_BACK);
            // isPreview decides whether the manager follows facings applied later; a preview
            // engine keeps the facing it started with.
            manager = new WallpaperCameraManager(getApplicationContext(), surfaceHolder, facing, isPreview());
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            if (visible) {
                manager.startPreview();
            } else {
                manager.stopPreview();
            }
        }

        @Override
        public void onDestroy() {
            // Frees the camera and the preference listener before the engine goes away.
            manager.onDestroy();
            super.onDestroy();
        }
    }
}
