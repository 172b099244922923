// Stand-in for com.anythink.nativead.api.NativeAd (AnyThink/TopOn ads SDK): one loaded native ad.
// It renders through the renderer the app hands it, reports its impression when prepared (or on
// manualImpressionTrack), a click on the prepared views, and the renderer's close as a dislike.
package com.anythink.nativead.api;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.anythink.core.api.ATAdInfo;
import com.anythink.nativead.unitgroup.api.CustomNativeAd;

import java.util.Collections;
import java.util.List;

public class NativeAd {

    private final ATAdInfo info;
    private final CustomNativeAd ad;
    private ATNativeEventListener eventListener;
    private ATNativeDislikeListener dislikeListener;
    private boolean manualImpression;
    private ATNativeAdView adView;

    NativeAd(String placementId) {
        info = new ATAdInfo(placementId);
        ad = new CustomNativeAd("Sponsored", "Ad for placement " + placementId, "Open", null, null) {
            @Override
            public void notifyAdDislikeClick() {
                if (dislikeListener != null) {
                    dislikeListener.onAdCloseButtonClick(adView, info);
                }
            }
        };
    }

    public void setNativeEventListener(ATNativeEventListener listener) {
        eventListener = listener;
    }

    public void setDislikeCallbackListener(ATNativeDislikeListener listener) {
        dislikeListener = listener;
    }

    public void setManualImpressionTrack(boolean manual) {
        manualImpression = manual;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public void renderAdView(ATNativeAdView view, ATNativeAdRenderer<? extends CustomNativeAd> renderer) {
        adView = view;
        // The network firm id is always 0 here; the SDK hands over the id of the network that
        // filled the ad.
        View content = renderer.createView(view.getContext(), 0);
        ((ATNativeAdRenderer) renderer).renderAdView(content, ad);
        view.addView(content);
    }

    public void prepare(ATNativeAdView view) {
        prepare(view, Collections.singletonList(view), null);
    }

    public void prepare(ATNativeAdView view, List<View> clickViews, FrameLayout.LayoutParams adChoiceLayoutParams) {
        adView = view;
        for (View clickView : clickViews) {
            clickView.setOnClickListener(v -> {
                if (eventListener != null) {
                    eventListener.onAdClicked(view, info);
                }
            });
        }
        if (!manualImpression) {
            // The impression is posted as soon as the views are prepared, not when the SDK finds
            // the ad shown on screen.
            manualImpressionTrack();
        }
    }

    public void manualImpressionTrack() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (eventListener != null) {
                eventListener.onAdImpressed(adView, info);
            }
        });
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void destory() {
        eventListener = null;
        dislikeListener = null;
    }
}
