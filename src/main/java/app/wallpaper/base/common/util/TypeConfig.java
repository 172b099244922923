package app.wallpaper.base.common.util;

/**
 * Ids of the three recommended games of the config answer (GameCenterConfig), kept apart from
 * the server's game ids.
 */
public class TypeConfig {

    private static final TypeConfig instance = new TypeConfig();

    public static final int GAME_ID_1 = -100;
    public static final int GAME_ID_2 = -101;
    public static final int GAME_ID_3 = -102;

    public static TypeConfig getInstance() {
        return instance;
    }
}
