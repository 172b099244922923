/*
 * A dialog that offers a rewarded video ad in exchange for unlocking a feature. When it is shown,
 * it starts loading an ATRewardVideoAd unless one is already ready. The shared adListener then
 * either shows the ad at once, if the user already pressed the button and it is disabled, or turns
 * the button into a retry when loading fails. Pressing the button shows a ready ad immediately;
 * otherwise it disables the button and waits, reloading first if the last load failed. Reward and
 * close events go to RewardListener, and most steps log analytics events keyed by category and
 * itemTag.
 */
package app.feedback.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.anythink.rewardvideo.api.ATRewardVideoAd;
import com.anythink.rewardvideo.api.ATRewardVideoListener;
import com.norvenor.live.wallpapers.R;

import com.app.report.util.ReportHelper;
import app.ads.interstitial.AdPlacement.AdSlot;
import app.wallpaper.tracker.FacebookTracker;
import app.wallpaper.tracker.FirebaseTracker;

public class RewardVideoDialog extends BaseDialog implements View.OnClickListener {
  public String description;
  public TextView titleView;
  public ImageView backgroundView;
  public TextView getItButton;

  public RewardListener rewardListener;
  public BackListener backListener;
  public CancelListener cancelListener;

  public Activity activity;

  public AdSlot adSlot;

  public ATRewardVideoAd rewardAd;
  /**
   * Set by the failure callback and cleared at the start of each load. A button press while this
   * is true starts a fresh load instead of waiting.
   */
  public boolean loadFailed = false;

  public ATRewardVideoListener adListener = new ATRewardVideoListener() {
    @Override
    public void onReward(ATAdInfo atAdInfo) {
      // The listener is only notified while the host activity is not finishing. Anything it throws
      // is swallowed so the rest of this callback still runs.
      if (rewardListener != null && !activity.isFinishing()) {
        try {
          rewardListener.onReward();
        } catch (Throwable e) {
        }
      }
      if (activity != null) {
        FacebookTracker.getInstance().logAchievement(activity.getString(R.string.achievement_desc));
      }
      // Categories other than these four log no completion report.
      if (category.equals("3d")) {
        ReportHelper.reportEvent("wallpaper3d_reward_ads_complete", "wallpaper3d_reward_ads_complete");
      } else if (category.equals("4k")) {
        ReportHelper.reportEvent("wallpaper4k_reward_ads_complete", "wallpaper4k_reward_ads_complete");
      } else if (category.equals("lighting")) {
        ReportHelper.reportEvent("wallpaperlive_reward_ads_complete", "wallpaperlive_reward_ads_complete");
      } else if (category.equals("camera")) {
        ReportHelper.reportEvent("camera_rewards_ads_complete", "camera_rewards_ads_complete");
      }

    }

    @Override
    public void onRewardedVideoAdClosed(ATAdInfo atAdInfo) {
      if (rewardListener != null && !activity.isFinishing()) {
        try {
          rewardListener.onClose();
        } catch (Throwable e) {
        }
      }
    }

    @Override
    public void onRewardedVideoAdLoaded() {
      Log.d("ad-request", "onRewardedAdLoaded " + adSlot.placementId);
      // The ad is shown automatically only if the dialog is still up and the button is disabled or
      // absent, meaning the user pressed it and is waiting. Otherwise the loaded ad stays ready
      // for the next press.
      if (isShowing()) {
        if (null == getItButton || !getItButton.isEnabled()) {

          if (null != activity && !activity.isFinishing()) {
            if (rewardAd.isAdReady()) {

              rewardAd.show(activity);
              FirebaseTracker.getInstance().logEvent("reward_ad_show");
              if (category.equals("3d")) {
                ReportHelper.reportEvent("wallpaper3d_reward_ads_show", "wallpaper3d_reward_ads_show");
              } else if (category.equals("4k")) {
                ReportHelper.reportEvent("wallpaper4k_reward_ads_show", "wallpaper4k_reward_ads_show");
              } else if (category.equals("lighting")) {
                ReportHelper.reportEvent("wallpaperlive_reward_ads_show", "wallpaperlive_reward_ads_show");
              } else if (category.equals("camera")) {
                ReportHelper.reportEvent("camera_rewards_ads_show", "camera_rewards_ads_show");
              }
              // The dialog is closed after the ad starts. Any exception from dismiss is ignored.
              try {
                dismiss();
              } catch (Throwable throwable) {
              }


            }
          }
        }
      }
    }

    @Override
    public void onRewardedVideoAdFailed(AdError adError) {

      Log.d("ad-request", "onRewardedAdFailedToLoad:" + adSlot.placementId + ": code" + adError.getCode() + " " + adError.getDesc());
      // Recorded even when the dialog is hidden, so the next button press reloads.
      loadFailed = true;
      if (isShowing()) {

        // The retry state is applied only when the user was waiting with the button disabled. An
        // enabled button keeps its current text.
        if (null == getItButton || !getItButton.isEnabled()) {

          setTitleRes(R.string.message_ad_loading_error);
          setGetItText(R.string.action_retry);
          setGetItEnabled(true);
        }
      }
    }

    @Override
    public void onRewardedVideoAdPlayStart(ATAdInfo atAdInfo) {

    }

    @Override
    public void onRewardedVideoAdPlayEnd(ATAdInfo atAdInfo) {

    }

    @Override
    public void onRewardedVideoAdPlayFailed(AdError adError, ATAdInfo atAdInfo) {

    }

    @Override
    public void onRewardedVideoAdPlayClicked(ATAdInfo atAdInfo) {

    }

  };

  /**
   * Compared with equals in many branches, so it must not be null. Unknown values simply log no
   * category-specific events.
   */
  public final String category;

  public RewardVideoDialog(@NonNull Activity activity, @NonNull AdSlot adSlot, String category) {
    super(activity);
    this.activity = activity;
    this.adSlot = adSlot;
    this.description = activity.getString(R.string.message_watch_ad_for_feature);
    this.category = category;
    // Start loading the rewarded ad when the dialog appears, unless one is already ready.
    setOnShowListener(dialogInterface -> {
      if (rewardAd == null || !rewardAd.isAdReady()) {
        loadRewardAd();
      }
    });
  }

  /**
   * Only delegates to the base class. showAd and showWithMessage also set the texts, the button
   * state and the analytics.
   */
  @Override
  @Deprecated
  public void show() {
    super.show();
  }

  public void setBackgroundImage(@DrawableRes int drawableRes) {
    if (backgroundView != null) {
      backgroundView.setBackgroundResource(drawableRes);
    }
  }

  public void setButtonBackground(@DrawableRes int drawableRes) {
    if (getItButton != null) {
      getItButton.setBackgroundResource(drawableRes);
    }
  }

  /**
   * Also stores the resolved text in description so onCreate can reapply it. Does nothing before
   * onCreate has bound titleView.
   */
  public void setTitleRes(@StringRes int titleRes) {
    if (titleView != null) {
      description = titleView.getContext().getString(titleRes);
      titleView.setText(description);
    }
  }

  /**
   * Logs the generic close event plus one per known category. This set includes "clock" but not
   * "camera", unlike the ad report events.
   */
  public final void trackClose() {
    FirebaseTracker.getInstance().logEvent("all_popup_close_click");
    if (category.equals("3d")) {
      FirebaseTracker.getInstance().logEvent("three_d_popup_close_click");

    } else if (category.equals("4k")) {
      FirebaseTracker.getInstance().logEvent("fourk_popup_close_click");

    } else if (category.equals("lighting")) {
      FirebaseTracker.getInstance().logEvent("live_popup_close_click");

    } else if (category.equals("clock")) {

      FirebaseTracker.getInstance().logEvent("clock_popup_close_click");
    }
  }

  public void setGetItText(@StringRes int getItTextRes) {
    if (getItButton != null) {
      getItButton.setText(getItTextRes);
    }
  }

  /**
   * Calling super.show() first runs onCreate on a first show, so the view fields are bound before
   * the setters below use them. itemTag must be non-null because equals is called on it.
   */
  public void showAd(String message, String itemTag) {
    super.show();

    this.itemTag = itemTag;
    if (activity != null) {
      FacebookTracker.getInstance().logContentView(activity.getString(R.string.fragment_local_gallery_title));
    }
    FirebaseTracker.getInstance().logEvent("incentive_ads_page_normal_show");
    FirebaseTracker.getInstance().logEvent("all_popup_show");
    // The transparent and mirror tags use fixed unlock texts and their own backgrounds. Any other
    // tag shows the caller's message over the daynight background.
    if (itemTag.equals("item_transparent")) {

      setBackgroundImage(R.drawable.imagembgftranspa);
      setGetItText(R.string.watch_ad_to_unlock);
      setTitleRes(R.string.unlock_to_preview);
      setButtonBackground(R.drawable.bg_btn_preview);
    } else if (itemTag.equals("item_mirror")) {
      setBackgroundImage(R.drawable.imagembgfmirror);
      setGetItText(R.string.watch_ad_to_unlock);
      setTitleRes(R.string.unlock_to_preview);
      setButtonBackground(R.drawable.bg_btn_preview);
    } else {
      this.description = message;
      if (titleView != null) {
        titleView.setText(message);
      }
      setGetItText(R.string.watch_ad_to_unlock);
      setBackgroundImage(R.drawable.daynight);
      setButtonBackground(R.drawable.bg_btn_preview);
    }

    // Re-enables the button, returning to the idle state in which a finished load does not show
    // the ad by itself.
    setGetItEnabled(true);
  }

  public void setGetItEnabled(boolean enabled) {
    if (getItButton != null) {
      getItButton.setEnabled(enabled);
    }
  }

  /**
   * Back dismisses through the base class, then notifies BackListener and logs the close. Unlike
   * the close icon, it does not call CancelListener.
   */
  @Override
  public void onBackPressed() {
    super.onBackPressed();
    if (backListener != null) {
      backListener.onBackPressed();
    }
    trackClose();
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.tv_get_it:
        FirebaseTracker.getInstance().logEvent("all_getit_click");
        if (category.equals("3d")) {

          FirebaseTracker.getInstance().logEvent("wallpaper3d_ads_page_click");
          FirebaseTracker.getInstance().logEvent("three_d_getit_click");
          FacebookTracker.getInstance().logEvent("wallpaper3d_ads_page_click");
        } else if (category.equals("4k")) {

          FirebaseTracker.getInstance().logEvent("wallpaper4k_ads_page_click");
          FirebaseTracker.getInstance().logEvent("fourk_getit_click");
          FacebookTracker.getInstance().logEvent("wallpaper4k_ads_page_click");
        } else if (category.equals("lighting")) {

          FirebaseTracker.getInstance().logEvent("wallpaperlive_ads_page_click");
          FirebaseTracker.getInstance().logEvent("live_getit_click");
          FacebookTracker.getInstance().logEvent("wallpaperlive_ads_page_click");
        } else if (category.equals("clock")) {

          FirebaseTracker.getInstance().logEvent("clock_getit_click");
        }

        // Relies on rewardAd having been created by loadRewardAd when the dialog was shown.
        if (rewardAd.isAdReady()) {

          rewardAd.show(activity);
          FirebaseTracker.getInstance().logEvent("reward_ad_show");
          dismiss();
          FirebaseTracker.getInstance().logEvent("incentive_ads_page_normal_click");

        } else {
          // Disabling the button marks the dialog as waiting, so the next load callback either
          // shows the ad or offers a retry. After a failure a new load starts; otherwise the
          // pending load is left to finish.
          setGetItText(R.string.message_ad_loading);
          setGetItEnabled(false);
          if (loadFailed) {
            loadRewardAd();
            FirebaseTracker.getInstance().logEvent("incentive_ads_page_loading_fail_click");
          } else {
            FirebaseTracker.getInstance().logEvent("incentive_ads_page_normal_click");
          }
        }
         // showWithMessage never sets itemTag, so it may be null here. The early return skips only
         // the item-specific reports.
         if(itemTag==null){
           return;

         }
        if (itemTag.equals("item_transparent")) {
          ReportHelper.reportEvent("transparent_ads_page_click", "transparent_ads_page_click");
        } else if (itemTag.equals("item_mirror")) {
          ReportHelper.reportEvent("mirror_ads_page_click", "mirror_ads_page_click");
        }
        break;
      // The close icon dismisses, then calls CancelListener and logs the close, mirroring the back
      // path with a different listener.
      case R.id.iv_close:
        dismiss();
        if (cancelListener != null) {
          cancelListener.onCancel();
        }
        trackClose();
        break;
      default:
        break;
    }

  }

  /**
   * Binds the view fields the setters depend on and shows whatever description holds. The
   * constructor sets description to the default watch-ad message.
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.dialog_reward_video);
    backgroundView = findViewById(R.id.iv_bg);
    titleView = findViewById(R.id.tv_desc);
    getItButton = findViewById(R.id.tv_get_it);
    getItButton.setOnClickListener(this);
    titleView.setText(description);
    findViewById(R.id.iv_close).setOnClickListener(this);
  }

  /**
   * Each call replaces rewardAd with a new ad object wired to the shared adListener. loadFailed is
   * reset first so a stale failure cannot turn a later press into another reload.
   */
  public final void loadRewardAd() {
    loadFailed = false;
 
   rewardAd = new ATRewardVideoAd(activity, adSlot.placementId); 
   rewardAd.setAdListener(adListener);
    rewardAd.load(activity);
    FirebaseTracker.getInstance().logEvent("reward_ad_request"); }

  /**
   * Unlike showAd, this sets the texts before super.show(). On a first show the setters therefore
   * find null views, and only description carries the message into onCreate. itemTag is left
   * unchanged.
   */
  public void showWithMessage(String message) {
      if (activity != null) {
        FacebookTracker.getInstance().logContentView(activity.getString(R.string.fragment_local_gallery_title));
      }
    FirebaseTracker.getInstance().logEvent("incentive_ads_page_normal_show");
    FirebaseTracker.getInstance().logEvent("all_popup_show");
    this.description = message;
    if (titleView != null) {
      titleView.setText(message);
    }
    setGetItText(R.string.watch_ad_to_unlock);
    setGetItEnabled(true);
     super.show();

    }

  /**
   * Set only by showAd. It selects the background variant and the item-specific click reports.
   */
  public String itemTag;


  /**
   * onReward fires when the ad grants its reward and onClose when the ad closes. Both run only
   * while the activity is not finishing.
   */
  public interface RewardListener {
    void onReward();

    void onClose();
  }

  public interface BackListener {
    void onBackPressed();
  }

  public interface CancelListener {
    void onCancel();
  }
}
