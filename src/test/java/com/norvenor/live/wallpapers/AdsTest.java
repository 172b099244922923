/*
 * Robolectric tests of the app's ad flows: a locked 3D wallpaper's reward dialog, the
 * interstitials shown when that dialog is closed or the video ends early, native ad rows in the 3D
 * grid, and the interstitial shown on leaving a 4K preview. Each test starts the backend through
 * HostSupport, waits for the switch answer to turn ads on, and clears the recorded analytics
 * events so event counts start at zero. Tests change static flags (GrayStatus.ad_on,
 * ATRewardVideoAd.closeBeforeReward) and put them back in finally blocks, because those flags
 * outlive a test.
 */
package com.norvenor.live.wallpapers;

import static com.norvenor.live.wallpapers.HostSupport.events;
import static com.norvenor.live.wallpapers.HostSupport.find;
import static com.norvenor.live.wallpapers.HostSupport.startMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;

import com.anythink.interstitial.api.ATInterstitial;
import com.anythink.nativead.api.ATNativeAdView;
import com.anythink.rewardvideo.api.ATRewardVideoAd;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.norvenor.live.wallpapers.adapter.ThreeDAdapter;
import com.norvenor.live.wallpapers.fourdwallpaper.FourDActivity;
import com.norvenor.live.wallpapers.fourdwallpaper.FourKPreViewActivity;
import com.norvenor.live.wallpapers.fourdwallpaper.ThreeDPreViewActivity;
import com.norvenor.live.wallpapers.fragment.ThreeDFragment;
import com.norvenor.live.wallpapers.network.entity.GrayStatus;
import com.norvenor.live.wallpapers.network.entity.ThreeDWallpaperItem;
import com.norvenor.live.wallpapers.ui.LoadMoreRecyclerView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import app.feedback.dialog.RewardVideoDialog;
import app.wallpaper.typetoken.AppSettings;
import backend.BackendServer;

/** The ads the screens show (stand-in SDK), driven through the main screen and a preview. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    /**
     * The running backend; listShowsARenderedNativeAdAfterEveryInterval stops it so the screen
     * must use the stored list.
     */
    private BackendServer server;

    @BeforeClass
    public static void backend() throws Exception {
        HostSupport.backend();
    }

    @Before
    public void setUp() throws Exception {
        server = HostSupport.start();
        // Ads only appear once the switch answer sets GrayStatus.ad_on, so every test waits up to
        // 5 s for that asynchronous answer instead of racing it.
        assertTrue("switch answer", HostSupport.waitUntil(() -> GrayStatus.ad_on, 5000));
        // The recorded events are static and would otherwise carry counts from earlier tests into
        // the events() checks below.
        FirebaseAnalytics.events.clear();
    }

    @Test
    public void watchingTheRewardUnlocksSavesAndOpensThePreview() throws Exception {
        FourDActivity activity = startMain();
        ThreeDFragment fragment = activity.m3dFragment;
        // Position 1 starts locked, as the next check shows; position 0 is used at the end as an
        // item that stays locked.
        View cell = cell(fragment.mRvList, 1);
        ThreeDWallpaperItem.DataBean item = fragment.mThreeDAdapter.getDataList().get(1);
        assertEquals(View.VISIBLE, cell.findViewById(R.id.iv_lock).getVisibility());

        RewardVideoDialog dialog = openRewardDialog(cell);
        dialog.findViewById(R.id.tv_get_it).performClick();
        // "watch" plays the loaded rewarded ad (the stand-in uses it up) and the dialog goes
        assertFalse(dialog.isShowing());
        // A rewarded ad that is no longer ready has been used up by being shown.
        assertFalse(dialog.rewardAd.isAdReady());
        // Runs the posted reward and close callbacks, which unlock, save and start the preview.
        shadowOf(Looper.getMainLooper()).idle();

        // the reward unlocks and saves the item, then the close opens its preview (no interrupt interstitial)
        assertEquals(Set.of(item.getId()), AppSettings.getInstance().getIntSet("3d_unlock_ids"));
        assertTrue(AppSettings.getInstance().prefs.getBoolean("has_watched_reward", false));
        // The interrupt interstitial is still loaded, which shows that the rewarded path did not
        // use it.
        assertTrue(fragment.mIntersititalInterrupt.interstitialAd.isAdReady());
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ThreeDPreViewActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(item.getId(), ((ThreeDWallpaperItem.DataBean) started.getParcelableExtra("wallpaper")).getId());
        // Building the preview from the started intent checks that the parcelled wallpaper reaches
        // mWallpaper.
        ThreeDPreViewActivity preview = Robolectric.buildActivity(ThreeDPreViewActivity.class, started).setup().get();
        assertEquals(item.getId(), preview.mWallpaper.getId());

        // saved: a new main screen shows that item unlocked and the others still locked
        AppSettings.instance = null;
        FourDActivity again = startMain();
        assertEquals(View.GONE, cell(again.m3dFragment.mRvList, 1).findViewById(R.id.iv_lock).getVisibility());
        assertEquals(View.VISIBLE, cell(again.m3dFragment.mRvList, 0).findViewById(R.id.iv_lock).getVisibility());
    }

    @Test
    public void closingTheRewardDialogShowsTheInterstitialInstead() throws Exception {
        FourDActivity activity = startMain();
        ThreeDFragment fragment = activity.m3dFragment;
        View cell = cell(fragment.mRvList, 1);
        // The page interstitial, separate from mIntersititalInterrupt, which is only used when the
        // video closes early.
        ATInterstitial interstitial = fragment.mInterstitialAd.interstitialAd;

        // the close button, then the back key: each shows the page's interstitial, nothing is unlocked or opened
        for (int round = 1; round <= 2; round++) {
            RewardVideoDialog dialog = openRewardDialog(cell);
            assertTrue(interstitial.isAdReady());
            if (round == 1) {
                dialog.findViewById(R.id.iv_close).performClick();
            } else {
                dialog.onBackPressed();
            }
            assertFalse(dialog.isShowing());
            assertFalse("interstitial shown", interstitial.isAdReady());
            assertEquals(round, events("wallpaper3d_insert_ads_show"));
            assertEquals(round, events("three_d_popup_close_click"));
            // Lets the shown interstitial close and the page load the next one, which round 2
            // needs to be ready.
            shadowOf(Looper.getMainLooper()).idle();
            // closed again, the next one is loaded
            assertTrue(interstitial.isAdReady());
        }

        // the video closed before its reward: the interrupt interstitial shows instead
        ATRewardVideoAd.closeBeforeReward = true;
        try {
            openRewardDialog(cell).findViewById(R.id.tv_get_it).performClick();
            HostSupport.idle();
        } finally {
            ATRewardVideoAd.closeBeforeReward = false;
        }
        assertEquals(1, events("threed_interrupt"));
        // No activity started, no id saved and the lock still visible: an early close grants
        // nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(AppSettings.getInstance().getIntSet("3d_unlock_ids").isEmpty());
        assertEquals(View.VISIBLE, cell.findViewById(R.id.iv_lock).getVisibility());
    }

    @Test
    public void listShowsARenderedNativeAdAfterEveryInterval() throws Exception {
        // 20 stored wallpapers; with the backend unreachable the 3D list shows them
        List<ThreeDWallpaperItem.DataBean> stored = new ArrayList<>();
        // Ids 101 to 120 make 20 items, enough for several ad rows at the configured interval.
        for (int id = 101; id <= 120; id++) {
            ThreeDWallpaperItem.DataBean bean = new ThreeDWallpaperItem.DataBean();
            bean.setId(id);
            bean.setTitle("w" + id);
            stored.add(bean);
        }
        AppSettings.getInstance().saveThreeDList(stored);
        // With the backend stopped, the fragment falls back to the list saved above;
        // restartBackend in finally brings it back for the other tests.
        server.stop();
        try {
            FourDActivity activity = startMain();
            LoadMoreRecyclerView list = activity.m3dFragment.mRvList;
            ThreeDAdapter adapter = activity.m3dFragment.mThreeDAdapter;
            assertTrue(HostSupport.waitUntil(() -> adapter.getDataList().size() == 20, 5000));
            int interval = activity.getResources().getInteger(R.integer.native_ad_interval_3d);
            // One ad row is added per full interval of items. With an interval of 5, for example,
            // 20 items give 4 ad rows and 24 positions.
            assertEquals(20 + 20 / interval, adapter.getItemCount());
            int span = ((GridLayoutManager) list.getLayoutManager()).getSpanCount();
            // The left edge of each column, taken from the first span positions, so each data
            // cell's column can be checked below.
            int[] columnLefts = new int[span];
            for (int column = 0; column < span; column++) {
                columnLefts[column] = cell(list, column).getLeft();
            }
            for (int position = 0; position < adapter.getItemCount(); position++) {
                View view = cell(list, position);
                ATNativeAdView adView = find(view, ATNativeAdView.class);
                // An ad row sits at every (interval + 1)th position. With interval 5 these are
                // positions 5, 11, 17 and 23.
                if ((position + 1) % (interval + 1) == 0) {
                    // AdHost's view, filled from the stand-in's ad, inside the SDK's ad view
                    assertNotNull("ad at " + position, adView);
                    TextView title = adView.findViewById(R.id.native_ad_title);
                    assertTrue("ad at " + position, title.isShown() && title.getText().length() > 0);
                    // the ad row spans the list's width
                    assertEquals(list.getWidth() - list.getPaddingLeft() - list.getPaddingRight(),
                            list.getLayoutManager().getDecoratedMeasuredWidth(view));
                    assertEquals(view.getWidth(), adView.getWidth());
                } else {
                    assertNull("no ad at " + position, adView);
                    assertNotNull(view.findViewById(R.id.iv_thumb));
                    // after an ad row the data items start again in the first column
                    int column = adapter.getDataPosition(position) % interval % span;
                    assertEquals("column at " + position, columnLefts[column], view.getLeft());
                }
            }
        } finally {
            HostSupport.restartBackend();
        }
    }

    @Test
    public void backFromPreviewShowsTheInterstitialAndFinishes() throws Exception {
        FourDActivity activity = startMain();
        // The 4K list loads asynchronously, and the preview needs its first item.
        assertTrue(HostSupport.waitUntil(() -> activity.m4kFragment.mFourKAdapter.getDataList().size() > 0, 5000));
        FourKPreViewActivity.startForResult(activity.m4kFragment, 8, 0,
                activity.m4kFragment.mFourKAdapter.getDataList().get(0));
        Intent intent = shadowOf(activity).getNextStartedActivity();

        FourKPreViewActivity preview = Robolectric.buildActivity(FourKPreViewActivity.class, intent).setup().get();
        // The preview loads its own interstitial; back can only show it once it is ready.
        assertTrue(HostSupport.waitUntil(() -> preview.mInterstitialManager.isAdReady(), 5000));
        ATInterstitial interstitial = preview.mInterstitialManager;
        preview.findViewById(R.id.iv_back).performClick();
        assertTrue(preview.isFinishing());
        assertFalse("interstitial shown", interstitial.isAdReady());
        assertEquals(1, events("wallpaper4k_insert_ads_show"));
        // the page is gone, so no further ad is loaded after this one closes
        HostSupport.waitUntil(() -> false, 300);
        assertFalse(interstitial.isAdReady());

        // ads off: the preview holds no interstitial and back just finishes
        GrayStatus.ad_on = false;
        try {
            FourKPreViewActivity plain = Robolectric.buildActivity(FourKPreViewActivity.class, intent).setup().get();
            assertNull(plain.mInterstitialManager);
            plain.onBackPressed();
            assertTrue(plain.isFinishing());
            // The count stays at 1: the preview without ads logged no show.
            assertEquals(1, events("wallpaper4k_insert_ads_show"));
        } finally {
            GrayStatus.ad_on = true;
        }
    }

    // --- helpers ---

    /** The list's cell at an adapter position, scrolled into view once the list holds it. */
    private static View cell(LoadMoreRecyclerView list, int position) throws InterruptedException {
        // The scroll is repeated inside the wait because the adapter may still be filling; a
        // position only gets a view once it is laid out.
        assertTrue("cell " + position, HostSupport.waitUntil(() -> {
            if (list.getAdapter().getItemCount() > position) {
                list.scrollToPosition(position);
            }
            return list.getLayoutManager().findViewByPosition(position) != null;
        }, 5000));
        return list.getLayoutManager().findViewByPosition(position);
    }

    /** Taps a locked cell; the reward dialog shows and its ad loads. */
    private static RewardVideoDialog openRewardDialog(View cell) throws InterruptedException {
        cell.performClick();
        // Assumes the click showed the reward dialog at once; otherwise the cast or the isShowing
        // check fails.
        RewardVideoDialog dialog = (RewardVideoDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dialog creates its rewardAd and loads it asynchronously, so the wait covers both
        // null and not-ready.
        assertTrue(HostSupport.waitUntil(() -> dialog.rewardAd != null && dialog.rewardAd.isAdReady(), 5000));
        return dialog;
    }
}
