/*
 * Builds signed parameter maps for the category-list and all-category calls. It sends them
 * asynchronously through the shared LaunRequest service and hands the results to the caller's
 * callback.
 */
package com.norvenor.live.wallpapers.network;

import android.content.Context;

import com.norvenor.live.wallpapers.network.entity.DrawerLabelBean;
import com.norvenor.live.wallpapers.network.entity.SameBean;

import java.util.HashMap;

import app.image.codec.ImageUtils;

import security.mobo.security.SecurityMgr;

public class SameTypeRequest {

  public static void getRequestSameType(final Context context, int cate_id, int page,
      ListCallback<SameBean> callback) {
    HashMap<String, String> paramsMap = new HashMap<>();
    paramsMap.put("packageName", context.getPackageName());
    paramsMap.put("versionCode", ImageUtils.getVersionCode(context));
    // Pages are fixed at 50 items and sorted by hot; page and cate_id are passed through as given.
    paramsMap.put("pageSize", Integer.toString(50));
    paramsMap.put("page", Integer.toString(page));
    paramsMap.put("cate_id", Integer.toString(cate_id));
    paramsMap.put("sort", "hot");
    paramsMap.put("tm", System.currentTimeMillis() + "");
    // The sign value is computed from the map after every other entry is in. Any new parameter
    // must be added above this line, or it will not be covered.
    paramsMap.put("sign", SecurityMgr.mdEncryption(context, paramsMap));

    RetrofitNetwork.INSTANCE.getRequest().listCategoryWallpaper(paramsMap).enqueue(callback);

  }

  public static void getAllCategory(final Context context,
      CommonCallback<DrawerLabelBean> callback) {
    HashMap<String, String> paramsMap = new HashMap<>();
    paramsMap.put("packageName", context.getPackageName());
    paramsMap.put("versionCode", ImageUtils.getVersionCode(context));
    paramsMap.put("tm", System.currentTimeMillis() + "");
    paramsMap.put("sign", SecurityMgr.mdEncryption(context, paramsMap));

    RetrofitNetwork.INSTANCE.getRequest().getAllCategory(paramsMap).enqueue(callback);

  }

}
