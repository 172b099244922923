/*
 * Gson target for the category answer, read one wallpaper type at a time through getData.
 */
package com.norvenor.live.wallpapers.network.entity;

import java.util.List;
import java.util.Map;

/**
 * All categories, grouped by wallpaper type: {"ret": 0, "data": {"3d": [...], "lighting": [...],
 * "4k": [...]}}.
 */
public class DrawerLabelBean {

  public int ret;
  /**
   * Keys are wallpaper type names such as "3d"; a group with no categories is simply a missing
   * key.
   */
  public Map<String, List<DataBean>> data;

  public int getRet() {
    return ret;
  }

  public List<DataBean> getData(String wType) {
    // Null when data is missing or has no such key; getData("4k") gives the "4k" list.
    return data == null ? null : data.get(wType);
  }

  public static class DataBean {

    public int cate_id;
    public String cate_name;
    public String cate_image;
    public String w_type;

    public int getCate_id() {
      return cate_id;
    }

    public String getCate_name() {
      return cate_name;
    }

    public String getCate_image() {
      return cate_image;
    }

    public String getW_type() {
      return w_type;
    }
  }
}
