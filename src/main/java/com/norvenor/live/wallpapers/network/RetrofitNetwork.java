package com.norvenor.live.wallpapers.network;

import java.util.concurrent.TimeUnit;

import o00O0z.o00O0v;
import o00O0z.ooz0O0.o0z0O0_2;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public enum RetrofitNetwork {

  INSTANCE;
  public static Retrofit retrofit;
  public static volatile LaunRequest request = null;

  RetrofitNetwork() {
    init();
  }

  private void init() {
    o00O0v.oz00O0_2 builder = new o00O0v.oz00O0_2();
    // all three client timeouts are 10 seconds
    builder.zo00O0(10L, TimeUnit.SECONDS);
    builder.bo00O0 = o0z0O0_2.o00zO0("timeout", 10L, TimeUnit.SECONDS);
    builder.o0b0O0 = o0z0O0_2.o00zO0("timeout", 10L, TimeUnit.SECONDS);
    final o00O0v client = new o00O0v(builder);

    retrofit = new Retrofit.Builder().client(client)
        .baseUrl("http://api2.example/")
        .addConverterFactory(GsonConverterFactory.create())
        .build();
  }

  public LaunRequest getRequest() {
    if (request == null) {
      synchronized (LaunRequest.class) {
        request = retrofit.create(LaunRequest.class);
      }
    }
    return request;
  }


}
