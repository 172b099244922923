/*
 * Retrofit service interface: each method maps one backend path and sends its map entries as query
 * parameters, or as form fields for feedback. It returns a Call that the caller enqueues with a
 * callback matching the answer type.
 */
package com.norvenor.live.wallpapers.network;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.norvenor.live.wallpapers.network.entity.BaseResponse;
import com.norvenor.live.wallpapers.network.entity.ClockWallpaperResponse;
import com.norvenor.live.wallpapers.network.entity.ConfigItem;
import com.norvenor.live.wallpapers.network.entity.DrawerLabelBean;
import com.norvenor.live.wallpapers.network.entity.FourKWallpaperItem;
import com.norvenor.live.wallpapers.network.entity.GameBean;
import com.norvenor.live.wallpapers.network.entity.GameListBean;
import com.norvenor.live.wallpapers.network.entity.LightingWallpaperItem;
import com.norvenor.live.wallpapers.network.entity.SameBean;
import com.norvenor.live.wallpapers.network.entity.ThreeDWallpaperItem;
import com.norvenor.live.wallpapers.network.wallpaper.WallpaperResponse;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

/**
 * The backend's endpoints. Lists answer {"ret": 0, "data": ...}; a ret other than 0 (e.g. a bad
 * sign) is a failed request.
 */
public interface LaunRequest {

  /** The remote switches: {"ret": 0, "data": {"ad_on": true, ...}} (GrayStatus field names). */
  @GET("config/switch")
  Call<JsonObject> getSwitchConfig(@QueryMap Map<String, String> params);

  /**
   * Answers a bare ConfigItem with no envelope, the form ConfigCallback expects.
   */
  @GET("config/app")
  Call<ConfigItem> getConfigRequest(@QueryMap Map<String, String> params);

  /**
   * Categories come back grouped in a map keyed by wallpaper type and are read through
   * DrawerLabelBean.getData.
   */
  @GET("category/all")
  Call<DrawerLabelBean> getAllCategory(@QueryMap Map<String, String> params);

  /**
   * BaseResponse answers fit ListCallback, which checks ret and unwraps the list.
   */
  @GET("category/wallpapers")
  Call<BaseResponse<SameBean>> listCategoryWallpaper(@QueryMap Map<String, String> params);

  @GET("wallpaper/3d")
  Call<ThreeDWallpaperItem> get4DWallpaper(@QueryMap Map<String, String> params);

  /**
   * FourKWallpaperItem is a BaseResponse subclass, so the caller checks its ret and data itself.
   */
  @GET("wallpaper/4k")
  Call<FourKWallpaperItem> get4KWallpaper(@QueryMap Map<String, String> params);

  @GET("wallpaper/lighting")
  Call<LightingWallpaperItem> getLightingWallpaper(@QueryMap Map<String, String> params);

  @GET("wallpaper/clock")
  Call<ClockWallpaperResponse> getClockWallpaper(@QueryMap Map<String, String> params);

  @GET("game/categories")
  Call<BaseResponse<GameBean>> listGameWallpaper(@QueryMap Map<String, String> params);

  /**
   * Games to promote, in the same list envelope as game/category.
   */
  @GET("game/push")
  Call<BaseResponse<GameListBean>> listGamePushCategory(@QueryMap Map<String, String> params);

  @GET("game/category")
  Call<BaseResponse<GameListBean>> listGameCategory(@QueryMap Map<String, String> params);

  /**
   * Form-encoded POST: each map entry becomes a body field, and the answer is taken as any JSON.
   */
  @FormUrlEncoded
  @POST("feedback")
  Call<JsonElement> postFeedBack(@FieldMap Map<String, String> params);

  @GET("wallpaper/4d")
  Call<WallpaperResponse> get4D(@QueryMap Map<String, String> params);
}
