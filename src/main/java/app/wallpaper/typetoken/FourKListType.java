/*
 * Gson TypeToken capturing a List of FourKWallpaperItem.DataBean for JSON deserialization.
 */
package app.wallpaper.typetoken;

import com.google.gson.reflect.TypeToken;
import com.norvenor.live.wallpapers.network.entity.FourKWallpaperItem;

import java.util.List;

public final class FourKListType extends TypeToken<List<FourKWallpaperItem.DataBean>> {
}
