/*
 * Single-value enum naming the switch request for SwitchConfigCallback.
 */
package app.wallpaper.common.base.config;

/**
 * The remote switch request; its answer goes into GrayStatus.
 */
public enum SwitchConfigType {
    INSTANCE
}
