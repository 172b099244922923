/*
 * Shows one 4K wallpaper passed in the launching intent, downloads its preview image into the
 * app's external files folder, displays it and lets the user apply it as the system wallpaper.
 * onCreate wires the views, then initData derives the single target path into mLayerPaths and
 * calls checkPermissionThenDownload, which either downloads at once or asks for storage
 * permissions and resumes from onRequestPermissionsResult. The download listener switches between
 * the loading, failure and set-wallpaper views, and on success toWallpaperPreview shows the saved
 * file. Tapping set-wallpaper applies index 0 of mLayerPaths and finishes, or sends a one-time
 * failure report. Back shows an interstitial before leaving.
 */
package com.norvenor.live.wallpapers.fourdwallpaper;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.gms.common.util.CollectionUtils;
import com.google.gson.JsonElement;
import com.norvenor.live.wallpapers.R;
import com.norvenor.live.wallpapers.network.CommonCallback;
import com.norvenor.live.wallpapers.network.RetrofitNetwork;
import com.norvenor.live.wallpapers.network.download.DownloadListener;
import com.norvenor.live.wallpapers.network.download.DownloadUtil;
import com.norvenor.live.wallpapers.network.entity.FourKWallpaperItem;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

import app.ads.interstitial.AdPlacement;
import app.wallpaper.typetoken.AppSettings;
import app.wallpaper.tracker.FirebaseTracker;
import app.image.codec.ImageUtils;

public class FourKPreViewActivity extends BaseAdsActivity {

    /**
     * Request code for the storage permission request; onRequestPermissionsResult only starts a
     * download when it sees this code.
     */
    public static final int REQUEST_PERMISSION_CODE = 8;
    public static final String TAG="FourKPreViewActivity";
    public ImageView ivImage;
    public LinearLayout llLoading;
    public LinearLayout llLoadFail;
    public LinearLayout llSetWallpaper;
    /**
     * Wallpaper read from the "wallpaper" extra; when absent, initData stops before any path or
     * download work.
     */
    public FourKWallpaperItem.DataBean mWallpaper;
    /**
     * Download destinations, of which only index 0 is read. Stays null when the external files
     * folder is unavailable, and its one entry is null when the preview URL has no dot.
     */
    public List<String> mLayerPaths;
    public ProgressBar mProgressBar;

    /**
     * Launch position from the "position" extra; 100 or less adds title-based analytics events on
     * show and on set-wallpaper.
     */
    public int mPositionTop;

    /**
     * Does nothing when the fragment has no context; the result comes back to the fragment under
     * requestCode, and the bean travels as a Parcelable extra.
     */
    public static void startForResult(Fragment fragment,int requestCode, int position, FourKWallpaperItem.DataBean bean) {
        if (fragment == null || fragment.getContext() == null) {
            return;
        }
        Intent intent = new Intent(fragment.getContext(), FourKPreViewActivity.class);
        intent.putExtra("wallpaper", bean);
        intent.putExtra("position", position);
        fragment.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTranslucentNavigation(true);
        setContentView(R.layout.activity_fourk_preview);
        FirebaseTracker.getInstance().logEvent("show_4k_detail");
        // initView must run first because initData shows llLoading and may start the download,
        // whose callbacks use the views.
        initView();
        initData();
        // With translucent navigation enabled above, the set-wallpaper button gets an 80dp bottom
        // margin so the navigation bar does not cover it.
        if (ImageUtils.hasNavigationBar(this)) {
            FrameLayout.LayoutParams LP = (FrameLayout.LayoutParams) llSetWallpaper.getLayoutParams();
            LP.setMargins(0, 0, 0, ImageUtils.dpToPx(this, 80.0F));
        }

    }

    private void initView() {
        ivImage = findViewById(R.id.iv_image);
        llLoading = findViewById(R.id.ll_loading);
        llLoadFail = findViewById(R.id.ll_load_fail);
        llSetWallpaper = findViewById(R.id.ll_set_wallpaper);
        mProgressBar = findViewById(R.id.progress_bar);
        findViewById(R.id.iv_back).setOnClickListener(this::onClick);
        findViewById(R.id.tv_retry).setOnClickListener(this::onClick);
        llSetWallpaper.setOnClickListener(this::onClick);
        // Prepares the interstitial that onBackPressed shows.
        initInterstitialAd(AdPlacement.INTERSTITIAL_1025);

    }

    private void initData() {
        Intent intent = getIntent();
        mWallpaper = intent.getParcelableExtra("wallpaper");
        if (mWallpaper == null) {
            return;
        }
        FirebaseTracker.getInstance().logEvent("show_4k_detail_" + mWallpaper.getId());

        // The default of 101 keeps a missing extra above the 100 threshold, so no title events are
        // logged.
        mPositionTop = intent.getIntExtra("position", 101);
        if (mPositionTop <= 100) {
            FirebaseTracker.getInstance().logEvent("wallpaper_4k_thumbnail_show_" + mWallpaper.getTitle());
        }
        // The loading view shows from the start and stays up if the path list ends empty and no
        // download starts.
        llLoading.setVisibility(View.VISIBLE);
        // layer file: <external files dir>/<id>/wallpaper<extension of the preview url>
        File externalFilesDir = getExternalFilesDir("wallpaper_4k");
        List<String> layerPaths = null;
        if (externalFilesDir != null) {
            layerPaths = new ArrayList<>();
            String path = externalFilesDir.getPath();
            int id = mWallpaper.getId();
            String preview = mWallpaper.getPreview();
            String layerPath = null;
            // Example: preview "…/img.jpg" with id 42 gives "<dir>/42/wallpaper.jpg"; lastIndexOf
            // keeps only the final extension. Without a dot the list still receives a null entry.
            if (!TextUtils.isEmpty(preview) && preview.contains(".")) {
                String suffix = preview.substring(preview.lastIndexOf("."));
                layerPath = path + File.separator + id + File.separator + "wallpaper" + suffix;
            }
            layerPaths.add(layerPath);
        }
        mLayerPaths = layerPaths;
        // Only empty when getExternalFilesDir returned null.
        if (CollectionUtils.isEmpty(mLayerPaths)) {
            return;
        }
        checkPermissionThenDownload();
    }


    /**
     * Hands the downloaded file to ImageUtils.setWallpaperFromFile; the analytics events, toast,
     * topic subscription and finish run only after that call returns, so a failure skips them all
     * and goes to requestWallpaperError instead.
     */
    private void setSystemWallpaper() {
        if (CollectionUtils.isEmpty(mLayerPaths)) {
            return;
        }
        try {
            ImageUtils.setWallpaperFromFile(this, mLayerPaths.get(0));
            FirebaseTracker.getInstance().logEvent("fourk_set_wp_click");
            FirebaseTracker.getInstance().logEvent("all_set_wp_click");
            FirebaseTracker.getInstance().logEvent("apply_4k_" + mWallpaper.getId());
            Toast.makeText(this, "Desktop wallpaper is set successfully", Toast.LENGTH_SHORT).show();
            ImageUtils.subscribeSetWallpaperTopic();
            finish();
        } catch (Throwable e) {
            Log.d(TAG, "setSystemWallpaper exception " + e.getMessage());
            e.printStackTrace();
            requestWallpaperError();
        }

    }


    /**
     * Posts a device report through the feedback endpoint until one succeeds: the
     * "has_push_wallpaper_error" flag is set only in onResponse, so a failed post leaves it false
     * and the next wallpaper failure tries again.
     */
    private void requestWallpaperError() {
        if (AppSettings.getInstance().prefs.getBoolean("has_push_wallpaper_error", false)) {
            return;
        }

        String message = "country:" + ImageUtils.getCountry() + ", brand:" + Build.BRAND + ", model:" + Build.MODEL + ", version:"
                + Build.VERSION.RELEASE + ", total_memory:";
        ActivityManager activityManager = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);

        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);

        // totalMem is in bytes; two divisions give MiB, e.g. 4294967296 bytes becomes 4096 and the
        // message ends "total_memory:4096M".
        long totalMemory = memoryInfo.totalMem / 1024 / 1024;
        message += (totalMemory + "M");

        // LinkedHashMap keeps the fields in the order they are put.
        HashMap<String, String> map = new LinkedHashMap<>();
        map.put("pkgname", getPackageName());
        map.put("version", ImageUtils.getVersionName(this));
        map.put("vercode", ImageUtils.getVersionCode(this));
        // The Android ID is sent only as its md5 hash.
        map.put("did", ImageUtils.md5(ImageUtils.getAndroidId(this)));
        map.put("deviceModel", Build.MODEL);
        map.put("os", Build.VERSION.RELEASE);
        map.put("language", Locale.getDefault().getLanguage());
        map.put("country", ImageUtils.getCountry());
        map.put("channelId", ImageUtils.getChannel(this));
        map.put("cpu", Build.BOARD);
        map.put("email", "Open Wallpaper Service Error");
        map.put("message", message);
        RetrofitNetwork.INSTANCE.getRequest().postFeedBack(map).enqueue(new CommonCallback<JsonElement>() {
            @Override
            public void onResponse(JsonElement jsonElement) {
                AppSettings.getInstance().prefs.edit().putBoolean("has_push_wallpaper_error", true).apply();
                Log.d(TAG, jsonElement.toString());
            }

            @Override
            public void onFailure(Throwable t, boolean requestFailed) {
                Log.d(TAG, t.toString());

            }
        });

    }

    /**
     * The app-specific folder from getExternalFilesDir needs no storage permission, so an
     * available folder downloads at once. Otherwise both storage permissions are requested and the
     * download resumes in onRequestPermissionsResult; on denial nothing further happens.
     */
    private void checkPermissionThenDownload() {
        File file = getExternalFilesDir("wallpaper_4k");
        if (file != null) {

            download();

        } else {

            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                download();
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_PERMISSION_CODE);
            }
        }


    }

    /**
     * Needs mWallpaper and a non-empty mLayerPaths. Offline, it shows the failure view at once
     * without trying; online, it resets to the loading view so a retry clears an earlier failure.
     */
    private void download() {
        if (ImageUtils.isNetworkConnected(this)) {
            llLoading.setVisibility(View.VISIBLE);
            llLoadFail.setVisibility(View.GONE);
            // download layer
            DownloadUtil.getInstance().downloadFile(mWallpaper.getPreview(), mLayerPaths.get(0), new DownloadListener() {
                @Override
                public void onSuccess(String url, File file) {
                    Log.d(TAG, "download layer success");
                    FirebaseTracker.getInstance().logEvent("download_4k");
                    FirebaseTracker.getInstance().logEvent("download_4k_" + mWallpaper.getId());
                    // The file argument is not used; toWallpaperPreview reads the path from
                    // mLayerPaths.
                    toWallpaperPreview();
                }

                @Override
                public void onProgress(String url, int progress) {
                    // Passed unchanged to the bar, so it is shown against the bar's own maximum.
                    mProgressBar.setProgress(progress);
                }

                @Override
                public void onFailure(String url, String message) {
                    Log.d(TAG, "download layer fail: " + message);
                    // Swaps loading for the failure view; tv_retry then runs
                    // checkPermissionThenDownload again.
                    llLoading.setVisibility(View.GONE);
                    llLoadFail.setVisibility(View.VISIBLE);
                }
            });
        } else {
            Toast.makeText(this, R.string.network_error, Toast.LENGTH_SHORT).show();
            llLoading.setVisibility(View.GONE);
            llLoadFail.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Loads the local file by path. Any Throwable shows the failure view with its retry button.
     */
    private void toWallpaperPreview() {
        if (CollectionUtils.isEmpty(mLayerPaths)) {
            return;
        }
        try {
            // A bare path has no scheme, so ImageView reads it as a file path.
            ivImage.setImageURI(Uri.parse(mLayerPaths.get(0)));

            llLoading.setVisibility(View.GONE);
            llLoadFail.setVisibility(View.GONE);
            // The set-wallpaper button only becomes visible here, after the image has loaded.
            llSetWallpaper.setVisibility(View.VISIBLE);

        } catch (Throwable ignored) {
            llLoading.setVisibility(View.GONE);
            llLoadFail.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        // The "4k" interstitial is requested before the default back handling finishes the
        // activity.
        showInterstitialAd(true, "4k");
        super.onBackPressed();

    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;

            case R.id.tv_retry:
                // Retry repeats the whole permission check and download.
                checkPermissionThenDownload();
                break;

            case R.id.ll_set_wallpaper:
                // Same position rule as initData: only launches at 100 or lower log the title
                // event.
                if (mPositionTop <= 100) {
                    FirebaseTracker.getInstance().logEvent("wallpaper_4k_detail_download_" + mWallpaper.getTitle());

                }
                setSystemWallpaper();

            default:
                break;
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Both grants must be present, in the requested order: write at index 0, read at index 1.
        // A grant starts the download.
        if (requestCode == REQUEST_PERMISSION_CODE
                && grantResults.length > 1
                && grantResults[0] == PackageManager.PERMISSION_GRANTED
                && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
            Log.d(TAG, "permission granted");
            download();
        }
    }
}
