/*
 * Previews a 3D wallpaper built from three layer images and can apply it as the system wallpaper.
 * onCreate binds views, then reads the wallpaper from the intent and builds one local file path
 * per layer. It downloads all three layers in parallel. Each download callback sets its layer's
 * bit in a success mask or a failure mask. Once every layer has reported, it either starts the
 * OpenGL preview through Wallpaper3DManager or shows the failure panel, whose retry button repeats
 * the whole download. The preview's loaded callback reveals the set-wallpaper bar, which applies
 * the layers and finishes with result 101.
 */
package com.norvenor.live.wallpapers.fourdwallpaper;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.gms.common.util.CollectionUtils;
import com.taldatec.wallpaper.texture3d.Wallpaper3DManager;
import com.norvenor.live.wallpapers.R;
import com.norvenor.live.wallpapers.network.download.DownloadListener;
import com.norvenor.live.wallpapers.network.download.DownloadUtil;
import com.norvenor.live.wallpapers.network.entity.ThreeDWallpaperItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.ads.interstitial.AdPlacement;
import app.wallpaper.tracker.FirebaseTracker;
import app.image.codec.ImageUtils;

public class ThreeDPreViewActivity extends BaseAdsActivity implements View.OnClickListener {

    public static final int CODE_INIT = 0;

    public static final int CODE_MOVE = 1;

    /**
     * Binary 111, one bit per layer index 0 to 2. The combined masks reach this value only when
     * every layer has reported.
     */
    public static final int CODE_SUCCESS = 7;

    /**
     * Matched in onRequestPermissionsResult to tell this request apart.
     */
    public static final int REQUEST_PERMISSION_CODE = 8;
    public static final String TAG = "ThreeDPreViewActivity";
    public ProgressBar mProgressBar;
    /**
     * Set in onBackPressed so downloads that finish afterwards do not open the preview or change
     * the panels.
     */
    public boolean isBackPressed;

    public LinearLayout llLoading;

    public LinearLayout llLoadFail;

    /**
     * Latest progress per layer index, summed for the single progress bar.
     */
    public SparseIntArray mProgressArray = new SparseIntArray(3);
    public GLSurfaceView mSurfaceView;

    public Wallpaper3DManager mWallpaperManager;

    /**
     * Null when external storage has no files directory or the wallpaper has no pictures.
     */
    public List<String> mLayerPaths;

    /**
     * Defaults to 101 when the extra is absent. Only values of 100 or less trigger the
     * title-specific events.
     */
    public int mPositionTop;

    public LinearLayout llSetWallpaper;

    /**
     * Bitmask of layers downloaded successfully.
     */
    public int downloadResult = 0;

    /**
     * Bitmask of layers whose download failed.
     */
    public int failResult = 0;

    public ThreeDWallpaperItem.DataBean mWallpaper;

    /**
     * Downloads directly when the app-specific external directory exists. Storage permissions are
     * requested only when it does not, and then only if not already granted.
     */
    private void checkPermissionThenDownload() {
        boolean noExternalDir = getExternalFilesDir("wallpaper_3d") == null;
        if (!noExternalDir) {
            download();
        } else if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_PERMISSION_CODE);
        } else {
            download();
        }
    }

    private void download() {
        // When offline it shows the failure panel with its retry button instead of starting any
        // download.
        if (!ImageUtils.isNetworkConnected(this)) {
            Toast.makeText(this, R.string.check_network, Toast.LENGTH_SHORT).show();
            this.llLoading.setVisibility(View.GONE);
            this.llLoadFail.setVisibility(View.VISIBLE);
            return;
        }
        this.llLoadFail.setVisibility(View.GONE);
        this.llLoading.setVisibility(View.VISIBLE);
        // Clears the per-layer progress so a retry starts the bar from zero. The masks were
        // already reset to 0 in onLayerFinished.
        this.mProgressArray.clear();
        // All three start without waiting on each other. Their callbacks may arrive in any order,
        // so onLayerFinished combines them.
        downloadFile(this.mWallpaper.getPictures().getLayer1(), 0);
        downloadFile(this.mWallpaper.getPictures().getLayer2(), 1);
        downloadFile(this.mWallpaper.getPictures().getLayer3(), 2);
    }

    private void downloadFile(String url, final int layerIndex) {
        // A layer skipped here sets no bit in either mask.
        if (this.mLayerPaths.size() <= layerIndex) {
            return;
        }
        DownloadUtil.getInstance().downloadFile(url, this.mLayerPaths.get(layerIndex), new DownloadListener() {
            @Override
            public void onFailure(String url, String error) {
                Log.d(ThreeDPreViewActivity.TAG, "download layer" + layerIndex + " fail:" + error);
                // Example: layer 2 failing sets bit 1 << 2, so failResult gains 4.
                ThreeDPreViewActivity.this.failResult |= 1 << layerIndex;
                ThreeDPreViewActivity.this.onLayerFinished();
            }

            @Override
            public void onProgress(String url, int progress) {
                ThreeDPreViewActivity.this.mProgressArray.append(layerIndex, progress);
                int sum = 0;
                for (int i = 0; i < ThreeDPreViewActivity.this.mProgressArray.size(); i++) {
                    sum += ThreeDPreViewActivity.this.mProgressArray.valueAt(i);
                }
                // Layers not yet reported count as zero. Example: per-layer values 100, 50 and 30
                // sum to 180 and set the bar to 60.
                ThreeDPreViewActivity.this.mProgressBar.setProgress(sum / 3);
            }

            @Override
            public void onSuccess(String url, File file) {
                Log.d(ThreeDPreViewActivity.TAG, "download layer" + layerIndex + " success");
                ThreeDPreViewActivity.this.downloadResult |= 1 << layerIndex;
                ThreeDPreViewActivity.this.onLayerFinished();
            }
        });
    }

    private void onLayerFinished() {
        // Example: downloadResult 3 (layers 0 and 1) alone gives 3 and waits. Once failResult
        // becomes 4, 3 | 4 = 7 and it continues.
        if ((this.downloadResult | this.failResult) != CODE_SUCCESS) {
            return;
        }
        // Only a success mask of 7 by itself means every layer succeeded. The example above, 3
        // with 4, goes to the failure branch.
        if (this.downloadResult == CODE_SUCCESS) {
            // Fills the bar in case the summed progress stopped short of its maximum.
            this.mProgressBar.setProgress(this.mProgressBar.getMax());
            Log.d(TAG, "download all success");
            FirebaseTracker.getInstance().logEvent("download_3d");
            FirebaseTracker.getInstance().logEvent("download_3d_" + this.mWallpaper.getId());
            // Resets both masks so a later retry starts from zero.
            this.failResult = this.downloadResult = 0;
            if (!this.isBackPressed) {
                toWallpaperPreview();
                return;
            }
            return;
        }
        Log.d(TAG, "download all fail");
        this.failResult = this.downloadResult = 0;
        // After Back the panels are left untouched, as the activity is finishing.
        if (!this.isBackPressed) {
            this.llLoading.setVisibility(View.GONE);
            this.llLoadFail.setVisibility(View.VISIBLE);
        }
    }

    private void initData() {
        Intent intent = getIntent();
        this.mWallpaper = intent.getParcelableExtra("wallpaper");
        // Without a wallpaper extra nothing is logged or downloaded.
        if (this.mWallpaper == null) {
            return;
        }
        FirebaseTracker.getInstance().logEvent("show_3d_detail_" + this.mWallpaper.getId());
        this.mPositionTop = intent.getIntExtra("position", 101);
        if (this.mPositionTop <= 100) {
            FirebaseTracker.getInstance().logEvent("wallpaper_detail_show_" + this.mWallpaper.getTitle());
        }
        // local file paths of the three layers, or null when external storage is unavailable
        File externalFilesDir = getExternalFilesDir("wallpaper_3d");
        List<String> layerPaths = null;
        if (externalFilesDir != null) {
            ThreeDWallpaperItem.DataBean.PicturesBean pictures = this.mWallpaper.getPictures();
            if (pictures != null) {
                String path = externalFilesDir.getPath();
                layerPaths = new ArrayList<>(3);
                // The list order layer1 to layer3 must match the indices 0 to 2 used by download()
                // and the order Wallpaper3DManager receives.
                layerPaths.add(ImageUtils.buildFilePath(this.mWallpaper.getId(), pictures.getLayer1(), path, "layer1"));
                layerPaths.add(ImageUtils.buildFilePath(this.mWallpaper.getId(), pictures.getLayer2(), path, "layer2"));
                layerPaths.add(ImageUtils.buildFilePath(this.mWallpaper.getId(), pictures.getLayer3(), path, "layer3"));
            }
        }
        this.mLayerPaths = layerPaths;
        // No paths means nothing can be downloaded, so it stops before the permission check.
        if (CollectionUtils.isEmpty(layerPaths)) {
            return;
        }
        checkPermissionThenDownload();
    }

    private void initView() {
        this.mSurfaceView = findViewById(R.id.surface_view);
        this.llLoading = findViewById(R.id.ll_loading);
        this.llLoadFail = findViewById(R.id.ll_load_fail);
        this.llSetWallpaper = findViewById(R.id.ll_bottom);
        this.llSetWallpaper.setOnClickListener(this);
        this.mProgressBar = findViewById(R.id.progress_bar);
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.tv_retry).setOnClickListener(this);
        // Prepares the interstitial that onBackPressed shows.
        initInterstitialAd(AdPlacement.INTERSTITIAL_1024);
        // Lifts the bottom bar 80 dp so it sits above the navigation bar.
        if (ImageUtils.hasNavigationBar(this)) {
            ((FrameLayout.LayoutParams) this.llSetWallpaper.getLayoutParams()).setMargins(0, 0, 0, ImageUtils.dpToPx(this, 80.0f));
        }
    }

    /**
     * The manager exists only after toWallpaperPreview has run, so before a completed download
     * this does nothing. A failure is logged and the activity stays open, without the events or
     * the result.
     */
    private void setSystemWallpaper() {
        if (this.mWallpaperManager == null) {
            return;
        }
        try {
            this.mWallpaperManager.setSystemWallpaper(this.mLayerPaths);
            FirebaseTracker.getInstance().logEvent("three_d_set_wp_click");
            FirebaseTracker.getInstance().logEvent("all_set_wp_click");
            FirebaseTracker.getInstance().logEvent("apply_3d_" + this.mWallpaper.getId());
            FourDActivity.newInstance().setRatingIndex();
            ImageUtils.subscribeSetWallpaperTopic();
            setResult(101);
            finish();
        } catch (Exception e) {
            Log.d(TAG, "setSystemWallpaper exception " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Does nothing when the fragment is null or has no context. The position extra feeds
     * mPositionTop.
     */
    public static void startForResult(Fragment fragment, int requestCode, int position, ThreeDWallpaperItem.DataBean bean) {
        if (fragment != null && fragment.getContext() != null) {
            Intent intent = new Intent(fragment.getContext(), ThreeDPreViewActivity.class);
            intent.putExtra("wallpaper", bean);
            intent.putExtra("position", position);
            fragment.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * The manager is created once and reused, so a second call restarts the preview with the same
     * paths. onWallpaperLoaded is called back when loading completes.
     */
    private void toWallpaperPreview() {
        Log.d(TAG, "toWallpaperPreview");
        if (this.mWallpaper == null) {
            return;
        }
        this.mSurfaceView.setVisibility(View.VISIBLE);
        if (this.mWallpaperManager == null) {
            this.mWallpaperManager = new Wallpaper3DManager(this, this.mSurfaceView, this::onWallpaperLoaded);
        }
        this.mWallpaperManager.startPreview(this.mLayerPaths);
    }

    @Override
    public void onBackPressed() {
        // Set before super so downloads still running leave the UI alone.
        this.isBackPressed = true;
        showInterstitialAd(true, "3d");
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Dispatches by view id: back arrow, the bottom set-wallpaper bar, or the retry text.
        if (id != R.id.iv_back) {
            if (id != R.id.ll_bottom) {
                if (id == R.id.tv_retry) {
                    //重新加载
                    checkPermissionThenDownload();
                }
            } else {
                if (this.mPositionTop <= 100) {
                    FirebaseTracker.getInstance().logEvent("wallpaper_detail_download_" + this.mWallpaper.getTitle());
                }
                setSystemWallpaper();
            }
        } else {
            onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setTranslucentNavigation(true);
        setContentView(R.layout.activity_three_d_preview);
        FirebaseTracker.getInstance().logEvent("show_3d_detail");
        // initView must run first, because initData can start download(), which changes the
        // loading views.
        initView();
        initData();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Both grants are required. A denial, or a cancelled dialog with an empty result, leaves
        // the screen as it is.
        if (requestCode == REQUEST_PERMISSION_CODE && grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
            Log.d(TAG, "permission granted");
            download();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Posts to the UI thread so the view changes happen there whatever thread calls it. It hides
     * both status panels and shows the set-wallpaper bar.
     */
    public void onWallpaperLoaded() {
        runOnUiThread(() -> {
            llLoading.setVisibility(View.GONE);
            llLoadFail.setVisibility(View.GONE);
            llSetWallpaper.setVisibility(View.VISIBLE);
        });
    }
}
