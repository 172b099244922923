/*
 * Holds the integer ret code of a response as a public field with a getter.
 */
package com.norvenor.live.wallpapers.network.wallpaper;

public class WallpaperResponse {

  public int ret;

  public int getRet() {
    return ret;
  }
}
