// Stand-in for com.google.android.gms.ads.formats.UnifiedNativeAd (Google Mobile Ads SDK, removed
// in version 20): GameActivity only declares a field of this type and never uses it.
package com.google.android.gms.ads.formats;

/**
 * No members here, unlike the SDK class, which declares getters like getHeadline.
 */
public abstract class UnifiedNativeAd {
}
