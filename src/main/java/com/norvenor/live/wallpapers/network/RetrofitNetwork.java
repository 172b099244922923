/*
 * Holds one shared Retrofit instance and the LaunRequest service made from it. The enum constant's
 * constructor builds the client the first time RetrofitNetwork is touched.
 */
package com.norvenor.live.wallpapers.network;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public enum RetrofitNetwork {

  INSTANCE;
  /**
   * Set from init inside the enum constructor. It has no initializer of its own because static
   * initializers run after INSTANCE is built and would overwrite the value.
   */
  public static Retrofit retrofit;
  public static volatile LaunRequest request = null;

  RetrofitNetwork() {
    init();
  }

  private void init() {
    OkHttpClient.Builder builder = new OkHttpClient.Builder();
    // all three client timeouts are 10 seconds
    builder.connectTimeout(10L, TimeUnit.SECONDS);
    builder.readTimeout(10L, TimeUnit.SECONDS);
    builder.writeTimeout(10L, TimeUnit.SECONDS);
    final OkHttpClient client = builder.build();

    // The system property "wallpaper.api.url" points the app at another backend (e.g. the
    // stand-in in stubs/backend). Callbacks run on the main thread, as Retrofit does on Android.
    retrofit = new Retrofit.Builder().client(client)
        .baseUrl(System.getProperty("wallpaper.api.url", "https://api2.example/"))
        .callbackExecutor(new Handler(Looper.getMainLooper())::post)
        .addConverterFactory(GsonConverterFactory.create())
        .build();
  }

  /**
   * Creates the service on the first call and returns the cached one afterwards.
   */
  public LaunRequest getRequest() {
    if (request == null) {
      synchronized (LaunRequest.class) {
        request = retrofit.create(LaunRequest.class);
      }
    }
    return request;
  }


}
