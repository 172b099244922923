/*
 * Parcelable game record built by Gson, by GameCenterConfig and from a Parcel. Identity is the id
 * alone, so lists and sets treat two games with one id as the same game.
 */
package com.norvenor.live.wallpapers.network.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One game: {"id": 1, "name": "...", "thumbnail": "...", "link": "..."}. Equal by id.
 */
public class GameListBean implements Parcelable {

  public static final Creator<GameListBean> CREATOR = new Creator<GameListBean>() {
    @Override
    public GameListBean createFromParcel(Parcel in) {
      return new GameListBean(in);
    }

    @Override
    public GameListBean[] newArray(int size) {
      return new GameListBean[size];
    }
  };
  public int id;
  public String name;
  public String thumbnail;
  public String link;

  /**
   * Link comes first, unlike the field order; GameCenterConfig passes link, title, icon, id.
   */
  public GameListBean(String link, String name, String thumbnail, int id) {
    this.link = link;
    this.name = name;
    this.thumbnail = thumbnail;
    this.id = id;
  }

  /**
   * Must mirror writeToParcel: id, name, thumbnail, link.
   */
  public GameListBean(Parcel in) {
    id = in.readInt();
    name = in.readString();
    thumbnail = in.readString();
    link = in.readString();
  }

  public int getId() {
    return id;
  }

  public String getName() {
    return name;
  }

  public String getThumbnail() {
    return thumbnail;
  }

  public String getLink() {
    return link;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    // Requires an exact class match, so a subclass instance never equals a GameListBean.
    if (obj == null || GameListBean.class != obj.getClass())
      return false;
    return id == ((GameListBean) obj).id;
  }

  @Override
  public int hashCode() {
    // Matches equals, so HashSet and HashMap lookups find a game by id alone, for example
    // recommended game -100.
    return id;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeInt(id);
    dest.writeString(name);
    dest.writeString(thumbnail);
    dest.writeString(link);
  }
}
