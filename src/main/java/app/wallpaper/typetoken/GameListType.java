/*
 * Gson TypeToken capturing a List of GameListBean for JSON deserialization.
 */
package app.wallpaper.typetoken;

import com.google.gson.reflect.TypeToken;
import com.norvenor.live.wallpapers.network.entity.GameListBean;

import java.util.List;

public class GameListType extends TypeToken<List<GameListBean>> {
}
