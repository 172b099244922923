// Stand-in for com.google.android.gms.ads.AdLoader (Google Mobile Ads SDK): GameActivity only
// declares a field of this type and never uses it.
package com.google.android.gms.ads;

/**
 * Empty here, unlike the SDK's AdLoader, which has a Builder and loadAd.
 */
public class AdLoader {
}
