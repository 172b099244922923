/*
 * Adds interstitial ads to the base activity. initInterstitialAd creates an ATInterstitial for a
 * placement, attaches a listener and starts loading. showInterstitialAd shows the ad when it is
 * ready, reports an event chosen by tag, and can finish the activity. After the ad closes, the
 * listener loads another one unless the ad was shown with closeParentPage. Both methods do nothing
 * when ads are off, and show returns false until init has created the manager.
 */
package com.norvenor.live.wallpapers.fourdwallpaper;

import android.util.Log;

import androidx.annotation.NonNull;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.anythink.interstitial.api.ATInterstitial;
import com.anythink.interstitial.api.ATInterstitialListener;
import com.norvenor.live.wallpapers.network.entity.GrayStatus;

import app.ads.interstitial.AdPlacement;
import com.app.report.util.ReportHelper;

public abstract class BaseAdsActivity extends BaseActivity {
    public static final String TAG = BaseAdsActivity.class.getSimpleName();
    public ATInterstitial mInterstitialManager;
    /**
     * This is set when an ad is shown and read in the close callback to decide whether to reload.
     */
    public boolean finishAfterAdClosed;

    /**
     * When ads are off no manager is created, so mInterstitialManager stays null and every later
     * show returns false.
     */
    public void initInterstitialAd(@NonNull final AdPlacement.AdSlot adSlot) {
        if (!GrayStatus.ad_on) return;

        mInterstitialManager = new ATInterstitial(this, adSlot.placementId);
        mInterstitialManager.setAdListener(new ATInterstitialListener() {
            @Override
            public void onInterstitialAdLoaded() {
                Log.d("ad-request", "onInterstitialAdLoaded: success! placementID:" + adSlot.placementId);
            }

            @Override
            public void onInterstitialAdLoadFail(AdError adError) {
                Log.d("ad-request", "InterstitialAd LoadFail"
                    + adSlot.placementId + " errCode " + adError.getCode() + " " + adError.getDesc());
            }

            @Override
            public void onInterstitialAdClicked(ATAdInfo atAdInfo) {

            }

            @Override
            public void onInterstitialAdShow(ATAdInfo atAdInfo) {

            }

            @Override
            public void onInterstitialAdClose(ATAdInfo atAdInfo) {

                // Reloading after a close keeps an ad ready for the next show while the activity
                // stays open; the null check covers callbacks that arrive after onDestroy has
                // cleared the manager.
                if (!finishAfterAdClosed) {
                    if (null != mInterstitialManager) {
                        mInterstitialManager.load(BaseAdsActivity.this);
                    }
                }
            }

            @Override
            public void onInterstitialAdVideoStart(ATAdInfo atAdInfo) {

            }

            @Override
            public void onInterstitialAdVideoEnd(ATAdInfo atAdInfo) {

            }

            @Override
            public void onInterstitialAdVideoError(AdError adError) {

            }
        });
        // The first load starts right away, so the ad can become ready before the first show call.
        mInterstitialManager.load(this);
    }

    @Override
    public void onDestroy() {
        // Clearing the manager makes any late close callback skip the reload.
        mInterstitialManager = null;
        super.onDestroy();
    }

    /**
     * 展示插页广告，如果广告加载出错或者失败，无法显示广告
     *
     * @return true 广告已经显示
     */
    public boolean showInterstitialAd(boolean closeParentPage) {
        // The default tag "camera" matches none of the report branches, so no show event is
        // reported.
        return showInterstitialAd(closeParentPage, "camera");
    }

    public boolean showInterstitialAd(boolean closeParentPage, String tag) {
        if (!GrayStatus.ad_on) return false;

        if (null != mInterstitialManager) {
            if (mInterstitialManager.isAdReady()) {

                // The tag must not be null, because equals is called on it; unknown tags simply
                // report nothing.
                if (tag.equals("3d")) {
                    ReportHelper.reportEvent("wallpaper3d_insert_ads_show", "wallpaper3d_insert_ads_show");
                } else if (tag.equals("4k")) {
                    ReportHelper.reportEvent("wallpaper4k_insert_ads_show", "wallpaper4k_insert_ads_show");
                } else if (tag.equals("lighting")) {
                    ReportHelper.reportEvent("wallpaperlive_insert_ads_show", "wallpaperlive_insert_ads_show");
                }

                mInterstitialManager.show(this);
                // The flag is set before finish so the close callback sees it and skips reloading
                // for a page that is closing.
                finishAfterAdClosed = closeParentPage;
                if (closeParentPage) {
                    finish();
                }
                return true;
            }
            // 广告加载错误，尝试重新获取广告
            mInterstitialManager.load(this);
        }
        // Returns false when ads are off, when there is no manager, or when the ad is not ready;
        // in the last case a reload has just been started, so a later call may succeed.
        return false;
    }
}
