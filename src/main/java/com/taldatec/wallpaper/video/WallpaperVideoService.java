/*
 * Hosts a video wallpaper in which each engine owns a WallpaperVideoManager built with the
 * engine's preview flag. The engine starts the player on creation, hands it the surface whenever
 * the surface changes, pauses or resumes it with visibility, and destroys it when the engine ends.
 */
package com.taldatec.wallpaper.video;

import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

public class WallpaperVideoService extends WallpaperService {
    @Override
    public WallpaperService.Engine onCreateEngine() {
        return new VideoEngine();
    }

    public class VideoEngine extends Engine {

        public WallpaperVideoManager manager;

        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);
            // Built without a SurfaceHolder, so surface events reach the manager only through
            // onSurfaceChanged below.
            manager = new WallpaperVideoManager(getApplicationContext(), isPreview());
            // Loading starts before any surface exists; the surface is attached later in
            // onSurfaceChanged.
            manager.startPlayer();
        }

        @Override
        public void onDestroy() {
            manager.destroyPlayer();
            super.onDestroy();
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            super.onSurfaceChanged(holder, format, width, height);
            // The manager stores this surface and attaches it again after each reload in
            // resumePlayer.
            manager.setSurface(holder.getSurface());
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            if (visible) {
                manager.resumePlayer();
            } else {
                manager.pausePlayer();
            }
        }
    }
}
