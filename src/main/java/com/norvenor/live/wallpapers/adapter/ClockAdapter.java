/*
 * Grid adapter for ClockWallpaperItem entries, built on the base ad-mixing adapter with the
 * interval taken from an integer resource. Each data row loads a preview image with Glide and
 * shows a lock icon for locked items. Rows store their item position in the view tag so the base
 * onClick can report the clicked item.
 */
package com.norvenor.live.wallpapers.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.taldatec.clockwallpaper.clock.ClockWallpaperItem;
import com.norvenor.live.wallpapers.R;
import com.norvenor.live.wallpapers.network.entity.GrayStatus;

import app.ads.interstitial.AdPlacement;
import com.bumptech.glide.Glide;

/**
 * Clock wallpaper grid using the NATIVE_1011 placement for its ad slots.
 */
public class ClockAdapter extends BaseNativeAdAdapter<ClockWallpaperItem> {

    /**
     * Hides the base class field of the same name; both hold the constructor's context.
     */
    public Context mContext;

    public ClockAdapter(Context context, boolean isShowAd) {
        // The view name "clock" is stored in the base type field.
        super(context, isShowAd, "clock", AdPlacement.NATIVE_1011);
        this.mContext = context;
    }

    @Override
    public int getNativeAdInterval() {
        // The value must be positive, because the base position maps divide by it.
        return mContext.getResources().getInteger(R.integer.feed_native_ad_interval);
    }

    @Override
    public BaseNativeAdAdapter.ItemViewHolder onCreateDataViewHolder(@NonNull ViewGroup parent, int viewType) {
        View inflate = LayoutInflater.from(mContext).inflate(R.layout.item_clock, parent, false);
        // Inside ClockAdapter the unqualified name resolves to the inner ItemViewHolder below, not
        // to the base nested class.
        return new ItemViewHolder(inflate);
    }

    @Override
    public BaseNativeAdAdapter.ItemViewHolder onCreateNativeAdViewHolder(@NonNull ViewGroup parent, int viewType) {
        View inflate = LayoutInflater.from(mContext).inflate(R.layout.native_ad_item_container, parent, false);
        return new NativeAdViewHolder(inflate);
    }

    /**
     * Has the same simple name as the base nested class, so code in this adapter must qualify the
     * base one as BaseNativeAdAdapter.ItemViewHolder.
     */
    public class ItemViewHolder extends BaseNativeAdAdapter.ItemViewHolder {
        public ImageView ivThumb;
        public ImageView ivLock;
        public ItemViewHolder(View itemView) {
            super(itemView);
            ivThumb = itemView.findViewById(R.id.feed_image);
            ivLock = itemView.findViewById(R.id.lock_image);
        }

        @Override
        public void bindViewHolder(int itemPosition) {
            // The tag is refreshed on every bind because recycled holders change positions; the
            // base onClick reads it back.
            itemView.setTag(itemPosition);
            itemView.setOnClickListener(ClockAdapter.this::onClick);
            ClockWallpaperItem serverClockData = getDataByItemPosition(itemPosition);
            if (serverClockData == null) {
                return;
            }
            // The placeholder shows until Glide finishes loading the preview.
            Glide.with(itemView.getContext())
                    .load(serverClockData.getPreview())
                    .placeholder(R.drawable.category_holder)
                    .into(ivThumb);
            if (serverClockData.isHasLock()) {
                ivLock.setVisibility(View.VISIBLE);
                ivLock.setImageResource(R.drawable.ic_ad_lock);
            } else {
                ivLock.setVisibility(View.GONE);
            }
            // This check runs last and sets the final state: the lock icon shows only when
            // GrayStatus.ad_on is true and the item is locked, so with ad_on false it is hidden
            // even for locked items.
            if (GrayStatus.ad_on && serverClockData.isHasLock()) {
                ivLock.setVisibility(View.VISIBLE);
                ivLock.setImageResource(R.drawable.ic_ad_lock);
            } else {
                ivLock.setVisibility(View.GONE);
            }
        }
    }
}
