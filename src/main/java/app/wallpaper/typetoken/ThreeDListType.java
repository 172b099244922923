/*
 * Gson TypeToken capturing a List of ThreeDWallpaperItem.DataBean for JSON deserialization.
 */
package app.wallpaper.typetoken;

import com.google.gson.reflect.TypeToken;
import com.norvenor.live.wallpapers.network.entity.ThreeDWallpaperItem;

import java.util.List;

public final class ThreeDListType extends TypeToken<List<ThreeDWallpaperItem.DataBean>> {
}
