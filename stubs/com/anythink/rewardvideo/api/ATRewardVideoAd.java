// Stand-in for com.anythink.rewardvideo.api.ATRewardVideoAd (AnyThink/TopOn ads SDK): every load
// fills. Callbacks are posted on the main looper, as the SDK's are: load reports loaded and makes
// the ad ready; show uses the ad up and reports the video played, then the reward, then closed.
// A test may set closeBeforeReward to have the user close the video before its reward.
package com.anythink.rewardvideo.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.anythink.core.api.ATAdInfo;

public class ATRewardVideoAd {

    public static boolean closeBeforeReward;

    private final String placementId;
    private ATRewardVideoListener listener;
    private boolean ready;

    public ATRewardVideoAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(ATRewardVideoListener listener) {
        this.listener = listener;
    }

    public void load(Context context) {
        new Handler(Looper.getMainLooper()).post(() -> {
            ready = true;
            listener.onRewardedVideoAdLoaded();
        });
    }

    public boolean isAdReady() {
        return ready;
    }

    public void show(Activity activity) {
        if (!ready) {
            return;
        }
        ready = false;
        ATAdInfo info = new ATAdInfo(placementId);
        // Nothing is played: start, end, reward and close run back to back in one task, where the
        // SDK spaces them over the video and the user's close.
        new Handler(Looper.getMainLooper()).post(() -> {
            listener.onRewardedVideoAdPlayStart(info);
            if (!closeBeforeReward) {
                listener.onRewardedVideoAdPlayEnd(info);
                listener.onReward(info);
            }
            listener.onRewardedVideoAdClosed(info);
        });
    }
}
