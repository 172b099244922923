/*
 * Tracks two flags: mStarted, set by startPreview and stopPreview, and mHasSurface, set by the
 * SurfaceHolder callbacks. startCamera runs when the second of the two becomes true, and
 * stopPreview or surfaceDestroyed release the camera. The installed wallpaper also listens to the
 * preferences and, on the "wallpaper" key, switches an open camera to the newly applied facing.
 */
package com.taldatec.wallpaper.camera;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.hardware.display.DisplayManager;
import android.util.Log;
import android.view.Display;
import android.view.SurfaceHolder;

import com.taldatec.wallpaper.BaseWallpaperManager;

import app.clock.prefs.PrefsHelper;

/**
 * Shows a camera on a surface: the back camera (facing 0, "transparent") or the front one (facing
 * 1, "mirror"), as Camera.CameraInfo numbers them. The camera is held only while the preview is
 * started and the surface exists.
 */
public class WallpaperCameraManager extends BaseWallpaperManager implements SurfaceHolder.Callback,
        SharedPreferences.OnSharedPreferenceChangeListener {

    public static final String TAG = "WallpaperCameraManager";

    /**
     * The facing of the applied camera wallpaper.
     */
    public static final String KEY_FACING_APPLIED = "wallpaper_camera_facing_applied";

    public SurfaceHolder mHolder;
    /**
     * Compared with Camera.CameraInfo.facing; the preference listener may change it later.
     */
    public int mCameraFacing;
    public Camera mCamera;
    /**
     * Set by startPreview and cleared by stopPreview; while set, each new surface gets the camera.
     */
    public boolean mStarted;
    /**
     * Starts from the holder's state at construction, because the surface may already exist before
     * the callback is added.
     */
    public boolean mHasSurface;

    public WallpaperCameraManager(Context context, SurfaceHolder holder, int cameraFacing, boolean isPreview) {
        super(context);
        mHolder = holder;
        mCameraFacing = cameraFacing;
        mHasSurface = holder.getSurface() != null && holder.getSurface().isValid();
        holder.addCallback(this);
        // The installed wallpaper follows the facing applied later.
        if (!isPreview) {
            PrefsHelper.getInstance(context).prefs.registerOnSharedPreferenceChangeListener(this);
        }
    }

    public void startPreview() {
        mStarted = true;
        if (mHasSurface) {
            startCamera();
        }
    }

    public void stopPreview() {
        mStarted = false;
        releaseCamera();
    }

    /**
     * Stores the facing as the applied one and opens the live wallpaper picker for
     * WallpaperCameraService. The camera is freed first, so the picker's preview can open it.
     */
    public void setSystemWallpaper(Context context, int cameraFacing) {
        // Clearing mStarted as well keeps a later surfaceChanged from reopening the camera in this
        // manager.
        stopPreview();
        PrefsHelper.getInstance(context).prefs.edit()
                .putInt(KEY_FACING_APPLIED, cameraFacing)
                .apply();
        toSystemWallpaperPreview(context, WallpaperCameraService.class);
        notifyWallpaperChanged(context);
    }

    @Override
    public void onDestroy() {
        stopPreview();
        // Unregistering a listener that was never registered, as with preview instances, does
        // nothing.
        PrefsHelper.getInstance(mContext).prefs.unregisterOnSharedPreferenceChangeListener(this);
    }

    /**
     * Opens the camera of mCameraFacing if none is open, and (re)starts its preview on the holder.
     * A missing or busy camera is only logged.
     */
    private void startCamera() {
        try {
            if (mCamera == null) {
                Camera.CameraInfo info = new Camera.CameraInfo();
                // Scans the camera ids in order and opens the first one whose facing matches; the
                // loop stops as soon as a camera is open.
                for (int id = 0; id < Camera.getNumberOfCameras() && mCamera == null; id++) {
                    Camera.getCameraInfo(id, info);
                    if (info.facing == mCameraFacing) {
                        mCamera = Camera.open(id);
                        mCamera.setDisplayOrientation(getDisplayOrientation(info));
                    }
                }
                if (mCamera == null) {
                    Log.d(TAG, "no camera with facing " + mCameraFacing);
                    return;
                }
            } else {
                // The preview of an already open camera is stopped before setPreviewDisplay, so a
                // new surface can be attached to it.
                mCamera.stopPreview();
            }
            mCamera.setPreviewDisplay(mHolder);
            mCamera.startPreview();
        } catch (Exception e) {
            Log.d(TAG, "startCamera: " + e.getMessage());
            // Any failure, including Camera.open throwing for a camera in use, frees whatever was
            // opened, so the next start begins from scratch.
            releaseCamera();
        }
    }

    /**
     * The rotation that turns the camera image upright on the current display; the front camera's
     * image is mirrored.
     */
    private int getDisplayOrientation(Camera.CameraInfo info) {
        Display display = ((DisplayManager) mContext.getSystemService(Context.DISPLAY_SERVICE))
                .getDisplay(Display.DEFAULT_DISPLAY);
        // Display.getRotation gives 0 to 3, so degrees is 0, 90, 180 or 270.
        int degrees = display.getRotation() * 90;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // Front camera example: sensor orientation 270 with rotation 90 gives (360 - 0) % 360
            // = 0.
            return (360 - (info.orientation + degrees) % 360) % 360;
        }
        // Back camera example: orientation 90 gives 90 at rotation 0 and 0 at rotation 90.
        return (info.orientation - degrees + 360) % 360;
    }

    private void releaseCamera() {
        if (mCamera != null) {
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if ("wallpaper".equals(key)) {
            // The current facing is kept when the key is unset.
            mCameraFacing = sharedPreferences.getInt(KEY_FACING_APPLIED, mCameraFacing);
            // Only an open camera is swapped; a closed one picks up the new facing the next time
            // it starts.
            if (mCamera != null) {
                releaseCamera();
                startCamera();
            }
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }

    /**
     * Every new surface is followed by this call, so the camera starts here.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Size changes also arrive here; with the camera open, startCamera stops its preview and
        // attaches it to the holder again.
        mHasSurface = true;
        if (mStarted) {
            startCamera();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Cleared before the release, so a startPreview after this point waits for the next
        // surface.
        mHasSurface = false;
        releaseCamera();
    }
}
