/*
 * Shows a live camera preview on a SurfaceView above a three-page pager of sample images, and sets
 * the camera feed as the system wallpaper. The back camera gives the "transparent" variant and the
 * front camera the "mirror" one. onCreate wires the views, reads the facing from the intent, asks
 * for camera permission and starts WallpaperCameraManager once it is granted. Pressing set either
 * applies the wallpaper directly or, while ads are on and the variant is still locked, opens a
 * reward-video dialog. A finished reward stores an unlock flag in shared prefs, and the dialog's
 * close then applies the wallpaper; cancelled rewards and back presses lead to interstitial ads,
 * which counters can skip every second time.
 */
package com.norvenor.live.wallpapers.fourdwallpaper;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.norvenor.live.wallpapers.R;
import com.taldatec.wallpaper.camera.WallpaperCameraManager;
import com.norvenor.live.wallpapers.network.entity.GrayStatus;

import java.util.ArrayList;
import java.util.List;

import app.ads.interstitial.AdPlacement;
import app.ads.interstitial.AdState;
import app.wallpaper.typetoken.AppSettings;
import app.wallpaper.tracker.FacebookTracker;
import app.wallpaper.tracker.FirebaseTracker;
import app.feedback.dialog.RewardVideoDialog;
import com.app.report.util.ReportHelper;

/**
 * 相机动态壁纸设置
 */
public class CameraPreviewActivity extends BaseAdsActivity implements View.OnClickListener {

  public static final String TAG = "CameraPreviewActivity";

  /**
   * Built in initView, so it exists before any set click can reach it; its reward, cancel and back
   * listeners are attached in initRewardedAdDialog.
   */
  public RewardVideoDialog mRewardedAdDialog;

  public SurfaceView mSurfaceView;

  /**
   * Set from the intent in initData: CAMERA_FACING_BACK selects the transparent wallpaper and unlock
   * key, any other value the mirror ones.
   */
  public int mCameraFacing; //前后置摄像头
  public TextView tvSetWallpaper;

  /**
   * Created lazily in startCameraPreview only after camera permission is granted; until then
   * setSystemWallpaper returns without doing anything.
   */
  public WallpaperCameraManager mWallpaperManager;

  /**
   * Set in onReward and cleared in onClose after applying, so a close without a finished video
   * takes the interstitial branch instead.
   */
  public boolean mHasRewardedVideoCompleted = false; // 激励视频是否完整播放


  public ViewPager viewPager;
  public ImageView ivLeft;
  public ImageView ivRight;
  /**
   * One drawable id per page; the arrow and scroll logic assume exactly three pages, indices 0 to
   * 2.
   */
  public List<Integer> list = new ArrayList<>();

  /**
   * The extra key must match the one read in initData; without it the facing falls back to
   * CAMERA_FACING_BACK.
   */
  public static void startForResult(Fragment fragment, int reqCode, int cameraFacing) {
    Intent intent = new Intent(fragment.getContext(), CameraPreviewActivity.class);
    intent
        .putExtra("wallpaper_activity_camera_facing", cameraFacing);
    fragment.startActivityForResult(intent, reqCode);
  }


  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_camera_preview);
    // initView must run first: initData writes to tvSetWallpaper, which initView looks up.
    initView();
    initData();
  }


  private void initView() {
    mSurfaceView = findViewById(R.id.surface_view);
    findViewById(R.id.tv_close).setOnClickListener(this);
    tvSetWallpaper = findViewById(R.id.tv_set_wallpaper);
    tvSetWallpaper.setOnClickListener(this);
    ivLeft = findViewById(R.id.iv_left);
    ivRight = findViewById(R.id.iv_right);
    ivLeft.setOnClickListener(this);
    ivRight.setOnClickListener(this);
    initViewPager();
    initRewardedAdDialog();
    initInterstitialAd(AdPlacement.INTERSTITIAL_1005);
  }

  private void initViewPager() {
    viewPager = findViewById(R.id.view_pager);


    list.add(R.drawable.img_camera_preview_logo);
    list.add(R.drawable.img_camera_preview_fish);
    list.add(R.drawable.img_camera_preview_orange);

    viewPager.setAdapter(new PreviewPagerAdapter());
    // A limit equal to the page count keeps all three pages instantiated, so swiping never
    // re-inflates them.
    viewPager.setOffscreenPageLimit(list.size());
    // Starts on the middle page so both neighbours are one step away.
    viewPager.setCurrentItem(1);
    viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      @Override
      public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // position is the left page of the current scroll, so the arrows change while dragging,
        // not only on settle; e.g. dragging from page 1 toward page 0 reports 0 and hides the left
        // arrow at once.
        if (position == 0) {
          ivLeft.setVisibility(View.GONE);
        } else if (position == 1) {
          ivLeft.setVisibility(View.VISIBLE);
          ivRight.setVisibility(View.VISIBLE);
        } else if (position == 2) {
          ivRight.setVisibility(View.GONE);
        }

      }

      @Override
      public void onPageSelected(int position) {

      }

      @Override
      public void onPageScrollStateChanged(int state) {

      }
    });

  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.tv_close:
        onBackPressed();
        break;
      case R.id.tv_set_wallpaper:
        // The ad is shown only while ads are on and this facing is not yet unlocked; the key must
        // match the one onReward stores for CAMERA_FACING_BACK.
        if (mCameraFacing == Camera.CameraInfo.CAMERA_FACING_BACK) {
          if (GrayStatus.ad_on && !AppSettings.getInstance().prefs
              .getBoolean("wallpaper_unlock_transparent", false)) {
            mRewardedAdDialog
                .showAd(getString(R.string.watch_ad_key_transparent), "item_transparent");
            FirebaseTracker.getInstance().logEvent("transparent_ads_page_show");
            FacebookTracker.getInstance().logEvent("transparent_ads_page_show");
          } else {
            setSystemWallpaper();
          }
        } else if (mCameraFacing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
          if (GrayStatus.ad_on && !AppSettings.getInstance().prefs
              .getBoolean("wallpaper_unlock_mirror", false)) {
            mRewardedAdDialog
                .showAd(getString(R.string.watch_ad_key_mirror), "item_mirror");
            FirebaseTracker.getInstance().logEvent("mirror_ads_page_show");
            FacebookTracker.getInstance().logEvent("mirror_ads_page_show");
          } else {
            setSystemWallpaper();
          }
        }
        break;
      case R.id.iv_left:
        // The arrows move one page and fix visibility at once; onPageScrolled also adjusts it
        // during the animation.
        if (viewPager.getCurrentItem() == 1) {
          viewPager.setCurrentItem(0);
          ivLeft.setVisibility(View.GONE);
        } else if (viewPager.getCurrentItem() == 2) {
          viewPager.setCurrentItem(1);
          ivRight.setVisibility(View.VISIBLE);
        }
        break;
      case R.id.iv_right:
        if (viewPager.getCurrentItem() == 1) {
          viewPager.setCurrentItem(2);
          ivRight.setVisibility(View.GONE);
        } else if (viewPager.getCurrentItem() == 0) {
          viewPager.setCurrentItem(1);
          ivLeft.setVisibility(View.VISIBLE);
        }
        break;
    }
  }

  @SuppressLint("SetTextI18n")
  private void initData() {
    mCameraFacing = getIntent()
        .getIntExtra("wallpaper_activity_camera_facing", Camera.CameraInfo.CAMERA_FACING_BACK);
    // Label reads "Set " plus the transparent or mirror string, matching the facing chosen above.
    tvSetWallpaper.setText(
        "Set " + (mCameraFacing == Camera.CameraInfo.CAMERA_FACING_BACK
            ? getString(R.string.transparent) : getString(R.string.mirror)));
    checkSelfPermission();
  }


  private void checkSelfPermission() {
    // Request code 454 must match the one checked in onRequestPermissionsResult.
    if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
        != PackageManager.PERMISSION_GRANTED) {
      ActivityCompat
          .requestPermissions(this, new String[]{Manifest.permission.CAMERA},
              454);
      return;
    }
    startCameraPreview();
  }


  @Override
  public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
      @NonNull int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    if (requestCode == 454) {
      // An empty result array (cancelled request) counts as denial: only a toast shows, the
      // preview never starts and set stays inert.
      if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
        startCameraPreview();
      } else {
        Toast.makeText(this, "Please open permissions", Toast.LENGTH_SHORT).show();
      }
    }
  }

  private void initRewardedAdDialog() {
    mRewardedAdDialog = new RewardVideoDialog(this, AdPlacement.REWARD_1006,
        "camera");
    mRewardedAdDialog.rewardListener = mOnRewardListener;
    // Cancel and back share one path, so both advance the same persisted counter.
    mRewardedAdDialog.cancelListener = () -> showInterAdWhenRewardedAdCancel();
    mRewardedAdDialog.backListener = () -> showInterAdWhenRewardedAdCancel();
  }

  public RewardVideoDialog.RewardListener mOnRewardListener = new RewardVideoDialog.RewardListener() {
    @Override
    public void onReward() {
      // Only records the unlock; the wallpaper is applied later in onClose, after the ad is gone.
      Log.d(TAG, "onUserEarnedReward");
      mHasRewardedVideoCompleted = true;
      if (mCameraFacing == Camera.CameraInfo.CAMERA_FACING_BACK) {
        AppSettings.getInstance().prefs.edit()
            .putBoolean("wallpaper_unlock_transparent", true).apply();
      } else {
        AppSettings.getInstance().prefs.edit()
            .putBoolean("wallpaper_unlock_mirror", true).apply();
      }
    }

    @Override
    public void onClose() {
      Log.d(TAG, "onRewardedVideoAdClosed");
      if (mHasRewardedVideoCompleted) {
        setSystemWallpaper();
        mHasRewardedVideoCompleted = false;
      } else {
        if (GrayStatus.camera_ads_page_close_control) {
          // "R_Cm" persists across launches and is shared with showInterAdWhenRewardedAdCancel;
          // with the control on, stored 3 becomes 4 (even) and no ad shows, while 4 becomes 5
          // (odd) and one does.
          int count = AppSettings.getInstance().prefs.getInt("R_Cm", 0);
          count = count + 1;
          AppSettings.getInstance().prefs.edit().putInt("R_Cm", count).apply();
          if (count % 2 == 0) {
            return;
          }
        }
        showInterstitialAd(false);
      }
    }
  };

  private void startCameraPreview() {
    // Reused if called again, such as after a second permission grant, so the activity holds only
    // one manager.
    if (mWallpaperManager == null) {
      mWallpaperManager =
          new WallpaperCameraManager(this, mSurfaceView.getHolder(), mCameraFacing, true);
    }
    mWallpaperManager.startPreview();
  }


  private void setSystemWallpaper() {
    if (mWallpaperManager == null) {
      return;
    }
    try {
      // On success the activity leaves through onBackPressed, which may show an interstitial
      // first; on exception it stays open and only logs.
      mWallpaperManager.setSystemWallpaper(this, mCameraFacing);
      onBackPressed();
    } catch (Exception e) {
      Log.d(TAG, "setSystemWallpaper exception " + e.getMessage());
      e.printStackTrace();
    }
  }


  /**
   * Same persisted counter logic as the unrewarded branch of onClose, so cancels and unfinished
   * videos alternate together.
   */
  private void showInterAdWhenRewardedAdCancel() {
    if (GrayStatus.camera_ads_page_close_control) {
      int count = AppSettings.getInstance().prefs.getInt("R_Cm", 0);
      count = count + 1;
      AppSettings.getInstance().prefs.edit().putInt("R_Cm", count).apply();
      if (count % 2 == 0) {
        return;
      }
    }
    showInterstitialAd(false);
  }

  /**
   * Inflates one item view per page and uses that view as its own page key.
   */
  public class PreviewPagerAdapter extends PagerAdapter {


    @Override
    public int getCount() {
      return list.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
      return view == o;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, final int position) {
      View view = View.inflate(CameraPreviewActivity.this, R.layout.item_camera, null);
      ImageView imageView = view.findViewById(R.id.imageView);
      imageView.setImageResource(list.get(position));
      // The view must be added here and returned, since destroyItem removes exactly the object
      // returned.
      container.addView(view);
      return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
      container.removeView((View) object);
    }
  }

  @Override
  public boolean showInterstitialAd(boolean onBack) {
    // The event is reported only when the base class reports an ad was shown.
    boolean shown = super.showInterstitialAd(onBack);
    if (shown) ReportHelper.reportEvent("camera_insert_ads_show", "camera_insert_ads_show");
    return shown;
  }


  @Override
  public void onBackPressed() {
    // AdState.backPressCount is static and grows on every back press; with the control on, even
    // counts finish without an ad, e.g. 1 shows, 2 does not.
    AdState.backPressCount++;
    if(GrayStatus.camera_return_homepage_control) {
      if(AdState.backPressCount % 2 == 0) {
        finish();
      } else {
        // When no ad is shown the activity finishes directly, so a back press never leaves the
        // user stuck.
        if(!showInterstitialAd(true)) {
          finish();
        }
      }
    } else {
      if(!showInterstitialAd(true)) {
        finish();
      }
    }
  }
}
