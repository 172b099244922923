package app.wallpaper.typetoken;

import com.google.gson.reflect.TypeToken;
import com.norvenor.live.wallpapers.network.entity.GameBean;

import java.util.List;

/**
 * Subclassing keeps List<GameBean> readable by Gson at runtime for deserialization.
 */
public final class GameListTypeToken extends TypeToken<List<GameBean>> {
}
