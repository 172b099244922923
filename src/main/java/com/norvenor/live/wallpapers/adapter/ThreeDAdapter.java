/*
 * Shows 3D wallpaper items in a list whose rows the base adapter interleaves with native ad rows,
 * spacing the ads by an interval read from an integer resource. Data rows inflate a thumbnail
 * layout, load the thumbnail with Glide, log show events, and show a lock icon only when ads are
 * on and the item is locked. The context field is set in the constructor and replaced by the
 * parent's context whenever a data row is created, and ad rows are inflated with that stored
 * context.
 */
package com.norvenor.live.wallpapers.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.norvenor.live.wallpapers.R;
import com.norvenor.live.wallpapers.network.entity.GrayStatus;
import com.norvenor.live.wallpapers.network.entity.ThreeDWallpaperItem;

import app.ads.interstitial.AdPlacement;
import app.wallpaper.tracker.FacebookTracker;
import app.wallpaper.tracker.FirebaseTracker;

public class ThreeDAdapter extends BaseNativeAdAdapter<ThreeDWallpaperItem.DataBean> {

    public Context mContext;

    public ThreeDAdapter(Context context, boolean showNativeAd) {
        super(context, showNativeAd, "3d", AdPlacement.NATIVE_1002);
        mContext = context;
    }

    @Override
    public int getNativeAdInterval() {
        return mContext.getResources().getInteger(R.integer.native_ad_interval_3d);
    }

    @Override
    public ItemViewHolder onCreateDataViewHolder(ViewGroup parent, int viewType) {
        // Refreshing the context here means later ad rows inflate with the parent's context rather
        // than the one given to the constructor.
        mContext = parent.getContext();
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.item_wallpaper_3d, parent, false);
        return new WallpaperViewHolder(itemView);
    }

    @Override
    public ItemViewHolder onCreateNativeAdViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.item_wallpaper_nativead_3d, parent, false);
        return new NativeAdViewHolder(itemView);
    }


    public class WallpaperViewHolder extends ItemViewHolder {

        public ImageView ivThumb;
        public ImageView ivLock;

        public WallpaperViewHolder(View convertView) {
            super(convertView);
            ivThumb = convertView.findViewById(R.id.iv_thumb);
            ivLock = convertView.findViewById(R.id.iv_lock);
        }

        @Override
        public void bindViewHolder(int position) {

            // The adapter position is stored as the tag so the shared onClick handler can tell
            // which row was tapped.
            itemView.setTag(position);
            itemView.setOnClickListener(ThreeDAdapter.this::onClick);

            FirebaseTracker.getInstance().logEvent("wallpaper3d_preview_show");
            FacebookTracker.getInstance().logEvent("wallpaper3d_preview_show");

            // The position includes ad rows, so it is mapped to a data item first; the preview
            // event above is still logged when that lookup returns null.
            ThreeDWallpaperItem.DataBean item = getDataByItemPosition(position);
            if (item == null) {
                return;
            }

            int dataPosition = getDataPosition(position);

            // Only data positions up to and including 100 log the per-title event, so position 100
            // logs it and 101 does not.
            if (dataPosition <= 100) {
                FirebaseTracker.getInstance().logEvent("wallpaper_thumbnail_show_"
                    + item.getTitle());
            }

            Glide.with(itemView.getContext())
                .load(item.getThumbnail())
                .placeholder(R.drawable.bkg_placeholder)
                .into(ivThumb);

            // Both branches set visibility because holders are recycled; without the GONE branch a
            // reused row would keep the previous item's lock.
            if (GrayStatus.ad_on && item.hasLock()) {
                this.ivLock.setVisibility(View.VISIBLE);
                this.ivLock.setImageResource(R.drawable.ic_lock);
            } else {
                this.ivLock.setVisibility(View.GONE);
            }
        }
    }

}
