/*
 * Runs each live wallpaper from its preview screen to the installed engine: 3D layers, clocks of
 * every type, and the camera. A test fetches list items from the local BackendServer
 * synchronously, opens the preview with an item in its Intent, waits on the main looper for the
 * downloads, clicks set and checks the picker Intent with assertPicker. engine() binds and
 * attaches the service through its IWallpaperService binder, and surface() replays the surface
 * callbacks Robolectric never sends, so the engine can be checked against the stored settings.
 * engine, surface and assertPicker are package-private because PreviewAndSetMediaTest uses them
 * too.
 */
package com.norvenor.live.wallpapers;

import static android.os.Looper.getMainLooper;
import static com.norvenor.live.wallpapers.HostSupport.signedPage;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.WallpaperColors;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Binder;
import android.os.ParcelFileDescriptor;
import android.service.wallpaper.IWallpaperConnection;
import android.service.wallpaper.IWallpaperEngine;
import android.service.wallpaper.IWallpaperService;
import android.service.wallpaper.WallpaperService;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.WindowManager;

import com.android.internal.view.BaseSurfaceHolder;
import com.norvenor.live.wallpapers.fourdwallpaper.CameraPreviewActivity;
import com.norvenor.live.wallpapers.fourdwallpaper.ClockPreviewActivity;
import com.norvenor.live.wallpapers.fourdwallpaper.FourDActivity;
import com.norvenor.live.wallpapers.fourdwallpaper.FragmentMainActivity;
import com.norvenor.live.wallpapers.fourdwallpaper.ThreeDPreViewActivity;
import com.norvenor.live.wallpapers.fragment.CameraFragment;
import com.norvenor.live.wallpapers.network.RetrofitNetwork;
import com.norvenor.live.wallpapers.network.entity.GrayStatus;
import com.norvenor.live.wallpapers.network.entity.ThreeDWallpaperItem;
import com.taldatec.clockwallpaper.clock.ClockWallpaperItem;
import com.taldatec.clockwallpaper.clock.WallpaperClockService;
import com.taldatec.wallpaper.camera.WallpaperCameraService;
import com.taldatec.wallpaper.texture3d.Wallpaper3DService;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.Calendar;

import app.clock.render.ClockRenderer;
import app.clock.render.RightDateRenderer;
import app.clock.render.WeekdayDateRenderer;
import app.wallpaper.typetoken.AppSettings;
import backend.BackendServer;

/**
 * The live wallpapers: each preview screen downloads its files from the backend stand-in,
 * previews them and opens the live-wallpaper picker for its service, whose engine then shows the
 * applied wallpaper. Video and 4K are in PreviewAndSetMediaTest.
 */
@RunWith(RobolectricTestRunner.class)
public class PreviewAndSetTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Refreshed in setUp from HostSupport.start(), since another test class may have restarted the
     * backend.
     */
    private BackendServer server;

    @BeforeClass
    public static void backend() throws Exception {
        HostSupport.backend();
    }

    @Before
    public void setUp() throws Exception {
        server = HostSupport.start();
    }

    @Test
    public void threeD_downloadsPreviewsSetsAndTheEngineDrawsTheLayers() throws Exception {
        ThreeDWallpaperItem.DataBean wallpaper = RetrofitNetwork.INSTANCE.getRequest().get4DWallpaper(signedPage(1, 20))
                .execute().body().getData().get(0);
        ThreeDPreViewActivity preview = Robolectric.buildActivity(ThreeDPreViewActivity.class,
                new Intent().putExtra("wallpaper", wallpaper)).setup().get();
        assertTrue(HostSupport.waitUntil(() -> preview.llSetWallpaper.getVisibility() == View.VISIBLE, 10000));
        // A full progress bar and a hidden loading view show that all layers arrived before the
        // set button appeared.
        assertEquals(preview.mProgressBar.getMax(), preview.mProgressBar.getProgress());
        assertEquals(View.GONE, preview.llLoading.getVisibility());
        assertEquals(View.VISIBLE, preview.mSurfaceView.getVisibility());
        // The preview's manager holds one decoded bitmap per layer.
        assertEquals(3, preview.mWallpaperManager.mBitmaps.length);

        preview.llSetWallpaper.performClick();
        assertPicker(shadowOf(preview).getNextStartedActivity(), Wallpaper3DService.class);
        assertEquals(101, shadowOf(preview).getResultCode());
        assertTrue(preview.isFinishing());

        // the installed engine: the stored layers, moved by the rotation sensor while visible
        SensorManager sensors = (SensorManager) app.getSystemService(Application.SENSOR_SERVICE);
        // A rotation vector sensor is added so the engine has one to register on when it becomes
        // visible.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR));
        Wallpaper3DService.Wallpaper3DEngine engine = engine(Wallpaper3DService.class);
        // The engine loads the stored layers asynchronously, so the bitmaps are waited for. Each
        // one must match the preview's downloaded file pixel for pixel.
        assertTrue(HostSupport.waitUntil(() -> engine.manager.mBitmaps != null, 3000));
        for (int i = 0; i < 3; i++) {
            assertTrue(engine.manager.mBitmaps[i].sameAs(BitmapFactory.decodeFile(preview.mLayerPaths.get(i))));
        }
        engine.onVisibilityChanged(true);
        // Becoming visible registers the manager as a sensor listener, and hiding it below must
        // unregister it.
        assertTrue(shadowOf(sensors).hasListener(engine.manager));
        // Robolectric gives the GL thread no surface: the test makes its renderer calls; each layer becomes a texture
        engine.manager.onSurfaceCreated(null, null);
        engine.manager.onSurfaceChanged(null, 320, 470);
        engine.manager.onDrawFrame(null);
        assertEquals(3, engine.manager.mTextures.length);
        engine.onVisibilityChanged(false);
        assertFalse(shadowOf(sensors).hasListener(engine.manager));
    }

    @Test
    public void threeD_failedLayerShowsRetryAndRetryDownloadsAgain() throws Exception {
        // The third layer is pointed at a path the server doesn't have, so that layer's download
        // fails while the other two succeed.
        ThreeDWallpaperItem.DataBean wallpaper = RetrofitNetwork.INSTANCE.getRequest().get4DWallpaper(signedPage(1, 20))
                .execute().body().getData().get(1);
        wallpaper.getPictures().setLayer3(server.baseUrl() + "media/3d/missing.png");
        ThreeDPreViewActivity preview = Robolectric.buildActivity(ThreeDPreViewActivity.class,
                new Intent().putExtra("wallpaper", wallpaper)).setup().get();
        assertTrue(HostSupport.waitUntil(() -> preview.llLoadFail.getVisibility() == View.VISIBLE, 10000));
        assertEquals(View.GONE, preview.llSetWallpaper.getVisibility());
        // The layer that did download is deleted. It must exist again after the retry, which shows
        // that retry fetches every layer again and not only the failed one.
        File layer1 = new File(preview.mLayerPaths.get(0));
        assertTrue(layer1.delete());

        // Retry switches to the loading view at once, before any download ends, and then fails
        // again on the same missing layer.
        preview.findViewById(R.id.tv_retry).performClick();
        assertEquals(View.VISIBLE, preview.llLoading.getVisibility());
        assertEquals(View.GONE, preview.llLoadFail.getVisibility());
        assertTrue(HostSupport.waitUntil(() -> preview.llLoadFail.getVisibility() == View.VISIBLE, 10000));
        assertTrue(layer1.exists());
        // With a layer missing, the preview never creates its manager.
        assertNull(preview.mWallpaperManager);
    }

    @Test
    public void clock_previewsEachTypeAndTheEngineFollowsTheAppliedClock() throws Exception {
        // One engine is made for the first clock and reused. Each later clock therefore checks
        // that the running engine follows the clock applied last.
        WallpaperClockService.ClockEngine engine = null;
        for (ClockWallpaperItem clock : RetrofitNetwork.INSTANCE.getRequest().getClockWallpaper(signedPage(1, 20))
                .execute().body().getData()) {
            ActivityController<ClockPreviewActivity> controller = Robolectric.buildActivity(ClockPreviewActivity.class,
                    new Intent().putExtra("wallpaper", clock)).setup();
            ClockPreviewActivity preview = controller.get();
            assertTrue(HostSupport.waitUntil(() -> preview.llSetWallpaper.getVisibility() == View.VISIBLE, 10000));
            ClockRenderer renderer = (ClockRenderer) preview.mWallpaperManager.renderer;
            if (renderer.width == 0) {
                // downloads done before the first layout: the first frame sizes the clock from the holder's
                // frame, which Robolectric's SurfaceView holder lacks
                renderer.setSize(preview.surfaceView.getWidth(), preview.surfaceView.getHeight());
            }
            // Type strings map to renderer classes: right_date to RightDateRenderer, down_date to
            // WeekdayDateRenderer, and any other to ClockRenderer. The type is the failure
            // message.
            assertEquals(clock.getType(), clock.getType().equals("right_date") ? RightDateRenderer.class
                    : clock.getType().equals("down_date") ? WeekdayDateRenderer.class : ClockRenderer.class, renderer.getClass());
            // The renderer draws at its own size into an offscreen bitmap, so the test can inspect
            // its pixels.
            Bitmap drawn = Bitmap.createBitmap(renderer.width, renderer.height, Bitmap.Config.ARGB_8888);
            renderer.draw(new Canvas(drawn));
            if (clock.getType().equals("common") && !clock.isHasNumTime()) {
                // hands at the time drawn: a hand's dark pixel part-way along the minute and hour angles
                int minute = renderer.calendar.get(Calendar.MINUTE);
                int hour = renderer.calendar.get(Calendar.HOUR);
                float second = renderer.calendar.get(Calendar.SECOND);
                assertTrue(isHand(pixelAt(drawn, renderer, minute * 6f + second / 10, 22)));
                assertTrue(isHand(pixelAt(drawn, renderer, hour * 30 + minute / 2f, 12)));
            }
            // digital time, date or weekday in white by type; a plain dial has none
            assertEquals(clock.getType(), clock.isHasNumTime() || !clock.getType().equals("common"), hasWhite(drawn));

            preview.llSetWallpaper.performClick();
            assertPicker(shadowOf(preview).getNextStartedActivity(), WallpaperClockService.class);
            assertTrue(preview.isFinishing());
            // The preview's lifecycle ends before the next clock opens, so only one preview is
            // alive at a time.
            controller.pause().stop().destroy();
            if (engine == null) {
                engine = engine(WallpaperClockService.class);
                engine.onVisibilityChanged(true);
            }
            // the installed engine draws (and sizes to its surface) the clock applied last
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
            ClockRenderer installed = (ClockRenderer) engine.engine.renderer;
            assertEquals(clock.getId(), installed.item.getId());
            assertEquals(renderer.getClass(), installed.getClass());
            // The width is compared with the engine's surface frame, not the preview's. This shows
            // the installed renderer sized itself to its own surface.
            assertEquals(engine.getSurfaceHolder().getSurfaceFrame().width(), installed.width);
        }
        engine.onVisibilityChanged(false);
        // When hidden, the engine's drawing is marked paused.
        assertTrue(engine.engine.paused);
        // a clock without a background picture has one layer less to download, and still loads
        ClockWallpaperItem noBackground = RetrofitNetwork.INSTANCE.getRequest().getClockWallpaper(signedPage(1, 20))
                .execute().body().getData().get(0);
        // An empty bg string counts as having no background.
        noBackground.bg = "";
        ClockPreviewActivity preview = Robolectric.buildActivity(ClockPreviewActivity.class,
                new Intent().putExtra("wallpaper", noBackground)).setup().get();
        assertTrue(HostSupport.waitUntil(() -> preview.llSetWallpaper.getVisibility() == View.VISIBLE, 10000));
    }

    @Test
    public void camera_fromTheCameraPageToTheCameraWallpaper() throws Exception {
        // Camera 0 faces back and camera 1 faces front, so an opened id of 1 below means the front
        // camera.
        ShadowCamera.addCameraInfo(0, cameraInfo(Camera.CameraInfo.CAMERA_FACING_BACK));
        ShadowCamera.addCameraInfo(1, cameraInfo(Camera.CameraInfo.CAMERA_FACING_FRONT));
        // the main screen's floating button opens the camera page
        FourDActivity home = Robolectric.buildActivity(FourDActivity.class).setup().get();
        assertTrue(home.floatButton.isShown());
        home.floatButton.performClick();
        FragmentMainActivity main = Robolectric.buildActivity(FragmentMainActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        assertTrue(main.fragment instanceof CameraFragment);
        shadowOf(getMainLooper()).idle();
        main.findViewById(R.id.tvTransparentCamera).performClick();
        // The first click only asks for CAMERA, recorded with request code 454, and starts nothing
        // else.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(main).getNextStartedActivity().getAction());
        String[] camera = {Manifest.permission.CAMERA};
        assertEquals(454, shadowOf(main).getLastRequestedPermission().requestCode);
        assertArrayEquals(camera, shadowOf(main).getLastRequestedPermission().requestedPermissions);
        // The permission is granted in the shadow application, and the result is then delivered by
        // hand, as the system dialog's answer would be. After that the transparent camera preview
        // starts.
        shadowOf(app).grantPermissions(camera);
        main.onRequestPermissionsResult(454, camera, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent transparent = shadowOf(main).getNextStartedActivity();
        assertEquals(CameraPreviewActivity.class.getName(), transparent.getComponent().getClassName());
        // Transparent mode uses the back camera and mirror mode the front, passed as an int extra.
        // A result of -1 would mean the extra is missing.
        assertEquals(Camera.CameraInfo.CAMERA_FACING_BACK, transparent.getIntExtra("wallpaper_activity_camera_facing", -1));
        main.findViewById(R.id.tvMirrorCamera).performClick();
        Intent mirror = shadowOf(main).getNextStartedActivity();
        assertEquals(Camera.CameraInfo.CAMERA_FACING_FRONT, mirror.getIntExtra("wallpaper_activity_camera_facing", -1));

        CameraPreviewActivity preview = Robolectric.buildActivity(CameraPreviewActivity.class, mirror).setup().get();
        // The fake holder's surfaceChanged must open camera 1 and start its preview.
        shadowOf(preview.mSurfaceView).getFakeSurfaceHolder().emitSurfaceChanged(PixelFormat.RGBX_8888, 320, 470);
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertTrue(shadowOf(preview.mWallpaperManager.mCamera).isPreviewing());
        // three sample pages, starting in the middle; each arrow hides at its end
        assertEquals(3, preview.viewPager.getAdapter().getCount());
        assertEquals(1, preview.viewPager.getCurrentItem());
        // Starting on the middle page, one right click reaches the last page and hides the right
        // arrow. Two left clicks then reach page 0, which hides the left arrow and shows the right
        // one again.
        preview.ivRight.performClick();
        assertEquals(2, preview.viewPager.getCurrentItem());
        assertEquals(View.GONE, preview.ivRight.getVisibility());
        preview.ivLeft.performClick();
        preview.ivLeft.performClick();
        assertEquals(0, preview.viewPager.getCurrentItem());
        assertEquals(View.GONE, preview.ivLeft.getVisibility());
        assertEquals(View.VISIBLE, preview.ivRight.getVisibility());

        // ads on and mirror locked: the reward comes first, then the picker
        GrayStatus.ad_on = true;
        // With ads on and mirror not yet unlocked, the click shows the reward dialog and starts no
        // activity.
        preview.tvSetWallpaper.performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(preview.mRewardedAdDialog.isShowing());
        assertNull(shadowOf(preview).getNextStartedActivity());
        // Taking the reward stores wallpaper_unlock_mirror. The picker opens asynchronously, hence
        // the wait.
        preview.mRewardedAdDialog.getItButton.performClick();
        assertTrue(HostSupport.waitUntil(() -> shadowOf(preview).peekNextStartedActivity() != null, 3000));
        assertPicker(shadowOf(preview).getNextStartedActivity(), WallpaperCameraService.class);
        assertTrue(AppSettings.getInstance().prefs.getBoolean("wallpaper_unlock_mirror", false));

        // the installed engine shows the applied (front) camera while visible
        WallpaperCameraService.CameraEngine engine = engine(WallpaperCameraService.class);
        // The engine is made visible and then given its surface. After that it must be previewing
        // from the front camera that the preview applied.
        engine.onVisibilityChanged(true);
        surface(engine);
        assertEquals(Camera.CameraInfo.CAMERA_FACING_FRONT, engine.manager.mCameraFacing);
        assertTrue(shadowOf(engine.manager.mCamera).isPreviewing());
        Camera shown = engine.manager.mCamera;
        engine.onVisibilityChanged(false);
        // The camera is saved before hiding, so its release is checked on the very object that was
        // shown.
        assertTrue(shadowOf(shown).isReleased());
    }

    /** The engine as the system makes it: the service bound and attached (not as a preview). */
    @SuppressWarnings("unchecked")
    static <E extends WallpaperService.Engine> E engine(Class<? extends WallpaperService> service) throws Exception {
        // A one-element array lets the anonymous connection pass the engine out of its callback.
        IWallpaperEngine[] attached = new IWallpaperEngine[1];
        // onBind with SERVICE_INTERFACE returns the service's binder. attach with TYPE_WALLPAPER,
        // a 320x470 size and false for preview builds the engine the home-screen way.
        IWallpaperService.Stub.asInterface(Robolectric.buildService(service).create().get()
                .onBind(new Intent(WallpaperService.SERVICE_INTERFACE))).attach(new IWallpaperConnection.Stub() {
                    @Override public void attachEngine(IWallpaperEngine engine, int displayId) {
                        attached[0] = engine;
                    }
                    @Override public void engineShown(IWallpaperEngine engine) {
                    }
                    @Override public ParcelFileDescriptor setWallpaper(String name) {
                        return null;
                    }
                    @Override public void onWallpaperColorsChanged(WallpaperColors colors, int displayId) {
                    }
                    @Override public void onLocalWallpaperColorsChanged(RectF area, WallpaperColors colors, int displayId) {
                    }
                }, new Binder(), WindowManager.LayoutParams.TYPE_WALLPAPER, false, 320, 470, new Rect(),
                Display.DEFAULT_DISPLAY, WallpaperManager.FLAG_SYSTEM, null);
        // Attaching posts the engine's creation to the main looper, and idling runs it before the
        // engine is read.
        shadowOf(getMainLooper()).idle();
        // Robolectric's display reports no committed state, so the framework never reports the engine
        // visible: tests call onVisibilityChanged as WallpaperService does
        return (E) ReflectionHelpers.getField(attached[0], "mEngine");
    }

    /** What WallpaperService does once the engine's window has its surface (Robolectric's window session gives none). */
    static void surface(WallpaperService.Engine engine) {
        // The engine's holder is cast to the framework's BaseSurfaceHolder, whose mCallbacks list
        // holds the callbacks the app registered.
        BaseSurfaceHolder holder = (BaseSurfaceHolder) engine.getSurfaceHolder();
        Rect frame = holder.getSurfaceFrame();
        // The engine's own hooks run before the registered callbacks, in created-then-changed
        // order, both sized to the holder's frame.
        engine.onSurfaceCreated(holder);
        for (SurfaceHolder.Callback callback : holder.mCallbacks) {
            callback.surfaceCreated(holder);
        }
        engine.onSurfaceChanged(holder, PixelFormat.RGBX_8888, frame.width(), frame.height());
        for (SurfaceHolder.Callback callback : holder.mCallbacks) {
            callback.surfaceChanged(holder, PixelFormat.RGBX_8888, frame.width(), frame.height());
        }
    }

    static void assertPicker(Intent picker, Class<?> service) {
        // The picker must name this app's service class through EXTRA_LIVE_WALLPAPER_COMPONENT.
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, picker.getAction());
        assertEquals(new ComponentName(RuntimeEnvironment.getApplication(), service),
                picker.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
    }

    private static Camera.CameraInfo cameraInfo(int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        return info;
    }

    /** The pixel at distance (in dial units) from the dial centre, degrees clockwise from 12. */
    private static int pixelAt(Bitmap drawn, ClockRenderer renderer, float degrees, float distance) {
        // Screen x grows to the right and y grows downward, so sin gives the x offset and minus
        // cos the y offset. At 90 degrees and distance 10, the point lies 10 times scale to the
        // right of centre.
        double angle = Math.toRadians(degrees);
        return drawn.getPixel((int) (renderer.width * renderer.centerXRatio + distance * renderer.scale * Math.sin(angle)),
                (int) (renderer.height * renderer.centerYRatio - distance * renderer.scale * Math.cos(angle)));
    }

    /** The backend's hands are dark grey or red; its dials and backgrounds are light or green. */
    private static boolean isHand(int color) {
        // Only the green channel is tested: dark grey and red both have little green, while light
        // and green areas have much.
        return Color.green(color) < 0x50;
    }

    private static boolean hasWhite(Bitmap drawn) {
        // Returns at the first pixel that is exactly opaque white. Anti-aliased edges don't count;
        // only fully white pixels do.
        for (int y = 0; y < drawn.getHeight(); y++) {
            for (int x = 0; x < drawn.getWidth(); x++) {
                if (drawn.getPixel(x, y) == Color.WHITE) {
                    return true;
                }
            }
        }
        return false;
    }
}
