/*
 * Holds one list entry as public fields with read-only getters; there are no setters or checks, so
 * a caller must test pictures or preview for null according to the wallpaper's type.
 */
package com.norvenor.live.wallpapers.network.entity;

/**
 * One wallpaper of a category list. pictures is set for 3D wallpapers, preview (an image or a
 * video URL) for 4K and lighting ones.
 */
public class SameBean {

  public int id;
  public ThreeDWallpaperItem.DataBean.PicturesBean pictures;
  public String preview;
  public String thumbnail;
  public String title;
  /**
   * is_free is an int flag kept apart from hasLock; nothing here links the two.
   */
  public int is_free;
  public boolean hasLock;

  public int getId() {
    return id;
  }

  public ThreeDWallpaperItem.DataBean.PicturesBean getPictures() {
    return pictures;
  }

  public String getPreview() {
    return preview;
  }

  public String getThumbnail() {
    return thumbnail;
  }

  public String getTitle() {
    return title;
  }

  public int getIs_free() {
    return is_free;
  }

  public boolean isHasLock() {
    return hasLock;
  }
}
