/*
 * DownloadUtil's outcome callbacks, each carrying the url, so one listener can serve several
 * downloads.
 */
package com.norvenor.live.wallpapers.network.download;

import java.io.File;

/**
 * Called on the main thread.
 */
public interface DownloadListener {

  void onSuccess(String url, File file);

  void onFailure(String url, String error);

  void onProgress(String url, int progress);
}
