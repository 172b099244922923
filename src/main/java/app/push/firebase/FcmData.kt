/*
 * Pairs an FCM notification payload with its string data map.
 */
package app.push.firebase

import com.google.firebase.messaging.RemoteMessage

data class FcmData(
    val notification: RemoteMessage.Notification?,
    val maps: Map<String,String?>?
)
