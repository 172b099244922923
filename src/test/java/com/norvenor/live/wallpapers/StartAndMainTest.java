/*
 * Robolectric tests for the app's screens against the local backend: the splash and app-open ad
 * flow, the main screen's tabs and back handling, foreground ads, rating prompts after wallpaper
 * sets, the settings page, the rating and feedback dialog, and the one-time sensor-error report.
 * setUp waits for this start's switch and config answers, adds a rotation sensor and clears the
 * launched flag, so each test begins like a first start on a capable device. The static helpers
 * drive the screens as a user would and hand back what they started. They use
 * ProcessLifecycleOwner for foregrounding, ActivityController for lifecycles, real touch events
 * for seek bars and the shadow's started-activity queue for navigation.
 */
package com.norvenor.live.wallpapers;

import static com.norvenor.live.wallpapers.HostSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsSeekBar;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.norvenor.live.wallpapers.fourdwallpaper.FourDActivity;
import com.norvenor.live.wallpapers.fourdwallpaper.OpenAdActivity;
import com.norvenor.live.wallpapers.fourdwallpaper.SettingActivity;
import com.norvenor.live.wallpapers.fourdwallpaper.StartActivity;
import com.norvenor.live.wallpapers.fourdwallpaper.ThreeDPreViewActivity;
import com.norvenor.live.wallpapers.fragment.GameFragment;
import com.norvenor.live.wallpapers.fragment.SettingFragment;
import com.norvenor.live.wallpapers.fragment.ThreeDFragment;
import com.norvenor.live.wallpapers.network.entity.GrayStatus;

import org.junit.After;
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
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import app.feedback.dialog.FeedbackDialog;
import app.wallpaper.common.base.config.ConfigType;
import app.wallpaper.typetoken.AppSettings;
import backend.BackendServer;

/** The start, the main screen, the app-open ad, settings, rating and feedback, the sensor report. */
@RunWith(RobolectricTestRunner.class)
public class StartAndMainTest {

    /**
     * Static so the feedback test can swap in the restarted backend, and later tests then use that
     * backend.
     */
    static BackendServer server;
    /**
     * Kept so noRotationSensorReportsOnce can remove the same sensor instance that setUp added.
     */
    Sensor rotation;

    @BeforeClass
    public static void backend() throws Exception {
        HostSupport.backend();
    }

    /** Host ready, this start's switch and config answers applied, a device with a rotation sensor. */
    @Before
    public void setUp() throws Exception {
        server = HostSupport.start();
        GrayStatus.ad_on = false;
        ConfigType.INSTANCE.configItem = null;
        // Both fields are cleared above, so this wait can only pass once this start's own switch
        // and config answers arrive, not values left over from an earlier test.
        assertTrue("config answers", HostSupport.waitUntil(() -> GrayStatus.ad_on && ConfigType.INSTANCE.configItem != null, 5000));
        rotation = ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR);
        // Each test's device has a rotation-vector sensor, so the main screen sends no sensor
        // report unless a test removes it.
        shadowOf((SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE)).addSensor(rotation);
        // Clears the launched flag, so a splash in this test acts as on a first launch until a
        // main screen has been built.
        MyApp.setHadLaunched(false);
    }

    @After
    public void tearDown() {
        // ProcessLifecycleOwner outlives this test's application: drop its AppOpenManager
        ProcessLifecycleOwner.get().getLifecycle().removeObserver(MyApp.appOpenManager);
    }

    /**
     * Returns the class name of the next started activity, or its action when the intent is
     * implicit, or null if nothing was started. Each call consumes that entry from the queue.
     */
    static String started(android.app.Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent() != null ? next.getComponent().getClassName() : next.getAction();
    }

    @Test
    public void firstStartSetsUpAndOpensMainThroughSplashAd() throws Exception {
        // These values come from the backend's answers that setUp waited for.
        assertTrue(GrayStatus.rate_us_page_show_control);
        assertEquals("Star Puzzle", ConfigType.INSTANCE.configItem.getRecommend_game_1_title());

        // A setup() call runs create, start and resume, so the version text and the first-open
        // event are in place right away.
        ActivityController<StartActivity> splash = Robolectric.buildActivity(StartActivity.class).setup();
        assertEquals("Live Wallpapers V1.0", ((TextView) splash.get().findViewById(R.id.tv_version)).getText().toString());
        assertTrue(FirebaseAnalytics.events.contains("first_open_page_show"));
        // Idling lets the splash ad load while the splash is in the foreground, which is what
        // makes the splash start the ad screen instead of waiting for the fallback.
        idle();
        Intent adIntent = shadowOf(splash.get()).getNextStartedActivity();
        assertEquals(OpenAdActivity.class.getName(), adIntent.getComponent().getClassName());
        // Pausing the splash, as the ad screen covering it would, keeps it from opening its own
        // main screen later, which the null check below proves.
        splash.pause();
        OpenAdActivity ad = Robolectric.buildActivity(OpenAdActivity.class, adIntent).setup().get();
        // Seven seconds on the main looper covers the ad screen's timing until it hands over to
        // the main screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        Intent main = shadowOf(ad).getNextStartedActivity();
        assertEquals(FourDActivity.class.getName(), main.getComponent().getClassName());
        // in a cleared task: neither the splash nor the ad screen stays behind the main screen
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, main.getFlags());
        assertNull("no second main screen from the covered splash", started(splash.get()));

        // Building a main screen marks the app as launched. The next splash then forwards straight
        // to it and finishes without showing its layout.
        Robolectric.buildActivity(FourDActivity.class).setup();
        StartActivity again = Robolectric.buildActivity(StartActivity.class).setup().get();
        assertEquals(FourDActivity.class.getName(), started(again));
        assertTrue(again.isFinishing());
        assertNull(again.findViewById(R.id.tv_version));
    }

    @Test
    public void splashWithoutAdInForegroundFallsBackAfterSixSeconds() {
        // the ad loads while the splash is not in the foreground: ignored, the fallback opens the main screen
        ActivityController<StartActivity> splash = Robolectric.buildActivity(StartActivity.class).create();
        // Idle while only created, so the ad finishes loading before the splash reaches the
        // foreground.
        idle();
        splash.start().resume().visible();
        // At 5.9 s nothing has started. After 200 ms more the fallback has run, so it falls due
        // between 5.9 and 6.1 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5900));
        assertNull(started(splash.get()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(FourDActivity.class.getName(), started(splash.get()));
        assertTrue(splash.get().isFinishing());
        // left for a moment while the fallback falls due: the main screen opens on return
        ActivityController<StartActivity> left = Robolectric.buildActivity(StartActivity.class).create();
        idle();
        // Paused before the fallback falls due. The seven seconds below show that the fallback
        // does not start the main screen while the splash is paused.
        left.start().resume().visible().pause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        assertNull(started(left.get()));
        // Resuming delivers the delayed fallback, which opens the main screen.
        left.resume();
        assertEquals(FourDActivity.class.getName(), started(left.get()));
    }

    @Test
    public void mainScreenTabsSwitchLogAndBackGoesHome() throws Exception {
        // This switch decides whether the game tab is added: six tabs with it and five without.
        GrayStatus.game_tab = true;
        FourDActivity main = Robolectric.buildActivity(FourDActivity.class).setup().get();
        shadowOf(main).clearNextStartedActivities();
        assertEquals(6, main.tabLayout.getTabCount());
        assertTrue(main.mFragments.get(0) instanceof ThreeDFragment);
        assertTitles(main, 0, "3D");
        // The first tab's list fills from the backend asynchronously, hence the wait.
        assertTrue("3D list", HostSupport.waitUntil(() -> main.m3dFragment.mThreeDAdapter.getItemCount() > 0, 5000));

        // Cleared so the check below sees only events from these two tab changes.
        FirebaseAnalytics.events.clear();
        main.mViewPager.setCurrentItem(1);
        assertTitles(main, 1, "Live");
        // Tapping the tab's custom view logs a click event before the show event. Swiping to tab 1
        // logs only the show event.
        main.tabLayout.getTabAt(2).getCustomView().performClick();
        assertEquals(2, main.mViewPager.getCurrentItem());
        assertTitles(main, 2, "4K");
        List<String> tabEvents = new ArrayList<>(FirebaseAnalytics.events);
        // Keeps only the tab events, in the order they were logged, so other analytics events
        // cannot break the comparison.
        tabEvents.retainAll(Arrays.asList("three_d_show", "live_show", "fourk_click", "fourk_show"));
        assertEquals(Arrays.asList("live_show", "fourk_click", "fourk_show"), tabEvents);

        // Back on any tab other than 0 returns to tab 0 and starts nothing.
        main.onBackPressed();
        assertEquals(0, main.mViewPager.getCurrentItem());
        assertNull(started(main));
        // Back on tab 0 sends the user to the home screen with a home-category intent, and the
        // activity stays alive instead of finishing.
        main.onBackPressed();
        Intent home = shadowOf(main).getNextStartedActivity();
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        assertFalse(main.isFinishing());

        GrayStatus.game_tab = false;
        FourDActivity noGame = Robolectric.buildActivity(FourDActivity.class).setup().get();
        assertEquals(5, noGame.tabLayout.getTabCount());
        assertFalse(noGame.mFragments.stream().anyMatch(f -> f instanceof GameFragment));
    }

    /**
     * Checks that only the selected tab shows its title (all others are GONE) and that the title
     * reads as expected.
     */
    static void assertTitles(FourDActivity main, int selected, String title) {
        for (int i = 0; i < main.tabLayout.getTabCount(); i++) {
            View tv = main.tabLayout.getTabAt(i).getCustomView().findViewById(R.id.tv_title);
            assertEquals("tab " + i, i == selected ? View.VISIBLE : View.GONE, tv.getVisibility());
        }
        assertEquals(title, ((TextView) main.tabLayout.getTabAt(selected).getCustomView().findViewById(R.id.tv_title)).getText().toString());
    }

    /**
     * Sending ON_STOP and then ON_START to the process lifecycle acts as the app going to the
     * background and coming back, which is what the app-open ad observer reacts to.
     */
    static void foreground() {
        LifecycleRegistry process = (LifecycleRegistry) ProcessLifecycleOwner.get().getLifecycle();
        process.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
        process.handleLifecycleEvent(Lifecycle.Event.ON_START);
    }

    @Test
    public void foregroundShowsAppOpenAdOverCurrentScreenOnly() {
        FourDActivity main = Robolectric.buildActivity(FourDActivity.class).setup().get();
        // Cleared so the next started activity can only come from the foreground event.
        shadowOf(main).clearNextStartedActivities();
        foreground();
        Intent adIntent = shadowOf(main).getNextStartedActivity();
        assertEquals(OpenAdActivity.class.getName(), adIntent.getComponent().getClassName());
        // This ad came from foregrounding, not from the splash, so the start flag is absent or
        // false.
        assertFalse(adIntent.getBooleanExtra(OpenAdActivity.FROM_START_ACTIVITY, false));

        OpenAdActivity ad = Robolectric.buildActivity(OpenAdActivity.class, adIntent).setup().get();
        // Foregrounding while the ad screen itself is on top must not stack a second ad.
        foreground();
        assertNull("not over the ad screen", started(ad));
        // After one second the ad screen finishes on its own, back to the screen it covered, and
        // starts nothing new.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue("the ad screen closes back to the main screen", ad.isFinishing());
        assertNull(started(ad));

        // Cleared again so the splash below behaves like a first launch and shows itself instead
        // of forwarding.
        MyApp.setHadLaunched(false);
        StartActivity splash = Robolectric.buildActivity(StartActivity.class).setup().get();
        shadowOf(splash).clearNextStartedActivities();
        foreground();
        assertNull("not over the splash", started(splash));

        // With the ad switch off, foregrounding over a main screen starts nothing.
        GrayStatus.ad_on = false;
        FourDActivity adsOffMain = Robolectric.buildActivity(FourDActivity.class).setup().get();
        foreground();
        assertNull("ads off", started(adsOffMain));
    }

    /** What a preview does on a set (rating index, result 101), delivered to the main screen; true if rating is offered. */
    static boolean wallpaperSet(FourDActivity main) {
        // Cleared so the pop below returns the preview this call starts.
        shadowOf(main).clearNextStartedActivities();
        ThreeDPreViewActivity.startForResult(main.m3dFragment, 8, 0, null);
        Intent preview = shadowOf(main).getNextStartedActivity();
        // Sets the rating index that the 101 result is then judged by.
        FourDActivity.newInstance().setRatingIndex();
        // Delivers the preview's result to the main screen as the system would when the preview
        // returns.
        shadowOf(main).receiveResult(preview, 101, null);
        boolean offered = main.mRatingDialog.isShowing();
        // Dismissed so the next call reads only whether its own set offered the dialog.
        main.mRatingDialog.dismiss();
        return offered;
    }

    @Test
    public void wallpaperSetOffersRatingOnSecondFifthAndEighthSet() {
        FourDActivity main = Robolectric.buildActivity(FourDActivity.class).setup().get();
        List<Integer> offered = new ArrayList<>();
        for (int set = 1; set <= 9; set++) {
            if (wallpaperSet(main)) {
                offered.add(set);
            }
        }
        // Over nine sets the dialog is offered on sets 2, 5 and 8, which is every third set
        // starting with the second.
        assertEquals(Arrays.asList(2, 5, 8), offered);

        // A stored RATING_VALUE of true, meaning the user has already rated, suppresses the
        // prompt.
        AppSettings.getInstance().prefs.edit().putInt("RATING_KEY", 1).putBoolean("RATING_VALUE", true).apply();
        assertFalse("rated", wallpaperSet(main));
        AppSettings.getInstance().prefs.edit().putInt("RATING_KEY", 1).putBoolean("RATING_VALUE", false).apply();
        // Even with RATING_VALUE false, turning off the backend's rate-us switch also suppresses
        // the prompt.
        GrayStatus.rate_us_page_show_control = false;
        assertFalse("switch off", wallpaperSet(main));
    }

    @Test
    public void noRotationSensorReportsOnce() throws Exception {
        // Removes the sensor that setUp added, so the main screen finds no rotation sensor.
        shadowOf((SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE)).removeSensor(rotation);
        // Counted before the screen is built, because earlier tests may already have sent reports
        // of this kind.
        long before = HostSupport.reports("Phone Sensor Error");
        Robolectric.buildActivity(FourDActivity.class).setup();
        // The stored flag is what keeps the report from being sent again, so the test waits for it
        // before counting.
        assertTrue(HostSupport.waitUntil(() -> AppSettings.getInstance().prefs.getBoolean("has_push_sensor_error", false), 5000));
        assertEquals(before + 1, HostSupport.reports("Phone Sensor Error"));
        Map<String, String> report = server.feedbacks().get(server.feedbacks().size() - 1);
        assertEquals("com.norvenor.live.wallpapers", report.get("pkgname"));
        assertTrue(report.get("message"), report.get("message").contains("total_memory:"));

        Robolectric.buildActivity(FourDActivity.class).setup();
        // The condition never holds, so this only waits a second for any second report before the
        // count is checked again.
        HostSupport.waitUntil(() -> false, 1000);
        assertEquals(before + 1, HostSupport.reports("Phone Sensor Error"));
    }

    /** Drags a bar as a finger does, from one fraction of its track to another, and lifts. */
    static void drag(AbsSeekBar bar, float from, float to) {
        View root = bar.getRootView();
        // An unlaid-out bar has zero width, so every touch would land at the same spot. This
        // measures the root at no more than 1080x1920 and lays it out first.
        if (bar.getWidth() == 0) {
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.AT_MOST),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
            root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
        }
        // The x position is the left padding plus the fraction times the track. For example, with
        // a track of 1000 and padding of 20, the fraction 0.5 gives x = 520.
        int track = bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight();
        float y = bar.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // DOWN, MOVE and UP are sent 50 ms apart at mid-height, so the bar sees a full drag ending
        // at the target fraction.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, bar.getPaddingLeft() + from * track, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, bar.getPaddingLeft() + to * track, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, bar.getPaddingLeft() + to * track, y, 0));
    }

    @Test
    public void settingsBarsVersionPrivacyAndBack() {
        FourDActivity main = Robolectric.buildActivity(FourDActivity.class).setup().get();
        shadowOf(main).clearNextStartedActivities();
        main.ivItem.performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), intent.getComponent().getClassName());
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, intent).setup().get();
        idle();
        SettingFragment page = (SettingFragment) settings.getSupportFragmentManager().findFragmentById(R.id.container);
        // Both bars start at 10. Dragging from the middle of the track by a quarter moves progress
        // by 5, so the bars end at 15 and 5.
        assertEquals(10, page.barRange.getProgress());
        assertEquals(10, page.barSpeed.getProgress());
        assertEquals("10", page.tvRange.getText().toString());
        assertEquals("Current version V1.0", page.versionInfo.getText().toString());

        drag(page.barRange, 0.5f, 0.75f);
        drag(page.barSpeed, 0.5f, 0.25f);
        assertEquals("15", page.tvRange.getText().toString());
        assertEquals("5", page.tvSpeed.getText().toString());
        assertTrue(FirebaseAnalytics.events.contains("setting_page_vertical_click"));
        // A freshly built settings screen shows the dragged values, so the bar changes were saved,
        // not only shown on screen.
        SettingFragment reopened = (SettingFragment) Robolectric.buildActivity(SettingActivity.class).setup().get()
                .getSupportFragmentManager().findFragmentById(R.id.container);
        assertEquals(15, reopened.barRange.getProgress());
        assertEquals(5, reopened.barSpeed.getProgress());

        page.privacy.performClick();
        Intent privacy = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        assertEquals("https://norvenor.example/privacy", privacy.getDataString());
        // The fragment's own back control finishes the activity that hosts it.
        page.getView().findViewById(R.id.tv_back).performClick();
        assertTrue(settings.isFinishing());
    }

    /** Opens the settings screen and taps its "Rate us" row. */
    static FeedbackDialog rateUs(SettingActivity settings) {
        SettingFragment page = (SettingFragment) settings.getSupportFragmentManager().findFragmentById(R.id.container);
        page.mRatingLayout.performClick();
        // The dialog is not held by the page, so it is taken as the latest dialog shown.
        FeedbackDialog dialog = (FeedbackDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Lets queued work for the newly shown dialog run before a test drags its rating bar.
        idle();
        return dialog;
    }

    @Test
    public void highRatingOpensStoreAndMarksRated() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        FeedbackDialog dialog = rateUs(settings);
        // The drag starts near the left edge and ends three quarters along, a rating high enough
        // to send the user to the store.
        drag(dialog.ratingBar, 0.02f, 0.75f);
        Intent store = shadowOf(settings).getNextStartedActivity();
        // The store intent's data is the app's rating_uri string resource.
        assertEquals(settings.getString(R.string.rating_uri), store.getDataString());
        assertTrue(AppSettings.getInstance().prefs.getBoolean("RATING_VALUE", false));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void lowRatingFeedbackFormRefusesEmptyPostsAndKeepsTextOnFailure() throws Exception {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        FeedbackDialog dialog = rateUs(settings);
        // A lower rating at 0.35 of the track swaps the stars for the feedback form.
        drag(dialog.ratingBar, 0.02f, 0.35f);
        assertEquals(View.VISIBLE, dialog.emailEdit.getVisibility());
        assertEquals(View.VISIBLE, dialog.submitButton.getVisibility());
        assertEquals(View.GONE, dialog.ratingBar.getVisibility());
        assertEquals(settings.getString(R.string.title_feedback_text), dialog.titleText.getText().toString());

        dialog.emailEdit.setText("me@example.com");
        // With only the email filled in, submitting shows the toast and sends nothing, and the
        // button stays enabled.
        dialog.submitButton.performClick();
        assertEquals("Email and Suggestions are all need to fill in", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.submitButton.isEnabled());

        dialog.messageEdit.setText("More clocks");
        // Stopping the backend makes the next submit fail.
        server.stop();
        try {
            dialog.submitButton.performClick();
            // The button is disabled while a send is in flight, so repeated taps cannot post
            // twice.
            assertFalse(dialog.submitButton.isEnabled());
            // Once the send fails the button is enabled again and the typed text is kept for a
            // retry.
            assertTrue(HostSupport.waitUntil(() -> dialog.submitButton.isEnabled(), 15000));
            assertEquals("feedback failed", ShadowToast.getTextOfLatestToast());
            assertEquals("More clocks", dialog.messageEdit.getText().toString());
            assertTrue(dialog.isShowing());
        } finally {
            // Restarting in finally means later tests have a backend even if an assertion above
            // fails.
            server = HostSupport.restartBackend();
        }

        dialog.submitButton.performClick();
        assertTrue(HostSupport.waitUntil(() -> !dialog.isShowing(), 5000));
        Map<String, String> sent = server.feedbacks().get(server.feedbacks().size() - 1);
        assertEquals("me@example.com", sent.get("email"));
        assertEquals("More clocks", sent.get("message"));
        assertEquals(settings.getPackageName(), sent.get("pkgname"));
        assertEquals("We have received your feedback , thanks !", ShadowToast.getTextOfLatestToast());
        // A successful send clears both fields and closes the dialog. It also marks the user as
        // rated, so the rating prompt is not offered again.
        assertEquals("", dialog.emailEdit.getText().toString());
        assertEquals("", dialog.messageEdit.getText().toString());
        assertTrue(AppSettings.getInstance().prefs.getBoolean("RATING_VALUE", false));
    }
}
