/*
 * Retrofit callback that sorts every outcome into two calls: a usable body goes to onResponse, and
 * anything else goes to onFailure with a flag.
 */
package com.norvenor.live.wallpapers.network;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

/**
 * Hands a 2xx answer's body to onResponse. onFailure's requestFailed is true when the request
 * itself failed (no connection, timeout, HTTP error) and false when the server answered without a
 * body.
 */
public abstract class CommonCallback<T> implements Callback<T> {

  @Override
  public void onResponse(Call<T> call, Response<T> response) {
    if (!response.isSuccessful()) {
      // For a non-2xx answer, the HttpException carries the response, so subclasses can read its
      // code.
      onFailure(new HttpException(response), true);
    } else if (response.body() == null) {
      // A 2xx with no body, such as a 204, arrives here.
      onFailure(new Throwable("empty body"), false);
    } else {
      onResponse(response.body());
    }
  }

  @Override
  public void onFailure(Call<T> call, Throwable t) {
    onFailure(t, true);
  }

  public abstract void onResponse(T body);

  public abstract void onFailure(Throwable t, boolean requestFailed);
}
