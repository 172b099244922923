/*
 * One vibration pattern shared by the channel and the notification builder.
 */
package app.push.notification

object NotificationVibration {
    val vibratePattern = longArrayOf(100L,
        200L,
        200L,
        100L)
}
