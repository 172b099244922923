/*
 * Feeds a grid of 4K wallpaper thumbnails into the native-ad base adapter, with the ad interval
 * read from the ad_interval_2 integer resource. The base adapter calls onCreateDataViewHolder for
 * wallpaper cells and onCreateNativeAdViewHolder for ad cells. WallpaperViewHolder then binds one
 * item: it stores its position as the view tag for the adapter's shared onClick, logs preview
 * events, loads the thumbnail with Glide and shows or hides the type badge and the lock icon.
 */
package com.norvenor.live.wallpapers.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.norvenor.live.wallpapers.R;
import com.norvenor.live.wallpapers.network.entity.FourKWallpaperItem;
import com.norvenor.live.wallpapers.network.entity.GrayStatus;

import com.bumptech.glide.Glide;
import app.ads.interstitial.AdPlacement;
import app.wallpaper.tracker.FacebookTracker;
import app.wallpaper.tracker.FirebaseTracker;

public class FourKAdapter extends BaseNativeAdAdapter<FourKWallpaperItem.DataBean> {
    /**
     * Stored constructor context, used for inflating both holder layouts and for reading the ad
     * interval resource.
     */
    public Context mContext;

    public FourKAdapter(Context context, boolean isShowAd) {
        super(context, isShowAd, "4k", AdPlacement.NATIVE_1003);
        mContext = context;
    }

    @Override
    public int getNativeAdInterval() {
        // Read from resources on each call rather than cached in a field.
        return mContext.getResources().getInteger(R.integer.ad_interval_2);
    }

    @Override
    public ItemViewHolder onCreateDataViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(mContext)
                .inflate(R.layout.grid_item_view_4k, parent, false);
        return new WallpaperViewHolder(v);
    }

    @Override
    public ItemViewHolder onCreateNativeAdViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.grid_my_native_ad_view, parent, false);
        return new NativeAdViewHolder(v);
    }

    public class WallpaperViewHolder extends ItemViewHolder {
        public ImageView ivThumb;
        public ImageView ivLock;
        public ImageView ivType;

        public WallpaperViewHolder(@NonNull View itemView) {
            super(itemView);
            ivThumb = itemView.findViewById(R.id.iv_thumb);
            ivType = itemView.findViewById(R.id.iv_type_4k);
            ivLock = itemView.findViewById(R.id.iv_lock);
        }

        @Override
        public void bindViewHolder(int position) {
            // The tag carries the position to the adapter-level onClick shared by every holder. It
            // is set before the null check, so even an empty cell holds its current position.
            itemView.setTag(position);
            itemView.setOnClickListener(FourKAdapter.this::onClick);

            // Every third wallpaper shows the type badge
            ivType.setVisibility(getDataPosition(position) % 3 == 0 ? View.VISIBLE : View.GONE);

            // Both preview events fire on every bind, including rebinds while scrolling and cells
            // whose item turns out to be null.
            FacebookTracker.getInstance().logEvent("wallpaper4k_preview_show");
            FirebaseTracker.getInstance().logEvent("wallpaper4k_preview_show");

            FourKWallpaperItem.DataBean item = getDataByItemPosition(position);
            if (item == null) return;

            // Per-title thumbnail events are limited to data indexes 0 through 100, that is, the
            // first 101 items.
            if (getDataPosition(position) <= 100) {
                FirebaseTracker.getInstance().logEvent("wallpaper_4k_thumbnail_show_"
                        + item.getTitle());
            }

            Glide.with(itemView.getContext())
                    .load(item.getThumbnail())
                    .placeholder(R.drawable.placeholder)
                    .into(ivThumb);

            // Both branches set the visibility because holders are recycled; without the else, a
            // lock from an earlier item would stay visible.
            if (GrayStatus.ad_on && item.hasLock()) {
                ivLock.setVisibility(View.VISIBLE);
                ivLock.setImageResource(R.drawable.ic_lock);
            } else {
                ivLock.setVisibility(View.GONE);
            }
        }
    }
}
