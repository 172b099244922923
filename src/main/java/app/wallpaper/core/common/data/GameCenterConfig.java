/*
 * Builds the three recommended games on demand from the latest config answer. It keeps no state of
 * its own, so each call reflects whatever ConfigCallback stored last.
 */
package app.wallpaper.core.common.data;

import android.text.TextUtils;

import com.norvenor.live.wallpapers.network.entity.ConfigItem;
import com.norvenor.live.wallpapers.network.entity.GameListBean;

import app.wallpaper.base.common.util.TypeConfig;
import app.wallpaper.common.base.config.ConfigType;

/**
 * The three recommended games of the config answer (recommend_game_N_title/icon/link). A game
 * without a link, or any game before the answer has arrived, is null.
 */
public class GameCenterConfig {

    private static final GameCenterConfig instance = new GameCenterConfig();

    public static GameCenterConfig getInstance() {
        return instance;
    }

    public GameListBean getGame1() {
        // Read once into a local, so link, title and icon all come from one answer even if another
        // arrives in the meantime.
        ConfigItem c = ConfigType.INSTANCE.configItem;
        return c == null ? null : game(c.recommend_game_1_link, c.recommend_game_1_title, c.recommend_game_1_icon, TypeConfig.GAME_ID_1);
    }

    public GameListBean getGame2() {
        ConfigItem c = ConfigType.INSTANCE.configItem;
        return c == null ? null : game(c.recommend_game_2_link, c.recommend_game_2_title, c.recommend_game_2_icon, TypeConfig.GAME_ID_2);
    }

    public GameListBean getGame3() {
        ConfigItem c = ConfigType.INSTANCE.configItem;
        return c == null ? null : game(c.recommend_game_3_link, c.recommend_game_3_title, c.recommend_game_3_icon, TypeConfig.GAME_ID_3);
    }

    private GameListBean game(String link, String title, String icon, int id) {
        // For example, a null or "" link gives null whatever the title. Otherwise title and icon
        // become name and thumbnail, and id is the slot's fixed negative id, such as -100.
        return TextUtils.isEmpty(link) ? null : new GameListBean(link, title, icon, id);
    }
}
