package app.wallpaper.typetoken;

import com.google.gson.reflect.TypeToken;
import com.norvenor.live.wallpapers.network.entity.LightingWallpaperItem;

import java.util.List;

/**
 * Subclassing keeps List<LightingWallpaperItem.DataBean> readable by Gson at runtime for
 * deserialization.
 */
public final class LightingListType extends TypeToken<List<LightingWallpaperItem.DataBean>> {
}
