/*
 * Fixes T to ClockWallpaperItem, giving Retrofit a concrete clock answer type.
 */
package com.norvenor.live.wallpapers.network.entity;

import com.taldatec.clockwallpaper.clock.ClockWallpaperItem;

public class ClockWallpaperResponse extends BaseResponse<ClockWallpaperItem> {
}
