/*
 * Retrofit callback for list envelopes: it collapses HTTP, transport and ret errors into one
 * onFailure and passes only the data list on.
 */
package com.norvenor.live.wallpapers.network;

import com.norvenor.live.wallpapers.network.entity.BaseResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

import java.util.List;

/**
 * Unwraps {"ret": 0, "data": [...]} and hands the (mutable, non-null) list to onResponse. A
 * failed request, an HTTP error, a missing body or list, or a ret other than 0 go to onFailure.
 */
public abstract class ListCallback<T> implements Callback<BaseResponse<T>> {

  @Override
  public void onResponse(Call<BaseResponse<T>> call, Response<BaseResponse<T>> response) {
    BaseResponse<T> body = response.body();
    if (!response.isSuccessful()) {
      onFailure(new HttpException(response));
    } else if (body == null || body.getRet() != 0 || body.getData() == null) {
      onFailure(new Throwable("ret " + (body == null ? "missing" : body.getRet())));
    } else {
      onResponse(body.getData());
    }
  }

  @Override
  public void onFailure(Call<BaseResponse<T>> call, Throwable t) {
    // Unlike CommonCallback, no flag tells a lost connection from a bad answer.
    onFailure(t);
  }

  public abstract void onResponse(List<T> data);

  public abstract void onFailure(Throwable t);
}
