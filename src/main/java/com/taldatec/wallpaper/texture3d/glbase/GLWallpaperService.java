/*
 * Lets a subclass draw a live wallpaper with OpenGL ES. Each engine builds a GLSurfaceView in
 * onCreate, and getHolder hands that view the engine's surface holder, so the GL thread renders
 * onto the wallpaper surface. onDestroy ends that thread.
 */
package com.taldatec.wallpaper.texture3d.glbase;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

/**
 * A wallpaper service whose engines draw with OpenGL ES through a GLSurfaceView that renders onto
 * the engine's surface.
 */
public abstract class GLWallpaperService extends WallpaperService {

    /**
     * An engine that owns one GL view for its whole life, from onCreate to onDestroy.
     */
    public class WallpaperConfig extends Engine {

        /**
         * Created in onCreate; a renderer set on it draws on this engine's surface. Its render
         * thread ends in onDestroy.
         */
        public EngineGLSurfaceView glSurfaceView;

        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);
            glSurfaceView = new EngineGLSurfaceView(GLWallpaperService.this);
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            // glSurfaceView is only set in onCreate, so this assumes onCreate has run.
            glSurfaceView.onDestroy();
        }

        /**
         * Never attached to a window: its holder is the engine's, whose callbacks start and end
         * the GL surface.
         */
        public class EngineGLSurfaceView extends GLSurfaceView {

            public EngineGLSurfaceView(Context context) {
                super(context);
            }

            @Override
            public SurfaceHolder getHolder() {
                // GLSurfaceView registers its callbacks on this holder, so the GL surface follows
                // the engine's surface instead of a view surface of its own.
                return getSurfaceHolder();
            }

            public void onDestroy() {
                // Stops and joins the render thread, as a detach from a window does.
                super.onDetachedFromWindow();
            }
        }
    }
}
