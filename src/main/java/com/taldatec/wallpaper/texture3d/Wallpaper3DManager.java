/*
 * Runs in two modes. Installed, built on a wallpaper engine's GLSurfaceView, it loads the applied
 * layer list from the preferences and reloads it whenever the "wallpaper" key changes. Preview,
 * built on a plain view, loads whatever startPreview receives and starts the sensor along with the
 * surface. Each load decodes on a new thread and hands the bitmaps to the GL thread through
 * volatile fields; onDrawFrame uploads them and draws one scaled, shifted quad per layer. Sensor
 * events only set the target offset and ask for a frame, since the view renders only when asked.
 */
package com.taldatec.wallpaper.texture3d;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.view.SurfaceHolder;

import com.google.gson.Gson;
import com.taldatec.wallpaper.BaseWallpaperManager;
import com.taldatec.wallpaper.texture3d.glbase.GLWallpaperService;

import java.nio.FloatBuffer;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import app.clock.prefs.PrefsHelper;
import app.clock.prefs.StringListToken;
import app.image.codec.ImageUtils;

/**
 * Draws the layers of a 3D wallpaper, back to front, as GLES 2 textures. The rotation sensor moves
 * the back and front layers in opposite directions, by the range and at the speed saved in the
 * settings ("moving_range" and "moving_speed", 10 when unset).
 */
public class Wallpaper3DManager extends BaseWallpaperManager implements GLSurfaceView.Renderer,
        SensorEventListener, SurfaceHolder.Callback, SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * The applied layer paths, as a JSON list.
     */
    public static final String KEY_LAYERS_APPLIED = "wallpaper_3d_layers_applied";

    // The quad spans -1..1; the texture coordinate comes from the position, with y flipped.
    private static final String VERTEX_SHADER = "attribute vec2 aPos;uniform vec4 uTransform;varying vec2 vTex;"
            + "void main(){vTex=vec2(aPos.x*0.5+0.5,0.5-aPos.y*0.5);"
            + "gl_Position=vec4(aPos*uTransform.xy+uTransform.zw,0.0,1.0);}";
    /**
     * Outputs the texture colour unchanged; the blending set in onSurfaceCreated combines the
     * layers.
     */
    private static final String FRAGMENT_SHADER = "precision mediump float;uniform sampler2D uTex;varying vec2 vTex;"
            + "void main(){gl_FragColor=texture2D(uTex,vTex);}";

    public GLSurfaceView mView;
    /**
     * Null for the installed wallpaper, where nothing waits for the load.
     */
    public Runnable mLoadedListener;
    public SensorManager mSensorManager;

    /**
     * Set by the loading thread; the GL thread uploads them while mTexturesDirty is set.
     */
    public volatile Bitmap[] mBitmaps;
    public volatile boolean mTexturesDirty;
    /**
     * Owned by the GL thread; it starts empty, so the first upload deletes nothing.
     */
    public int[] mTextures = new int[0];
    /**
     * Width and height start at 1, so the view ratio is defined before onSurfaceChanged.
     */
    public int mProgram, mPosHandle, mTransformHandle, mWidth = 1, mHeight = 1;
    public FloatBuffer mQuad;

    /**
     * Offsets in -1..1: the target follows the sensor, the drawn offset moves towards it each frame.
     */
    public volatile float mTargetX, mTargetY;
    public float mOffsetX, mOffsetY;
    /**
     * The orientation when the sensor started, taken as the resting position.
     */
    public float[] mBaseAngles;
    /**
     * Reused on every sensor event: a 3x3 rotation matrix, and azimuth, pitch and roll.
     */
    public final float[] mRotation = new float[9], mAngles = new float[3];

    /**
     * Draws the applied layers on the engine and reloads them when another wallpaper is applied.
     */
    public Wallpaper3DManager(Context context, GLWallpaperService.WallpaperConfig engine) {
        super(context);
        initView(engine.glSurfaceView);
        // Stays registered until destroyRenderer unregisters it.
        PrefsHelper.getInstance(context).prefs.registerOnSharedPreferenceChangeListener(this);
        loadLayers(getAppliedLayers());
    }

    /**
     * Previews on the given view; loadedListener runs, on the loading thread, once the layers are
     * decoded.
     */
    public Wallpaper3DManager(Context context, GLSurfaceView view, Runnable loadedListener) {
        super(context);
        mLoadedListener = loadedListener;
        initView(view);
        // The preview screen never stops this manager, so the sensor follows the view's surface.
        view.getHolder().addCallback(this);
    }

    private void initView(GLSurfaceView view) {
        mView = view;
        mSensorManager = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
        // The client version must be set before setRenderer, and GLSurfaceView accepts
        // setRenderMode only after setRenderer.
        view.setEGLContextClientVersion(2);
        view.setRenderer(this);
        view.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
    }

    public void startPreview(List<String> layerPaths) {
        // The sensor starts before decoding ends; frames are drawn black until the layers arrive.
        loadLayers(layerPaths);
        startSensor();
    }

    /**
     * Stores the layers as the applied ones and opens the live wallpaper picker for
     * Wallpaper3DService.
     */
    public void setSystemWallpaper(List<String> layerPaths) {
        PrefsHelper.getInstance(mContext).prefs.edit()
                .putString(KEY_LAYERS_APPLIED, new Gson().toJson(layerPaths))
                .apply();
        toSystemWallpaperPreview(mContext, Wallpaper3DService.class);
        notifyWallpaperChanged(mContext);
    }

    public void startRenderer() {
        // After a lost context, onSurfaceCreated marks the kept bitmaps for upload again.
        mView.onResume();
        startSensor();
    }

    public void stopRenderer() {
        stopSensor();
        mView.onPause();
    }

    public void destroyRenderer() {
        stopSensor();
        PrefsHelper.getInstance(mContext).prefs.unregisterOnSharedPreferenceChangeListener(this);
    }

    private List<String> getAppliedLayers() {
        // Null when nothing has been applied, and loadLayers ignores null.
        return new Gson().fromJson(PrefsHelper.getInstance(mContext).prefs.getString(KEY_LAYERS_APPLIED, null),
                new StringListToken().getType());
    }

    /**
     * Decodes the layers off the calling thread. Nothing is shown if a layer cannot be decoded.
     */
    private void loadLayers(final List<String> layerPaths) {
        if (layerPaths == null) {
            return;
        }
        // A new thread for every call; two quick loads can finish in either order, and the last
        // one to finish wins.
        new Thread(() -> {
            Bitmap[] bitmaps = new Bitmap[layerPaths.size()];
            for (int i = 0; i < bitmaps.length; i++) {
                bitmaps[i] = BitmapFactory.decodeFile(layerPaths.get(i));
                if (bitmaps[i] == null) {
                    // The whole load is dropped at the first failed decode, so the layers shown
                    // before stay on screen.
                    return;
                }
            }
            // mBitmaps is written before the volatile dirty flag, so a GL thread that sees the
            // flag also sees the new array.
            mBitmaps = bitmaps;
            mTexturesDirty = true;
            mView.requestRender();
            if (mLoadedListener != null) {
                mLoadedListener.run();
            }
        }).start();
    }

    private void startSensor() {
        // Each start re-centres: the next event becomes the rest position, so the target drops to
        // 0 and the layers ease back.
        mBaseAngles = null;
        mSensorManager.registerListener(this, mSensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR),
                SensorManager.SENSOR_DELAY_GAME);
    }

    private void stopSensor() {
        mSensorManager.unregisterListener(this);
    }

    private int getSetting(String key) {
        // An unset setting gives 10, which means a speed of 0.1 per frame and a range of 0.05.
        return PrefsHelper.getInstance(mContext).prefs.getInt(key, 10);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        SensorManager.getRotationMatrixFromVector(mRotation, event.values);
        SensorManager.getOrientation(mRotation, mAngles);
        if (mBaseAngles == null) {
            mBaseAngles = mAngles.clone();
        }
        // About 20 degrees of tilt from the resting position gives the full offset.
        mTargetX = Math.max(-1f, Math.min(1f, (float) Math.sin(mAngles[2] - mBaseAngles[2]) * 3f));
        // Roll moves the layers sideways and pitch moves them vertically; azimuth is ignored, so
        // turning around does not shift them.
        mTargetY = Math.max(-1f, Math.min(1f, (float) Math.sin(mAngles[1] - mBaseAngles[1]) * 3f));
        mView.requestRender();
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // Runs on the GL thread for every new context, so the program, the quad and the textures
        // are all rebuilt here.
        mProgram = GLES20.glCreateProgram();
        GLES20.glAttachShader(mProgram, loadShader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER));
        GLES20.glAttachShader(mProgram, loadShader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER));
        GLES20.glLinkProgram(mProgram);
        mPosHandle = GLES20.glGetAttribLocation(mProgram, "aPos");
        mTransformHandle = GLES20.glGetUniformLocation(mProgram, "uTransform");
        mQuad = ImageUtils.createFloatBuffer(8);
        // Four corners in strip order (bottom-left, bottom-right, top-left, top-right) make two
        // triangles.
        mQuad.put(new float[]{-1, -1, 1, -1, -1, 1, 1, 1}).position(0);
        GLES20.glEnable(GLES20.GL_BLEND);
        // Bitmaps are uploaded with premultiplied alpha.
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        // A new context has none of the old textures.
        mTextures = new int[0];
        mTexturesDirty = true;
    }

    private static int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        ImageUtils.checkGlError("glCompileShader");
        return shader;
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        GLES20.glViewport(0, 0, width, height);
        mWidth = width;
        // Height is kept at 1 or more, so the width-to-height ratio never divides by zero.
        mHeight = Math.max(1, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        // Read once, so the upload and the draw use the same array even if the loading thread
        // replaces it meanwhile.
        Bitmap[] bitmaps = mBitmaps;
        if (mTexturesDirty && bitmaps != null) {
            // Cleared before the upload; a load that finishes during it sets the flag again and is
            // uploaded on the next frame.
            mTexturesDirty = false;
            GLES20.glDeleteTextures(mTextures.length, mTextures, 0);
            mTextures = new int[bitmaps.length];
            for (int i = 0; i < bitmaps.length; i++) {
                mTextures[i] = ImageUtils.loadTexture(bitmaps[i]);
            }
        }
        GLES20.glClearColor(0, 0, 0, 1);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        // Only black is drawn until there are textures for every layer of the array read above.
        if (bitmaps == null || mTextures.length != bitmaps.length) {
            return;
        }
        // The drawn offset closes the given share of its gap to the target each frame.
        float speed = Math.min(1f, getSetting("moving_speed") / 100f);
        // At speed 0.1, moving from 0 towards a target of 1, the offset goes 0.1, 0.19, 0.271 and
        // so on.
        mOffsetX += (mTargetX - mOffsetX) * speed;
        mOffsetY += (mTargetY - mOffsetY) * speed;
        // The largest shift, in view halves; every layer is enlarged by it, so no edge shows.
        float range = getSetting("moving_range") / 200f;
        // For example, a 1080x2400 view has a ratio of 0.45.
        float viewRatio = mWidth / (float) mHeight;

        GLES20.glUseProgram(mProgram);
        GLES20.glVertexAttribPointer(mPosHandle, 2, GLES20.GL_FLOAT, false, 0, mQuad);
        GLES20.glEnableVertexAttribArray(mPosHandle);
        for (int i = 0; i < mTextures.length; i++) {
            // Each layer covers the view, cropped about its centre, like centerCrop.
            float ratio = bitmaps[i].getWidth() / (float) bitmaps[i].getHeight() / viewRatio;
            // The back layer has depth -1, the front one 1 and the middle one stays.
            float depth = i - (mTextures.length - 1) / 2f;
            // Example: a 1080x1920 image in a 1080x2400 view has ratio 0.5625 / 0.45 = 1.25, so x
            // is scaled by 1.25 and y by 1, each times 1 + range. Three layers get depths -1, 0
            // and 1, two layers get -0.5 and 0.5. At range 0.05 and offset 1, the front layer
            // shifts by 0.05 in clip space and the back layer shifts the other way.
            GLES20.glUniform4f(mTransformHandle, Math.max(ratio, 1f) * (1 + range),
                    Math.max(1f / ratio, 1f) * (1 + range), depth * range * mOffsetX, depth * range * mOffsetY);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextures[i]);
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        }
        // Frames keep being requested while the offset eases towards the target; once the gap is
        // within 0.001, drawing stops until the next sensor event or load.
        if (Math.abs(mTargetX - mOffsetX) + Math.abs(mTargetY - mOffsetY) > 0.001f) {
            mView.requestRender();
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if ("wallpaper".equals(key)) {
            // Re-reads the applied list; a preview manager never registers this listener, so only
            // the installed one reloads.
            loadLayers(getAppliedLayers());
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // A new surface also re-centres the rest position through startSensor.
        startSensor();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Without this, the sensor would keep running after the preview surface is gone.
        stopSensor();
    }
}
