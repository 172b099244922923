/*
 * Gson fills ret and data; an answer without "ret" keeps ret at 0, which ListCallback accepts.
 */
package com.norvenor.live.wallpapers.network.entity;

import java.util.List;

/**
 * The list envelope {"ret": 0, "data": [...]} that ListCallback unwraps; the list answers that
 * callers read whole extend it.
 */
public class BaseResponse<T> {

  public int ret;
  public List<T> data;

  public int getRet() {
    return ret;
  }

  public List<T> getData() {
    return data;
  }
}
