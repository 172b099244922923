/*
 * A settings screen: it loads the saved motion range and speed into two seek bars, saves each
 * change the user makes straight back to preferences, and shows the app version and an underlined
 * privacy link. It also handles back, rate-us and privacy taps, and, when the ad switch is on,
 * requests a native ad and renders it into a container. onActivityCreated runs the setup steps in
 * a fixed order: initView binds the views, initData fills them, initCloseView builds the close
 * button, and initNativeAdView hands that button to the ad host. The loaded ad is kept in
 * mNativeAd, gets resume and pause calls, and is destroyed on onDestroy or when its close button
 * is tapped.
 */
package com.norvenor.live.wallpapers.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.anythink.nativead.api.ATNative;
import com.anythink.nativead.api.ATNativeAdView;
import com.anythink.nativead.api.ATNativeDislikeListener;
import com.anythink.nativead.api.ATNativeEventExListener;
import com.anythink.nativead.api.ATNativeNetworkListener;
import com.anythink.nativead.api.NativeAd;
import com.norvenor.live.wallpapers.R;
import com.norvenor.live.wallpapers.fourdwallpaper.FourDActivity;
import com.norvenor.live.wallpapers.fourdwallpaper.GameActivity;
import com.norvenor.live.wallpapers.fourdwallpaper.SettingActivity;
import com.norvenor.live.wallpapers.network.entity.GameListBean;
import com.norvenor.live.wallpapers.network.entity.GrayStatus;

import java.util.HashMap;

import app.image.codec.ImageUtils;
import app.ads.interstitial.AdHost;
import app.ads.interstitial.AdPlacement;
import app.wallpaper.typetoken.AppSettings;
import app.wallpaper.tracker.FirebaseTracker;

public class SettingFragment extends BaseFragment implements View.OnClickListener {
    public static final String TAG = "SettingFragment";

    public FrameLayout mRatingLayout;
    public ScrollView  scrollView;
    /**
     * Shared settings instance whose prefs holds the "moving_range" and "moving_speed" values that
     * the two seek bars edit.
     */
    public AppSettings mPreference;
    public SeekBar     barRange;
    public SeekBar     barSpeed;
    public TextView    tvRange;
    public TextView    tvSpeed;
    public TextView    versionInfo;
    public TextView    privacy;
    /**
     * Built once in initCloseView and passed to each AdHost as its closeView, so it must exist
     * before initNativeAdView runs.
     */
    public ImageView   mCloseView;
    public FrameLayout flNativeAdContainer;

    public ATNative        mATNative;
    public ATNativeAdView  anyThinkNativeAdView;
    /**
     * The ad currently on screen; showAd destroys the old one before replacing it, and destroyAd
     * clears it back to null.
     */
    public NativeAd        mNativeAd;
    /**
     * Set in initNativeAdView and read again in showAd, both for the layout width and for
     * adHost.width.
     */
    public int             adViewWidth;

    /**
     * Filled from the "is_vip_user" argument; it stays false when the fragment has no arguments.
     */
    public boolean isVipUser;

    /**
     * Clearing the field after destroying means a second call does nothing, for example a
     * close-button tap followed later by onDestroy.
     */
    private void destroyAd() {
        if (mNativeAd != null) {
            mNativeAd.destory();
            mNativeAd = null;
        }
    }

    private void initCloseView() {
        // The null check makes repeat calls harmless: the button is built only once, as a 30 dp
        // square with 5 dp padding, pinned to the top-right corner with 2 dp margins.
        if (mCloseView == null) {
            mCloseView = new ImageView(getContext());
            mCloseView.setImageResource(R.drawable.close_btn);
            int padding = ImageUtils.dpToPx(getContext(), 5);
            mCloseView.setPadding(padding, padding, padding, padding);
            int size = ImageUtils.dpToPx(getContext(), 30);
            int margin = ImageUtils.dpToPx(getContext(), 2);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size, size);
            params.topMargin = margin;
            params.rightMargin = margin;
            params.gravity = Gravity.TOP | Gravity.RIGHT;
            mCloseView.setLayoutParams(params);
        }
    }

    /**
     * 初始化数据
     */
    private void initData() {

        // Uses the views bound in initView, so it must run after it.
        mPreference = AppSettings.getInstance();

        versionInfo.setText(getText(R.string.setting_version) + " V" + ImageUtils.getVersionName(getContext()));
        privacy.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        privacy.setOnClickListener(this);

        // Both values fall back to 10 when they were never saved.
        final int range = mPreference.prefs.getInt("moving_range", 10);
        int speed = mPreference.prefs.getInt("moving_speed", 10);

        // The listeners are attached only after these calls, so this first fill never writes back
        // to preferences.
        barRange.setProgress(range);
        barSpeed.setProgress(speed);

        tvRange.setText(String.valueOf(range));
        tvSpeed.setText(String.valueOf(speed));


        barRange.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The fromUser check stops progress set in code from being saved; a drag saves
                // every step through apply(), which does not block.
                if (fromUser) {
                    mPreference.prefs.edit().putInt("moving_range", progress).apply();
                    tvRange.setText(String.valueOf(progress));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Fires once when a drag ends, not once per progress step.
                FirebaseTracker.getInstance().logEvent("setting_page_horizontal_click");
            }
        });
        barSpeed.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    mPreference.prefs.edit().putInt("moving_speed", progress).apply();
                    tvSpeed.setText(String.valueOf(progress));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                FirebaseTracker.getInstance().logEvent("setting_page_vertical_click");
            }
        });
    }


    //加载native广告
    private void initNativeAdView() {
        // The container is looked up even with ads off, so resetNativeAdView can still toggle its
        // visibility.
        flNativeAdContainer = findViewById(R.id.fl_native_ad_container);

        // When the switch is off, mATNative stays null and showAd is never reached.
        if (GrayStatus.ad_on) {
            final AdHost adHost = new AdHost(getContext());
            // This depends on initCloseView having run first; otherwise the host gets a null close
            // view.
            adHost.closeView = mCloseView;

            final String adUnitId = AdPlacement.NATIVE_1001.placementId;
            // The request is asynchronous: a successful load calls showAd, and a failure is only
            // logged, so the container stays empty.
            mATNative = new ATNative(getContext(), adUnitId , new ATNativeNetworkListener() {
                @Override
                public void onNativeAdLoaded() {
                    Log.d("ad-request", "SettingFragment onNativeAdLoaded " + adUnitId);
                    // 展示原生广告
                    showAd(adHost);
                }

                @Override
                public void onNativeAdLoadFail(AdError adError) {
                    Log.d("ad-request", "SettingFragment onNativeAdLoadFail, "
                            + adUnitId
                            + "errCode"
                            + adError.getCode() + adError.getDesc()
                            + "--"
                            + adError.getFullErrorInfo());
                }
            });

            HashMap<String, Object> localExtras = new HashMap<>();
            //Optional: parameter of width and height for native ad
            int margin = ImageUtils.dpToPx(getContext(), 20);
            // The width is 90% of the screen, truncated to an int; for example, 1080 px gives 972.
            adViewWidth = (int) (getResources().getDisplayMetrics().widthPixels * 0.9F);
            // The height is 340 dp converted to pixels, minus two 20 dp margins converted the same
            // way.
            int adViewHeight = ImageUtils.dpToPx(getContext(), 340) - margin * 2;
            localExtras.put("key_width", adViewWidth);
            localExtras.put("key_height", adViewHeight);

            mATNative.setLocalExtra(localExtras);
            mATNative.makeAdRequest();
        }
    }

    /**
     * The VIP flag goes into the arguments Bundle, so it survives the fragment being recreated;
     * onActivityCreated reads it back.
     */
    public static SettingFragment newInstance(boolean vipUser) {

        SettingFragment fragment = new SettingFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("is_vip_user", vipUser);
        fragment.setArguments(bundle);

        return fragment;
    }

    /**
     * 初始化控件
     */
    private void initView() {
        barRange = findViewById(R.id.bar_range);
        barSpeed = findViewById(R.id.bar_speed);
        tvRange = findViewById(R.id.tv_range);
        tvSpeed = findViewById(R.id.tv_speed);
        versionInfo = findViewById(R.id.tv_version_info);
        privacy = findViewById(R.id.tv_privacy);

        mRatingLayout = findViewById(R.id.fl_rating_us);
        mRatingLayout.setOnClickListener(this);
        scrollView = findViewById(R.id.scrollView);

        findViewById(R.id.rl_setting).setOnClickListener(this);
        findViewById(R.id.tv_back).setOnClickListener(this);

        // The rating entry is hidden on devices where ImageUtils reports no rotation sensor.
        if (!ImageUtils.hasRotationSensor()) {
            mRatingLayout.setVisibility(View.GONE);
        }
    }

    private void openGamePage(View view) {
        GameActivity.startForResult(this, 8, new GameListBean("https://www.games.example/", "", "", 0), true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_setting, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Logs the page view, then runs the setup steps in the order they depend on each other;
        // see the comments on mCloseView and adHost.closeView.
        super.onActivityCreated(savedInstanceState);
        FirebaseTracker.getInstance().logEvent("setting_page_show");
        final Bundle arguments = getArguments();
        if (arguments != null) {
            isVipUser = arguments.getBoolean("is_vip_user");
        }
        initView();
        initData();
        initCloseView();
        initNativeAdView();

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_back:
                getActivity().finish();
                break;
            case R.id.fl_rating_us:
                FirebaseTracker.getInstance().logEvent("setting_page_rate_us_cilck");
                // Any host that is not a SettingActivity is cast to FourDActivity before it shows
                // the rating dialog.
                if (getActivity() instanceof SettingActivity) {
                    ((SettingActivity) getActivity()).showDialog(false);
                } else {
                    ((FourDActivity) getActivity()).showDialog(false);
                }
                break;
            case R.id.tv_privacy:
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(getString(R.string.privacy_url)));
                // If no app can handle ACTION_VIEW for the privacy URL, the exception is caught
                // and only printed, so the tap has no visible effect.
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * This only shows or hides the container; it neither loads nor destroys the ad, and it does
     * nothing before initNativeAdView has set the container.
     */
    public void resetNativeAdView(boolean isVipUser) {
        if (flNativeAdContainer != null) {
            flNativeAdContainer.setVisibility(isVipUser ? View.GONE : View.VISIBLE);
        }
    }

    private void showAd(AdHost adHost) {
        if (flNativeAdContainer == null) {
            Log.e("SettingFragment", "showAd: adContainer = null");
            return;
        }

        // When the requester hands back no ad, the method simply does nothing.
        NativeAd nativeAd = mATNative.getNativeAd();
        if (nativeAd != null) {
            if (mNativeAd != null) {
                mNativeAd.destory();
            }
            mNativeAd = nativeAd;
            // Automatic impressions are turned off, so an impression is counted only by the
            // manualImpressionTrack call at the end, after rendering succeeds.
            nativeAd.setManualImpressionTrack(true);
            nativeAd.setNativeEventListener(new ATNativeEventExListener() {
                @Override
                public void onAdImpressed(ATNativeAdView view, ATAdInfo entity) {
                    Log.i("SettingFragment", "native ad onAdImpressed:\n" + entity.toString());

                }

                @Override
                public void onAdClicked(ATNativeAdView view, ATAdInfo entity) {
                    Log.i("SettingFragment", "native ad onAdClicked:\n" + entity.toString());
                }

                @Override
                public void onAdVideoStart(ATNativeAdView view) {
                    Log.i("SettingFragment", "native ad onAdVideoStart");
                }

                @Override
                public void onAdVideoEnd(ATNativeAdView view) {
                    Log.i("SettingFragment", "native ad onAdVideoEnd");
                }

                @Override
                public void onAdVideoProgress(ATNativeAdView view, int progress) {
                    Log.i("SettingFragment", "native ad onAdVideoProgress:" + progress);
                }

                @Override
                public void onDeeplinkCallback(ATNativeAdView view, ATAdInfo entity, boolean isSuccess) {
                    Log.i("SettingFragment", "onDeeplinkCallback:"
                            + entity.toString()
                            + "--status:"
                            + isSuccess);
                }
            });
            nativeAd.setDislikeCallbackListener(new ATNativeDislikeListener() {
                @Override
                public void onAdCloseButtonClick(ATNativeAdView view, ATAdInfo entity) {
                    Log.i("SettingFragment", "native ad onAdCloseButtonClick");

                    // Removes the ad view from its container and clears its content before the ad
                    // is released; the field keeps the emptied view, so a later showAd sees no
                    // parent and adds it back.
                    if (view.getParent() != null) {
                        ((ViewGroup) view.getParent()).removeView(view);
                        view.removeAllViews();
                    }

                    destroyAd();
                }
            });
            // One ad view is reused across loads; any old content is cleared before the new ad
            // renders into it.
            if (anyThinkNativeAdView == null) {
                anyThinkNativeAdView = new ATNativeAdView(getContext());
            } else {
                anyThinkNativeAdView.removeAllViews();
            }

            // The view is added only if it is not already attached, so repeated loads never stack
            // copies in the container.
            if (anyThinkNativeAdView.getParent() == null) {
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(adViewWidth, FrameLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.gravity = Gravity.CENTER;
                flNativeAdContainer.addView(anyThinkNativeAdView, layoutParams);
            }

            // Gives the renderer the same width the view was laid out with.
            adHost.width = adViewWidth;
            // After a rendering exception the view is not shown, prepared or tracked.
            try {
                nativeAd.renderAdView(anyThinkNativeAdView, adHost);
            } catch (Exception e) {
                return;
            }
            anyThinkNativeAdView.setVisibility(View.VISIBLE);
            // Registers the click views collected in adHost on the rendered view, then records the
            // impression by hand.
            nativeAd.prepare(anyThinkNativeAdView, adHost.clickViews, null);
            nativeAd.manualImpressionTrack();
        }
    }

    @Override
    public void onResume() {
        // Passes the fragment's resume on to the ad, if one is loaded, before the normal resume
        // work.
        if (mNativeAd != null) {
            mNativeAd.onResume();
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        // Passes the fragment's pause on to the ad, if one is loaded.
        if (mNativeAd != null) {
            mNativeAd.onPause();
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Releases any ad still held when the fragment is destroyed.
        destroyAd();
        super.onDestroy();
    }

}
