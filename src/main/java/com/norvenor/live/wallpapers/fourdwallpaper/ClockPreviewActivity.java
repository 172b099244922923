/*
 * Downloads the five image layers of a clock wallpaper passed in the intent into app-specific
 * external storage, then renders a preview on a SurfaceView and can apply it as the system
 * wallpaper. initData builds a NativeClockPath of local file names, and downloadFile starts one
 * download per layer into those paths. Each layer's outcome sets one bit in downloadResult or
 * failResult; onLayerFinished waits until all five bits are set. It then either starts the
 * ClockWallpaperEngine preview and shows the set button, or shows the retry view. Try again reruns
 * every download, and onDestroy releases the engine.
 */
package com.norvenor.live.wallpapers.fourdwallpaper;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.SurfaceView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.norvenor.live.wallpapers.R;
import com.taldatec.clockwallpaper.clock.ClockWallpaperItem;
import com.taldatec.clockwallpaper.clock.NativeClockPath;
import com.norvenor.live.wallpapers.network.download.DownloadListener;
import com.norvenor.live.wallpapers.network.download.DownloadUtil;

import java.io.File;

import app.ads.interstitial.AdPlacement;
import app.wallpaper.tracker.FirebaseTracker;
import app.clock.render.BaseClockView;
import app.clock.render.ClockWallpaperEngine;
import app.image.codec.ImageUtils;

/**
 * 时钟动态壁纸设置
 */
public class ClockPreviewActivity extends BaseAdsActivity {

  public static final String TAG = "ClockPreviewActivity";

  public static final int CODE_INIT = 0;
  public static final int CODE_MOVE = 1;
  /**
   * 31 is binary 11111, one bit for each layer index 0 to 4 used in downloadFile.
   */
  public static final int CODE_SUCCESS = 31;

  public NativeClockPath mPaths;

  public SurfaceView surfaceView;
  public LinearLayout llSetWallpaper;
  public LinearLayout llLoading;
  public LinearLayout llLoadFail;
  public ProgressBar mProgressBar;

  public ClockWallpaperItem mWallpaper;
  public ClockWallpaperEngine mWallpaperManager;

  /**
   * Bit per layer whose download succeeded; failResult holds the bits of failed layers.
   */
  public int downloadResult = CODE_INIT;

  /**
   * Bit per layer whose download failed; a layer's bit lands in one mask or the other.
   */
  public int failResult = CODE_INIT;

  /**
   * Latest progress per layer, keyed by layer index; layers that have not reported yet add nothing
   * to the sum.
   */
  public SparseIntArray mProgressArray = new SparseIntArray(5);

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.clock_preview_activity);
    initView();
    initData();
  }

  private void initView() {
    // Looked up by the tv_set_wallpaper id, which is the case onClick matches for it.
    llSetWallpaper = findViewById(R.id.tv_set_wallpaper);
    llLoading = findViewById(R.id.ll_loading);
    llLoadFail = findViewById(R.id.ll_load_fail);
    findViewById(R.id.tv_close).setOnClickListener(this::onClick);
    findViewById(R.id.tv_try_again).setOnClickListener(this::onClick);
    llSetWallpaper.setOnClickListener(this::onClick);
    mProgressBar = findViewById(R.id.progress_bar);
    surfaceView = findViewById(R.id.surface_view);
    initInterstitialAd(AdPlacement.INTERSTITIAL_1022);
  }

  @Override
  public void onBackPressed() {
    onBackInterstitialAd();
    // super.onBackPressed runs whether or not an interstitial was shown.
    super.onBackPressed();
  }

  private void onBackInterstitialAd() {
    showInterstitialAd(true, "clock");
  }

  private void initData() {
    // Without a wallpaper extra nothing is downloaded and the screen keeps its layout's initial
    // state.
    mWallpaper = getIntent().getParcelableExtra("wallpaper");
    if (mWallpaper == null) {
      return;
    }
    llLoading.setVisibility(View.VISIBLE);
    // getExternalFilesDir returns null when shared storage is unavailable; mPaths then stays null
    // and downloadFile shows the fail view.
    File externalFilesDir = getExternalFilesDir("wallpaper_clock");
    NativeClockPath path;
    if (externalFilesDir == null) {
      path = null;
    } else {
      String dirPath = externalFilesDir.getPath();
      path = new NativeClockPath();
      // Each layer passes its own suffix along with the wallpaper id and URL, giving each of the
      // five layers its own name.
      path.setBgPath(ImageUtils.buildFileName(mWallpaper.getId(), mWallpaper.getBg(), dirPath, "bg"));
      path.setPreviewPath(
          ImageUtils.buildFileName(mWallpaper.getId(), mWallpaper.getPreview(), dirPath, "preview"));
      path.setClockdialPath(
          ImageUtils.buildFileName(mWallpaper.getId(), mWallpaper.getClockDial(), dirPath, "clockdial"));
      path.setHourPath(
          ImageUtils.buildFileName(mWallpaper.getId(), mWallpaper.getHourImg(), dirPath, "hour"));
      path.setMinPath(
          ImageUtils.buildFileName(mWallpaper.getId(), mWallpaper.getMinImg(), dirPath, "min"));
      path.setSecPath(
          ImageUtils.buildFileName(mWallpaper.getId(), mWallpaper.getSecImg(), dirPath, "sec"));
    }
    mPaths = path;
    // The item carries the paths, and the item is what createRenderer and applyClock later
    // receive.
    mWallpaper.setNativeClockPath(mPaths);
    surfaceView.post(new Runnable() {
      @Override public void run() {
      }
    });
    checkPermissionThenDownload();
  }

  private void checkPermissionThenDownload() {
    // With an app-specific directory available, downloads start without asking for storage
    // permissions; request code 8 is used only otherwise.
    if(getExternalFilesDir("wallpaper_clock") != null) {
      downloadFile();
      return;
    }
    if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        != PackageManager.PERMISSION_GRANTED
        || ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
        != PackageManager.PERMISSION_GRANTED) {
      ActivityCompat.requestPermissions(this, new String[] {
          Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE
      }, 8);
      return;
    }
    downloadFile();
  }

  @Override public void onRequestPermissionsResult(int requestCode, String[] permissions,
      int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    if (requestCode == 8) {
      // Both permissions are checked by index in request order; on any denial nothing changes and
      // the loading view stays up.
      if (grantResults.length > 1
          && grantResults[0] == PackageManager.PERMISSION_GRANTED
          && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
        Log.d(TAG, "permission granted");
        downloadFile();
      }
    }
  }

  private void downloadFile() {
    // Without app-specific external storage there are no local paths to download to.
    if (mPaths == null) {
      llLoading.setVisibility(View.GONE);
      llLoadFail.setVisibility(View.VISIBLE);
      return;
    }
    // These indices fix each layer's bit, e.g. the background is layer 4, bit value 16.
    download(mWallpaper.getClockDial(), mPaths.getClockdialPath(), 0);
    download(mWallpaper.getHourImg(), mPaths.getHourPath(), 1);
    download(mWallpaper.getMinImg(), mPaths.getMinPath(), 2);
    download(mWallpaper.getSecImg(), mPaths.getSecPath(), 3);
    download(mWallpaper.getBg(), mPaths.getBgPath(), 4);
  }

  private void download(String downloadUrl, String saveFile, final int layer) {
    // A layer without a URL has nothing to download, so it counts as done.
    if (TextUtils.isEmpty(downloadUrl)) {
      // Shift binds tighter than OR, so layer 2 adds 4 to the mask.
      downloadResult = downloadResult | 1 << layer;
      onLayerFinished();
      return;
    }
    // Without network no bit is recorded, so the batch cannot complete until Try again reruns all
    // downloads.
    if (ImageUtils.isNetworkConnected(this)) {
      llLoading.setVisibility(View.VISIBLE);
      llLoadFail.setVisibility(View.GONE);
      DownloadUtil.getInstance().downloadFile(downloadUrl, saveFile, new DownloadListener() {
        @Override public void onSuccess(String url, File file) {
          Log.d(TAG, "download layer" + layer + " success");
          downloadResult = downloadResult | 1 << layer;
          onLayerFinished();
        }

        @Override public void onFailure(String url, String error) {
          Log.d(TAG, "download layer" + layer + " fail");
          failResult = failResult | 1 << layer;
          onLayerFinished();
        }

        @Override public void onProgress(String url, int progress) {
          // The bar shows the sum over five layers divided by five; e.g. layers at 100 and 50 with
          // three silent give 150 / 5 = 30.
          mProgressArray.append(layer, progress);
          int sum = 0;
          int len = mProgressArray.size();
          for(int i = 0; i < len; i++) {
            sum += mProgressArray.valueAt(i);
          }
          mProgressBar.setProgress(sum / 5);
        }
      });
    } else {
      Toast.makeText(this, R.string.no_network, Toast.LENGTH_SHORT).show();
      llLoading.setVisibility(View.GONE);
      llLoadFail.setVisibility(View.VISIBLE);
    }
  }

  private void onLayerFinished() {
    // Waits until every layer has a bit in either mask; e.g. downloadResult 10111 with failResult
    // 01000 ORs to 31 and goes to the fail branch.
    if((downloadResult | failResult) != CODE_SUCCESS) {
      return;
    }
    if(downloadResult == CODE_SUCCESS) {
      mProgressBar.setProgress(mProgressBar.getMax());
      Log.d(TAG, "download all success");
      // Both masks are reset in each branch so a retry starts counting from zero.
      downloadResult = CODE_INIT;
      failResult = CODE_INIT;
      toWallpaperPreview();
    } else {
      Log.d(TAG, "download all fail");
      downloadResult = CODE_INIT;
      failResult = CODE_INIT;
      llLoading.setVisibility(View.GONE);
      llLoadFail.setVisibility(View.VISIBLE);
    }
  }

  private void toWallpaperPreview() {
    if(mWallpaperManager == null) {
      // The engine is reused across retries and released in onDestroy.
      mWallpaperManager = new ClockWallpaperEngine(this, true);
    }
    mWallpaperManager.surfaceHolder = surfaceView.getHolder();
    // Takes the surface's size at this moment and passes it to the engine and any existing
    // renderer.
    int width = surfaceView.getWidth();
    int height = surfaceView.getHeight();
    mWallpaperManager.surfaceWidth = width;
    mWallpaperManager.surfaceHeight = height;
    BaseClockView clockView = mWallpaperManager.renderer;
    if (clockView != null) {
      clockView.setSize(width, height);
    }
    surfaceView.setVisibility(View.VISIBLE);
    mWallpaperManager.createRenderer(mWallpaper);
    onWallpaperLoaded();
  }

  public void onWallpaperLoaded() {
    // Runs the view changes on the main thread whichever thread calls this method.
    runOnUiThread(() -> {
      llLoading.setVisibility(View.GONE);
      llLoadFail.setVisibility(View.GONE);
      llSetWallpaper.setVisibility(View.VISIBLE);
    });
  }

  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.tv_close:
        onBackPressed();
        break;
      case R.id.tv_try_again:
        checkPermissionThenDownload();
        break;
      case R.id.tv_set_wallpaper:
        setSystemWallpaper();
        break;
    }
  }

  private void setSystemWallpaper() {
    // Stays null until every layer has downloaded, so set does nothing before the preview exists.
    if (mWallpaperManager == null) {
      return;
    }
    try {
      mWallpaperManager.applyClock(mWallpaper);
      FirebaseTracker.getInstance().logEvent("clock_set_wp_click");
      FirebaseTracker.getInstance().logEvent("all_set_wp_click");
      // RESULT_OK tells the fragment that used startForResult the wallpaper was applied.
      setResult(RESULT_OK);
      finish();
    } catch (Exception e) {
      Log.d(TAG, "setSystemWallpaper exception " + e.getMessage());
      e.printStackTrace();
    }
  }

  public static void startForResult(Fragment fragment, int requestCode, ClockWallpaperItem wallpaper) {
    Intent intent = new Intent(fragment.getContext(), ClockPreviewActivity.class);
    intent.putExtra("wallpaper", wallpaper);
    fragment.startActivityForResult(intent, requestCode);
  }

  @Override public void onDestroy() {
    if(mWallpaperManager != null) {
      mWallpaperManager.release();
    }
    super.onDestroy();
  }
}
