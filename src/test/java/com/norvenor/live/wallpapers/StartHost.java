/*
 * Walks the app screen by screen, starting from StartActivity, until it reaches the main
 * FourDActivity. For each screen it builds the activity from the intent the previous screen
 * started, gives it time to run, and saves a screenshot. backend() runs once before the test.
 * start() then waits for the backend's ad switch before the first activity is built. If a screen
 * starts nothing, the test fails.
 */
package com.norvenor.live.wallpapers;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.norvenor.live.wallpapers.fourdwallpaper.FourDActivity;
import com.norvenor.live.wallpapers.fourdwallpaper.StartActivity;
import com.norvenor.live.wallpapers.network.entity.GrayStatus;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: runs the app in its host (Robolectric) against the backend stand-in, from MyApp and the
 * launcher activity on to the main screen, saving each screen it reaches under target/screens.
 * Run with: mvn test -Dtest=StartHost (see README).
 */
@RunWith(RobolectricTestRunner.class)
public class StartHost {

    @BeforeClass
    public static void backend() throws Exception {
        HostSupport.backend();
    }

    @Test
    public void start() throws Exception {
        HostSupport.start();
        // the backend's switch answer (ads on) arrives before the splash asks for its ad
        HostSupport.waitUntil(() -> GrayStatus.ad_on, 3000);
        Activity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        // Steps count from 1 and prefix the screenshot names, so the files sort in the order the
        // screens were visited; at most nine screens are visited.
        for (int step = 1; step < 10; step++) {
            // The condition is never true, so this waits the whole time: 4000 ms on the main
            // screen so its lists can load, and 500 ms on the other screens.
            HostSupport.waitUntil(() -> false, activity instanceof FourDActivity ? 4000 : 500);
            System.out.println("Screen " + activity.getClass().getSimpleName() + ": "
                    + HostSupport.screenshot(activity, step + "-" + activity.getClass().getSimpleName()).getAbsolutePath());
            if (activity instanceof FourDActivity) {
                return;
            }
            // The lambda needs an effectively final copy, because activity is reassigned at the
            // end of each step.
            Activity current = activity;
            // Peeking leaves the intent in place; the get call on the next line then takes it off
            // the queue.
            HostSupport.waitUntil(() -> shadowOf(current).peekNextStartedActivity() != null, 8000);
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next == null) {
                throw new AssertionError(activity.getClass().getSimpleName() + " started no screen");
            }
            // The next activity's class comes from the intent's component name. The intent is
            // passed to buildActivity so its extras reach the new screen.
            activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                    .asSubclass(Activity.class), next).setup().get();
        }
    }
}
