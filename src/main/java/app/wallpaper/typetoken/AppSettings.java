/*
 * Typed access to the app's default shared preferences. The list and id-set getters read a JSON
 * string under a fixed key and parse it with the matching Gson type token, and the savers write
 * the value back as JSON. A missing key gives an empty list, so readers never see null. The
 * instance is created lazily on the first getInstance call.
 */
package app.wallpaper.typetoken;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.norvenor.live.wallpapers.MyApp;
import com.norvenor.live.wallpapers.network.entity.FourKWallpaperItem;
import com.norvenor.live.wallpapers.network.entity.GameBean;
import com.norvenor.live.wallpapers.network.entity.GameListBean;
import com.norvenor.live.wallpapers.network.entity.LightingWallpaperItem;
import com.norvenor.live.wallpapers.network.entity.ThreeDWallpaperItem;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The app's settings over the default "<package>_preferences" file, the same file PrefsHelper and
 * ImageUtils use. Id sets and lists are stored as Gson JSON strings.
 */
public class AppSettings {
    public static AppSettings instance;
    public final SharedPreferences prefs;

    public AppSettings() {
        prefs = PreferenceManager.getDefaultSharedPreferences(MyApp.getInstance());
    }

    public static AppSettings getInstance() {
        if (instance == null) {
            synchronized (AppSettings.class) {
                if (instance == null) {
                    instance = new AppSettings();
                }
            }
        }
        return instance;
    }

    /**
     * Unlocked wallpaper ids; an empty set when nothing is stored.
     */
    public Set<Integer> getIntSet(String key) {
        // Duplicates collapse and order is lost: a stored [3,5,3] reads as {3, 5}. The set is new
        // on each call, so changes persist only through putIntSet.
        return new HashSet<>(this.<Integer>readList(key, new IntegerListToken().getType()));
    }

    public void putIntSet(String key, Set<Integer> ids) {
        // Gson writes the set as a JSON array, the same form getIntSet reads back as a list.
        write(key, ids);
    }

    public List<ThreeDWallpaperItem.DataBean> getThreeDList() {
        // The type token tells Gson the element class, so items come back as DataBean objects
        // rather than generic maps.
        return readList("threed_list_live_preset_data", new ThreeDListType().getType());
    }

    public void saveThreeDList(List<ThreeDWallpaperItem.DataBean> list) {
        write("threed_list_live_preset_data", list);
    }

    public List<FourKWallpaperItem.DataBean> getFourKList() {
        return readList("fourk_list_live_preset_data", new FourKListType().getType());
    }

    public void saveFourKList(List<FourKWallpaperItem.DataBean> list) {
        write("fourk_list_live_preset_data", list);
    }

    public List<LightingWallpaperItem.DataBean> getLightingList() {
        return readList("lighting_list_live_preset_data", new LightingListType().getType());
    }

    public void saveLightingList(List<LightingWallpaperItem.DataBean> list) {
        write("lighting_list_live_preset_data", list);
    }

    /**
     * The bundled game list, as ImageUtils.saveGameList stores it.
     */
    public List<GameBean> getGameList() {
        return readList("game_list_live_preset_data", new GameListTypeToken().getType());
    }

    /**
     * The games the user opened, newest first, as GameActivity stores them.
     */
    public List<GameListBean> getMyGameList() {
        return readList("my_game_live_preset_data", new GameListType().getType());
    }

    public void saveGamePushIds(List<Integer> ids) {
        write("game_push_key", ids);
    }

    public void setBoolean(String key, boolean value) {
        // apply updates the in-memory preferences at once and writes to disk in the background.
        prefs.edit().putBoolean(key, value).apply();
    }

    // A missing key reads as a new empty list, so callers can add to the result.
    private <T> List<T> readList(String key, Type type) {
        List<T> list = new Gson().fromJson(prefs.getString(key, null), type);
        // Gson gives null for a null string, and also for a stored "null".
        return list == null ? new ArrayList<>() : list;
    }

    private void write(String key, Object value) {
        // A new Gson is made on each call; toJson(null) stores "null", which readList turns back
        // into an empty list.
        prefs.edit().putString(key, new Gson().toJson(value)).apply();
    }
}
