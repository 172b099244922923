/*
 * Applies the remote switch answer: after checking ret and data, it walks GrayStatus's public
 * fields by reflection and copies each same-named JSON value into it, then stores game_first_push
 * in AppSettings.
 */
package app.wallpaper.common.base.config;

import android.util.Log;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.norvenor.live.wallpapers.network.CommonCallback;
import com.norvenor.live.wallpapers.network.entity.GrayStatus;

import java.lang.reflect.Field;

import app.wallpaper.typetoken.AppSettings;

/**
 * Sets the GrayStatus switches from the answer {"ret": 0, "data": {"ad_on": true, ...}}: each key
 * of data that names a GrayStatus field sets it, and "game_first_push" is written to AppSettings
 * for GameFragment's promotion dialog. Switches not named, a ret other than 0 and a failed request
 * keep the current values.
 */
public class SwitchConfigCallback extends CommonCallback<JsonObject> {

    // The answer goes into GrayStatus, so the type names only the request.
    public SwitchConfigCallback(SwitchConfigType type) {
    }

    @Override
    public void onResponse(JsonObject body) {
        JsonElement ret = body.get("ret");
        JsonElement data = body.get("data");
        // For example, {"ret": 2} or a data that is an array both end here, and no switch changes.
        if (ret == null || ret.getAsInt() != 0 || data == null || !data.isJsonObject()) {
            onFailure(new Throwable("ret " + ret), false);
            return;
        }
        for (Field field : GrayStatus.class.getFields()) {
            JsonElement value = data.getAsJsonObject().get(field.getName());
            // A null value is a JsonNull, not a primitive, so "ad_on": null keeps the current
            // setting; arrays and objects are skipped the same way.
            if (value != null && value.isJsonPrimitive()) {
                try {
                    // The target is null because the switches are set as static fields; a failure
                    // on one field is logged and the loop moves on to the next.
                    field.setBoolean(null, value.getAsBoolean());
                } catch (IllegalAccessException e) {
                    Log.d("SwitchConfigCallback", field.getName(), e);
                }
            }
        }
        JsonElement firstPush = data.getAsJsonObject().get("game_first_push");
        if (firstPush != null && firstPush.isJsonPrimitive()) {
            // Written to preferences rather than GrayStatus, so the value outlives the process.
            AppSettings.getInstance().setBoolean("game_first_push", firstPush.getAsBoolean());
        }
    }

    @Override
    public void onFailure(Throwable t, boolean requestFailed) {
        Log.d("SwitchConfigCallback", "switch request failed: " + t);
    }
}
