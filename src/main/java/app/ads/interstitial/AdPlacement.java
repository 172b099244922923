/*
 * Defines the fixed set of ad slots used by the app, grouped as native, interstitial and reward,
 * each a public static AdSlot. Every slot reads its placement id from a string resource while
 * AdPlacement is being class-initialized, so the first reference to any slot resolves all of them
 * at once through MyApp.getInstance(). Callers such as InterstitialAdHolder read only placementId
 * from a slot.
 */
package app.ads.interstitial;

import com.norvenor.live.wallpapers.MyApp;

public class AdPlacement {

    /**
     * Holds one resolved placement id; the type and position strings passed in only label the slot
     * at its declaration.
     */
    public static class AdSlot {

        /**
         * Set once in the constructor and not reassigned here, although the field is public and
         * mutable.
         */
        public String placementId;

        // Only the placement id from the string resource is kept; platform and position are unused
        public AdSlot(String platform, String pos, int resId) {
            // Resources.getString throws Resources.NotFoundException for an unknown id, which
            // would fail class initialization of AdPlacement.
            placementId = MyApp.getInstance().getResources().getString(resId);
        }
    }

    /**
     * Native slots; the number in each name repeats the position argument.
     */
    public static final AdSlot NATIVE_1001 = new AdSlot("NATIVE", "1001", 2131755306);
    public static final AdSlot NATIVE_1002 = new AdSlot("NATIVE", "1002", 2131755302);
    public static final AdSlot NATIVE_1003 = new AdSlot("NATIVE", "1003", 2131755303);
    public static final AdSlot NATIVE_1008 = new AdSlot("NATIVE", "1008", 2131755305);
    public static final AdSlot NATIVE_1011 = new AdSlot("NATIVE", "1011", 2131755304);

    /**
     * Interstitial slots, each with its own string resource, so every constant maps to a distinct
     * placement id.
     */
    public static final AdSlot INTERSTITIAL_1004 = new AdSlot("INTERSTITIAL", "1004", 2131755213);
    public static final AdSlot INTERSTITIAL_1024 = new AdSlot("INTERSTITIAL", "1024", 2131755212);
    public static final AdSlot INTERSTITIAL_1034 = new AdSlot("INTERSTITIAL", "1034", 2131755214);
    public static final AdSlot INTERSTITIAL_1005 = new AdSlot("INTERSTITIAL", "1005", 2131755216);
    public static final AdSlot INTERSTITIAL_1025 = new AdSlot("INTERSTITIAL", "1025", 2131755215);
    public static final AdSlot INTERSTITIAL_1035 = new AdSlot("INTERSTITIAL", "1035", 2131755217);
    public static final AdSlot INTERSTITIAL_1009 = new AdSlot("INTERSTITIAL", "1009", 2131755222);
    public static final AdSlot INTERSTITIAL_1029 = new AdSlot("INTERSTITIAL", "1029", 2131755221);
    public static final AdSlot INTERSTITIAL_1039 = new AdSlot("INTERSTITIAL", "1039", 2131755223);
    public static final AdSlot INTERSTITIAL_1012 = new AdSlot("INTERSTITIAL", "1012", 2131755219);
    public static final AdSlot INTERSTITIAL_1022 = new AdSlot("INTERSTITIAL", "1022", 2131755218);
    public static final AdSlot INTERSTITIAL_1032 = new AdSlot("INTERSTITIAL", "1032", 2131755220);

    /**
     * Reward slots, built the same way as the native and interstitial ones.
     */
    public static final AdSlot REWARD_1006 = new AdSlot("REWARD", "1006", 2131755334);
    public static final AdSlot REWARD_1016 = new AdSlot("REWARD", "1016", 2131755337);
    public static final AdSlot REWARD_1017 = new AdSlot("REWARD", "1017", 2131755335);

    public static final AdSlot REWARD_1010 = new AdSlot("REWARD", "1010", 2131755336);
}
