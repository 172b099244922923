/*
 * Turns an incoming push message into a custom-layout notification. onMessage first checks that
 * notifications are enabled and that an image URL exists. It then fills a small RemoteViews and
 * loads the image with Glide. When the bitmap arrives, it either posts at once or, if a big image
 * URL is set, builds a big layout and hands off to BigImageTarget. Both routes end in the
 * companion's showNotification, which reads the views stored on the notifier, so these fields are
 * state shared between the loaders and the poster.
 */
package app.push.notification

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.media.AudioAttributes
import android.net.Uri
import android.os.Build
import android.text.TextUtils
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.taldatec.push.R
import com.norvenor.live.wallpapers.fourdwallpaper.FourDActivity
import app.push.message.PushCallback
import app.push.message.PushMessage
import app.wallpaper.tracker.FirebaseTracker

abstract class PushNotifier(val context: Context) : PushCallback {

    /**
     * Rebuilt on every onMessage call; when non-null, showNotification uses it as both the
     * collapsed view and the heads-up view.
     */
    var smallContentView: SmallRemoteViews? = null
    /**
     * Stays null unless the message has a big image URL, which makes showNotification skip the
     * expanded layout and the decorated style.
     */
    var bigContentView: BigRemoteViews? = null

    override fun onMessage(message: PushMessage) {
        // Returns early when the user has turned notifications off for the app, so no image is
        // downloaded.
        val isEnabled = NotificationManagerCompat.from(context).areNotificationsEnabled()
        if (!isEnabled) {
            return
        }

        val imageUrl = message.imageUrl
        // Messages without an image URL are dropped, because the notification is only posted from
        // this image's load callback.
        if (TextUtils.isEmpty(imageUrl)) {
            return
        }

        smallContentView = SmallRemoteViews(context)
        // Cleared so that a big layout left from an earlier message is not shown with this one.
        bigContentView = null
        smallContentView?.let {
            val title = message.title
            val content = message.content
            it.setTextViewText(R.id.main_txt, title)
            it.setTextViewText(R.id.sub_txt, content)
        }

        // The notification is posted only after the small image has loaded;
        // with a big image URL the big layout is loaded first as well.
        Glide.with(context)
            .asBitmap()
            .load(imageUrl)
            .into(object : SimpleTarget<Bitmap>() {
                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                    smallContentView?.setImageViewBitmap(R.id.right_img, resource)

                    val bigImageUrl = message.bigImageUrl
                    if (TextUtils.isEmpty(bigImageUrl)) {
                        showNotification(this@PushNotifier, message.itemPosition, message.actionUrl)
                    } else {
                        // The big layout repeats the title, text and small image, and gets its own
                        // big image later from BigImageTarget.
                        bigContentView = BigRemoteViews(context)
                        bigContentView?.let {
                            it.setTextViewText(R.id.main_txt, message.title)
                            it.setTextViewText(R.id.sub_txt, message.content)
                            it.setImageViewBitmap(R.id.right_img, resource)
                        }

                        Glide.with(context)
                            .asBitmap()
                            .load(bigImageUrl)
                            .into(BigImageTarget(this@PushNotifier, message))
                    }
                }
            })
    }

    companion object {
        /**
         * Both load paths share this, and it reads whatever views notifier holds when called.
         */
        fun showNotification(notifier: PushNotifier, postion: String?, actionUrl: String?) {
            val context = notifier.context
            val smallContentView = notifier.smallContentView
            val bigContentView = notifier.bigContentView

            val intent =
                Intent(context, FourDActivity::class.java)
            intent.putExtra("remote_fcm_push_enter", true)
            intent.putExtra("remote_fcm_push_item_postion", postion)
            // FLAG_CANCEL_CURRENT replaces an earlier intent with request code 102, so the latest
            // position extra is delivered. FLAG_IMMUTABLE is required on Android 12 and later.
            val pendingIntent = PendingIntent.getActivity(context, 102, intent, PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE)

            val channelId = "fcm-channel"
            // Channels exist only from Android 8. Creating a channel id that already exists leaves
            // its sound and vibration as they were, so changing them here needs a new id.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val channel = NotificationChannel(channelId, channelId, NotificationManager.IMPORTANCE_HIGH)
                channel.enableLights(true)
                val soundUri = Uri.parse("android.resource://${context.packageName}/${R.raw.notification_sound}")
                channel.setSound(soundUri,
                    AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .setUsage(AudioAttributes.USAGE_NOTIFICATION).build())
                channel.enableVibration(true)
                channel.vibrationPattern = NotificationVibration.vibratePattern
                val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                manager.createNotificationChannel(channel)
            }
            // The builder's sound, vibration and priority take effect on versions without
            // channels. setOngoing keeps the notification from being swiped away.
            val mBuilder = NotificationCompat.Builder(context, channelId)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setWhen(System.currentTimeMillis())
                .setOngoing(true)
                .setAutoCancel(pendingIntent == null)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setVibrate(NotificationVibration.vibratePattern)
            val soundUri = Uri.parse("android.resource://${context.packageName}/${R.raw.notification_sound}")
            mBuilder.setSound(soundUri)

            // The decorated style is used only when both layouts exist, for example for a message
            // with both imageUrl and bigImageUrl.
            if (smallContentView != null && bigContentView != null) {
                mBuilder.setStyle(NotificationCompat.DecoratedCustomViewStyle())
            }
            if (smallContentView != null) {
                mBuilder.setCustomContentView(smallContentView)
                mBuilder.setCustomHeadsUpContentView(smallContentView)
            }
            if (bigContentView != null) {
                mBuilder.setCustomBigContentView(bigContentView)
            }

            mBuilder.setContentIntent(pendingIntent ?: PendingIntent.getActivity(context, 0, Intent(), PendingIntent.FLAG_IMMUTABLE))

            val notification = mBuilder.build()
            val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

            // The tag "fcm" and id 1025 are fixed, so each new push replaces the previous
            // notification instead of stacking.
            manager.notify("fcm", 1025, notification)
            FirebaseTracker.getInstance().logEvent("push_show")
        }
    }
}
