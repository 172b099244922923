/*
 * Glide target for the big image. When the bitmap loads, it goes into the big_img slot of the
 * notifier's big layout, and the notification is then posted through
 * PushNotifier.showNotification.
 */
package app.push.notification

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.taldatec.push.R
import app.push.message.PushMessage

class BigImageTarget(private val notifier: PushNotifier, private val message: PushMessage) : SimpleTarget<Bitmap>() {

    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
        notifier.bigContentView?.setImageViewBitmap(R.id.big_img, resource)
        PushNotifier.showNotification(notifier, message.itemPosition, message.actionUrl)
    }

    /**
     * A cleared load still posts the notification, with the big layout lacking its big image.
     */
    override fun onLoadCleared(placeholder: Drawable?) {
        PushNotifier.showNotification(notifier, message.itemPosition, message.actionUrl)
    }
}
