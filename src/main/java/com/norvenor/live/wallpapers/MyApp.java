/*
 * Application subclass that sets up process-wide services at startup. attachBaseContext creates
 * the shared AppOpenManager first; onCreate then gives each non-main process its own WebView data
 * directory, starts the TopOn ad SDK and the Firebase and Facebook trackers, and fires two
 * asynchronous config requests. After that it starts security and push, registers a push listener
 * under "gcm", and subscribes to the ACTIVE topic unless a higher-priority topic is already
 * stored. Static fields expose the running instance, the launch flag and the app-open manager to
 * the rest of the app.
 */
package com.norvenor.live.wallpapers;

import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.webkit.WebView;

import androidx.multidex.MultiDexApplication;

import com.anythink.core.api.ATSDK;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.taldatec.firebase.FCMService;
import com.norvenor.live.wallpapers.constants.AppOpenManager;
import com.norvenor.live.wallpapers.network.RetrofitNetwork;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;

import app.wallpaper.common.base.config.ConfigCallback;
import app.wallpaper.common.base.config.ConfigType;
import app.wallpaper.common.base.config.SwitchConfigCallback;
import app.wallpaper.common.base.config.SwitchConfigType;
import app.wallpaper.tracker.FacebookTracker;
import app.wallpaper.tracker.FirebaseTracker;
import app.push.notification.PushTopicManager;
import app.push.notification.TopicGroup;
import app.image.codec.ImageUtils;
import app.push.PushFlags;
import app.push.message.PushCallback;
import app.push.topic.TopicBean;
import app.push.core.TopicClassRegistry;
import app.push.core.TopicManager;

import security.mobo.security.SecurityMgr;

public class MyApp extends MultiDexApplication {

    /**
     * Public and static, so any class can read or write it directly or through the accessors
     * below; nothing in this class sets it to true.
     */
    public static boolean hadLaunched = false;

    /**
     * Returns the instance assigned in onCreate, so it is null before onCreate has run.
     */
    public static MyApp getInstance() {
        return instance;
    }

    public static MyApp instance;

    public static boolean getHadLaunched() {
        return hadLaunched;
    }

    public static void setHadLaunched(boolean hadLaunched) {
        MyApp.hadLaunched = hadLaunched;
    }

    /**
     * Assigned in attachBaseContext, so it already exists by the time onCreate and any component
     * starts.
     */
    public static AppOpenManager appOpenManager;

    public static final String TAG = MyApp.class.getSimpleName();
    /**
     * Passed to ATSDK.setChannel before ATSDK.init in initTopOnSDK.
     */
    private static final String CHANNEL = "googleplay";

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Must follow super.attachBaseContext, because the manager is built from this application
        // and needs its base context attached.
        appOpenManager = new AppOpenManager(this);

    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first so static helpers such as getFeedListItemCount work during the rest of
        // startup.
        instance = this;
        // getProcessName exists only from API 28. Android requires each process that uses WebView
        // to have its own data directory, and the suffix must be set before any WebView is used in
        // that process. The main process, whose name equals the package name, keeps the default
        // directory.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            String processName = getProcessName();
            String packageName = getPackageName();
            if (!packageName.equals(processName)) {
                WebView.setDataDirectorySuffix(processName);
            }
        }
        initTopOnSDK();
        // trackers keep the application context
        FirebaseTracker.appContext = this;
        // The SDK is initialized before the logger is created from it.
        FacebookSdk.sdkInitialize(this);
        FacebookTracker.logger = AppEventsLogger.newLogger(this);
        FacebookSdk.setAutoLogAppEventsEnabled(true);

        SwitchConfigType switchConfigType = SwitchConfigType.INSTANCE;
        HashMap<String, String> switchParams = new HashMap<>();
        // The device id is sent as the md5 of the Android ID, never the raw value.
        switchParams.put("did", ImageUtils.md5(ImageUtils.getAndroidId(this)));
        // Locale.toString gives "zh_CN_#Hans" for Simplified Chinese with a script tag, and this
        // is reduced to plain "zh_CN". Other locales are sent as toString returns them, for
        // example "en_US".
        if (Locale.getDefault().toString().equals("zh_CN_#Hans")) {
            switchParams.put("lc", "zh_CN");
        } else {
            switchParams.put("lc", Locale.getDefault().toString());
        }
        switchParams.put("pn", getPackageName());
        switchParams.put("appvc", ImageUtils.getVersionCode(this));
        switchParams.put("appvn", ImageUtils.getVersionName(this));
        switchParams.put("os", "android");
        switchParams.put("chn", "ofw");
        switchParams.put("avn", String.valueOf(Build.VERSION.SDK_INT));
        // enqueue is asynchronous, so onCreate does not wait. The response is handed to
        // SwitchConfigCallback together with the SwitchConfigType singleton.
        RetrofitNetwork.INSTANCE.getRequest().getSwitchConfig(switchParams).enqueue(new SwitchConfigCallback(switchConfigType));

        ConfigType configType = ConfigType.INSTANCE;
        HashMap<String, String> configParams = new HashMap<>();
        configParams.put("packageName", getPackageName());
        // This request sends language and country separately: for Locale en_US it sends "en" and
        // "US".
        configParams.put("language", Locale.getDefault().getLanguage());
        configParams.put("country", Locale.getDefault().getCountry());
        configParams.put("versionCode", ImageUtils.getVersionCode(this));
        configParams.put("sdkVersion", String.valueOf(Build.VERSION.SDK_INT));
        // A second independent async request, handled by ConfigCallback with the ConfigType
        // singleton.
        RetrofitNetwork.INSTANCE.getRequest().getConfigRequest(configParams).enqueue(new ConfigCallback(configType));

        SecurityMgr.init(this);
        PushFlags.logEnabled = true;
        FCMService.initPush(this);
        // The listener is created after FCMService.initPush so push is started before anything is
        // registered on it.
        PushTopicManager pushListener = new PushTopicManager(this);
        // register the push listener for the "gcm" type
        TopicClassRegistry registry = TopicManager.topicRegistry;
        // The registry's map is created on demand so that the put below always has a target.
        if (registry.listeners == null) {
            registry.listeners = new HashMap<>();
        }
        HashMap<String, PushCallback> listeners = registry.listeners;
        if (listeners != null) {
            // HashMap.put replaces any listener already stored under "gcm".
            listeners.put("gcm", pushListener);
        }
        // a higher priority topic already subscribed makes the default subscription unnecessary
        Collection<TopicBean> topics = Collections.unmodifiableCollection(TopicManager.topicStore.topics);
        for (TopicBean topic : topics) {
            // The match needs both the exact topic "<packageName>.setting_users" and type "gcm".
            // For package com.norvenor.live.wallpapers that is
            // "com.norvenor.live.wallpapers.setting_users".
            if ((getPackageName() + ".setting_users").equals(topic.topic) && "gcm".equals(topic.type)) {
                TopicManager.logMessage("gcm", "has more priority topic, no need subscribe!");
                // Returning here ends onCreate. The subscription is the last step, so it is the
                // only one skipped.
                return;
            }
        }
        // Reached only when no matching topic was found; the second argument is passed as null.
        TopicManager.subscribe(TopicGroup.ACTIVE.topic, null);
    }

    //topon初始化
    private void initTopOnSDK() {
        ATSDK.setNetworkLogDebug(false);
        Log.i(TAG, "TopOn SDK version: " + ATSDK.getSDKVersionName());
        // SDK接入校验
        ATSDK.integrationChecking(getApplicationContext());
        // 设置渠道
        ATSDK.setChannel(CHANNEL);
        //初始化TOPON_SDK
        ATSDK.init(getApplicationContext(), getString(R.string.app_id_top), getString(R.string.app_key_top));
    }

    /**
     * Reads an integer resource through the static instance, so it only works after onCreate has
     * assigned it.
     */
    public static int getFeedListItemCount() {
        return getInstance().getResources().getInteger(R.integer.feed_list_item_count);
    }

    /**
     * The margin is a fixed 4 dp, passed to ImageUtils.dpToPx with the application instance.
     */
    public static int getFeedListItemMargin() {
        return ImageUtils.dpToPx(getInstance(), 4.0F);
    }
}
