package com.norvenor.live.wallpapers.fragment;

import android.view.View;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.app.report.util.ReportHelper;
import com.norvenor.live.wallpapers.network.entity.GrayStatus;

import app.ads.interstitial.AdPlacement;
import app.ads.interstitial.InterstitialAdHolder;
import app.wallpaper.tracker.FacebookTracker;

/**
 * Shared base for fragments: null-tolerant view lookup, scroll-stop event logging and the page's
 * interstitial, as BaseAdsActivity has it for activities.
 */
public abstract class BaseFragment extends Fragment {
    public static final String TAG = "BaseFragment";

    public int size = 100;
    public InterstitialAdHolder mInterstitialAd;

    /**
     * Does nothing while ads are off. The ad belongs to the hosting activity, starts loading at once
     * and reloads after each close.
     */
    public void initInterstitialAd(@NonNull AdPlacement.AdSlot adSlot) {
        if (GrayStatus.ad_on) {
            mInterstitialAd = new InterstitialAdHolder(adSlot, getActivity());
        }
    }

    /**
     * Shows the interstitial if one is ready, else asks for a new one. The tag only selects the
     * report event ("3d", "4k", "lighting"); others show the ad with no event.
     */
    public void showInterstitialAd(String tag) {
        if (!GrayStatus.ad_on || mInterstitialAd == null) return;

        if (mInterstitialAd.interstitialAd.isAdReady()) {
            if (tag.equals("3d")) {
                ReportHelper.reportEvent("wallpaper3d_insert_ads_show", "wallpaper3d_insert_ads_show");
            } else if (tag.equals("4k")) {
                ReportHelper.reportEvent("wallpaper4k_insert_ads_show", "wallpaper4k_insert_ads_show");
            } else if (tag.equals("lighting")) {
                ReportHelper.reportEvent("wallpaperlive_insert_ads_show", "wallpaperlive_insert_ads_show");
            }
            mInterstitialAd.showAd();
        } else {
            mInterstitialAd.interstitialAd.load(getActivity());
        }
    }

    /**
     * Returns null when there is no view yet (before onCreateView or after the view is destroyed).
     * The cast is unchecked, so a wrong T fails at the caller's assignment.
     */
    @SuppressWarnings("unchecked")
    public <T extends View> T findViewById(@IdRes int id) {
        try {
            return (T) getView().findViewById(id);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public void setAddOnScrollListener(RecyclerView rv, String type) {

        // Logs once each time scrolling settles, not on every scrolled frame.
        rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    FacebookTracker.getInstance().logEvent("feed_page_slide");
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

            }
        });
    }
}
