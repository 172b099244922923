/*
 * Drives the lighting (video) and 4K preview screens end to end. Each test fetches the first item
 * of a signed list synchronously with execute(), passes it to the preview in its Intent, and waits
 * on the main looper until the download finishes. The video test then checks that the MediaPlayer
 * is muted and looping, checks the picker Intent and the stored path, and runs the installed
 * engine through PreviewAndSetTest's engine and surface helpers. The 4K tests check the bitmap
 * given to WallpaperManager and that a failed set sends exactly one error report.
 */
package com.norvenor.live.wallpapers;

import static android.os.Looper.getMainLooper;
import static com.norvenor.live.wallpapers.HostSupport.signedPage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.util.DisplayMetrics;
import android.view.View;

import com.norvenor.live.wallpapers.fourdwallpaper.FourKPreViewActivity;
import com.norvenor.live.wallpapers.fourdwallpaper.LightingPreViewActivity;
import com.norvenor.live.wallpapers.network.RetrofitNetwork;
import com.norvenor.live.wallpapers.network.entity.FourKWallpaperItem;
import com.norvenor.live.wallpapers.network.entity.LightingWallpaperItem;
import com.taldatec.wallpaper.video.WallpaperVideoService;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

import app.clock.prefs.PrefsHelper;
import app.wallpaper.typetoken.AppSettings;

/**
 * The video (lighting) and 4K wallpapers: downloaded from the backend stand-in, previewed,
 * then set through the video service's picker or through WallpaperManager.
 */
@RunWith(RobolectricTestRunner.class)
public class PreviewAndSetMediaTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void backend() throws Exception {
        HostSupport.backend();
    }

    @Before
    public void setUp() throws Exception {
        HostSupport.start();
    }

    @Test
    public void video_downloadsPlaysMutedLoopingSetsAndTheEnginePlaysIt() throws Exception {
        LightingWallpaperItem.DataBean wallpaper = RetrofitNetwork.INSTANCE.getRequest()
                .getLightingWallpaper(signedPage(1, 20)).execute().body().getData().get(0);
        // The path the preview is expected to download to: the item's id under the app's
        // wallpaper_lighting external files directory.
        String video = new File(app.getExternalFilesDir("wallpaper_lighting"), wallpaper.getId() + "/wallpaper.mp4").getPath();
        // Robolectric's player plays what it is told the file holds
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video), new ShadowMediaPlayer.MediaInfo(5000, 0));
        LightingPreViewActivity preview = Robolectric.buildActivity(LightingPreViewActivity.class,
                new Intent().putExtra("wallpaper", wallpaper)).setup().get();
        // Waits for the preview to create its manager; its player is read only after that.
        assertTrue(HostSupport.waitUntil(() -> preview.mWallpaperManager != null, 10000));
        MediaPlayer player = preview.mWallpaperManager.mPlayer;
        assertTrue(HostSupport.waitUntil(player::isPlaying, 3000));
        assertTrue(new File(video).length() > 0);
        assertEquals(DataSource.toDataSource(video), shadowOf(player).getDataSource());
        assertTrue(player.isLooping());
        // Both channel volumes at exactly 0 mean the preview plays without sound.
        assertEquals(0f, shadowOf(player).getLeftVolume(), 0f);
        assertEquals(0f, shadowOf(player).getRightVolume(), 0f);
        assertEquals(View.VISIBLE, preview.surfaceView.getVisibility());
        assertEquals(View.VISIBLE, preview.llSetWallpaper.getVisibility());
        // The manager must be registered as a callback on the SurfaceView's holder, which is how
        // it receives the surface to play on.
        assertTrue(shadowOf(preview.surfaceView).getFakeSurfaceHolder().getCallbacks().contains(preview.mWallpaperManager));

        preview.llSetWallpaper.performClick();
        PreviewAndSetTest.assertPicker(shadowOf(preview).getNextStartedActivity(), WallpaperVideoService.class);
        // Setting the wallpaper stores the video's path under this key. The installed engine later
        // plays from the same path, as checked below.
        assertEquals(video, PrefsHelper.getInstance(app).prefs.getString("wallpaper_media_path_applied", null));
        assertEquals(101, shadowOf(preview).getResultCode());
        assertTrue(preview.isFinishing());

        // the installed engine plays the stored video on its surface, paused while hidden
        WallpaperVideoService.VideoEngine engine = PreviewAndSetTest.engine(WallpaperVideoService.class);
        // The engine gets its surface before it is made visible. Once visible, it must start
        // playing the stored path.
        PreviewAndSetTest.surface(engine);
        engine.onVisibilityChanged(true);
        assertTrue(HostSupport.waitUntil(() -> engine.manager.mPlayer.isPlaying(), 3000));
        assertEquals(DataSource.toDataSource(video), shadowOf(engine.manager.mPlayer).getDataSource());
        // Hiding leaves the same player PAUSED rather than released, and showing the engine again
        // makes it play.
        engine.onVisibilityChanged(false);
        assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(engine.manager.mPlayer).getState());
        engine.onVisibilityChanged(true);
        assertTrue(HostSupport.waitUntil(() -> engine.manager.mPlayer.isPlaying(), 3000));
    }

    @Test
    public void fourK_downloadsShowsAndSetsTheCroppedImage() throws Exception {
        FourKPreViewActivity preview = openFourK();
        // A drawable on the image view shows that the downloaded file was loaded for preview.
        assertNotNull(preview.ivImage.getDrawable());

        preview.llSetWallpaper.performClick();
        Bitmap set = shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM);
        // the 108x192 image scaled to cover the screen and cropped about its centre
        DisplayMetrics screen = new DisplayMetrics();
        preview.getWindowManager().getDefaultDisplay().getMetrics(screen);
        // The bitmap's width and height must equal the display's whatever the source size, so the
        // image was scaled and cropped, not set as it was.
        assertEquals(screen.widthPixels, set.getWidth());
        assertEquals(screen.heightPixels, set.getHeight());
        // The toast text is matched exactly, so any change to the success message breaks this
        // check.
        assertEquals("Desktop wallpaper is set successfully", ShadowToast.getTextOfLatestToast());
        assertTrue(preview.isFinishing());
    }

    @Test
    public void fourK_failureSendsTheErrorReportOnce() throws Exception {
        FourKPreViewActivity preview = openFourK();
        // Counts the reports sent earlier, so the test can compare against them after the failure.
        long before = HostSupport.reports("Open Wallpaper Service Error");
        // Deleting the downloaded file makes setting the wallpaper fail.
        assertTrue(new File(preview.mLayerPaths.get(0)).delete());
        preview.llSetWallpaper.performClick();
        // The app records a sent report under has_push_wallpaper_error; the test waits for that
        // flag before counting.
        assertTrue(HostSupport.waitUntil(() -> AppSettings.getInstance().prefs
                .getBoolean("has_push_wallpaper_error", false), 5000));
        assertEquals(before + 1, HostSupport.reports("Open Wallpaper Service Error"));
        // After the failure the screen stays open.
        assertFalse(preview.isFinishing());

        preview.llSetWallpaper.performClick();
        // Pumps the looper for 500 ms so that a second report, if one were sent, would reach the
        // backend before the count is checked. The count must still be one more than before.
        HostSupport.waitUntil(() -> false, 500);
        assertEquals(before + 1, HostSupport.reports("Open Wallpaper Service Error"));
    }

    private FourKPreViewActivity openFourK() throws Exception {
        FourKWallpaperItem.DataBean wallpaper = RetrofitNetwork.INSTANCE.getRequest()
                .get4KWallpaper(signedPage(1, 20)).execute().body().getData().get(0);
        FourKPreViewActivity preview = Robolectric.buildActivity(FourKPreViewActivity.class,
                new Intent().putExtra("wallpaper", wallpaper)).setup().get();
        // The set button becomes visible once the download ends. One more idle then runs anything
        // posted after that point.
        assertTrue(HostSupport.waitUntil(() -> preview.llSetWallpaper.getVisibility() == View.VISIBLE, 10000));
        shadowOf(getMainLooper()).idle();
        return preview;
    }
}
