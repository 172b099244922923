/*
 * Concrete adapter for the category list of DrawerLabelBean.DataBean items, with ads from the
 * NATIVE_1003 placement spaced by an integer resource. Data rows show the category name and an
 * image loaded by Glide. Clicks go through the base onClick, which reads the item position stored
 * in each row's tag.
 */
package com.norvenor.live.wallpapers.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.norvenor.live.wallpapers.R;
import com.norvenor.live.wallpapers.network.entity.DrawerLabelBean;
import com.norvenor.live.wallpapers.ui.ScreenImageView;

import app.ads.interstitial.AdPlacement;
import com.bumptech.glide.Glide;

public class CategoryAdapter extends BaseNativeAdAdapter<DrawerLabelBean.DataBean> {

    /**
     * Hides the base class field of the same name; both hold the constructor's context.
     */
    public Context mContext;

    public CategoryAdapter(Context context, boolean isShowAd) {
        super(context, isShowAd, "category", AdPlacement.NATIVE_1003);
        this.mContext = context;
    }

    @Override
    public int getNativeAdInterval() {
        // The value must be positive, because the base position maps divide by it.
        return mContext.getResources().getInteger(R.integer.feed_native_ad_interval);
    }

    @Override
    public BaseNativeAdAdapter.ItemViewHolder onCreateDataViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false, so the RecyclerView attaches the row itself.
        View inflate = LayoutInflater.from(mContext).inflate(R.layout.item_category, parent, false);
        return new WallpaperViewHolder(inflate);
    }

    @Override
    public BaseNativeAdAdapter.ItemViewHolder onCreateNativeAdViewHolder(@NonNull ViewGroup parent, int viewType) {
        View inflate = LayoutInflater.from(mContext).inflate(R.layout.native_ad_item_container, parent, false);
        return new NativeAdViewHolder(inflate);
    }

    public class WallpaperViewHolder extends BaseNativeAdAdapter.ItemViewHolder {
        public ScreenImageView ivThumb;
        public TextView tvTitle;

        public WallpaperViewHolder(View itemView) {
            super(itemView);
            ivThumb = itemView.findViewById(R.id.feed_image);
            tvTitle = itemView.findViewById(R.id.category_txt);
        }

        @Override
        public void bindViewHolder(int itemPosition) {
            // The tag is refreshed on every bind because recycled holders move between positions;
            // the base onClick reads it back.
            itemView.setTag(itemPosition);
            itemView.setOnClickListener(CategoryAdapter.this::onClick);
            // Converts the adapter position to a data index, skipping the ad slots.
            DrawerLabelBean.DataBean category = getDataByItemPosition(itemPosition);
            if (category == null) {
                return;
            }
            tvTitle.setText(category.getCate_name());
            // The placeholder shows until Glide finishes loading the category image.
            Glide.with(itemView.getContext())
                    .load(category.getCate_image())
                    .placeholder(R.drawable.category_holder)
                    .into(ivThumb);

        }
    }
}
