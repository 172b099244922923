/*
 * Downloads a lighting wallpaper's preview file into app-specific external storage, plays it in a
 * SurfaceView through WallpaperVideoManager, and can apply it as the system wallpaper. onCreate
 * runs initView, then initData, which builds mLayerPath and calls checkPermissionThenDownload. A
 * successful download calls toWallpaperPreview, which creates the manager and reveals the
 * set-wallpaper button. setSystemWallpaper needs that manager, so a tap before a successful
 * download does nothing. Leaving with back shows an interstitial first, and a successful apply
 * returns result code 101 to the caller.
 */
package com.norvenor.live.wallpapers.fourdwallpaper;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.norvenor.live.wallpapers.R;
import com.taldatec.wallpaper.video.WallpaperVideoManager;
import com.norvenor.live.wallpapers.network.download.DownloadListener;
import com.norvenor.live.wallpapers.network.download.DownloadUtil;
import com.norvenor.live.wallpapers.network.entity.LightingWallpaperItem;

import java.io.File;

import app.wallpaper.tracker.FirebaseTracker;
import app.image.codec.ImageUtils;
import app.ads.interstitial.AdPlacement;

public class LightingPreViewActivity extends BaseAdsActivity {

    public static final String TAG = "LightingPreViewActivity";

    public LightingWallpaperItem.DataBean mWallpaper;

    public LinearLayout llLoading;
    public LinearLayout llLoadFail;

    /**
     * When true, the next onResume resets it and leaves through onBackPressed, so the interstitial
     * logic runs.
     */
    public boolean leaveOnResume = false;
    public LinearLayout llSetWallpaper;
    public SurfaceView surfaceView;
    public WallpaperVideoManager mWallpaperManager;
    public ProgressBar mProgressBar;

    /**
     * List position from the intent, 101 when absent; positions up to 100 also get per-title
     * analytics events.
     */
    public int mPositionTop;
    public String mLayerPath;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTranslucentNavigation(true);
        setContentView(R.layout.activity_lighting_pre_view);
        FirebaseTracker.getInstance().logEvent("show_lighting_detail");
        initView();
        initData();
        // When a navigation bar is present, the set-wallpaper button gets an 80 dp bottom margin
        // so it is not placed under the bar.
        if (ImageUtils.hasNavigationBar(this)) {
            //layout_set_wallpaper
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) llSetWallpaper.getLayoutParams();
            layoutParams.setMargins(0, 0, 0, ImageUtils.dpToPx(this, 80));
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        if (leaveOnResume) {
            leaveOnResume = false;
            onBackPressed();
        }
    }

    private void initView() {
        llLoading = findViewById(R.id.layout_loading);
        llLoadFail = findViewById(R.id.layout_load_fail);
        llSetWallpaper = findViewById(R.id.layout_set_wallpaper);
        mProgressBar = findViewById(R.id.progress_bar);
        findViewById(R.id.back).setOnClickListener(this::onClick);
        findViewById(R.id.reload).setOnClickListener(this::onClick);
        llSetWallpaper.setOnClickListener(this::onClick);
        surfaceView = findViewById(R.id.surface_view);

        // Prepares the interstitial that onBackPressed shows.
        initInterstitialAd(AdPlacement.INTERSTITIAL_1029);
    }


    private void initData() {
        Intent intent = getIntent();
        //wallpaper
        mWallpaper = intent.getParcelableExtra("wallpaper");
        // Without a wallpaper nothing downloads, and the loading view is never made visible.
        if (mWallpaper == null) {
            return;
        }

        FirebaseTracker.getInstance().logEvent("show_lighting_detail_" + mWallpaper.getId());
        mPositionTop = intent.getIntExtra("position", 101);
        if (mPositionTop <= 100) {
            FirebaseTracker.getInstance().logEvent("lighting_wallpaper_detail_show_" + mWallpaper.getTitle());
        }


        llLoading.setVisibility(View.VISIBLE);
        // <files dir>/<id>/wallpaper<extension of the preview url>
        File externalFilesDir = getExternalFilesDir("wallpaper_lighting");
        String layerPath = null;
        if (externalFilesDir != null) {
            String preview = mWallpaper.getPreview();
            if (!TextUtils.isEmpty(preview) && preview.contains(".")) {
                // The extension runs from the last dot to the end, so a preview ending in
                // "clip.mp4" with id 42 gives <files dir>/42/wallpaper.mp4.
                String extension = preview.substring(preview.lastIndexOf("."));
                layerPath = externalFilesDir.getPath() + File.separator + mWallpaper.getId()
                    + File.separator + "wallpaper" + extension;
            }
        }
        mLayerPath = layerPath;
        // When storage is unavailable or the preview has no dot, the path stays empty and the
        // loading view stays up with no download started.
        if (TextUtils.isEmpty(mLayerPath)) {
            return;
        }
        checkPermissionThenDownload();
    }

    private void checkPermissionThenDownload() {

        // With the app-specific directory present, the download starts without any permission
        // check. The two storage permissions are only checked, and requested with code 8, when
        // that directory is null.
        boolean noExternalDir = getExternalFilesDir("wallpaper_lighting") == null;
        if (!noExternalDir) {
            download();
            return;
        }
        int write = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int read = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        if (write == PackageManager.PERMISSION_GRANTED && read == PackageManager.PERMISSION_GRANTED) {
            download();
        } else {
            ActivityCompat.requestPermissions(this, new String[]
                {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 8);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The download resumes only when both results for request code 8 are granted; a denial
        // leaves the loading or failure view as it was.
        if (requestCode == 8) {
            if (grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (grantResults[1] == PackageManager.PERMISSION_GRANTED) download();
            }
        }
    }


    private void download() {

        if (ImageUtils.isNetworkConnected(this)) {
            llLoading.setVisibility(View.VISIBLE);
            llLoadFail.setVisibility(View.GONE);
            // Saves the preview URL to mLayerPath and feeds its progress into the progress bar.
            DownloadUtil.getInstance().downloadFile(mWallpaper.getPreview(), mLayerPath, new DownloadListener() {

                @Override
                public void onProgress(String url, int progress) {

                    mProgressBar.setProgress(progress);
                }

                @Override
                public void onSuccess(String url, File file) {
                    Log.d(TAG, "download layer success");
                    FirebaseTracker.getInstance().logEvent("download_lighting");
                    FirebaseTracker.getInstance().logEvent("download_lighting_" + mWallpaper.getId());
                    toWallpaperPreview();
                }

                @Override
                public void onFailure(String url, String error) {
                    Log.d(TAG, "download layer fail: " + error);
                    llLoading.setVisibility(View.GONE);
                    llLoadFail.setVisibility(View.VISIBLE);
                    FirebaseTracker.getInstance().logEvent("lighting_loading_fail_page_show");
                }
            });
        } else {
            // Offline: toast plus failure view; the reload button retries through
            // checkPermissionThenDownload.
            Toast.makeText(this, R.string.no_network_connection, Toast.LENGTH_SHORT).show();
            llLoading.setVisibility(View.GONE);
            llLoadFail.setVisibility(View.VISIBLE);
        }
    }

    private void toWallpaperPreview() {

        // Created once, bound to the surface's holder, and reused when a retry downloads again.
        if (mWallpaperManager == null) {
            mWallpaperManager = new WallpaperVideoManager(this, true,
                surfaceView.getHolder());
        }
        mWallpaperManager.startPreview(mLayerPath);
        surfaceView.setVisibility(View.VISIBLE);
        llLoading.setVisibility(View.GONE);
        llLoadFail.setVisibility(View.GONE);
        llSetWallpaper.setVisibility(View.VISIBLE);
    }


    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back) {
            onBackPressed();
        } else if (id == R.id.reload) {
            checkPermissionThenDownload();
            FirebaseTracker.getInstance().logEvent("lighting_loading_fail_page_retry");
        } else if (id == R.id.layout_set_wallpaper) {
            // Same position threshold as the detail-show event in initData.
            if (mPositionTop <= 100) {
                FirebaseTracker.getInstance().logEvent("lighting_wallpaper_detail_setting_" + mWallpaper.getTitle());
            }
            setSystemWallpaper();
        }
    }

    private void setSystemWallpaper() {

        // The manager exists only after a successful download, so taps before then are ignored.
        if (mWallpaperManager == null) {
            return;
        }
        // If setSystemWallpaper throws, the exception is logged and the screen stays open; the
        // events, rating index, topic subscription, result 101 and finish run only on success.
        try {
            mWallpaperManager.setSystemWallpaper(mLayerPath);
            FirebaseTracker.getInstance().logEvent("live_set_wp_click");
            FirebaseTracker.getInstance().logEvent("all_set_wp_click");
            FirebaseTracker.getInstance().logEvent("apply_lighting_" + mWallpaper.getId());

            FourDActivity.newInstance().setRatingIndex();
            ImageUtils.subscribeSetWallpaperTopic();
            setResult(101);
            finish();
        } catch (Exception e) {
            Log.d(TAG, "setSystemWallpaper exception " + e.getMessage());
            e.printStackTrace();
        }
    }

    public static void startForResult(Fragment fragment, int requestCode, int position, LightingWallpaperItem.DataBean data) {

        // Does nothing when the fragment is null or detached; the result, 101 after a successful
        // apply, comes back under requestCode.
        if (fragment == null || fragment.getContext() == null) {
            return;
        }

        final Intent starter = new Intent(fragment.getContext(), LightingPreViewActivity.class);
        starter.putExtra("wallpaper", data);
        starter.putExtra("position", position);
        fragment.startActivityForResult(starter,requestCode);
    }


    @Override
    public void onBackPressed() {
        // Runs for the back button, system back and the leaveOnResume path, before super finishes
        // the activity.
        showInterstitialAd(true, "lighting");
        super.onBackPressed();
    }
}
