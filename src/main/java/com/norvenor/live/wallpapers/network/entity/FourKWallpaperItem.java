package com.norvenor.live.wallpapers.network.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class FourKWallpaperItem {

  public int ret;
  public List<DataBean> data;

  public List<DataBean> getData() {
    return data;
  }

  public int getRet() {
    return ret;
  }

  public void setData(List<DataBean> data) {
    this.data = data;
  }

  public void setRet(int ret) {
    this.ret = ret;
  }

  public static class DataBean implements Parcelable {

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
    public int id;
    public String preview;
    public String thumbnail;
    public int is_free;
    public String title;
    public boolean hasLock;

    public DataBean(Parcel in) {
      id = in.readInt();
      preview = in.readString();
      thumbnail = in.readString();
      is_free = in.readInt();
      title = in.readString();
      hasLock = in.readByte() == 1;
    }

    public DataBean() {

    }

    public int getId() {
      return id;
    }

    public String getPreview() {
      return preview;
    }

    public String getThumbnail() {
      return thumbnail;
    }

    public int getIs_free() {
      return is_free;
    }

    public String getTitle() {
      return title;
    }

    public boolean hasLock() {
      return hasLock;
    }

    public void setLock(boolean lock) {
      hasLock = lock;
    }

    public void setId(int id) {
      this.id = id;
    }

    public void setPreview(String preview) {
      this.preview = preview;
    }

    public void setThumbnail(String thumbnail) {
      this.thumbnail = thumbnail;
    }

    public void setIs_free(int is_free) {
      this.is_free = is_free;
    }

    public void setTitle(String title) {
      this.title = title;
    }

    @Override
    public boolean equals(Object obj) {

      if (this == obj)
        return true;

      if (obj == null || DataBean.class != obj.getClass())
        return false;

      DataBean dataBean = (DataBean) obj;

      return id == dataBean.id; // equal by id, matching hashCode

    }

    @Override
    public int hashCode() {
      return id;
    }

    @Override
    public int describeContents() {
      return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
      dest.writeInt(id);
      dest.writeString(preview);
      dest.writeString(thumbnail);
      dest.writeInt(is_free);
      dest.writeString(title);
      dest.writeByte((byte) (hasLock ? 1 : 0));
    }
  }
}
