// Stand-in for com.anythink.nativead.api.ATNativeDislikeListener (AnyThink/TopOn ads SDK).
package com.anythink.nativead.api;

import com.anythink.core.api.ATAdInfo;

public abstract class ATNativeDislikeListener {
    public abstract void onAdCloseButtonClick(ATNativeAdView view, ATAdInfo atAdInfo);
}
