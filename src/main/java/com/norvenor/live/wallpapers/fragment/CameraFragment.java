/*
 * Shows the camera page: two buttons open a camera preview for the back or front camera, and two
 * others open store pages through a view intent. A camera button first checks that the device has
 * a camera with the chosen facing, then the CAMERA runtime permission. It opens
 * CameraPreviewActivity at once if the permission is already granted, or after the grant arrives
 * in onRequestPermissionsResult. mCameraFacing carries the chosen facing between those two steps,
 * so requestForAccess must set it before the permission prompt. Each button logs its event to both
 * trackers, and the page sets up interstitial slot 1005 when its views are ready.
 */
package com.norvenor.live.wallpapers.fragment;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.norvenor.live.wallpapers.R;
import com.norvenor.live.wallpapers.fourdwallpaper.CameraPreviewActivity;
import com.norvenor.live.wallpapers.network.entity.GrayStatus;

import app.ads.interstitial.AdPlacement;
import app.wallpaper.tracker.FacebookTracker;
import app.wallpaper.tracker.FirebaseTracker;
import com.app.report.util.ReportHelper;

public class CameraFragment extends BaseFragment implements View.OnClickListener {

    public static final String GOOGLE_URI_EMOJI_KEYBOARDS = "https://play.google.com/store/apps/details?id=com.efficient.emojis.keyboards&referrer=channel_id%3Dp3dhw_camera%26utm_source%3Dp3dhw_camera%26utm_medium%3Dp3dhw_camera%26utm_campaign%3Dp3dhw_camera";
    public static final String GOOGLE_URI_NEW_EMOJI = "https://play.google.com/store/apps/details?id=com.newfunny.emojis&referrer=channel_id%3Dp3dhw_camera%26utm_source%3Dp3dhw_camera%26utm_medium%3Dp3dhw_camera%26utm_campaign%3Dp3dhw_camera";

    /**
     * Holds the Camera.CameraInfo facing constant last passed to requestForAccess,
     * CAMERA_FACING_BACK or CAMERA_FACING_FRONT.
     */
    public int mCameraFacing;
    public int mActivityResultTimes = 0;

    public CameraFragment() {
        // Required empty public constructor
    }

    /**
     * Walks every camera index from Camera.getNumberOfCameras and returns true at the first one
     * whose facing matches. For example, a phone with only a back camera returns false for
     * CAMERA_FACING_FRONT. Below GINGERBREAD it returns false before the loop, since the
     * per-camera info calls need that API level.
     */
    private boolean checkCameraFacing(final int facing) {
        if (getSdkVersion() < Build.VERSION_CODES.GINGERBREAD) {
            return false;
        }
        final int cameraCount = Camera.getNumberOfCameras();
        // One CameraInfo is reused for all cameras; getCameraInfo overwrites its fields on each
        // pass.
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < cameraCount; i++) {
            Camera.getCameraInfo(i, info);
            if (facing == info.facing) {
                return true;
            }
        }
        return false;
    }

    private int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    private void initNativeAdView() {
        if (!GrayStatus.ad_on) {
            return;
        }
    }

    private void initView() {
        // Runs after onCreateView has inflated fragment_camera, so BaseFragment.findViewById finds
        // these ids; an id missing from the layout gives null here and the call fails.
        findViewById(R.id.tvTransparentCamera).setOnClickListener(this);
        findViewById(R.id.tvMirrorCamera).setOnClickListener(this);
        findViewById(R.id.tv_emoji).setOnClickListener(this);
        findViewById(R.id.tv_keyboard).setOnClickListener(this);
        findViewById(R.id.ivBack).setOnClickListener(this);
        // The recommendation cover is visible only while
        // GrayStatus.camera_page_app_recommend_control is true; otherwise GONE removes it from the
        // layout entirely.
        findViewById(R.id.v_ad_cover).setVisibility(GrayStatus.camera_page_app_recommend_control ? View.VISIBLE : View.GONE);
        initNativeAdView();
        // The interstitial holder is created only when ads are on, so later showInterstitialAd
        // calls return early when it is absent.
        initInterstitialAd(AdPlacement.INTERSTITIAL_1005);
    }

    public static CameraFragment newInstance(boolean isVipUser) {
        return new CameraFragment();
    }

    /**
     * The facing is stored first because onRequestPermissionsResult reads mCameraFacing to open
     * the preview once access is granted.
     */
    private void requestForAccess(int facing) {
        mCameraFacing = facing;
        // An unsupported facing stops here with a toast, before any permission prompt is shown.
        if (!checkCameraFacing(facing)) {
            Toast.makeText(getContext(), "This function is not supported because your phone has no front facing camera.", Toast.LENGTH_SHORT).show();
            return;
        }

        // Without the permission, the request goes out with code 454, which
        // onRequestPermissionsResult matches; the preview then opens using the stored
        // mCameraFacing.
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // 454: camera permission request code
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA}, 454);
        } else {
            // The permission is already granted, so the preview opens directly, with this fragment
            // as caller and 8 as its request code.
            CameraPreviewActivity.startForResult(this, 8, facing);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initView runs here rather than in onCreate because the views exist only once
        // onCreateView has returned.
        initView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public void onClick(View v) {
        // The back button finishes the whole host activity. Transparent mode maps to the back
        // camera and mirror mode to the front camera.
        switch (v.getId()) {
            case R.id.ivBack:
                getActivity().finish();
                break;
            case R.id.tvTransparentCamera:
                FacebookTracker.getInstance().logEvent("camera_page_transparent_click");
                FirebaseTracker.getInstance().logEvent("camera_page_transparent_click");
                requestForAccess(Camera.CameraInfo.CAMERA_FACING_BACK);
                break;
            case R.id.tvMirrorCamera:
                FacebookTracker.getInstance().logEvent("camera_page_mirror_click");
                FirebaseTracker.getInstance().logEvent("camera_page_mirror_click");
                requestForAccess(Camera.CameraInfo.CAMERA_FACING_FRONT);
                break;
            case R.id.tv_emoji:
                FacebookTracker.getInstance().logEvent("camera_page_emoji_click");
                FirebaseTracker.getInstance().logEvent("camera_page_emoji_click");
                openUrl(getContext(), GOOGLE_URI_NEW_EMOJI);
                break;
            case R.id.tv_keyboard:
                FacebookTracker.getInstance().logEvent("camera_page_keyboard_click");
                FirebaseTracker.getInstance().logEvent("camera_page_keyboard_click");
                openUrl(getContext(), GOOGLE_URI_EMOJI_KEYBOARDS);
                break;
            default:
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_camera, container, false);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 454:
                // grantResults can be empty if the request is interrupted, so the length is
                // checked before reading the first entry.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    CameraPreviewActivity.startForResult(this, 8, mCameraFacing);
                } else {
                    Toast.makeText(getContext(), "Please open permissions", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Page-show events are logged only when the fragment becomes visible to the user; a false
        // hint logs nothing.
        if (isVisibleToUser) {
            FacebookTracker.getInstance().logEvent("camera_page_show");
            FirebaseTracker.getInstance().logEvent("camera_page_show");
        }
    }

    public void setisVipNativeAds(boolean isVip) {

    }

    @Override
    public void showInterstitialAd(String placement) {
        super.showInterstitialAd(placement);
        // For placements other than "3d", "4k" and "lighting", the base method sends no report
        // event, so this camera event is reported on every call.
        ReportHelper.reportEvent("camera_insert_ads_show", "camera_insert_ads_show");
    }

    /**
     * The system picks the app that handles the view intent. If no app can, the
     * ActivityNotFoundException is caught and printed, and the click does nothing instead of
     * crashing.
     */
    public void openUrl(Context context, String url){
        try{
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            context.startActivity(intent);
        }catch(ActivityNotFoundException e){
            e.printStackTrace();
        }
    }

}
