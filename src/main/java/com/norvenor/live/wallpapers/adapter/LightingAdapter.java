/*
 * Feeds a grid of lighting wallpaper thumbnails into the native-ad base adapter, with the ad
 * interval read from the ad_interval_2 integer resource. The base adapter uses the two holder
 * factories below for wallpaper cells and ad cells. WallpaperViewHolder stores its position as the
 * view tag for the adapter's shared onClick, logs preview events and loads the thumbnail through
 * Glide. It shows a lock icon only when ads are on and the item is locked.
 */
package com.norvenor.live.wallpapers.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.norvenor.live.wallpapers.R;
import com.norvenor.live.wallpapers.network.entity.GrayStatus;
import com.norvenor.live.wallpapers.network.entity.LightingWallpaperItem;

import com.bumptech.glide.Glide;
import app.ads.interstitial.AdPlacement;
import app.wallpaper.tracker.FacebookTracker;
import app.wallpaper.tracker.FirebaseTracker;

public class LightingAdapter extends BaseNativeAdAdapter<LightingWallpaperItem.DataBean> {
    /**
     * Stored constructor context, used for inflation and for the interval resource.
     */
    public Context mContext;

    public LightingAdapter(Context context, boolean isShowAd) {
        super(context, isShowAd, "lighting", AdPlacement.NATIVE_1008);
        mContext = context;
    }

    @Override
    public int getNativeAdInterval() {
        // Reads the same resource as FourKAdapter, so both grids use the same ad interval.
        return mContext.getResources().getInteger(R.integer.ad_interval_2);
    }

    @Override
    public BaseNativeAdAdapter.ItemViewHolder onCreateDataViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates with the stored context rather than the parent's, so the cell takes its theme
        // from that context.
        View v = LayoutInflater.from(mContext)
                .inflate(R.layout.grid_item_view_lighting, parent, false);
        return new LightingAdapter.WallpaperViewHolder(v);
    }

    @Override
    public BaseNativeAdAdapter.ItemViewHolder onCreateNativeAdViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.grid_my_native_ad_view, parent, false);
        return new BaseNativeAdAdapter.NativeAdViewHolder(v);
    }

    public class WallpaperViewHolder extends BaseNativeAdAdapter.ItemViewHolder {
        public ImageView ivThumb;
        public ImageView ivLock;

        public WallpaperViewHolder(@NonNull View itemView) {
            super(itemView);
            ivThumb = itemView.findViewById(R.id.iv_thumb);
            ivLock = itemView.findViewById(R.id.iv_lock);
        }

        @Override
        public void bindViewHolder(int position) {
            // Set before the null check, so the shared onClick reads a current position even for
            // an empty cell.
            itemView.setTag(position);
            itemView.setOnClickListener(LightingAdapter.this::onClick);

            // Both preview events fire on every bind, including rebinds and cells whose item is
            // null.
            FacebookTracker.getInstance().logEvent("wallpaperlive_preview_show");
            FirebaseTracker.getInstance().logEvent("wallpaperlive_preview_show");

            LightingWallpaperItem.DataBean item = getDataByItemPosition(position);
            if (item == null) return;

            // Per-title thumbnail events are limited to data indexes 0 through 100, that is, the
            // first 101 items.
            if (getDataPosition(position) <= 100) {
                FirebaseTracker.getInstance().logEvent("lighting_wallpaper_thumbnail_show_"
                        + item.getTitle());
            }

            Glide.with(itemView.getContext())
                    .load(item.getThumbnail())
                    .placeholder(R.drawable.placeholder)
                    .into(ivThumb);

            // Both branches set the visibility because holders are recycled; without the else, a
            // lock from an earlier item would remain.
            if (GrayStatus.ad_on && item.hasLock()) {
                ivLock.setVisibility(View.VISIBLE);
                ivLock.setImageResource(R.drawable.ic_lock);
            } else {
                ivLock.setVisibility(View.GONE);
            }
        }
    }
}
