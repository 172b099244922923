/*
 * Native ad renderer: the ad library calls createView to inflate native_ad_item at the configured
 * width, then renderAdView to fill the text and the two Glide-loaded images from a CustomNativeAd.
 * Each render refills clickViews with those five views for the caller to register. When closeView
 * is set, that one shared view is moved into the newest ad's layout and its click is pointed at
 * that ad's dislike.
 */
package app.ads.interstitial;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.anythink.nativead.api.ATNativeAdRenderer;
import com.anythink.nativead.unitgroup.api.CustomNativeAd;
import com.bumptech.glide.Glide;
import com.norvenor.live.wallpapers.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Renders a native ad into native_ad_item, as wide as width. The rendered clickable views are
 * collected in clickViews for NativeAd.prepare; closeView, when set, is put in the top layer and
 * reports the dislike.
 */
public class AdHost implements ATNativeAdRenderer<CustomNativeAd> {

    public Context context;
    /**
     * Read only in createView, so set it before views are created; if it is never set it is 0.
     */
    public int width;
    public ImageView closeView;
    /**
     * Reused across renders: it is cleared and refilled each time, so it only ever holds the last
     * rendered ad's views.
     */
    public List<View> clickViews = new ArrayList<>();

    public AdHost(Context context) {
        this.context = context;
    }

    @Override
    public View createView(Context context, int networkFirmId) {
        // Inflating without a parent drops the layout root's own params, so the next line has to
        // supply them.
        View view = LayoutInflater.from(context).inflate(R.layout.native_ad_item, null);
        view.setLayoutParams(new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
        return view;
    }

    @Override
    public void renderAdView(View view, final CustomNativeAd ad) {
        TextView title = view.findViewById(R.id.native_ad_title);
        TextView desc = view.findViewById(R.id.native_ad_desc);
        TextView cta = view.findViewById(R.id.native_ad_cta);
        ImageView icon = view.findViewById(R.id.native_ad_icon);
        ImageView image = view.findViewById(R.id.native_ad_image);
        title.setText(ad.getTitle());
        desc.setText(ad.getDescriptionText());
        cta.setText(ad.getCallToActionText());
        Glide.with(context).load(ad.getIconImageUrl()).into(icon);
        Glide.with(context).load(ad.getMainImageUrl()).into(image);

        clickViews.clear();
        clickViews.add(title);
        clickViews.add(desc);
        clickViews.add(cta);
        clickViews.add(icon);
        clickViews.add(image);

        if (closeView != null) {
            // The same close view is reused by every render, so it leaves its old ad first.
            if (closeView.getParent() != null) {
                ((ViewGroup) closeView.getParent()).removeView(closeView);
            }
            ((ViewGroup) view).addView(closeView);
            // A new listener is set on each render, so a tap reports the dislike of the ad the
            // close view now sits in.
            closeView.setOnClickListener(v -> ad.notifyAdDislikeClick());
        }
    }
}
