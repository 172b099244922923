/*
 * Single shared downloader. downloadFile checks the URL and path on the calling thread, then
 * enqueues an OkHttp call whose callback streams the body into a temp file, reporting
 * whole-percent steps. Every listener call goes through the main-thread handler, including early
 * failures.
 */
package com.norvenor.live.wallpapers.network.download;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import app.image.codec.ImageUtils;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads a URL to a file, several at once. The body goes to "<name>.temp" beside the target
 * and is renamed when complete; progress (0 to 100), success and failure are posted to the main
 * thread.
 */
public class DownloadUtil {

  private static DownloadUtil instance;
  /**
   * One client serves all downloads, so they share its connection pool and dispatcher.
   */
  private final OkHttpClient client = new OkHttpClient();
  private final Handler handler = new Handler(Looper.getMainLooper());

  public static synchronized DownloadUtil getInstance() {
    if (instance == null) {
      instance = new DownloadUtil();
    }
    return instance;
  }

  public void downloadFile(final String url, final String savePath, final DownloadListener listener) {
    Request request;
    try {
      request = new Request.Builder().url(url).build();
    } catch (RuntimeException e) {
      failure(listener, url, "bad url: " + url);
      return;
    }
    if (TextUtils.isEmpty(savePath)) {
      failure(listener, url, "no save path");
      return;
    }
    client.newCall(request).enqueue(new Callback() {
      @Override
      public void onFailure(Call call, IOException e) {
        failure(listener, url, String.valueOf(e));
      }

      @Override
      public void onResponse(Call call, Response response) {
        // Closing the body on every path, including the early returns, releases the connection.
        try (ResponseBody body = response.body()) {
          if (!response.isSuccessful() || body == null) {
            failure(listener, url, "HTTP " + response.code());
            return;
          }
          // Made absolute so getParent is never null; a bare "a.jpg" would otherwise have no
          // parent directory.
          File file = new File(savePath).getAbsoluteFile();
          File temp = ImageUtils.createTempFile(file.getParent(), file.getName());
          // This is -1 when the server sends no length; progress then stays 0 until the final 100.
          long total = body.contentLength();
          long done = 0;
          int reported = -1;
          try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(temp)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
              out.write(buffer, 0, n);
              done += n;
              // Long arithmetic avoids overflow: 1,500,000 of 3,000,000 bytes gives 50.
              int progress = total > 0 ? (int) (done * 100 / total) : 0;
              // Posting only on change caps progress calls at about 101, instead of one per 8 KB
              // read.
              if (progress != reported) {
                reported = progress;
                progress(listener, url, progress);
              }
            }
          }
          // The target only appears once the body is complete; if the rename fails, the temp file
          // is removed.
          if (!temp.renameTo(file)) {
            temp.delete();
            failure(listener, url, "cannot write " + file);
            return;
          }
          if (reported != 100) {
            progress(listener, url, 100);
          }
          handler.post(() -> listener.onSuccess(url, file));
        } catch (IOException e) {
          failure(listener, url, String.valueOf(e));
        }
      }
    });
  }

  private void progress(DownloadListener listener, String url, int progress) {
    handler.post(() -> listener.onProgress(url, progress));
  }

  private void failure(DownloadListener listener, String url, String error) {
    handler.post(() -> listener.onFailure(url, error));
  }
}
