package app.wallpaper.typetoken;

import com.google.gson.reflect.TypeToken;
import com.taldatec.clockwallpaper.clock.ClockWallpaperItem;

import java.util.List;

/**
 * Subclassing keeps the generic List<ClockWallpaperItem> type readable by Gson at runtime.
 */
public class ClockListTypeToken extends TypeToken<List<ClockWallpaperItem>> {
}
