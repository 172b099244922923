/*
 * Wraps one AnyThink interstitial ad for a single slot and activity. The constructor creates the
 * ad, attaches a listener and starts the first load. showAd displays the ad only when the SDK
 * reports it ready and tells the caller whether it showed. Closing a shown ad triggers the next
 * load, so later showAd calls can succeed. Load results are only logged.
 */
package app.ads.interstitial;

import android.app.Activity;
import android.util.Log;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.anythink.interstitial.api.ATInterstitial;
import com.anythink.interstitial.api.ATInterstitialListener;

public class InterstitialAdHolder {

    public ATInterstitial interstitialAd = null;
    public Activity activity;

    /**
     * Creates the ad for slot.placementId and starts the first load at once. The activity is kept
     * for show and for reloads.
     */
    public InterstitialAdHolder(final AdPlacement.AdSlot slot, Activity activity) {
        this.activity = activity;
        interstitialAd = new ATInterstitial(activity, slot.placementId);
        // Only load success, load failure and close do anything; click, show and video callbacks
        // are left empty.
        interstitialAd.setAdListener(new ATInterstitialListener() {
            @Override
            public void onInterstitialAdLoaded() {
                Log.d("ad-request", "onInterstitialAdLoaded: success! placementID:" + slot.placementId);
            }

            @Override
            public void onInterstitialAdLoadFail(AdError adError) {
                Log.d("ad-request", "InterstitialAd LoadFail" + slot.placementId + " errCode " + adError.getCode() + " " + adError.getDesc());
            }

            @Override
            public void onInterstitialAdClicked(ATAdInfo atAdInfo) {

            }

            @Override
            public void onInterstitialAdShow(ATAdInfo atAdInfo) {

            }

            @Override
            public void onInterstitialAdClose(ATAdInfo atAdInfo) {
                // Preload the next ad once the current one is dismissed
                if (interstitialAd != null) {
                    // Reads the holder's activity field at close time, so reassigning that public
                    // field changes which activity the reload uses.
                    interstitialAd.load(InterstitialAdHolder.this.activity);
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
        if (interstitialAd != null) {
            interstitialAd.load(activity);
        }

    }

    /**
     * Returns false without showing when no ad is loaded yet. This method never starts a load; a
     * load follows only construction or a close.
     */
    public boolean showAd() {
        if (interstitialAd != null && interstitialAd.isAdReady()) {
            interstitialAd.show(activity);
            return true;
        }
        return false;
    }

}
