package app.push

object PushFlags {
    /**
     * Global mutable switch that stays false until a caller sets it.
     */
    @JvmField
    var enabled = false
}
