/*
 * Plays a looping, muted video from a file path kept in shared preferences, drawing it onto a
 * wallpaper surface through MediaPlayer. The preview flag picks which stored path is read, so a
 * preview and the applied wallpaper can show different files. Each load goes through
 * setMediaPlayer and an asynchronous prepare, and then onPrepared marks the player prepared and
 * starts it; pause and resume act only once isPrepared is set. The last surface passed to
 * setSurface is kept in mSurface so it can be attached again after a reload, and a change to the
 * "wallpaper" preference reloads the current path.
 */
package com.taldatec.wallpaper.video;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.view.Surface;
import android.view.SurfaceHolder;

import androidx.annotation.NonNull;

import app.clock.prefs.PrefsHelper;

import com.taldatec.wallpaper.BaseWallpaperManager;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class WallpaperVideoManager extends BaseWallpaperManager implements SharedPreferences.OnSharedPreferenceChangeListener, MediaPlayer.OnPreparedListener, SurfaceHolder.Callback {

    /**
     * Null until startPlayer runs; notifyWallpaper and setSurface do nothing while it is null.
     */
    public MediaPlayer mPlayer;

    /**
     * Holds the last surface given while a player existed. pausePlayer detaches it from the player
     * but keeps it here for resumePlayer.
     */
    public Surface mSurface;

    /**
     * Fixed at construction. When true, the preview path key is read and written; when false, the
     * applied one.
     */
    public boolean isPreview;
    /**
     * Set by onPrepared and cleared by each setMediaPlayer call; pausePlayer and resumePlayer are
     * ignored while it is false.
     */
    public boolean isPrepared = false;


    public WallpaperVideoManager(@NonNull Context context, boolean isPreview) {
        super(context);

        this.isPreview = isPreview;
        // Until destroyPlayer unregisters it, any change to the "wallpaper" key reloads this
        // manager's player.
        PrefsHelper.getInstance(context).prefs.registerOnSharedPreferenceChangeListener(this);
    }

    public WallpaperVideoManager(@NonNull Context context, boolean isPreview, SurfaceHolder holder) {
        this(context, isPreview);

        // Only this constructor hooks the holder, so surfaceCreated, surfaceChanged and
        // surfaceDestroyed drive the player only for managers built with a holder.
        holder.addCallback(this);
    }

    /**
     * Opens the same preference-chosen file as getMediaPath and returns the stream's descriptor,
     * or null when the file cannot be opened; the error is only printed.
     */
    private FileDescriptor getMediaDescriptor() {
        String mContentPath = isPreview ? PrefsHelper.getInstance(mContext).prefs
                .getString("wallpaper_media_path_preview", "")
                : PrefsHelper.getInstance(mContext).prefs
                .getString("wallpaper_media_path_applied", "");
        try {
            File mediaFile = new File(mContentPath);
            FileInputStream is = new FileInputStream(mediaFile);
            return is.getFD();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    private String getMediaPath() {
        String mContentPath = "";
        // Example: a manager built with isPreview true reads "wallpaper_media_path_preview", and
        // an unset key gives the empty default.
        if (isPreview) {
            mContentPath = PrefsHelper.getInstance(mContext).prefs
                    .getString("wallpaper_media_path_preview", "");
        } else {
            mContentPath = PrefsHelper.getInstance(mContext).prefs
                    .getString("wallpaper_media_path_applied", "");
        }
        return mContentPath;
    }

    private void notifyWallpaper() {
        // Before startPlayer there is nothing to reload; the new path is read when the player is
        // created.
        if (mPlayer == null) {
            return;
        }

        // reset returns the player to its idle state, the only state in which the setDataSource
        // call in setMediaPlayer is allowed.
        mPlayer.reset();

        setMediaPlayer();
    }

    private void setAppliedMediaPath(String videoPath) {
        // A null or empty path leaves the stored applied path unchanged.
        if (!TextUtils.isEmpty(videoPath)) {
            PrefsHelper.getInstance(mContext).prefs.edit()
                    .putString("wallpaper_media_path_applied", videoPath)
                    .apply();
        }
    }

    private void setDisplay(SurfaceHolder holder) {
        try {
            if (mPlayer != null) {
                try {
                    mPlayer.setDisplay(holder);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requires mPlayer to be non-null and idle, as it is after construction or reset; the callers
     * startPlayer, notifyWallpaper and resumePlayer provide that.
     */
    private void setMediaPlayer() {
        // Not prepared again until onPrepared, so resumePlayer does not start a preparing player.
        isPrepared = false;
        try {
            mPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
            mPlayer.setVolume(0, 0);
            mPlayer.setLooping(true);
            mPlayer.setOnPreparedListener(this);
            // Throws IOException if the path cannot be opened. The catch below then skips
            // prepareAsync, so isPrepared stays false and the player never starts.
            mPlayer.setDataSource(getMediaPath());
            // reset drops the surface, so a known one is attached again to the new source.
            if (mSurface != null) mPlayer.setSurface(mSurface);
            mPlayer.setVideoScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING);
            // Returns at once; onPrepared runs when preparation completes and starts playback.
            mPlayer.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void destroyPlayer() {
        // Unregistered first, so a later preference change cannot reach notifyWallpaper on a
        // released player.
        PrefsHelper.getInstance(mContext).prefs.unregisterOnSharedPreferenceChangeListener(this);
        try {
            if (mPlayer == null) {
                return;
            }
            try {
                if (mPlayer.isPlaying()) {
                    mPlayer.stop();
                }
                // With the surface and listener cleared before release, no further onPrepared call
                // reaches this manager.
                mPlayer.setSurface(null);
                mPlayer.setOnPreparedListener(null);
                mPlayer.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        destroyPlayer();
    }

    @Override
    public void onPause() {
        pausePlayer();
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        isPrepared = true;
        // Playback starts here rather than right after prepareAsync, because the player cannot
        // start until preparation finishes.
        if (!mp.isPlaying()) {
            mp.start();
        }
    }

    @Override
    public void onResume() {
        resumePlayer();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Only the "wallpaper" key reloads the player; "auto_wallpaper" and every other key are
        // ignored.
        switch (key) {
            case "wallpaper":
                notifyWallpaper();
                break;
            case "auto_wallpaper":
                break;
            default:
                break;
        }
    }

    public void pausePlayer() {
        try {
            // An unprepared or stopped player is not paused, so a call made during preparation
            // leaves the pending start in onPrepared untouched.
            if (isPrepared && mPlayer != null && mPlayer.isPlaying()) {
                mPlayer.pause();
                if (mSurface != null) {
                    // The surface is detached but mSurface is kept, so resumePlayer knows a
                    // surface exists and reloads onto it.
                    mPlayer.setSurface(null);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void resumePlayer() {
        // Nothing happens here until onPrepared has run; a player that is still preparing starts
        // by itself in onPrepared.
        if (isPrepared && mPlayer != null) {
            try {
                try {
                    if (mSurface != null) {
                        mPlayer.setSurface(mSurface);
                        // With a known surface, the player is reset and reloaded from the stored
                        // path, so playback begins again from the start rather than resuming.
                        // setMediaPlayer attaches mSurface again after the reset.
                        mPlayer.reset();

                        setMediaPlayer();
                    } else {
                        // Without a surface, the prepared player simply continues from where it
                        // paused.
                        mPlayer.start();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void setSurface(Surface surface) {
        try {
            // The surface is stored only when a player exists, so a call made before startPlayer
            // is dropped.
            if (mPlayer != null) {
                try {
                    mSurface = surface;

                    mPlayer.setSurface(surface);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setSystemWallpaper(String videoPath) {
        // An empty path keeps whatever applied path was stored before.
        setAppliedMediaPath(videoPath);
        toSystemWallpaperPreview(mContext, WallpaperVideoService.class);
        notifyWallpaperChanged(mContext);
    }

    public void startPlayer() {
        // Each call builds a new player and starts an asynchronous load of the current path.
        mPlayer = new MediaPlayer();

        setMediaPlayer();
    }

    public void startPreview(String videoPath) {
        // A null or empty path neither changes the preference nor starts a player.
        if (!TextUtils.isEmpty(videoPath)) {
            PrefsHelper.getInstance(mContext).prefs.edit()
                    .putString("wallpaper_media_path_preview", videoPath)
                    .apply();
            startPlayer();
        }
    }


    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Binds the holder as the video output, and does nothing when no player exists.
        setDisplay(holder);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        resumePlayer();
    }

    /**
     * The preview screen never destroys this manager, so the player stops decoding with its surface.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        pausePlayer();
    }
}
