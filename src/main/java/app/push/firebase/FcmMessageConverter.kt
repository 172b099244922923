/*
 * Converts an FcmData into a PushMessage and returns null for any other input, logging which case
 * occurred under type gcm. Title and content prefer the notification payload and fall back to the
 * m_title and m_body map entries. The other fields come only from the map, so they stay null when
 * the map or the key is missing.
 */
package app.push.firebase

import app.push.message.PushMessage
import app.push.message.PushParser
import app.push.core.TopicManager

class FcmMessageConverter : PushParser {
    override fun parse(message: Any): PushMessage? {

        val fcmData = message as? FcmData

        TopicManager.logMessage("gcm", if (fcmData == null) "convert ex!" else "ok")

        return if (fcmData != null) {
            PushMessage().apply {
                title = fcmData.notification?.title ?: fcmData.maps?.get("m_title")
                content = fcmData.notification?.body ?: fcmData.maps?.get("m_body")
                actionUrl = fcmData.maps?.get("m_other")
                imageUrl = fcmData.maps?.get("m_icon")
                bigImageUrl = fcmData.maps?.get("m_bigicon")
                itemPosition = fcmData.maps?.get("m_link")
            }
        } else null
    }

}
