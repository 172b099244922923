/*
 * Checks that ClockPreviewActivity and ThreeDPreViewActivity give each layer its own .png path
 * inside a directory named after the wallpaper id. Both items are parsed from inline JSON and
 * passed to the activities in their launch Intents. After setup the test reads each activity's
 * path fields and checks them.
 */
package com.norvenor.live.wallpapers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.google.gson.Gson;
import com.norvenor.live.wallpapers.fourdwallpaper.ClockPreviewActivity;
import com.norvenor.live.wallpapers.fourdwallpaper.ThreeDPreViewActivity;
import com.norvenor.live.wallpapers.network.entity.ThreeDWallpaperItem;
import com.taldatec.clockwallpaper.clock.ClockWallpaperItem;
import com.taldatec.clockwallpaper.clock.NativeClockPath;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/** The clock and 3D preview screens download each layer to its own file under the wallpaper's id. */
@RunWith(RobolectricTestRunner.class)
public class LayerPathsTest {

    @BeforeClass
    public static void backend() throws Exception {
        // Starts the shared backend once, before any test in the class runs.
        HostSupport.backend();
    }

    @Test
    public void layerPathsAreDistinctFilesUnderTheWallpaperId() throws Exception {
        HostSupport.start();
        Application app = RuntimeEnvironment.getApplication();
        Gson gson = new Gson();
        // Five distinct layer URLs, so the five paths can differ only if the activity names each
        // layer separately. The id 7 must then appear as a path segment.
        ClockWallpaperItem clock = gson.fromJson("{\"id\":7,\"type\":\"common\",\"preview\":\"http://h/p.png\","
                + "\"bg\":\"http://h/b.png\",\"clockDial\":\"http://h/d.png\",\"hourImg\":\"http://h/h.png\","
                + "\"minImg\":\"http://h/m.png\",\"secImg\":\"http://h/s.png\"}", ClockWallpaperItem.class);
        NativeClockPath clockPaths = Robolectric.buildActivity(ClockPreviewActivity.class,
                new Intent(app, ClockPreviewActivity.class).putExtra("wallpaper", clock)).setup().get().mPaths;
        ThreeDWallpaperItem.DataBean threeD = gson.fromJson("{\"id\":8,\"pictures\":{\"layer1\":\"http://h/1.png\","
                + "\"layer2\":\"http://h/2.png\",\"layer3\":\"http://h/3.png\"}}", ThreeDWallpaperItem.DataBean.class);
        List<String> layers = Robolectric.buildActivity(ThreeDPreViewActivity.class,
                new Intent(app, ThreeDPreViewActivity.class).putExtra("wallpaper", threeD)).setup().get().mLayerPaths;

        List<String> clockFiles = Arrays.asList(clockPaths.getBgPath(), clockPaths.getClockdialPath(),
                clockPaths.getHourPath(), clockPaths.getMinPath(), clockPaths.getSecPath());
        // The set has size 5 only when no two layers share a file. If the hour and minute hands
        // were mapped to one name, it would have size 4.
        assertEquals(5, new HashSet<>(clockFiles).size());
        for (String file : clockFiles) {
            // Matching "/7/" rather than "7" rules out paths whose digits merely contain the id,
            // such as 17 or 70.
            assertTrue(file, file.contains("/7/") && file.endsWith(".png"));
        }
        assertEquals(3, new HashSet<>(layers).size());
        for (String file : layers) {
            assertTrue(file, file.contains("/8/") && file.endsWith(".png"));
        }
    }
}
