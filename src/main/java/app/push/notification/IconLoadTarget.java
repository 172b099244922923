package app.push.notification;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.norvenor.live.wallpapers.network.entity.LocalPushMessage;

import lib.image.loader.request.target.BaseTarget;
import lib.image.loader.request.transition.Transition;

/**
 * Loads the icon of a local push message and then shows the notification,
 * with or without a preview image.
 */
public final class IconLoadTarget extends BaseTarget<Bitmap> {

    public final LocalPushMessage message;
    public final Context context;
    public final boolean enabled;
    public final int notificationId;

    /**
     * Stores the message and notification settings so either load callback can finish the
     * notification later.
     */
    public IconLoadTarget(LocalPushMessage message, Context context, boolean enable, int notifictionId) {
        this.message = message;
        this.context = context;
        this.enabled = enable;
        this.notificationId = notifictionId;
    }

    /**
     * A failed icon load still posts the notification, just without an icon. The preview is loaded
     * first only when the message has a preview URL.
     */
    @Override
    public void onLoadFailed(@Nullable Drawable errorDrawable) {
        Log.d("o00Oz0", "icon download failed");
        if (TextUtils.isEmpty(message.getPreview_url())) {
            LocalPushNotifier.showNotification(context, enabled, notificationId, message);
        } else {
            LocalPushNotifier.loadPreviewAndNotify(context, enabled, notificationId, message);
        }
    }

    @Override
    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
        Log.d("o00Oz0", "icon download finish");
        // Set on the message before notifying, so the notifier call below can pick up the icon.
        message.setIconBitmap(resource);
        if (TextUtils.isEmpty(message.getPreview_url())) {
            LocalPushNotifier.showNotification(context, enabled, notificationId, message);
        } else {
            LocalPushNotifier.loadPreviewAndNotify(context, enabled, notificationId, message);
        }
    }

    /**
     * Left empty because this target keeps no reference to the loaded bitmap that would need
     * clearing.
     */
    @Override
    public void onLoadCleared(@Nullable Drawable placeholder) {
    }

}
