// Stand-in for com.anythink.nativead.api.ATNativeAdRenderer (AnyThink/TopOn ads SDK): the app's
// renderer makes the ad view and fills it from the ad material.
package com.anythink.nativead.api;

import android.content.Context;
import android.view.View;

import com.anythink.nativead.unitgroup.api.CustomNativeAd;

public interface ATNativeAdRenderer<T extends CustomNativeAd> {
    View createView(Context context, int networkFirmId);

    void renderAdView(View view, T ad);
}
