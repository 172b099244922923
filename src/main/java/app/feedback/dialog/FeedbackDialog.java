/*
 * Shows a star-rating prompt that either sends the user to a store page or switches to a feedback
 * form, depending on the rating. A rating above 3 opens the store link. A rating of 3 or below
 * reveals email and message fields, and submitting them posts the text, app details and device
 * details over the network. updateLayoutForRating decides which views are visible. resetState
 * clears the rating, restores the rating layout and dismisses; it runs on close, back, store
 * launch and successful submit. Both the store launch and a successful submit write true to the
 * "RATING_VALUE" preference.
 */
package app.feedback.dialog;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatRatingBar;

import com.google.gson.JsonElement;
import com.norvenor.live.wallpapers.R;
import com.norvenor.live.wallpapers.network.CommonCallback;
import com.norvenor.live.wallpapers.network.RetrofitNetwork;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;

import app.wallpaper.typetoken.AppSettings;
import app.wallpaper.tracker.FirebaseTracker;
import app.image.codec.ImageUtils;

public class FeedbackDialog extends BaseDialog
{
    public TextView titleText,subtitleText;

    public ImageView closeIcon,thanksIcon;
    public EditText emailEdit,messageEdit;
    public AppCompatRatingBar ratingBar;
    public Button submitButton;
    /**
     * Used for resource strings, toasts and launching the store intent; fixed at construction.
     */
    public Activity hostActivity;

    public FeedbackDialog(Activity activity){
        super(activity, R.style.CustomDialog);
        hostActivity = activity;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedback_dialog_layout);

        titleText= findViewById(R.id.txt_title);
        subtitleText= findViewById(R.id.subtitle_txt);
        findViewById(R.id.txt_skip_btn).setOnClickListener(view -> {
            openStoreLink(hostActivity, hostActivity.getString(R.string.rating_uri));
        });
        closeIcon=findViewById(R.id.icon_close);
        thanksIcon=findViewById(R.id.icon_thanks);
        ratingBar=findViewById(R.id.ratingBar);

        emailEdit= findViewById(R.id.email_edit);
        messageEdit=findViewById(R.id.message_edit);
        submitButton= findViewById(R.id.submit_btn);

         // Only user drags or taps react; the programmatic setRating(0) in resetState reports
         // fromUser false, so a reset never re-enters this branch or logs an event.
         ratingBar.setOnRatingBarChangeListener((ratingBar, rating, fromUser) -> {
            if(fromUser)
            {
                // For a rating of 4, this shows the rating layout and logs "rate_us_page_show".
                // openStoreLink then calls resetState, which applies the same layout again, so
                // that event is logged twice.
                updateLayoutForRating(rating);
                // Ratings above three go straight to the store page
                if(rating > 3f)
                {
                    openStoreLink(hostActivity, hostActivity.getString(R.string.rating_uri));
                }

                // Ratings arrive in whole-star steps here, so each value from 1 to 5 maps to its
                // own event; 0 logs nothing.
                if(rating == 1f) {
                    FirebaseTracker.getInstance().logEvent("rate_us_page_one_click");
                }  else if (rating == 2f) {
                    FirebaseTracker.getInstance().logEvent("rate_us_page_two_click");
                }  else if (rating == 3f) {
                    FirebaseTracker.getInstance().logEvent("rate_us_page_three_click");
                }  else if (rating == 4f) {
                    FirebaseTracker.getInstance().logEvent("rate_us_page_four_click");
                }  else if (rating == 5f) {
                    FirebaseTracker.getInstance().logEvent("rate_us_page_five_click");
                }
            }
        });

        closeIcon.setOnClickListener(view -> resetState());

        submitButton.setOnClickListener(view -> {

            String email=emailEdit.getText().toString();
            String message=messageEdit.getText().toString();

            // TextUtils.isEmpty only rejects empty text, so whitespace-only input still passes.
            if(TextUtils.isEmpty(email) || TextUtils.isEmpty(message)){
                Toast.makeText(hostActivity,"Email and Suggestions are all need to fill in",Toast.LENGTH_SHORT).show();
                return;
            }

            FirebaseTracker.getInstance().logEvent("feed_back_page_submit_click");
            // Blocks repeated submissions while the request is in flight; both network callbacks
            // enable it again.
            submitButton.setEnabled(false);

            submitFeedback(email,message);
        });

    }

    /**
     * The preference is written and the dialog reset before startActivity. If no app handles the
     * URI, the caught exception leaves both done, with nothing shown to the user.
     */
    public void openStoreLink(Context context, String storeUri)  {
        try
        {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(storeUri));
            AppSettings.getInstance().prefs.edit().putBoolean("RATING_VALUE", true).apply();
            resetState();
            context.startActivity(intent);
        }
        catch (ActivityNotFoundException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * The threshold matches the listener: above 3 shows the thanks text, rating bar and icon;
     * otherwise it shows the email, message and submit views and hides the rating bar.
     */
    public void updateLayoutForRating(float rate) {
        if(rate > 3f) {
            titleText.setText(hostActivity.getResources().getString(R.string.title_thanks_text));
            subtitleText.setText(hostActivity.getResources().getString(R.string.subtitle_one_text));
            emailEdit.setVisibility(View.GONE);
            messageEdit.setVisibility(View.GONE);
            submitButton.setVisibility(View.GONE);
            ratingBar.setVisibility(View.VISIBLE);
            thanksIcon.setVisibility(View.VISIBLE);
            FirebaseTracker.getInstance().logEvent("rate_us_page_show");
        }else {
            titleText.setText(hostActivity.getResources().getString(R.string.title_feedback_text));
            subtitleText.setText(hostActivity.getResources().getString(R.string.subtitle_two_text));
            emailEdit.setVisibility(View.VISIBLE);
            messageEdit.setVisibility(View.VISIBLE);
            submitButton.setVisibility(View.VISIBLE);
            ratingBar.setVisibility(View.GONE);
            thanksIcon.setVisibility(View.GONE);
            FirebaseTracker.getInstance().logEvent("feed_back_page_show");
        }
    }

    /**
     * setRating(0) runs first so the next show starts unrated. updateLayoutForRating(5) is any
     * value above 3 and selects the rating layout.
     */
    public void resetState(){
        ratingBar.setRating(0);
        updateLayoutForRating(5);
        dismiss();
    }

    @Override
    public void onBackPressed()
    {
        resetState();
    }

    public final void submitFeedback(String email,String message){
        // LinkedHashMap keeps insertion order, so fields are posted in the order they are put.
        HashMap<String, String> map = new LinkedHashMap<>();
        map.put("pkgname", getContext().getPackageName());
        map.put("version", ImageUtils.getPackageInfo(getContext()).versionName);
        map.put("vercode", String.valueOf(ImageUtils.getPackageInfo(getContext()).versionCode));

        String androidId = null;
        try {
            androidId = Settings.Secure.getString(getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        }catch (Exception e)
        {
            androidId = null;
        }
        // A failed lookup or an empty ID becomes the literal text "null" before hashing, so "did"
        // is always filled.
        if (androidId == null || "".equals(androidId)) {
            androidId = "null";
        }
        // The device id is only sent hashed
        androidId = ImageUtils.md5(androidId);
        map.put("did", androidId);
        map.put("deviceModel", android.os.Build.MODEL);
        map.put("os", android.os.Build.VERSION.RELEASE);
        map.put("language", Locale.getDefault().getLanguage());
        map.put("country", Locale.getDefault().getCountry());
        Context context = getContext();
        // Stays empty when the metadata is absent, the key is missing or any exception occurs,
        // because the catch swallows the failure from get(...).toString().
        String channel = "";
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info != null) {
                if (info != null && info.metaData != null) {
                    String val = info.metaData.get("CYOU_CHANNEL").toString();
                    if (val != null) {
                        channel = val;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        map.put("channelId", channel);
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);

        // Only the display height in pixels is sent; for a 1080x2340 screen this is "2340".
        map.put("resolution", String.valueOf(dm.heightPixels));
        map.put("cpu", android.os.Build.BOARD);
        map.put("email", email);
        map.put("message", message);

        RetrofitNetwork.INSTANCE.getRequest().postFeedBack(map).enqueue(new CommonCallback<JsonElement>() {
            @Override
            public void onResponse(JsonElement jsonElement) {
                Toast.makeText(hostActivity,"We have received your feedback , thanks !",Toast.LENGTH_SHORT).show();

                // The same flag that the store link sets, so a successful submit also marks the
                // rating flow as done.
                AppSettings.getInstance().prefs.edit().putBoolean("RATING_VALUE", true).apply();
                submitButton.setEnabled(true);
                // The fields are cleared only on success; on failure the user's text stays for a
                // retry.
                emailEdit.setText(null);
                messageEdit.setText(null);
                resetState();
            }

            @Override
            public void onFailure(Throwable t, boolean requestFailed) {
                submitButton.setEnabled(true);
                Toast.makeText(hostActivity,"feedback failed",Toast.LENGTH_SHORT).show();
            }
        });
    }
}
