/*
 * Builds the app's main screen, a scrollable tab strip bound to a ViewPager whose pages, tab
 * titles and icons all come from one filtered list of drawable ids. Push-notification extras set a
 * pending page index in mPos, which onResume applies once and then clears. Page and tab events are
 * logged through FirebaseTracker, and one-time flags and counters live in the AppSettings
 * preferences. On devices without a rotation sensor, a device report is posted once to the
 * feedback endpoint. A rating dialog is shown from onActivityResult when a stored counter reaches
 * set values.
 */
package com.norvenor.live.wallpapers.fourdwallpaper;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonElement;
import com.norvenor.live.wallpapers.MyApp;
import com.norvenor.live.wallpapers.R;
import com.norvenor.live.wallpapers.adapter.BaseFragmentAdapter;
import com.norvenor.live.wallpapers.fragment.BaseFragment;
import com.norvenor.live.wallpapers.fragment.CameraFragment;
import com.norvenor.live.wallpapers.fragment.CategoryFragment;
import com.norvenor.live.wallpapers.fragment.ClockFragment;
import com.norvenor.live.wallpapers.fragment.FourKFragment;
import com.norvenor.live.wallpapers.fragment.GameFragment;
import com.norvenor.live.wallpapers.fragment.LightingFragment;
import com.norvenor.live.wallpapers.fragment.SettingFragment;
import com.norvenor.live.wallpapers.fragment.ThreeDFragment;
import com.norvenor.live.wallpapers.network.CommonCallback;
import com.norvenor.live.wallpapers.network.RetrofitNetwork;
import com.norvenor.live.wallpapers.network.entity.DrawerLabelBean;
import com.norvenor.live.wallpapers.network.entity.GrayStatus;
import com.norvenor.live.wallpapers.network.wallpaper.WallpaperResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import app.wallpaper.typetoken.AppSettings;
import app.wallpaper.tracker.FirebaseTracker;
import app.feedback.dialog.FeedbackDialog;
import app.image.codec.ImageUtils;

import retrofit2.Call;

import security.mobo.security.SecurityMgr;

public class FourDActivity extends BaseActivity {
    public static final String TAG = "FourDActivity";

    /**
     * Pages of the pager, built once in initViewPager; index i matches index i of the icon and
     * title lists made from the same filtered types.
     */
    public List<BaseFragment> mFragments;
    /**
     * Assigned as a side effect inside getFragment, so it stays null when its drawable id is
     * absent from the icon array.
     */
    public ThreeDFragment m3dFragment;
    public LightingFragment mLightingFragment;
    public FourKFragment m4kFragment;

    public FrameLayout flItem;
    public ImageView ivItem, ivBack;
    public TextView tvItem;

    public FeedbackDialog mRatingDialog;
    public FloatingActionButton floatButton;

    public ViewPager mViewPager;
    public TabLayout tabLayout;
    /**
     * Pending page index from a push notification; -1 means no jump is pending, and onResume
     * resets it to -1 after using it.
     */
    public int mPos = -1;

    public static FourDActivity newInstance() {
        return new FourDActivity();
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, FourDActivity.class);
        context.startActivity(intent);
    }

    /**
     * Keeps only visible types so this list lines up index for index with buildTabTitles; changing
     * one filter without the other would put titles on the wrong pages.
     */
    private List<BaseFragment> buildTabFragments(List<Integer> tab_types) {
        List<BaseFragment> fragments = new ArrayList<>();
        for (int type : tab_types) {
            if (isTabVisible(type)) {
                fragments.add(getFragment(type));
            }
        }
        return fragments;
    }

    /**
     * The drawable ids read from the icon array also serve as tab type keys for getTabTitle and
     * getFragment. A missing entry yields 0, which falls into the settings defaults there. The
     * TypedArray is recycled once the loop ends.
     */
    private List<Integer> buildTabIcons() {
        TypedArray ar = getResources().obtainTypedArray(R.array.nav_drawer_icons_list);
        List<Integer> iconRes = new ArrayList<>();
        for (int i = 0; i < ar.length(); i++) {
            int resId = ar.getResourceId(i, 0);
            if (isTabVisible(resId)) {
                iconRes.add(resId);
            }
        }
        ar.recycle();
        return iconRes;
    }

    /**
     * Applies the same visibility filter as the icon list, so title i belongs to icon i.
     */
    private List<Integer> buildTabTitles(List<Integer> tab_types) {
        List<Integer> titles = new ArrayList<>();
        for (Integer type : tab_types) {
            if (isTabVisible(type)) {
                titles.add(getTabTitle(type));
            }
        }
        return titles;
    }

    /**
     * Any id other than the six listed, including 0, gets the settings title.
     */
    private int getTabTitle(int tab_type) {
        switch (tab_type) {
            case R.drawable.reborn_3d:
                return R.string.nav_hot_3d;
            case R.drawable.reborn_4k:
                return R.string.nav_hot_4k;
            case R.drawable.reborn_clock:
                return R.string.clock;
            case R.drawable.reborn_game:
                return R.string.game;
            case R.drawable.reborn_lighting:
                return R.string.nav_hot_lighting;
            case R.drawable.reborn_category:
                return R.string.nav_hot_category;
            default:
                return R.string.nav_hot_setting;
        }
    }

    /**
     * Only the game tab hangs on a remote flag; every other type is always shown.
     */
    private boolean isTabVisible(int tab_type) {
        if (R.drawable.reborn_game == tab_type) {
            return GrayStatus.game_tab;
        } else {
            return true;
        }
    }


    /**
     * Sets mPos only for intents flagged as opened from a remote push; other intents leave any
     * pending value in place.
     */
    private void checkPos(Intent intent) {
        if (intent != null) {
            boolean isRemotePush = intent.getBooleanExtra("remote_fcm_push_enter", false);
            if (isRemotePush) {
                NotificationManager nf = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                // Clears the push notification by its tag and id, since the user has already
                // opened it.
                nf.cancel("fcm", 1025);
                String pos = intent.getStringExtra("remote_fcm_push_item_postion");
                if (pos != null) {
                    FirebaseTracker.getInstance().logEvent(pos);
                    // Maps the push position string to a pager index: 3d to 0, live to 1, 4k to 2;
                    // an unknown string is still logged but sets no page.
                    if ("push_3d_click".equals(pos)) {
                        mPos = 0;
                    } else if ("push_live_click".equals(pos)) {
                        mPos = 1;
                    } else if ("push_4k_click".equals(pos)) {
                        mPos = 2;
                    }
                }
            }
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        // The page is not switched here; the onResume that follows a new intent applies mPos.
        checkPos(intent);
        super.onNewIntent(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_4d);
        MyApp.setHadLaunched(true);
        // Called before initView because the pager does not exist yet; the chosen page is applied
        // later in onResume.
        checkPos(getIntent());
        initView();

        FirebaseTracker.getInstance().logEvent("all_launch");

        // The flag makes the new_launch event fire on the first create only, across restarts.
        if(!AppSettings.getInstance().prefs.getBoolean("has_first_enter",false)) {
            FirebaseTracker.getInstance().logEvent("new_launch");
            AppSettings.getInstance().prefs.edit().putBoolean("has_first_enter",true).apply();
        }

        if (!ImageUtils.hasRotationSensor()) {
            requestSensorError();
        }

        FirebaseTracker.getInstance().logEvent("main_page_create");
    }

    /**
     * Posts the device report through the feedback endpoint, skipping it if an earlier post
     * already succeeded.
     */
    private void requestSensorError() {
        if (AppSettings.getInstance().prefs.getBoolean("has_push_sensor_error", false)) {
            return;
        }
        StringBuilder message = new StringBuilder("country:").append(ImageUtils.getCountry())
                .append(", brand:").append(Build.BRAND)
                .append(", model:").append(Build.MODEL)
                .append(", version:").append(Build.VERSION.RELEASE)
                .append(", total_memory:");
        ActivityManager activityManager = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        // totalMem is in bytes, so two divisions by 1024 give mebibytes: 4294967296 becomes 4096,
        // appended as "4096M".
        long totalMemory = memoryInfo.totalMem / 1024 / 1024;
        message.append(totalMemory).append("M");

        // LinkedHashMap keeps the fields in the order they are put.
        Map<String, String> map = new LinkedHashMap<>();
        map.put("pkgname", getPackageName());
        map.put("version", ImageUtils.getVersionName(this));
        map.put("vercode", ImageUtils.getVersionCode(this));
        map.put("did", ImageUtils.md5(ImageUtils.getAndroidId(this)));
        map.put("deviceModel", Build.MODEL);
        map.put("os", Build.VERSION.RELEASE);
        map.put("language", Locale.getDefault().getLanguage());
        map.put("country", ImageUtils.getCountry());
        map.put("channelId", ImageUtils.getChannel(this));
        map.put("cpu", Build.BOARD);
        map.put("email", "Phone Sensor Error");
        map.put("message", message.toString());

        Call<JsonElement> call = RetrofitNetwork.INSTANCE.getRequest().postFeedBack(map);
        // The sent flag is written only in onResponse, so a failed post is tried again on the next
        // onCreate.
        call.enqueue(new CommonCallback<JsonElement>() {
            @Override
            public void onFailure(Throwable error, boolean requestFailed) {
                Log.d(TAG, error.toString());
            }

            @Override
            public void onResponse(JsonElement jsonObject) {
                AppSettings.getInstance().prefs.edit().putBoolean("has_push_sensor_error", true).apply();
                Log.d(TAG, jsonObject.toString());
            }
        });
    }

    private void initView() {
        mRatingDialog = new FeedbackDialog(this);
        flItem = findViewById(R.id.fl_item);
        tvItem = findViewById(R.id.tv_item);
        tvItem.setText(getString(R.string.category_title));

        ivItem = findViewById(R.id.iv_item);
        ivBack = findViewById(R.id.iv_back);

        floatButton = findViewById(R.id.float_button);
        // The floating button opens the camera fragment inside FragmentMainActivity.
        floatButton.setOnClickListener(view -> {
            FragmentMainActivity.startFragmentActivity(this, CameraFragment.class);
        });

        ivItem.setOnClickListener(view -> startSettingActivity());

        initViewPager();
    }

    /**
     * Icons must be built first because both titles and fragments are derived from that list.
     */
    private void initViewPager() {
        List<Integer> tab_types = buildTabIcons();
        List<Integer> titles = buildTabTitles(tab_types);
        mFragments = buildTabFragments(tab_types);

        tabLayout = findViewById(R.id.tabs);
        mViewPager = findViewById(R.id.vp_main);
        mViewPager.setAdapter(new BaseFragmentAdapter(getSupportFragmentManager(), mFragments));
        // A limit equal to the page count keeps every page's fragment alive instead of recreating
        // them on swipe.
        mViewPager.setOffscreenPageLimit(mFragments.size());
        tabLayout.setupWithViewPager(mViewPager);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);

        for (int i = 0; i < titles.size(); i++) {
            final TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab == null)
                continue;
            View v = getTabView(i, titles, tab_types);
            // The tab's index is stored on its custom view so the shared click lambda can tell
            // which tab was tapped.
            v.setTag(i);
            v.setOnClickListener(v1 -> {
                int index = (int) v1.getTag();
                String evt = null;
                FirebaseTracker tracker = FirebaseTracker.getInstance();
                switch (index) {
                    case -1:
                        evt = "cate_click";
                        break;
                    case 0:
                        evt = "three_d_click";
                        break;
                    case 1:
                        evt = "live_click";
                        break;
                    case 2:
                        evt = "fourk_click";
                        break;
                    case 3:
                        evt = "clock_click";
                        break;
                    default:
                        break;

                }
                if (evt != null) {
                    tracker.logEvent(evt);
                }
                // The custom view takes the click, so the tab is selected here by hand after the
                // event is logged.
                tab.select();
            });
            tab.setCustomView(v);
        }

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                String btn = null;
                FirebaseTracker tracker = FirebaseTracker.getInstance();
                switchTabTitle(position);
                flItem.setVisibility(View.GONE);
                switch (position) {
                    case -1:
                        btn = "cate_show";
                        break;
                    case 0:
                        btn = "three_d_show";
                        tvItem.setText(R.string.nav_hot_3d);
                        flItem.setVisibility(View.VISIBLE);
                        break;
                    case 1:
                        btn = "live_show";
                        tvItem.setText(R.string.nav_hot_lighting);
                        flItem.setVisibility(View.VISIBLE);
                        break;
                    case 2:
                        btn = "fourk_show";
                        tvItem.setText(R.string.nav_hot_4k);
                        flItem.setVisibility(View.VISIBLE);
                        break;
                    case 3:
                        btn = "clock_show";
                        tvItem.setText(R.string.clock);
                        flItem.setVisibility(View.VISIBLE);
                        break;
                    default:
                        break;

                }
                if (btn != null) {
                    tracker.logEvent(btn);
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // The title row and header text for page 0 are set directly here instead of relying on the
        // page listener.
        mViewPager.setCurrentItem(0);
        switchTabTitle(0);
        tvItem.setText(R.string.nav_hot_3d);
    }

    /**
     * Walks the tabs from last to first, showing the title text only on the tab at index and
     * hiding it on the rest; each tab must already have its custom view.
     */
    private void switchTabTitle(int index) {
        int i = tabLayout.getTabCount() - 1;
        while (i >= 0) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (index == i) {
                tab.getCustomView().findViewById(R.id.tv_title).setVisibility(View.VISIBLE);
            } else {
                tab.getCustomView().findViewById(R.id.tv_title).setVisibility(View.GONE);
            }
            i--;
        }
    }

    /**
     * Inflates the tab layout with no parent, then fills the title and icon at position from the
     * parallel lists.
     */
    public View getTabView(int position, List<Integer> title, List<Integer> vp_icons) {
        View v = LayoutInflater.from(this).inflate(R.layout.tablayout_item_4d, null);
        TextView tv = v.findViewById(R.id.tv_title);
        tv.setText(title.get(position));
        ImageView imgView = v.findViewById(R.id.img_icon);
        imgView.setImageResource(vp_icons.get(position));
        return v;


    }

    /**
     * The drawable id picks the fragment type; anything unmatched becomes a settings page.
     */
    private BaseFragment getFragment(int type) {
        switch (type) {
            case R.drawable.reborn_3d:
                return m3dFragment = ThreeDFragment.newInstance(false);
            case R.drawable.reborn_lighting:
                return mLightingFragment = LightingFragment.newInstance(false);
            case R.drawable.reborn_4k:
                return m4kFragment = FourKFragment.newInstance(false);
            case R.drawable.reborn_game:
                return GameFragment.newInstance(false);
            case R.drawable.reborn_clock:
                return ClockFragment.newInstance(false);
            case R.drawable.reborn_category:
                return CategoryFragment.newInstance(false);

            default:
                return SettingFragment.newInstance(false);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 101 is handled. The dialog needs no stored rating flag, the remote
        // rating flag on, and a rotation sensor.
        switch (resultCode) {
            case 101:
                if (!AppSettings.getInstance().prefs.getBoolean("RATING_VALUE", false) && GrayStatus.rate_us_page_show_control) {
                    if (ImageUtils.hasRotationSensor()) {
                        int ratingKey = AppSettings.getInstance().prefs.getInt("RATING_KEY", 0);
                        // RATING_KEY is bumped by setRatingIndex, so the dialog appears only when
                        // that count is exactly 2, 5 or 8, e.g. on the second, fifth and eighth
                        // count, not the third.
                        if (ratingKey == 2 || ratingKey == 5 || ratingKey == 8)
                            showDialog(false);
                        Log.d(TAG, "onActivityResult: " + ratingKey);

                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // From any page but the first, back returns to page 0 and restores the category header
        // instead of leaving.
        if (mViewPager.getCurrentItem() != 0) {
            ivItem.setVisibility(View.VISIBLE);
            tvItem.setText(getString(R.string.category_title));
            ivBack.setVisibility(View.GONE);
            setCurrentPage(0);
        } else {
            try {
                // On page 0 the home screen is opened rather than finishing, so the activity stays
                // alive behind it.
                Intent i = new Intent(Intent.ACTION_MAIN);
                i.addCategory(Intent.CATEGORY_HOME);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
            }catch (Throwable e){
                // If the home intent cannot be started, the default back behaviour runs instead.
                super.onBackPressed();
            }
        }
    }


    @Override
    public void onResume() {
        super.onResume();

        // mPos is used once and reset, so later resumes keep the user's current page.
        if (mPos > -1) {
            mViewPager.setCurrentItem(mPos, false);
            mPos = -1;
        }

        AppSettings settings = AppSettings.getInstance();
        // The counter goes up on every resume; the event fires only when the stored value was 0,
        // so the first resume reads 0, stores 1 and logs, and the second reads 1 and does not.
        int init = settings.prefs.getInt("tenjin_init",0);
        settings.prefs.edit().putInt("tenjin_init",init + 1).apply();
        boolean isNewInstall = init < 1;
        if(isNewInstall) {
            FirebaseTracker.getInstance().logEvent("tenjin_init");
        }
        FirebaseTracker.getInstance().logEvent("main_page_resume");
    }

    @Override
    public void onDestroy() {
        // The launched flag is cleared before the base teardown, pairing with the true set in
        // onCreate.
        MyApp.setHadLaunched(false);
        super.onDestroy();
        Log.w(TAG, "onDestroy: ");
    }

    /**
     * Requests the wallpaper list with a signed parameter set; the response body is only checked
     * for an error code.
     */
    private void requestDataFromServer() {
        Map<String, String> params = new HashMap<>();
        params.put("packageName", getPackageName());
        params.put("versionCode", ImageUtils.getVersionCode(this));
        int refer_id = 35;
        params.put("refer_id", Integer.toString(refer_id));
        params.put("tm", System.currentTimeMillis() + "");
        // The signature is computed over the map after every other parameter, timestamp included,
        // has been added, so any parameter added later would not be covered.
        params.put("sign", SecurityMgr.mdEncryption(this, params));

        Call<WallpaperResponse> call = RetrofitNetwork.INSTANCE.getRequest().get4D(params);
        call.enqueue(new CommonCallback<WallpaperResponse>() {
            @Override
            public void onFailure(Throwable error, boolean requestFailed) {
                Log.d(TAG, "onFailure: ");
            }

            @Override
            public void onResponse(WallpaperResponse response) {
                int error_code = response.getRet();
                // A non-zero ret is routed to the same onFailure handler as a failed request.
                if (error_code != 0) {
                    onFailure(new Throwable(), false);
                }
            }
        });
    }

    /**
     * Switches to the page for the category's wallpaper type; an unlisted type leaves the current
     * page as it is.
     */
    public void requestDetailCategoryPaper(DrawerLabelBean.DataBean bean) {
        switch (bean.getW_type()) {
            case "3d":
                mViewPager.setCurrentItem(0);
                break;
            case "4k":
                mViewPager.setCurrentItem(2);
                break;
            case "lighting":
                mViewPager.setCurrentItem(1);
                break;
        }
    }

    public void startSettingActivity() {
        startActivity(new Intent(this, SettingActivity.class));
    }

    /**
     * Increments the stored counter that onActivityResult compares with 2, 5 and 8.
     */
    public void setRatingIndex() {
        int index = AppSettings.getInstance().prefs.getInt("RATING_KEY", 0);
        index += 1;
        AppSettings.getInstance().prefs.edit().putInt("RATING_KEY", index).apply();
    }

    public void setCurrentPage(int index) {
        // Returns without effect when called before initViewPager has set the pager.
        if (mViewPager == null) {
            return;
        }
        mViewPager.setCurrentItem(index);
    }

    /**
     * Shows the feedback dialog unless it is already showing; with setRating true, the layout is
     * also updated for a 0.0 rating.
     */
    public void showDialog(boolean setRating) {
        if (!mRatingDialog.isShowing()) {
            if (mRatingDialog != null) {
                mRatingDialog.show();
                if (setRating)
                    mRatingDialog.updateLayoutForRating(0.0f);
            }
        }
    }

}
