// Stand-in for com.anythink.splashad.api.ATSplashAd (AnyThink/TopOn ads SDK): every load fills.
// As in the SDK, a loaded splash ad is cached per placement, so another ATSplashAd for the same
// placement finds it ready. Callbacks are posted on the main looper and skipped once the listener
// is cleared: load reports loaded; show uses the ad up and reports shown, then dismissed.
package com.anythink.splashad.api;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.anythink.core.api.ATAdInfo;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class ATSplashAd {

    private static final Set<String> readyPlacements = new HashSet<>();

    private final String placementId;
    private ATSplashAdListener listener;

    public ATSplashAd(Activity activity, String placementId, ATSplashAdListener listener, int fetchAdTimeout, String defaultAdSourceConfig) {
        // The timeout and default config are ignored; the SDK ends a slow load with
        // onAdLoadTimeout.
        this.placementId = placementId;
        this.listener = listener;
    }

    public static void entryAdScenario(String placementId, String scenarioId) {
    }

    public void setLocalExtra(Map<String, Object> localExtra) {
    }

    public void setAdListener(ATSplashAdListener listener) {
        this.listener = listener;
    }

    public void setAdDownloadListener(Object listener) {
    }

    public void setAdSourceStatusListener(Object listener) {
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            readyPlacements.add(placementId);
            if (listener != null) {
                listener.onAdLoaded(false);
            }
        });
    }

    public boolean isAdReady() {
        return readyPlacements.contains(placementId);
    }

    public void show(Activity activity, ViewGroup container) {
        if (!readyPlacements.remove(placementId)) {
            return;
        }
        ATAdInfo info = new ATAdInfo(placementId);
        // Nothing is drawn into container and the dismiss comes at once; the SDK shows the ad
        // there until it is skipped or times out.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.onAdShow(info);
                listener.onAdDismiss(info, new ATSplashAdExtraInfo());
            }
        });
    }
}
