/*
 * Checks the four list tabs of FourDActivity (3D, lighting, 4K and clock) and its category page
 * against what the backend serves. The expected ids and categories come from catalogue.json, which
 * is read once for the class. TABS holds each tab's page, catalogue key, analytics event, unlock
 * key, view ids and preview class, so each test runs one set of checks over every tab. setUp
 * starts the backend for each test, waits for the ad switch and clears recorded analytics events.
 * The helpers read a list's items through BaseNativeAdAdapter.getDataList and read their ids by
 * reflection, because each tab has its own item type.
 */
package com.norvenor.live.wallpapers;

import static com.norvenor.live.wallpapers.HostSupport.events;
import static com.norvenor.live.wallpapers.HostSupport.find;
import static com.norvenor.live.wallpapers.HostSupport.pullToRefresh;
import static com.norvenor.live.wallpapers.HostSupport.startMain;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.norvenor.live.wallpapers.adapter.BaseNativeAdAdapter;
import com.norvenor.live.wallpapers.fourdwallpaper.ClockPreviewActivity;
import com.norvenor.live.wallpapers.fourdwallpaper.FourDActivity;
import com.norvenor.live.wallpapers.fourdwallpaper.FourKPreViewActivity;
import com.norvenor.live.wallpapers.fourdwallpaper.FragmentMainActivity;
import com.norvenor.live.wallpapers.fourdwallpaper.LightingPreViewActivity;
import com.norvenor.live.wallpapers.fourdwallpaper.ThreeDPreViewActivity;
import com.norvenor.live.wallpapers.fragment.CategoryFragment;
import com.norvenor.live.wallpapers.fragment.WallpaperFragment;
import com.norvenor.live.wallpapers.network.entity.FourKWallpaperItem;
import com.norvenor.live.wallpapers.network.entity.GrayStatus;
import com.norvenor.live.wallpapers.network.entity.LightingWallpaperItem;
import com.norvenor.live.wallpapers.network.entity.ThreeDWallpaperItem;
import com.norvenor.live.wallpapers.ui.LoadMoreRecyclerView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.feedback.dialog.ConfirmDialog;
import app.feedback.dialog.RewardVideoDialog;
import app.wallpaper.typetoken.AppSettings;
import backend.BackendServer;

/** The wallpaper lists and categories of the main screen, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class WallpaperListsTest {

    /** One list tab of FourDActivity: its page, catalogue, load-more event, unlock key, views and preview. */
    private record Tab(int page, String kind, String slideEvent, String unlockKey, int thumbId, int lockId, int failId,
            int retryId, Class<?> preview) {
    }

    /**
     * The pager pages are 0 to 3 for 3D, lighting, 4K and clock, in that order. The clock tab uses
     * different layout ids for its thumbnail, lock and failure views. The categories fragment sits
     * at index 5 of mFragments and has no entry here.
     */
    private static final Tab[] TABS = {
            new Tab(0, "3d", "threed_slide_num", "3d_unlock_ids", R.id.iv_thumb, R.id.iv_lock, R.id.load_fail,
                    R.id.bt_reload, ThreeDPreViewActivity.class),
            new Tab(1, "lighting", "light_slide_num", "lt_unlock_ids", R.id.iv_thumb, R.id.iv_lock, R.id.load_failed,
                    R.id.retry, LightingPreViewActivity.class),
            new Tab(2, "4k", "fourk_slide_num", "4k_unlock_ids", R.id.iv_thumb, R.id.iv_lock, R.id.rl_load_failed,
                    R.id.load_failed_reload, FourKPreViewActivity.class),
            new Tab(3, "clock", "clock_slide_num", "clock_unlock_ids", R.id.feed_image, R.id.lock_image, R.id.ll_load_fail,
                    R.id.btn_refresh, ClockPreviewActivity.class)};

    /**
     * Shared by every test and never changed after backend() fills it.
     */
    private static JsonObject catalogue;
    /**
     * The backend for the current test, kept so a test can stop it to simulate an unreachable
     * server.
     */
    private BackendServer server;

    @BeforeClass
    public static void backend() throws Exception {
        HostSupport.backend();
        // The path is relative to the working directory, so the test must run from the project
        // root.
        try (FileReader reader = new FileReader("stubs/backend/data/catalogue.json")) {
            catalogue = JsonParser.parseReader(reader).getAsJsonObject();
        }
    }

    @Before
    public void setUp() throws Exception {
        server = HostSupport.start();
        // Later checks depend on ads being on (locked items ask for a reward), so the test stops
        // here if the switch answer never arrives.
        assertTrue("switch answer", HostSupport.waitUntil(() -> GrayStatus.ad_on, 5000));
        // events() counts entries in this list, so clearing it makes each count cover only this
        // test.
        FirebaseAnalytics.events.clear();
    }

    @Test
    public void listTabsPageThroughTheirCatalogueAndRefreshFromPageOne() throws Exception {
        // Unlocks exactly the first catalogue item of each tab. The lock check below therefore
        // expects item 0 without a lock and every other item with one.
        for (Tab tab : TABS) {
            AppSettings.getInstance().putIntSet(tab.unlockKey(), Collections.singleton(catalogueIds(tab.kind()).get(0)));
        }
        FourDActivity activity = startMain();
        for (Tab tab : TABS) {
            LoadMoreRecyclerView list = list(activity, tab);
            List<Integer> expected = catalogueIds(tab.kind());
            // the whole catalogue fits in the first page (20) and its end is on screen: page 2 is asked for, comes
            // back empty, and scrolling (the 2-row lists scroll a little) asks for nothing more
            assertTrue(tab.kind(), HostSupport.waitUntil(() -> events(tab.slideEvent()) == 1, 5000));
            // Gives any further page request time to go out before scrolling; the count is checked
            // again after the scroll.
            HostSupport.waitUntil(() -> false, 1000);
            // A 400 px scroll would trigger load-more if the list still expected more pages. The
            // count staying at 1 shows the empty page 2 ended paging.
            list.scrollBy(0, 400);
            HostSupport.waitUntil(() -> false, 500);
            assertEquals(tab.kind(), 1, events(tab.slideEvent()));
            assertEquals(tab.kind(), expected, ids(list));
            // Every catalogue item is expected to have a laid-out cell, since the whole catalogue
            // fits on screen.
            for (int i = 0; i < expected.size(); i++) {
                View cell = list.getLayoutManager().findViewByPosition(i);
                Drawable thumb = ((ImageView) cell.findViewById(tab.thumbId())).getDrawable();
                // the downloaded thumbnail (portrait), not the square placeholder
                assertTrue(tab.kind() + " thumb " + i, thumb instanceof BitmapDrawable
                        && thumb.getIntrinsicHeight() > thumb.getIntrinsicWidth());
                // With only item 0 unlocked, item 0 gives GONE and items 1 onwards give VISIBLE.
                assertEquals(tab.kind() + " lock " + i, i == 0 ? View.GONE : View.VISIBLE,
                        cell.findViewById(tab.lockId()).getVisibility());
            }

            // a new first page replaces the list (its items are new objects, not appended ones)
            SwipeRefreshLayout swipe = (SwipeRefreshLayout) list.getParent();
            // Compared by reference: a refreshed page brings new objects, so the old first item no
            // longer matches, even though the ids stay the same.
            Object first = data(list).get(0);
            pullToRefresh(swipe);
            assertTrue(tab.kind() + " refresh", HostSupport.waitUntil(() -> data(list).get(0) != first, 5000));
            assertEquals(tab.kind(), expected, ids(list));
            // The refresh indicator must be cleared once the new first page has arrived.
            assertFalse(tab.kind(), swipe.isRefreshing());
        }
        HostSupport.screenshot(activity, "lists-3d");
    }

    @Test
    public void unreachableBackendShowsRetryThatLoadsOnceItAnswers() throws Exception {
        // Stopped before the main screen starts, so every tab's first load and the category load
        // fail.
        server.stop();
        FourDActivity activity;
        CategoryFragment categories;
        try {
            activity = startMain();
            // Index 5 of mFragments is the categories fragment.
            categories = (CategoryFragment) activity.mFragments.get(5);
            for (Tab tab : TABS) {
                View fail = fragmentView(activity, tab.page()).findViewById(tab.failId());
                assertTrue(tab.kind(), HostSupport.waitUntil(() -> fail.getVisibility() == View.VISIBLE, 5000));
                assertTrue(tab.kind(), fail.findViewById(tab.retryId()).isShown());
                assertEquals(tab.kind(), 0, ids(list(activity, tab)).size());
            }
            assertEquals(View.VISIBLE, categories.mLoadFail.getVisibility());
            HostSupport.screenshot(activity, "lists-failed");
        } finally {
            // Runs even when an assertion fails, so the retry checks below and later tests have a
            // backend to talk to.
            HostSupport.restartBackend();
        }
        for (Tab tab : TABS) {
            View fragment = fragmentView(activity, tab.page());
            // With the backend back up, each retry button must load the full catalogue and hide
            // its failure view.
            fragment.findViewById(tab.retryId()).performClick();
            LoadMoreRecyclerView list = list(activity, tab);
            assertTrue(tab.kind(), HostSupport.waitUntil(() -> ids(list).equals(catalogueIds(tab.kind())), 5000));
            assertEquals(tab.kind(), View.GONE, fragment.findViewById(tab.failId()).getVisibility());
        }
        // The categories fragment has its own retry button. Success is measured by the 3D category
        // count matching the catalogue's "3d" categories.
        categories.getView().findViewById(R.id.btnTry).performClick();
        assertTrue(HostSupport.waitUntil(() -> categories.m3dAdapter.getItemCount() == categories("3d").size(), 5000));
        assertEquals(View.GONE, categories.mLoadFail.getVisibility());
    }

    @Test
    public void transportFailureFallsBackToTheStoredList() throws Exception {
        // one stored item each (as the bundled list seeds them); the pages loaded next are merged into it
        AppSettings settings = AppSettings.getInstance();
        Gson gson = new Gson();
        // Gson reads the unquoted key here, giving a single item with id 90. The lighting and 4K
        // lists are seeded with 290 and 190.
        settings.saveThreeDList(new ArrayList<>(List.of(gson.fromJson("{id:90}", ThreeDWallpaperItem.DataBean.class))));
        settings.saveLightingList(new ArrayList<>(List.of(gson.fromJson("{id:290}", LightingWallpaperItem.DataBean.class))));
        settings.saveFourKList(new ArrayList<>(List.of(gson.fromJson("{id:190}", FourKWallpaperItem.DataBean.class))));
        // The first run has the backend up. Waiting for each tab's load-more event means its pages
        // have loaded and can be merged into the stored list. Only the first three tabs are
        // checked because only those have stored lists.
        ActivityController<FourDActivity> first = Robolectric.buildActivity(FourDActivity.class).setup();
        for (int t = 0; t < 3; t++) {
            Tab tab = TABS[t];
            assertTrue(tab.kind(), HostSupport.waitUntil(() -> events(tab.slideEvent()) > 0, 5000));
        }
        // The first activity is taken through its whole lifecycle before the second one starts, so
        // the two never run side by side.
        first.pause().stop().destroy();

        server.stop();
        try {
            FourDActivity activity = startMain();
            for (int t = 0; t < 3; t++) {
                Tab tab = TABS[t];
                View fail = fragmentView(activity, tab.page()).findViewById(tab.failId());
                LoadMoreRecyclerView list = list(activity, tab);
                // The stored list is the seeded item followed by the catalogue pages. For the 3D
                // tab this is [90, then every catalogue "3d" id].
                List<Integer> expected = new ArrayList<>(List.of(tab.page() == 0 ? 90 : tab.page() == 1 ? 290 : 190));
                expected.addAll(catalogueIds(tab.kind()));
                assertTrue(tab.kind(), HostSupport.waitUntil(() -> ids(list).equals(expected), 5000));
                // Falling back to the stored list counts as success, so the failure view stays
                // hidden.
                assertEquals(tab.kind(), View.GONE, fail.getVisibility());
            }
        } finally {
            HostSupport.restartBackend();
        }
    }

    @Test
    public void tappingOpensPreviewOrRewardDialogForLockedItems() throws Exception {
        for (Tab tab : TABS) {
            AppSettings.getInstance().putIntSet(tab.unlockKey(), Collections.singleton(catalogueIds(tab.kind()).get(0)));
        }
        FourDActivity activity = startMain();
        for (Tab tab : TABS) {
            LoadMoreRecyclerView list = list(activity, tab);
            // ads on: the unlocked item opens its preview, a locked one asks for a rewarded video first
            GrayStatus.ad_on = true;
            assertPreviewOpens(activity, tab, list, 0);
            list.getLayoutManager().findViewByPosition(1).performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(tab.kind(), dialog instanceof RewardVideoDialog && dialog.isShowing());
            // A locked item opens only the reward dialog and no preview.
            assertNull(tab.kind(), shadowOf(activity).getNextStartedActivity());
            dialog.dismiss();
            // ads off: no lock holds
            GrayStatus.ad_on = false;
            // The same locked item 1 now opens its preview directly.
            assertPreviewOpens(activity, tab, list, 1);
        }
        // past the 3D list's first ad row (item 9), item 10 is wallpaper 9: the preview gets 9, as on the reward path
        LoadMoreRecyclerView threeD = list(activity, TABS[0]);
        // Tripling the items makes the list long enough for an ad row and a position 10 after it.
        List<Object> threeTimes = new ArrayList<>(data(threeD));
        threeTimes.addAll(data(threeD));
        threeTimes.addAll(data(threeD));
        ((BaseNativeAdAdapter<Object>) threeD.getAdapter()).reset(threeTimes);
        // The adapter's onClick is called directly with a view whose tag, 10, is the adapter
        // position it reads.
        View tenth = new View(activity);
        tenth.setTag(10);
        ((BaseNativeAdAdapter<?>) threeD.getAdapter()).onClick(tenth);
        Intent started = shadowOf(activity).getNextStartedActivity();
        // The exact object at data index 9 must reach the preview, which shows the ad row is not
        // counted as an item.
        assertSame(data(threeD).get(9), started.getParcelableExtra("wallpaper"));
        assertEquals(9, started.getIntExtra("position", -1));
    }

    @Test
    public void categoryTabSwitchesTheMatchingListAndPage() throws Exception {
        FourDActivity activity = startMain();
        CategoryFragment categories = (CategoryFragment) activity.mFragments.get(5);
        // Waiting on the 4K adapter, the last category row checked, before the label checks below.
        assertTrue(HostSupport.waitUntil(() -> categories.m4kAdapter.getItemCount() > 0, 5000));
        // Moves the pager to the categories page, so each category tap below must move it back to
        // a list page.
        activity.mViewPager.setCurrentItem(5);
        // Indexed like TABS 0 to 2, so rows[k] holds the categories of TABS[k].
        RecyclerView[] rows = {categories.mRv3d, categories.mRvLighting, categories.mRv4k};
        for (int k = 0; k < 3; k++) {
            List<JsonObject> expected = categories(TABS[k].kind());
            assertEquals(TABS[k].kind(), expected.size(), rows[k].getAdapter().getItemCount());
            for (int i = 0; i < expected.size(); i++) {
                // Each cell's label must equal that category's cate_name, in catalogue order.
                assertEquals(expected.get(i).get("cate_name").getAsString(), ((TextView) rows[k].getLayoutManager()
                        .findViewByPosition(i).findViewById(R.id.category_txt)).getText().toString());
            }
        }
        // lighting, then 4K, then 3D: each tap moves the pager away from the page it is on
        for (int k : new int[]{1, 2, 0}) {
            List<Integer> expected = new ArrayList<>();
            // The expected list is the wallpapers array of the second category for that kind,
            // which matches the tap on position 1.
            categories(TABS[k].kind()).get(1).getAsJsonArray("wallpapers").forEach(id -> expected.add(id.getAsInt()));
            // a refresh of the whole list is still pending when the category is picked: its late answer is dropped
            ((SwipeRefreshLayout.OnRefreshListener) activity.mFragments.get(TABS[k].page())).onRefresh();
            rows[k].getLayoutManager().findViewByPosition(1).performClick();
            // The pager must land on the list page of the same kind.
            assertEquals(TABS[k].kind(), k, activity.mViewPager.getCurrentItem());
            LoadMoreRecyclerView list = list(activity, TABS[k]);
            assertTrue(TABS[k].kind(), HostSupport.waitUntil(() -> ids(list).equals(expected), 5000));
            HostSupport.waitUntil(() -> false, 1000);
            assertEquals(TABS[k].kind(), expected, ids(list));
        }
        HostSupport.screenshot(activity, "lists-category-3d");
    }

    @Test
    public void sensorTipAfterRewardOpensConfirmThenRatingForm() throws Exception {
        FourDActivity activity = startMain();
        // The tip sits in the 3D page and starts hidden until a reward has been watched.
        View tip = fragmentView(activity, 0).findViewById(R.id.layout_error);
        LoadMoreRecyclerView list = list(activity, TABS[0]);
        assertEquals("no reward watched yet", View.GONE, tip.getVisibility());

        // watch a reward for a locked 3D wallpaper (the device has no rotation sensor)
        list.getLayoutManager().findViewByPosition(1).performClick();
        RewardVideoDialog reward = (RewardVideoDialog) ShadowDialog.getLatestDialog();
        // The button is pressed only once the reward ad reports ready.
        assertTrue(HostSupport.waitUntil(() -> reward.rewardAd != null && reward.rewardAd.isAdReady(), 5000));
        reward.findViewById(R.id.tv_get_it).performClick();
        // The tip appears after the reward because the Robolectric device has no rotation sensor.
        assertTrue(HostSupport.waitUntil(() -> tip.getVisibility() == View.VISIBLE, 5000));

        tip.findViewById(R.id.bt_3d_set).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm instanceof ConfirmDialog && confirm.isShowing());
        confirm.findViewById(R.id.tv_clear).performClick();
        // Runs the queued main-looper work so that closing the confirm dialog and opening the
        // rating dialog have taken place before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(confirm.isShowing());
        assertTrue(activity.mRatingDialog.isShowing());
        // The rating dialog opens in its form state: email field and submit button shown, rating
        // bar hidden.
        assertEquals(View.VISIBLE, activity.mRatingDialog.emailEdit.getVisibility());
        assertEquals(View.VISIBLE, activity.mRatingDialog.submitButton.getVisibility());
        assertEquals(View.GONE, activity.mRatingDialog.ratingBar.getVisibility());
    }

    @Test
    public void sensorTipNeedsItsSwitchAndAMissingRotationSensor() throws Exception {
        // Marks a reward as already watched, so only the switch and the sensor decide whether the
        // tip shows.
        AppSettings.getInstance().prefs.edit().putBoolean("has_watched_reward", true).apply();
        // The ad switch is on and no sensor has been added, yet the tip stays hidden while its own
        // switch is off.
        GrayStatus.tip_banner_show_control = false;
        assertEquals("switch off", View.GONE, fragmentView(startMain(), 0).findViewById(R.id.layout_error).getVisibility());
        GrayStatus.tip_banner_show_control = true;
        SensorManager sensors = RuntimeEnvironment.getApplication().getSystemService(SensorManager.class);
        // With the switch on, adding a rotation vector sensor is enough to keep the tip hidden.
        // Each startMain call builds a new activity, so each check sees the current settings.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR));
        assertEquals("has a sensor", View.GONE, fragmentView(startMain(), 0).findViewById(R.id.layout_error).getVisibility());
    }

    @Test
    public void wallpaperFragmentShowsTheThreeListsUnderTheirTitles() throws Exception {
        // FragmentMainActivity hosts whatever fragment class is passed under FRAGMENT_KEY.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FragmentMainActivity.class)
                .putExtra(FragmentMainActivity.FRAGMENT_KEY, WallpaperFragment.class);
        FragmentMainActivity activity = Robolectric.buildActivity(FragmentMainActivity.class, intent).setup().get();
        Fragment host = activity.fragment;
        assertTrue(host instanceof WallpaperFragment);
        TabLayout tabs = host.getView().findViewById(R.id.tl_tab);
        ViewPager pager = host.getView().findViewById(R.id.vp_fragment);
        // The first three titles must match the tab texts in order.
        String[] titles = activity.getResources().getStringArray(R.array.array_wallpapers);
        assertEquals(3, tabs.getTabCount());
        for (int i = 0; i < 3; i++) {
            assertEquals(titles[i], tabs.getTabAt(i).getText().toString());
            // Each pager page's fragment view is searched for its list.
            LoadMoreRecyclerView list = find(((FragmentPagerAdapter) pager.getAdapter()).getItem(i).getView(),
                    LoadMoreRecyclerView.class);
            // Pager pages 0 to 2 line up with TABS 0 to 2, giving the kinds 3d, lighting and 4k.
            String kind = TABS[i].kind();
            assertTrue(kind, HostSupport.waitUntil(() -> ids(list).equals(catalogueIds(kind)), 5000));
        }
        HostSupport.screenshot(activity, "lists-wallpaper-fragment");
    }

    // --- helpers ---

    private static void assertPreviewOpens(FourDActivity activity, Tab tab, LoadMoreRecyclerView list, int position) {
        // Clicking the cell must start an activity; taking the intent off the queue means the next
        // call sees only later starts.
        list.getLayoutManager().findViewByPosition(position).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertNotNull(tab.kind() + " " + position, started);
        assertEquals(tab.kind(), tab.preview().getName(), started.getComponent().getClassName());
        // The item object itself, not a copy, must be in the "wallpaper" extra.
        assertSame(tab.kind(), data(list).get(position), started.getParcelableExtra("wallpaper"));
    }

    private static View fragmentView(FourDActivity activity, int page) {
        // Pager page numbers are indexes into mFragments.
        return activity.mFragments.get(page).getView();
    }

    private static LoadMoreRecyclerView list(FourDActivity activity, Tab tab) {
        // Each list fragment is expected to hold one LoadMoreRecyclerView, found with
        // HostSupport.find.
        return find(fragmentView(activity, tab.page()), LoadMoreRecyclerView.class);
    }

    private static List<Integer> ids(RecyclerView list) {
        // Reflection reads getId from each item, because the tabs use different item classes with
        // no shared type.
        return data(list).stream().map(item -> (Integer) ReflectionHelpers.callInstanceMethod(item, "getId")).toList();
    }

    private static List<?> data(RecyclerView list) {
        // The adapter's item list; as the tag-10 check shows, it holds no ad rows.
        return ((BaseNativeAdAdapter<?>) list.getAdapter()).getDataList();
    }

    private static List<Integer> catalogueIds(String kind) {
        List<Integer> ids = new ArrayList<>();
        // Ids come out in catalogue order. For example, kind "4k" gives the ids of the "4k" array
        // as listed.
        catalogue.getAsJsonArray(kind).forEach(item -> ids.add(item.getAsJsonObject().get("id").getAsInt()));
        return ids;
    }

    private static List<JsonObject> categories(String kind) {
        List<JsonObject> list = new ArrayList<>();
        // Only categories whose w_type equals the tab's kind are kept, in file order.
        for (JsonElement category : catalogue.getAsJsonArray("categories")) {
            if (category.getAsJsonObject().get("w_type").getAsString().equals(kind)) {
                list.add(category.getAsJsonObject());
            }
        }
        return list;
    }
}
