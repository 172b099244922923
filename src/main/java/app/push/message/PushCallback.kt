/*
 * Receiver for parsed push messages, given one PushMessage per call.
 */
package app.push.message

interface PushCallback {
    fun onMessage(message: PushMessage)
}
