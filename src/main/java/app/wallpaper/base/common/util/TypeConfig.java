/*
 * Fixed negative ids, one per recommended game slot, given by GameCenterConfig to the games it
 * builds.
 */
package app.wallpaper.base.common.util;

/**
 * Ids of the three recommended games of the config answer (GameCenterConfig), kept apart from
 * the server's game ids.
 */
public class TypeConfig {

    public static final int GAME_ID_1 = -100;
    public static final int GAME_ID_2 = -101;
    public static final int GAME_ID_3 = -102;
}
