/*
 * Eagerly created, process-wide holder of two default game links whose public fields any caller
 * can read or overwrite in place.
 */
package app.promo.game.config.links;

/**
 * The game links a ConfigItem starts with, kept when the config answer names none.
 */
public class GameLinks {

    private static final GameLinks instance = new GameLinks();

    public String wallpaperGameLink = "https://www.games.example/";
    public String categoryGameLink = "https://www.games.example/";

    public static GameLinks getInstance() {
        return instance;
    }
}
