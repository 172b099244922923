/*
 * Stores each successful config answer into the given ConfigType holder, where GameCenterConfig
 * reads it.
 */
package app.wallpaper.common.base.config;

import android.util.Log;

import com.norvenor.live.wallpapers.network.CommonCallback;
import com.norvenor.live.wallpapers.network.entity.ConfigItem;

/**
 * Keeps the config answer (a bare ConfigItem object) in its ConfigType. A failure keeps the
 * previous one.
 */
public class ConfigCallback extends CommonCallback<ConfigItem> {

    public final ConfigType type;

    public ConfigCallback(ConfigType type) {
        this.type = type;
    }

    @Override
    public void onResponse(ConfigItem body) {
        // Replaces the whole item; the field is volatile, so readers on other threads see the new
        // answer once it is written.
        type.configItem = body;
    }

    @Override
    public void onFailure(Throwable t, boolean requestFailed) {
        Log.d("ConfigCallback", "config request failed: " + t);
    }
}
