/*
 * Shows a grid of games from one list through the native-ad base adapter, with false passed as the
 * ad flag and the ad interval set to the current data size. Each bound cell shows the game's name
 * and thumbnail, plus an ad badge for three configured game ids. It also gets a fresh click
 * listener on the llm frame. That listener logs game_click_all, reports a per-game event for the
 * configured ids, and calls GameActivity.startForResult from the host activity, passing whether
 * the game is one of those ids.
 */
package com.norvenor.live.wallpapers.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.norvenor.live.wallpapers.R;
import com.norvenor.live.wallpapers.fourdwallpaper.GameActivity;
import com.norvenor.live.wallpapers.network.entity.GameListBean;
import com.norvenor.live.wallpapers.ui.RoundedImageView;

import com.app.report.util.ReportHelper;
import com.bumptech.glide.Glide;
import app.ads.interstitial.AdPlacement;
import app.wallpaper.base.common.util.TypeConfig;
import app.wallpaper.tracker.FirebaseTracker;

public class GameListAdapter extends BaseNativeAdAdapter<GameListBean> {
    public Activity mActivity;

    public GameListAdapter(Activity context, boolean isVipUser) {
        super(context, false, "game", AdPlacement.NATIVE_1001);
        mActivity = context;
    }

    @Override
    public int getNativeAdInterval() {
        // The interval equals the number of data items, so 12 items give an interval of 12, and
        // the value changes whenever the list changes.
        return getDataList().size();
    }

    @Override
    public ItemViewHolder onCreateDataViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.grid_item_view_category_list_grid, parent, false);
        return new WallpaperViewHolder(v);
    }

    @Override
    public ItemViewHolder onCreateNativeAdViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_my_native_ad_view, parent, false);
        return new NativeAdViewHolder(v);
    }

    public class WallpaperViewHolder extends ItemViewHolder {
        public RoundedImageView ivThumb;
        public ImageView ivAds;
        public TextView tvName;
        /**
         * The clickable frame; the listener is attached here rather than to itemView.
         */
        public final FrameLayout llm;

        public WallpaperViewHolder(@NonNull View itemView) {
            super(itemView);
            ivThumb = itemView.findViewById(R.id.iv_live);
            ivAds = itemView.findViewById(R.id.iv_ads);
            tvName = itemView.findViewById(R.id.tv_name);
            llm = itemView.findViewById(R.id.llm);
        }

        @Override
        public void bindViewHolder(int position) {
            // When no item matches, the method returns before touching any view, so the cell keeps
            // whatever it showed before.
            GameListBean gameListBean = getDataByItemPosition(position);
            if (gameListBean == null) {
                return;
            }

            // Hidden first because holders are recycled; only the three ids below show the badge
            // again.
            ivAds.setVisibility(View.GONE);

            if (gameListBean.getId() == TypeConfig.GAME_ID_1) {
                ivAds.setVisibility(View.VISIBLE);
            } else if (gameListBean.getId() == TypeConfig.GAME_ID_2) {
                ivAds.setVisibility(View.VISIBLE);
            } else if (gameListBean.getId() == TypeConfig.GAME_ID_3) {
                ivAds.setVisibility(View.VISIBLE);
            }

            // A new listener is created on each bind and captures this bind's gameListBean, so a
            // click acts on the item last bound to this cell.
            llm.setOnClickListener(v -> {
                FirebaseTracker.getInstance().logEvent("game_click_all");
                if (gameListBean.getId() == TypeConfig.GAME_ID_1) {
                    ReportHelper.reportEvent("gamecenter_game1_click", "gamecenter_game1_click");
                } else if (gameListBean.getId() == TypeConfig.GAME_ID_2) {
                    ReportHelper.reportEvent("gamecenter_game2_click", "gamecenter_game2_click");
                } else if (gameListBean.getId() == TypeConfig.GAME_ID_3) {
                    ReportHelper.reportEvent("gamecenter_game3_click", "gamecenter_game3_click");
                }

                // True for exactly the three ids that show the badge.
                boolean isAds = gameListBean.getId() == TypeConfig.GAME_ID_1 || gameListBean.getId() == TypeConfig.GAME_ID_2 || gameListBean.getId() == TypeConfig.GAME_ID_3;
                GameActivity.startForResult(mActivity,8, gameListBean, isAds);
            });

            tvName.setText(gameListBean.getName());
            Glide.with(itemView.getContext())
                    .load(gameListBean.getThumbnail())
                    .placeholder(R.drawable.placeholder)
                    .into(ivThumb);
        }
    }
}
