/*
 * Base RecyclerView adapter that mixes native ad slots into a data list. When ads are visible, one
 * ad follows every getNativeAdInterval() data items, and helper methods convert between adapter
 * item positions and data-list positions. Loaded ads go into a cache list via ATNative.
 * NativeAdViewHolder takes an ad from that cache, pins it to its item position so rebinding shows
 * the same ad, and then requests a replacement. Subclasses supply the view holders and may
 * override the interval.
 */
package com.norvenor.live.wallpapers.adapter;

import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.anythink.nativead.api.ATNative;
import com.anythink.nativead.api.ATNativeAdRenderer;
import com.anythink.nativead.api.ATNativeAdView;
import com.anythink.nativead.api.ATNativeDislikeListener;
import com.anythink.nativead.api.ATNativeEventListener;
import com.anythink.nativead.api.ATNativeNetworkListener;
import com.anythink.nativead.api.NativeAd;
import com.anythink.nativead.unitgroup.api.CustomNativeAd;
import com.norvenor.live.wallpapers.R;
import com.norvenor.live.wallpapers.network.entity.GrayStatus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.ads.interstitial.AdHost;
import app.ads.interstitial.AdPlacement;
import app.image.codec.ImageUtils;

public abstract class BaseNativeAdAdapter<T> extends RecyclerView.Adapter<BaseNativeAdAdapter.ItemViewHolder> {

    /**
     * The two view types must differ. onCreateViewHolder treats any type other than ITEM_DATA as
     * an ad.
     */
    public static final int ITEM_DATA = 1;
    public static final int ITEM_NATIVE_AD = 1003;

    /**
     * Stays null when the constructor received isShowAd false.
     */
    public ATNative mATNative;

    /**
     * Screen width in pixels, used both as the requested ad width and as the renderer width.
     */
    public int adWidth;
    /**
     * isLoadingAd is true from makeAdRequest until a load callback fires. checkAndLoadAd reads it
     * so only one request is in flight at a time.
     */
    public boolean isAdVisible, isLoadingAd = false;
    public List<T> mDataList;
    public AdPlacement.AdSlot mAdSlot;
    public Context mContext;
    public String type;

    /**
     * Loaded ads not yet shown, used first-in first-out through remove(0).
     */
    public List<NativeAd> mNativeAdCacheList = new ArrayList<>();
    /**
     * Maps an adapter position to the ad shown there. Nothing in this class removes entries, so a
     * position keeps its ad across rebinds.
     */
    public Map<Integer, NativeAd> mPosition2NativeAdMap = new HashMap<>();


    public BaseNativeAdAdapter(Context context, boolean isShowAd, String viewName, AdPlacement.AdSlot adSlot) {
        // Ads are visible only when both the GrayStatus.ad_on flag and the caller's isShowAd are
        // true.
        this.isAdVisible = GrayStatus.ad_on && isShowAd;
        this.mDataList = new ArrayList<>();
        this.mAdSlot = adSlot;
        this.type = viewName;
        this.mContext = context;
        adWidth = context.getResources().getDisplayMetrics().widthPixels;

        // ATNative is created whenever isShowAd is true, even when ad_on is false; in that case
        // loadAd returns early and no request is made.
        if (isShowAd) {

            mATNative = new ATNative(context, adSlot.placementId, new ATNativeNetworkListener() {
                @Override
                public void onNativeAdLoaded() {
                    Log.d("ad-request", "onNativeAdLoaded: success,placementID " + mAdSlot.placementId);
                    isLoadingAd = false;
                    NativeAd nativeAd = mATNative.getNativeAd();
                    if (nativeAd != null) {
                        mNativeAdCacheList.add(nativeAd);
                    }
                }

                @Override
                public void onNativeAdLoadFail(AdError e) {
                    // Only clears the loading flag; no retry is scheduled here.
                    isLoadingAd = false;
                    Log.d("ad-request", "onNativeAdLoadFail: " + mAdSlot.placementId + "code" + e.getCode() + " " + e.getDesc());
                }

            });
            loadAd();
        }
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // Any view type other than ITEM_DATA gets an ad holder.
        if (viewType == ITEM_DATA) {
            return onCreateDataViewHolder(viewGroup, viewType);
        } else {
            return onCreateNativeAdViewHolder(viewGroup, viewType);
        }
    }

    public abstract ItemViewHolder onCreateDataViewHolder(@NonNull ViewGroup parent, int viewType);


    /**
     * Sends the screen width and a 340 dp height as local extras, then sets isLoadingAd before
     * makeAdRequest so overlapping calls can see the request.
     */
    public void loadAd() {
        if (!isAdVisible) {
            return;
        }
        Map<String, Object> map = new HashMap<String, Object>();
        int height = ImageUtils.dpToPx(mContext, 340.0F);
        map.put("key_width", adWidth);
        map.put("key_height", height);
        mATNative.setLocalExtra(map);
        isLoadingAd = true;
        mATNative.makeAdRequest();
    }

    public abstract ItemViewHolder onCreateNativeAdViewHolder(@NonNull ViewGroup parent, int viewType);

    /**
     * Must be positive, because getItemCount, getItemPosition and getDataPosition divide by it.
     */
    public int getNativeAdInterval() {
        return 6;
    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
        holder.bindViewHolder(position);
    }

    public interface OnItemClickListener<T> {
        void onItemClick(int itemPosition, int dataPosition, T t);
    }

    public OnItemClickListener<T> mOnItemClickListener;

    public void setOnItemClickListener(OnItemClickListener<T> listener) {
        mOnItemClickListener = listener;
    }

    /**
     * Reads the item position the bind step stored as the view's tag, so the tag must be an
     * Integer set before any click. With no listener registered, or with a null element, nothing
     * is reported.
     */
    public void onClick(View view) {
        if (mOnItemClickListener == null) {
            return;
        }
        int itemPosition = (int) view.getTag();
        T data = getDataByItemPosition(itemPosition);
        if (data == null) {
            return;
        }
        mOnItemClickListener.onItemClick(itemPosition, getDataPosition(itemPosition), data);
    }

    /**
     * Takes a data-list index, not an adapter position.
     */
    public T getData(int position) {
        return mDataList.get(position);
    }

    /**
     * Meant for data slots only. For an ad slot the mapping yields the index of the data item that
     * follows it, and an index past the list throws instead of returning null.
     */
    public T getDataByItemPosition(int itemPosition) {
        return mDataList.get(getDataPosition(itemPosition));
    }

    /**
     * With interval 6, data index 6 maps to item 6 + 6/6 = 7, skipping the ad at item 6.
     */
    public int getItemPosition(int dataPosition) {
        if (!isAdVisible) {
            return dataPosition;
        }
        return dataPosition + dataPosition / getNativeAdInterval();
    }

    /**
     * Inverse mapping with period interval+1. With interval 6, item 7 gives 7 - 7/7 = 6 and item
     * 12 gives 12 - 12/7 = 11.
     */
    public int getDataPosition(int itemPosition) {
        if (!isAdVisible) {
            return itemPosition;
        }
        return itemPosition - itemPosition / (getNativeAdInterval() + 1);
    }

    public void addAll(List<T> list) {
        // List.addAll returns false for an empty list, so no refresh happens then.
        if (list != null && mDataList.addAll(list)) {
            notifyDataSetChanged();
        }
    }

    /**
     * A null list is ignored, while an empty list clears the data and refreshes.
     */
    public void reset(List<T> list) {
        if (list != null) {
            mDataList.clear();
            mDataList.addAll(list);
            notifyDataSetChanged();
        }
    }

    public List<T> getDataList() {
        return mDataList;
    }

    public boolean isAdVisible() {
        return isAdVisible;
    }

    /**
     * Does not notify the adapter, even though item count and view types depend on this flag; the
     * caller has to trigger a refresh.
     */
    public void setAdVisible(boolean adVisible) {
        isAdVisible = adVisible;
    }

    @Override
    public int getItemCount() {
        int dataCount = mDataList.size();
        if (isAdVisible && dataCount > 0) {
            // One ad is counted per full interval of data items. With 12 items and interval 6 that
            // is 12 + 2 = 14 items, with ads at positions 6 and 13, so a trailing ad can follow
            // the last data item.
            return dataCount + dataCount / getNativeAdInterval();
        } else {
            return dataCount;
        }
    }

    // every (interval + 1)-th item is a native ad slot
    @Override
    public int getItemViewType(int position) {
        // Positions are made 1-based so the ad lands after each full group. With interval 6,
        // position 6 gives 7 % 7 == 0 and is an ad, and position 13 is the next one.
        int itemPosition = position + 1;
        int interval = getNativeAdInterval();
        if (isAdVisible && itemPosition % (interval + 1) == 0) {
            return ITEM_NATIVE_AD;
        } else {
            return ITEM_DATA;
        }
    }

    public boolean isNativeAdView(int position) {
        return ITEM_NATIVE_AD == getItemViewType(position);
    }

    /**
     * Each ad holder owns its own ATNativeAdView and AdHost renderer, sized to the adapter's
     * adWidth.
     */
    public class NativeAdViewHolder extends ItemViewHolder {
        public ViewGroup mContainer;
        public ATNativeAdView mATNativeAdView;
        public AdHost adRenderer;

        public NativeAdViewHolder(@NonNull View itemView) {
            super(itemView);
            mATNativeAdView = new ATNativeAdView(itemView.getContext());
            mContainer = itemView.findViewById(R.id.ad_wrapper);
            this.adRenderer = new AdHost(itemView.getContext());
            adRenderer.width = adWidth;
        }

        @Override
        public void bindViewHolder(int itemPosition) {
            NativeAd nativeAd = mPosition2NativeAdMap.get(itemPosition);
            // The ad already pinned to this position wins; otherwise the oldest cached ad is
            // taken. When neither exists, the holder's views are left as they were.
            if (nativeAd == null && mNativeAdCacheList.size() > 0) {
                nativeAd = mNativeAdCacheList.remove(0);
            }
            if (nativeAd != null) {
                // Clears the previous ad before a recycled holder renders a new one.
                mATNativeAdView.removeAllViews();
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                lp.gravity = Gravity.CENTER_HORIZONTAL;
                mATNativeAdView.setLayoutParams(lp);
                // The ad view is added to the container only once, and a recycled holder keeps it
                // attached.
                if (mATNativeAdView.getParent() == null) {
                    mContainer.addView(mATNativeAdView);
                }
                showAd(nativeAd, mATNativeAdView, adRenderer);
                // Pinning after showing means a later rebind of this position reuses the same ad
                // instead of taking a new one from the cache.
                mPosition2NativeAdMap.put(itemPosition, nativeAd);
            }
        }

        private ATNativeAdView showAd(NativeAd nativeAd, ATNativeAdView atNativeAdView,
                ATNativeAdRenderer<? extends CustomNativeAd> renderer) {
            if (nativeAd != null) {
                renderAd(nativeAd, atNativeAdView, renderer);
                return atNativeAdView;
            }
            return null;
        }

        /**
         * The event and dislike listeners do nothing. Rendering happens before prepare, and a
         * refill is requested afterwards. Any exception is printed and swallowed, so binding does
         * not crash, but the refill is then skipped.
         */
        private void renderAd(NativeAd nativeAd, final ATNativeAdView atNativeAdView,
                ATNativeAdRenderer<? extends CustomNativeAd> renderer) {
            nativeAd.setNativeEventListener(new ATNativeEventListener() {

                @Override
                public void onAdImpressed(ATNativeAdView view, ATAdInfo entity) {
                }

                @Override
                public void onAdClicked(ATNativeAdView view, ATAdInfo entity) {
                }


                @Override
                public void onAdVideoStart(ATNativeAdView atNativeAdView) {
                }

                @Override
                public void onAdVideoEnd(ATNativeAdView atNativeAdView) {
                }

                @Override
                public void onAdVideoProgress(ATNativeAdView atNativeAdView, int progress) {
                }
            });

            nativeAd.setDislikeCallbackListener(new ATNativeDislikeListener() {
                @Override
                public void onAdCloseButtonClick(ATNativeAdView view, ATAdInfo entity) {

                }
            });

            try {
                nativeAd.renderAdView(atNativeAdView, renderer);
                nativeAd.prepare(atNativeAdView);

                checkAndLoadAd();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }


        /**
         * Does nothing while a request is in flight. Otherwise it checks ATNative for a ready ad:
         * if there is one it is cached, and if not a new request is made.
         */
        public void checkAndLoadAd() {
            if (isLoadingAd) {
                return;
            }
            if (mATNative == null) {
                loadAd();
            } else {
                NativeAd nativeAd = mATNative.getNativeAd();
                if (nativeAd == null) {
                    // 缓存用完了，应该去拉取了
                    loadAd();
                } else {
                    mNativeAdCacheList.add(nativeAd);
                }
            }
        }

    }

    /**
     * Holders bind by adapter item position, and each subclass maps that to data when it needs to.
     */
    public abstract static class ItemViewHolder extends RecyclerView.ViewHolder {

        public ItemViewHolder(@NonNull View itemView) {
            super(itemView);
        }

        public abstract void bindViewHolder(int itemPosition);

    }

}
