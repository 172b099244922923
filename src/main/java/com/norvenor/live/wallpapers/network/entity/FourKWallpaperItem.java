/*
 * The 4K list envelope. Its DataBean reuses the lighting bean's fields and parcel layout, adding
 * its own CREATOR and id equality.
 */
package com.norvenor.live.wallpapers.network.entity;

import android.os.Parcel;

/**
 * The 4K list answer. A 4K wallpaper has the fields of a lighting one (preview is the image).
 */
public class FourKWallpaperItem extends BaseResponse<FourKWallpaperItem.DataBean> {

  public static class DataBean extends LightingWallpaperItem.DataBean {

    /**
     * Its own CREATOR makes an unparcelled item come back as a 4K bean rather than the parent
     * type.
     */
    public static final Creator<DataBean> CREATOR = new Creator<DataBean>() {
      @Override
      public DataBean createFromParcel(Parcel in) {
        return new DataBean(in);
      }

      @Override
      public DataBean[] newArray(int size) {
        return new DataBean[size];
      }
    };

    public DataBean(Parcel in) {
      super(in);
    }

    public DataBean() {

    }

    @Override
    public boolean equals(Object obj) {
      return obj instanceof DataBean && id == ((DataBean) obj).id; // equal by id, matching the inherited hashCode
    }
  }
}
