/*
 * Single-instance holder of the shared config answer, written by ConfigCallback and read by
 * GameCenterConfig.
 */
package app.wallpaper.common.base.config;

import com.norvenor.live.wallpapers.network.entity.ConfigItem;

/**
 * The app config request. configItem holds its last answer, null until one has arrived.
 */
public enum ConfigType {
    INSTANCE;

    public volatile ConfigItem configItem;
}
