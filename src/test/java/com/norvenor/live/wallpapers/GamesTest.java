/*
 * Robolectric tests of the game tab in FourDActivity, the GameListActivity grid it opens for a
 * category, GameActivity's WebView and the promotion dialog armed by the switch answer, all run
 * against the local backend started by HostSupport. Each test turns GrayStatus.game_tab on, builds
 * the main activity through openGameTab, and then drives taps. Results are read back from
 * adapters, started intents and the my-game list stored in AppSettings. Helpers find a row by
 * category name, force a fresh measure and layout so holders outside the screen exist, and join
 * game names so a whole row compares as one string.
 */
package com.norvenor.live.wallpapers;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.JsonParser;
import com.norvenor.live.wallpapers.adapter.GameAdapter;
import com.norvenor.live.wallpapers.adapter.GameItemAdapter;
import com.norvenor.live.wallpapers.adapter.GameListAdapter;
import com.norvenor.live.wallpapers.fourdwallpaper.FourDActivity;
import com.norvenor.live.wallpapers.fourdwallpaper.GameActivity;
import com.norvenor.live.wallpapers.fourdwallpaper.GameListActivity;
import com.norvenor.live.wallpapers.fragment.BaseFragment;
import com.norvenor.live.wallpapers.fragment.GameFragment;
import com.norvenor.live.wallpapers.network.entity.GameBean;
import com.norvenor.live.wallpapers.network.entity.GameListBean;
import com.norvenor.live.wallpapers.network.entity.GrayStatus;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.feedback.dialog.ImageDialog;
import app.wallpaper.common.base.config.ConfigType;
import app.wallpaper.common.base.config.SwitchConfigCallback;
import app.wallpaper.common.base.config.SwitchConfigType;
import app.wallpaper.typetoken.AppSettings;
import backend.BackendServer;

/** The game tab, its game and list screens and the promotion dialog, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class GamesTest {

    /**
     * Stopped by the fallback test, which restarts it in finally.
     */
    private BackendServer backend;
    /**
     * Set by openGameTab, so main and tab are null until a test calls it.
     */
    private FourDActivity main;
    private GameFragment tab;

    @BeforeClass
    public static void backend() throws Exception {
        HostSupport.backend();
    }

    @Before
    public void setUp() throws Exception {
        backend = HostSupport.start();
        // Set before any activity is built, because openGameTab expects a GameFragment among the
        // main screen's pages.
        GrayStatus.game_tab = true;
    }

    @Test
    public void gameTabListsBackendCategoriesWithMyGameFirst() throws Exception {
        // The preset games in the My Game row come from the config, so the test waits for the
        // config answer first.
        assertTrue(HostSupport.waitUntil(() -> ConfigType.INSTANCE.configItem != null, 5000));
        // played before: a preset id (shown through the config instead) and one server game
        AppSettings.getInstance().prefs.edit().putString("my_game_live_preset_data",
                "[{\"id\":-100,\"name\":\"Old\",\"link\":\"x\"},{\"id\":1005,\"name\":\"Jumper\",\"link\":\"y\"}]").commit();
        openGameTab();

        // My Game lists the config's presets and then Jumper; the stored entry with id -100 does
        // not appear. The backend categories follow in their order.
        assertEquals(Arrays.asList("My Game: Star Puzzle, Color Run, Jumper", "Puzzle: Block Puzzle, Word Hunt, Sudoku",
                "Action: Runner, Jumper, Racer, Shooter"), Arrays.asList(rowText(0), rowText(1), rowText(2)));
        // Game links are resolved against the running backend's base URL.
        assertEquals(backend.baseUrl() + "games/1001.html", row(1).mImageAdapter.getItem(0).getLink());
        assertEquals(View.GONE, tab.mLoadFail.getVisibility());
    }

    @Test
    public void gameTabFallsBackToBundledListWhenBackendIsDown() throws Exception {
        // Stopping the backend forces the bundled list; restartBackend in finally keeps the
        // backend up for later tests.
        backend.stop();
        try {
            openGameTab();
            assertEquals(Arrays.asList("Puzzle: Block Puzzle, Word Hunt, Sudoku", "Action: Runner, Jumper, Racer, Shooter"),
                    Arrays.asList(rowText(0), rowText(1)));
            // the bundled list's own address, not the running backend's
            assertEquals("https://api2.example/games/1001.html", row(0).mImageAdapter.getItem(0).getLink());
            // The failure view stays hidden: the bundled list counts as a successful load.
            assertEquals(View.GONE, tab.mLoadFail.getVisibility());
        } finally {
            HostSupport.restartBackend();
        }
    }

    @Test
    public void tappingAGameOpensItInTheWebViewAndKeepsItInMyGames() throws Exception {
        openGameTab();
        // Tapping a game in a row opens its category's list, which then starts the game at once.
        GameItemAdapter.ItemViewHolder cell = (GameItemAdapter.ItemViewHolder) holder(row(rowOf("Puzzle")).mRecyclerView, 0);
        cell.ivImage.performClick();
        GameListActivity list = Robolectric.buildActivity(GameListActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // a row's game opens at once, over the category's list
        GameActivity game = play(shadowOf(list).getNextStartedActivity());
        assertEquals(backend.baseUrl() + "games/1001.html", shadowOf(game.webView).getLastLoadedUrl());
        // Opening a game records it in the stored my-game list.
        assertEquals(Arrays.asList(1001), myGameIds());

        // The grid must finish loading before its holders can be tapped.
        assertTrue(HostSupport.waitUntil(() -> list.mLoading.getVisibility() == View.GONE, 5000));
        play(tapGrid(list, 1));
        play(tapGrid(list, 2));
        assertEquals(Arrays.asList(1003, 1001, 1002), myGameIds());
        game = play(tapGrid(list, 0));
        // Playing a game that is already listed moves it instead of adding it again: four plays
        // leave three ids.
        assertEquals(Arrays.asList(1001, 1002, 1003), myGameIds());

        // the game navigates within the WebView and that page fails: retry loads the game's link
        WebViewClient client = shadowOf(game.webView).getWebViewClient();
        String page = backend.baseUrl() + "games/missing.html";
        // Navigation inside the game goes through the client into the same WebView, so the last
        // loaded URL becomes the failing page.
        client.shouldOverrideUrlLoading(game.webView, page);
        assertEquals(page, shadowOf(game.webView).getLastLoadedUrl());
        // A host lookup error on that page replaces the loading view with the failure view.
        client.onReceivedError(game.webView, WebViewClient.ERROR_HOST_LOOKUP, "failed", page);
        assertEquals(View.VISIBLE, game.mLoadFail.getVisibility());
        assertEquals(View.GONE, game.mLoading.getVisibility());
        game.findViewById(R.id.tv_retry).performClick();
        assertEquals(View.GONE, game.mLoadFail.getVisibility());
        assertEquals(View.VISIBLE, game.mLoading.getVisibility());
        // Retry loads the game's own link, not the page that failed.
        assertEquals(backend.baseUrl() + "games/1001.html", shadowOf(game.webView).getLastLoadedUrl());
    }

    @Test
    public void moreOpensTheCategoryGridAndPullToRefreshAsksAgain() throws Exception {
        assertTrue(HostSupport.waitUntil(() -> ConfigType.INSTANCE.configItem != null, 5000));
        openGameTab();
        // More opens the category's grid without starting a game, unlike a tap on a single game.
        GameListActivity list = more("Action");
        assertNull(shadowOf(list).getNextStartedActivity());
        assertTrue(HostSupport.waitUntil(() -> list.mLoading.getVisibility() == View.GONE, 5000));
        assertEquals(View.GONE, list.mLoadFail.getVisibility());
        assertEquals("Action", ((TextView) list.findViewById(R.id.title)).getText().toString());
        assertEquals("Runner, Jumper, Racer, Shooter", names(list.listAdapter.getDataList()));
        assertEquals(backend.baseUrl() + "games/1004.html", list.listAdapter.getData(0).getLink());
        // four columns: the first four games share one line
        assertEquals(4, ((GridLayoutManager) list.mRvList.getLayoutManager()).getSpanCount());
        // holder lays out position 3, and position 0 is then read from that same layout.
        View last = holder(list.mRvList, 3).itemView;
        View first = list.mRvList.findViewHolderForAdapterPosition(0).itemView;
        // The same top and a larger left put the fourth game on the first line.
        assertEquals(first.getTop(), last.getTop());
        assertTrue(last.getLeft() > first.getLeft());

        SwipeRefreshLayout swipe = list.mSwipeLayout;
        // Refreshing asks for the category again; the same names afterwards show the list was
        // replaced, not appended to.
        HostSupport.pullToRefresh(swipe);
        assertTrue(HostSupport.waitUntil(() -> !swipe.isRefreshing(), 5000));
        assertEquals("Runner, Jumper, Racer, Shooter", names(list.listAdapter.getDataList()));

        // "My Game" is no backend category: its empty answer keeps the row's games
        GameListActivity mine = more("My Game");
        assertTrue(HostSupport.waitUntil(() -> mine.mLoading.getVisibility() == View.GONE, 5000));
        // The My Game grid matches the games of the tab's first row.
        assertEquals(names(tab.gameAdapter.getData(0).getItems()), names(mine.listAdapter.getDataList()));
        assertTrue(names(mine.listAdapter.getDataList()).startsWith("Star Puzzle, Color Run"));
    }

    @Test
    public void switchAnswerShowsThePromotedGameOnceAndOpensIt() throws Exception {
        // the switch answer of this start arms the dialog
        assertTrue(HostSupport.waitUntil(() -> AppSettings.getInstance().prefs.getBoolean("game_first_push", false), 5000));
        openGameTab();
        ImageDialog dialog = showGameTab();
        assertEquals("Block Puzzle", dialog.captionText.getText().toString());
        // the picture replaces the placeholder once it has loaded from the backend
        assertTrue(HostSupport.waitUntil(() -> dialog.photoImage.getDrawable() != null
                && dialog.photoImage.getDrawable().getIntrinsicWidth() != placeholderWidth(), 5000));

        dialog.findViewById(R.id.export_btn).performClick();
        // The export button closes the dialog and starts the promoted game from the main screen.
        assertFalse(dialog.isShowing());
        GameActivity game = play(shadowOf(main).getNextStartedActivity());
        assertEquals(1001, game.bean.getId());
        assertEquals(backend.baseUrl() + "games/1001.html", shadowOf(game.webView).getLastLoadedUrl());

        // a second visit in the same run shows none
        main.mViewPager.setCurrentItem(0);
        int shown = ShadowDialog.getShownDialogs().size();
        main.tabLayout.getTabAt(main.mFragments.indexOf(tab)).getCustomView().performClick();
        // A condition that is never true makes this a plain 500 ms pause, time for a dialog to
        // appear if one were pending.
        HostSupport.waitUntil(() -> false, 500);
        assertEquals(shown, ShadowDialog.getShownDialogs().size());

        // the next start's answer: one dialog, for the first promoted game not shown yet
        new SwitchConfigCallback(SwitchConfigType.INSTANCE).onResponse(JsonParser.parseReader(
                new FileReader("stubs/backend/data/switch.json")).getAsJsonObject());
        main.mViewPager.setCurrentItem(0);
        assertEquals("Runner", showGameTab().captionText.getText().toString());
        HostSupport.waitUntil(() -> false, 500);
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
        // The shown promoted ids are stored, and the next answer picks the first id not in this
        // list: first 1001, then 1004.
        assertEquals("[1001,1004]", AppSettings.getInstance().prefs.getString("game_push_key", null));
        // the user leaves the screen before the answer arrives: nothing is shown
        GrayStatus.game_tab = true;
        ActivityController<FourDActivity> left = Robolectric.buildActivity(FourDActivity.class).setup();
        // Arms the dialog after the activity exists, so only the tab tap is left to show it.
        AppSettings.getInstance().setBoolean("game_first_push", true);
        List<BaseFragment> pages = left.get().mFragments;
        left.get().tabLayout.getTabAt(pages.indexOf(pages.stream().filter(f -> f instanceof GameFragment).findFirst().get()))
                .getCustomView().performClick();
        // Destroying the screen before the answer arrives checks that no dialog is shown for a
        // finished screen.
        left.pause().stop().destroy();
        // A 1 s pause for any late answer; the dialog count must not rise.
        HostSupport.waitUntil(() -> false, 1000);
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
    }

    /** FourDActivity with its game tab's first answer shown. */
    private void openGameTab() throws Exception {
        // Each call builds a new main activity and replaces main and tab.
        main = Robolectric.buildActivity(FourDActivity.class).setup().get();
        for (BaseFragment f : main.mFragments) {
            if (f instanceof GameFragment) {
                tab = (GameFragment) f;
            }
        }
        // The tab waits on its own network answer, and gameAdapter is null until then, hence the
        // longer 8 s limit.
        assertTrue(HostSupport.waitUntil(() -> tab.gameAdapter != null && tab.mLoading.getVisibility() == View.GONE, 8000));
    }

    /** Taps the game tab; returns the promotion dialog it opens. */
    private ImageDialog showGameTab() throws Exception {
        int before = ShadowDialog.getShownDialogs().size();
        main.tabLayout.getTabAt(main.mFragments.indexOf(tab)).getCustomView().performClick();
        // The dialog can appear after an asynchronous step, so the count of shown dialogs is
        // polled instead of read once.
        assertTrue(HostSupport.waitUntil(() -> ShadowDialog.getShownDialogs().size() > before, 5000));
        return (ImageDialog) ShadowDialog.getLatestDialog();
    }

    private GameListActivity more(String category) {
        // The row's tvMore starts GameListActivity; its intent is then built into a running
        // activity.
        row(rowOf(category)).tvMore.performClick();
        return Robolectric.buildActivity(GameListActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    private Intent tapGrid(GameListActivity list, int position) {
        ((GameListAdapter.WallpaperViewHolder) holder(list.mRvList, position)).llm.performClick();
        return shadowOf(list).getNextStartedActivity();
    }

    private GameActivity play(Intent intent) {
        // Fails at once if the intent is not for GameActivity.
        assertEquals(GameActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(GameActivity.class, intent).setup().get();
    }

    private int rowOf(String category) {
        List<GameBean> rows = tab.gameAdapter.getDataList();
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).getCate_name().equals(category)) {
                return i;
            }
        }
        // A missing category fails the test with its name instead of returning a wrong row.
        throw new AssertionError("no row " + category);
    }

    private GameAdapter.WallpaperViewHolder row(int position) {
        return (GameAdapter.WallpaperViewHolder) holder(tab.recyclerView, position);
    }

    /** The row as shown: its title and the names of its games. */
    private String rowText(int position) {
        GameAdapter.WallpaperViewHolder row = row(position);
        List<GameListBean> games = new ArrayList<>();
        // Reads through the row's adapter, so games that are not laid out still count.
        for (int i = 0; i < row.mImageAdapter.getItemCount(); i++) {
            games.add(row.mImageAdapter.getItem(i));
        }
        return row.tvName.getText() + ": " + names(games);
    }

    /** The bound holder at a position, after scrolling it into a fresh layout. */
    private static RecyclerView.ViewHolder holder(RecyclerView rv, int position) {
        // Scrolls, then measures and lays out at the current size straight away, so the holder
        // exists without waiting for a frame.
        rv.scrollToPosition(position);
        rv.measure(View.MeasureSpec.makeMeasureSpec(rv.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(rv.getHeight(), View.MeasureSpec.EXACTLY));
        rv.layout(rv.getLeft(), rv.getTop(), rv.getRight(), rv.getBottom());
        RecyclerView.ViewHolder holder = rv.findViewHolderForAdapterPosition(position);
        assertNotNull("no holder at " + position, holder);
        return holder;
    }

    private static String names(List<GameListBean> games) {
        List<String> names = new ArrayList<>();
        for (GameListBean game : games) {
            names.add(game.getName());
        }
        // Joined with comma and space to match the expected strings.
        return String.join(", ", names);
    }

    private static List<Integer> myGameIds() {
        List<Integer> ids = new ArrayList<>();
        // Keeps the stored order of the my-game list, which the tests assert.
        for (GameListBean game : AppSettings.getInstance().getMyGameList()) {
            ids.add(game.getId());
        }
        return ids;
    }

    private int placeholderWidth() {
        // The placeholder's intrinsic width; a loaded picture of another width shows the
        // placeholder was replaced.
        return main.getResources().getDrawable(R.drawable.placeholder_icon, null).getIntrinsicWidth();
    }
}
