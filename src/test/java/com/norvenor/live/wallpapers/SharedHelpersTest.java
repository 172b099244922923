package com.norvenor.live.wallpapers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.norvenor.live.wallpapers.fourdwallpaper.ClockPreviewActivity;
import com.norvenor.live.wallpapers.fourdwallpaper.FourKPreViewActivity;
import com.norvenor.live.wallpapers.fourdwallpaper.GameActivity;
import com.norvenor.live.wallpapers.fourdwallpaper.ThreeDPreViewActivity;
import com.norvenor.live.wallpapers.network.entity.FourKWallpaperItem;
import com.norvenor.live.wallpapers.network.entity.GameBean;
import com.norvenor.live.wallpapers.network.entity.GameListBean;
import com.norvenor.live.wallpapers.network.entity.ThreeDWallpaperItem;
import com.taldatec.clockwallpaper.clock.ClockWallpaperItem;
import com.taldatec.clockwallpaper.clock.NativeClockPath;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileReader;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import app.clock.prefs.PrefsHelper;
import app.image.codec.ImageUtils;
import app.wallpaper.typetoken.AppSettings;
import backend.BackendServer;

/** Issue 4: values written under one caller's name are read under another's. */
@RunWith(RobolectricTestRunner.class)
public class SharedHelpersTest {

    @BeforeClass
    public static void backend() throws Exception {
        HostSupport.backend();
    }

    @Test
    public void namesWrittenByOneCallerAreReadByAnother() throws Exception {
        BackendServer server = HostSupport.start();
        Application app = RuntimeEnvironment.getApplication();

        // a title in an event name loses its blanks and case and is cut to 40 characters
        FourKWallpaperItem.DataBean wallpaper = new FourKWallpaperItem.DataBean();
        wallpaper.setId(101);
        wallpaper.setTitle("Night City Lights Over The Bay");
        wallpaper.setPreview(server.baseUrl() + "media/4k/101/wallpaper.png");
        wallpaper.setThumbnail(server.baseUrl() + "media/4k/101/thumb.png");
        Robolectric.buildActivity(FourKPreViewActivity.class, new Intent(app, FourKPreViewActivity.class)
                .putExtra("wallpaper", wallpaper).putExtra("position", 3)).setup();
        assertTrue(FirebaseAnalytics.events.toString(),
                FirebaseAnalytics.events.contains("wallpaper_4k_thumbnail_show_nightcitylig"));

        // the bundled game list that ImageUtils stores is the List<GameBean> GameFragment reads back
        ImageUtils.saveGameList(app);
        List<GameBean> games = AppSettings.getInstance().getGameList();
        JsonArray asset = JsonParser.parseReader(new FileReader("src/main/assets/game_list.json")).getAsJsonArray();
        assertEquals(asset.size(), games.size());
        GameListBean game = games.get(0).getItems().get(0);
        assertEquals(asset.get(0).getAsJsonObject().getAsJsonArray("items").get(0).getAsJsonObject().get("id").getAsInt(),
                game.getId());
        // ... in the one file that PrefsHelper's wallpaper managers use too
        assertNotNull(PrefsHelper.getInstance(app).prefs.getString("game_list_live_preset_data", null));

        // a game opened from the list is GameFragment's "My Game", read by a new store
        Robolectric.buildActivity(GameActivity.class, new Intent(app, GameActivity.class)
                .putExtra(GameActivity.GAME_KEY, game).putExtra(GameActivity.MY_GAME, false)).setup();
        AppSettings.instance = null;
        assertEquals(Collections.singletonList(game), AppSettings.getInstance().getMyGameList());
    }

    @Test
    public void layerPathsAreDistinctFilesUnderTheWallpaperId() throws Exception {
        HostSupport.start();
        Application app = RuntimeEnvironment.getApplication();
        Gson gson = new Gson();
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
        assertEquals(5, new HashSet<>(clockFiles).size());
        for (String file : clockFiles) {
            assertTrue(file, file.contains("/7/") && file.endsWith(".png"));
        }
        assertEquals(3, new HashSet<>(layers).size());
        for (String file : layers) {
            assertTrue(file, file.contains("/8/") && file.endsWith(".png"));
        }
    }
}
