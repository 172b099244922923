/*
 * Robolectric tests for push messaging, run against a local backend that HostSupport starts before
 * each test and that serves the notification images. Each test sends a data map to a freshly
 * created FCMService and reads back what the shadow NotificationManager holds under tag "fcm" and
 * id 1025, or checks the topic subscriptions and the marker files under the files directory. Push
 * state lives in static fields, so tearDown clears those fields, the subscriptions and Glide after
 * every test. This lets each test's start subscribe and restore topics from scratch.
 */
package com.norvenor.live.wallpapers;

import static com.norvenor.live.wallpapers.HostSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;
import com.norvenor.live.wallpapers.fourdwallpaper.FourDActivity;
import com.norvenor.live.wallpapers.fragment.LightingFragment;
import com.taldatec.firebase.FCMService;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import app.image.codec.ImageUtils;
import app.push.topic.TopicBean;
import app.push.core.TopicManager;
import backend.BackendServer;

/** Push topics at start, received messages, tapping the notification, topics after a wallpaper is set. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private BackendServer server;
    private Application app;
    /**
     * Kept next to its shadow so tests can cancel everything before a post and then read only the
     * notification that this post produced.
     */
    private NotificationManager manager;
    private ShadowNotificationManager notifications;

    @BeforeClass
    public static void backend() throws Exception {
        HostSupport.backend();
    }

    @Before
    public void setUp() throws Exception {
        // Starting the host also runs the app start, which subscribes the active-users topic and
        // writes its marker file, as the topic tests assert.
        server = HostSupport.start();
        app = RuntimeEnvironment.getApplication();
        manager = (NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE);
        notifications = shadowOf(manager);
        // Runs work still queued on the main looper from the start, so every test begins with push
        // already set up.
        idle();
    }

    /** Push state is per process: forget it, so the next test's MyApp starts push afresh. */
    @After
    public void tearDown() {
        forgetPushState();
        // Unsubscribing every topic leaves the next test with only the topics its own start
        // subscribes.
        for (String topic : FirebaseMessaging.getInstance().getTopics()) {
            FirebaseMessaging.getInstance().unsubscribeFromTopic(topic);
        }
        // Drops Glide's process-wide instance, so the next test's image loads do not reuse one
        // bound to this test's application.
        Glide.tearDown();
    }

    @Test
    public void startSubscribesActiveUsersAndANewStartRestoresIt() {
        // Topic names are the package name plus a suffix, and the in-memory store keys them
        // together with the type "gcm".
        String topic = app.getPackageName() + ".active_users";
        assertTrue(FirebaseMessaging.getInstance().getTopics().contains(topic));
        assertTrue(TopicManager.topicStore.topics.contains(new TopicBean(topic, "gcm")));
        assertTrue(marker("active_users").exists());

        // This clears the in-memory store but keeps the marker file on disk, which is what the
        // restore below depends on.
        forgetPushState();
        assertFalse(TopicManager.topicStore.topics.contains(new TopicBean(topic, "gcm")));
        // Re-running push init after the reset stands in for a new process start.
        FCMService.initPush(app);
        // restored from the marker file, before any subscribe completes
        assertTrue(TopicManager.topicStore.topics.contains(new TopicBean(topic, "gcm")));
    }

    @Test
    public void receivedMessagePostsNotificationWithTitleBodyAndImages() throws Exception {
        // The big icon is given and the link asks for the 4K tab, so this message needs both a
        // collapsed view and a big view.
        Notification full = post(message("Big title", "Big body", "media/game/wallpaper.png", "media/4k/101/wallpaper.png", "push_4k_click"));
        assertView(full.contentView, "Big title", "Big body");
        View big = assertView(full.bigContentView, "Big title", "Big body");
        // Taken from the view returned by assertView, so the small-image and text checks have
        // already passed for the big view too.
        Bitmap bigImage = bitmap(big, com.taldatec.push.R.id.big_img);
        assertEquals(108, bigImage.getWidth());
        assertEquals(192, bigImage.getHeight());

        // a later message without a big image has no big view left from the one before
        Notification small = post(message("Title", "Body", "media/game/wallpaper.png", null, null));
        assertView(small.contentView, "Title", "Body");
        // A null big view shows that the builder does not carry the previous message's big image
        // over to this one.
        assertNull(small.bigContentView);

        manager.cancelAll();
        // Calls the service directly instead of using post, because post would fail while waiting
        // for a notification that must never appear.
        service().onMessageReceived(new RemoteMessage(message("No icon", "Body", null, null, null), null));
        // The condition never holds, so this only gives any late, asynchronous post 1.5 s in which
        // to show up before the count is checked.
        HostSupport.waitUntil(() -> false, 1500);
        assertEquals(0, notifications.size());
    }

    @Test
    public void tappingNotificationOpensMainScreenOnNamedTab() throws Exception {
        Notification notification = post(message("Live", "New live wallpapers", "media/game/wallpaper.png", null, "push_live_click"));
        // The pending intent's saved intent is the one a tap would fire.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(FourDActivity.class.getName(), tap.getComponent().getClassName());

        // Starting the activity with the tap intent stands in for the system handling the tap.
        ActivityController<FourDActivity> controller = Robolectric.buildActivity(FourDActivity.class, tap).setup();
        idle();
        FourDActivity activity = controller.get();
        // With "push_live_click" the main screen opens on tab 1, and with "push_4k_click" below it
        // opens on tab 2.
        assertEquals(1, activity.mViewPager.getCurrentItem());
        assertTrue(activity.mFragments.get(1) instanceof LightingFragment);
        // Handling the tap removes the notification that carried it.
        assertNull(notifications.getNotification("fcm", 1025));

        // the main screen already open (singleTask) gets the next tap as a new intent
        notification = post(message("4K", "New 4K wallpapers", "media/game/wallpaper.png", null, "push_4k_click"));
        // The activity must be paused before a new intent is delivered and then resumed, as the
        // system does for an activity that is already running.
        controller.pause().newIntent(shadowOf(notification.contentIntent).getSavedIntent()).resume();
        assertEquals(2, activity.mViewPager.getCurrentItem());
        assertNull(notifications.getNotification("fcm", 1025));
    }

    @Test
    public void wallpaperSetMovesUserFromActiveToSettingTopic() {
        String pkg = app.getPackageName();
        assertTrue(marker("active_users").exists());

        // Called as it is after a wallpaper is set. Idling then lets the subscription changes and
        // file writes finish.
        ImageUtils.subscribeSetWallpaperTopic();
        idle();
        assertTrue(FirebaseMessaging.getInstance().getTopics().contains(pkg + ".setting_users"));
        assertFalse(FirebaseMessaging.getInstance().getTopics().contains(pkg + ".active_users"));
        assertTrue(marker("setting_users").exists());
        assertFalse(marker("active_users").exists());
    }

    /**
     * Resets the three static pieces of push state: the service's init flag, the manager's
     * prepared flag and the topic store.
     */
    private static void forgetPushState() {
        FCMService.initialized = false;
        TopicManager.INSTANCE.setDataPrepared(false);
        TopicManager.topicStore = new app.push.topic.TopicStore();
    }

    private File marker(String topic) {
        // For example, the active-users topic maps to remote-push-top/<package>.active_users-gcm
        // inside the files directory.
        return new File(app.getFilesDir(), "remote-push-top/" + app.getPackageName() + "." + topic + "-gcm");
    }

    /**
     * Builds the FCM data payload. The title and body are always put, while the icon, big icon and
     * link keys are left out when null.
     */
    private Map<String, String> message(String title, String body, String icon, String bigIcon, String link) {
        Map<String, String> data = new HashMap<>();
        data.put("m_title", title);
        data.put("m_body", body);
        if (icon != null) {
            // Image keys carry full URLs on the test backend, so the service downloads them before
            // it posts.
            data.put("m_icon", server.baseUrl() + icon);
        }
        if (bigIcon != null) {
            data.put("m_bigicon", server.baseUrl() + bigIcon);
        }
        if (link != null) {
            data.put("m_link", link);
        }
        return data;
    }

    private FCMService service() {
        // A new service instance is created for each message, so no state left on an earlier
        // instance can affect the next one.
        return Robolectric.buildService(FCMService.class).create().get();
    }

    /** Delivers the message as FCM does and returns the notification it posts once the images are in. */
    private Notification post(Map<String, String> data) throws Exception {
        // Cancelling first means the wait below can only be met by this message's notification.
        manager.cancelAll();
        service().onMessageReceived(new RemoteMessage(data, null));
        // The wait is long because the notification is posted only after its images have been
        // fetched from the backend.
        assertTrue("notification posted", HostSupport.waitUntil(() -> notifications.getNotification("fcm", 1025) != null, 10000));
        return notifications.getNotification("fcm", 1025);
    }

    /** Applies the custom view and checks its title, body and the small image (48x48 game/wallpaper.png). */
    private View assertView(RemoteViews views, String title, String body) {
        assertNotNull(views);
        // Applying the RemoteViews into a throwaway parent inflates real views, so the text and
        // drawables can be read back.
        View view = views.apply(app, new FrameLayout(app));
        assertEquals(title, ((TextView) view.findViewById(com.taldatec.push.R.id.main_txt)).getText().toString());
        assertEquals(body, ((TextView) view.findViewById(com.taldatec.push.R.id.sub_txt)).getText().toString());
        assertEquals(48, bitmap(view, com.taldatec.push.R.id.right_img).getWidth());
        return view;
    }

    private static Bitmap bitmap(View view, int id) {
        // This assumes the view is an ImageView holding a BitmapDrawable. Any other drawable ends
        // the test with a ClassCastException.
        return ((BitmapDrawable) ((ImageView) view.findViewById(id)).getDrawable()).getBitmap();
    }
}
