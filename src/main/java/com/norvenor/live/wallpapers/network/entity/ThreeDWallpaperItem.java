/*
 * Models a 3D-wallpaper response: a ret code and a list of items. Each item has a thumbnail, a
 * title, a lock flag and a PicturesBean of three layer image strings. Items and their pictures can
 * be written to a Parcel, and items are compared by id alone.
 */
package com.norvenor.live.wallpapers.network.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class ThreeDWallpaperItem {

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
    public PicturesBean pictures;
    public String thumbnail;
    public int id;
    /**
     * is_free is a double here, unlike the int in the lighting item, and it is written and read as
     * a double so the value keeps its fraction.
     */
    public double is_free;
    public String title;
    public boolean hasLock;

    public DataBean(Parcel in) {
      // The class loader of PicturesBean is passed so the nested object can be rebuilt; a null
      // pictures value written by writeParcelable comes back as null.
      pictures = in.readParcelable(PicturesBean.class.getClassLoader());
      thumbnail = in.readString();
      id = in.readInt();
      is_free = in.readDouble();
      title = in.readString();
      hasLock = in.readByte() == 1;
    }

    public DataBean() {

    }

    public PicturesBean getPictures() {
      return pictures;
    }

    public String getThumbnail() {
      return thumbnail;
    }

    public int getId() {
      return id;
    }

    public double getIs_free() {
      return is_free;
    }

    public String getTitle() {
      return title;
    }

    public boolean hasLock() {
      return hasLock;
    }

    /**
     * Only this setter changes hasLock after construction. Because equality uses only id, toggling
     * it does not change how the item hashes.
     */
    public void setLock(boolean lock) {
      hasLock = lock;
    }

    public void setPictures(PicturesBean pictures) {
      this.pictures = pictures;
    }

    public void setThumbnail(String thumbnail) {
      this.thumbnail = thumbnail;
    }

    public void setId(int id) {
      this.id = id;
    }

    public void setIs_free(double is_free) {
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

      // Equality and hashCode both use id alone, which keeps them consistent; items with equal ids
      // but different pictures are treated as the same.
      return id == dataBean.id;//相同的对象具有相同的hashCode值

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
      // The write order (pictures, thumbnail, id, is_free, title, lock byte) must match the Parcel
      // constructor field for field.
      dest.writeParcelable(pictures, flags);
      dest.writeString(thumbnail);
      dest.writeInt(id);
      dest.writeDouble(is_free);
      dest.writeString(title);
      dest.writeByte((byte) (hasLock ? 1 : 0));
    }

    /**
     * Has only the Parcel constructor, so it cannot be created empty with new.
     */
    public static class PicturesBean implements Parcelable {

      public static final Creator<PicturesBean> CREATOR = new Creator<PicturesBean>() {
        @Override
        public PicturesBean createFromParcel(Parcel in) {
          return new PicturesBean(in);
        }

        @Override
        public PicturesBean[] newArray(int size) {
          return new PicturesBean[size];
        }
      };
      public String layer3;
      public String layer2;
      public String layer1;

      /**
       * Reads layer3 first, then layer2, then layer1, the same reversed order writeToParcel uses;
       * both must change together.
       */
      public PicturesBean(Parcel in) {
        layer3 = in.readString();
        layer2 = in.readString();
        layer1 = in.readString();
      }

      public String getLayer1() {
        return layer1;
      }

      public String getLayer2() {
        return layer2;
      }

      public String getLayer3() {
        return layer3;
      }

      public void setLayer1(String layer1) {
        this.layer1 = layer1;
      }

      public void setLayer2(String layer2) {
        this.layer2 = layer2;
      }

      public void setLayer3(String layer3) {
        this.layer3 = layer3;
      }

      @Override
      public int describeContents() {
        return 0;
      }

      @Override
      public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(layer3);
        dest.writeString(layer2);
        dest.writeString(layer1);
      }
    }
  }
}
