package app.push

object PushFlags {
    /**
     * Switches the "remote-push" log on; it stays off until a caller sets it.
     */
    @JvmField
    var logEnabled = false
}
