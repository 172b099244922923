/*
 * Holds one global mutable back-press counter, starting at zero.
 */
package app.ads.interstitial;

public class AdState {
    public static int backPressCount = 0;
}
