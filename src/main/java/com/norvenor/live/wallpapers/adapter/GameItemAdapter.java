/*
 * Fills one horizontal row of game thumbnails for a category and shows at most six of the
 * category's items. reset loads the category's item list into the base adapter and keeps the
 * category, which each click passes on to GameListActivity. Each cell binds its name, its
 * thumbnail and an ad badge for three configured game ids. When the row has six or more items, its
 * last cell also shows the more label, and clicking it launches the list with a different flag
 * from the other cells. Clicks on the three configured games also report a per-game event.
 */
package com.norvenor.live.wallpapers.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.norvenor.live.wallpapers.R;
import com.norvenor.live.wallpapers.fourdwallpaper.GameListActivity;
import com.norvenor.live.wallpapers.network.entity.GameBean;
import com.norvenor.live.wallpapers.network.entity.GameListBean;

import com.app.report.util.ReportHelper;
import com.bumptech.glide.Glide;
import app.wallpaper.base.common.util.TypeConfig;
import app.wallpaper.tracker.FirebaseTracker;

public class GameItemAdapter extends BaseRecyclerAdapter<GameListBean, GameItemAdapter.ItemViewHolder> {
    /**
     * Forwarded unchanged to GameListActivity.start on every click.
     */
    public boolean isVipUser;
    public Fragment mFragment;
    public boolean isCategory;
    /**
     * Category from the last call to reset; it stays null until reset runs, and clicks forward it
     * as it is.
     */
    public GameBean mGameBean;


    public GameItemAdapter(boolean isVipUser, Fragment fragment, boolean isCategory) {
        this.isVipUser = isVipUser;
        this.mFragment = fragment;
        this.isCategory = isCategory;
    }

    @Override
    public int getItemCount() {
        // A row shows at most six games
        int count = super.getItemCount();
        // For example, 9 items give 6 cells and 4 items give 4 cells.
        if (count > 6) {
            count = 6;
        }
        return count;
    }

    /**
     * This is the only place mGameBean is set, so clicks carry whichever category was last passed
     * here.
     */
    public void reset(GameBean gameBean) {
        super.reset(gameBean.getItems());
        mGameBean = gameBean;
    }

    @Override
    public void onBindViewHolder(@NonNull GameItemAdapter.ItemViewHolder holder, int position) {
        // Delegates to the holder, whose bindViewData has access to the cell's views.
        holder.bindViewData(position);
    }

    @NonNull
    @Override
    public GameItemAdapter.ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.grid_item_view_category_fragment, parent, false);
        return new ItemViewHolder(v);
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {
        public ImageView ivH5;
        public ImageView ivImage;
        public ImageView ivAds;
        public TextView tvMore;
        public TextView tvName;


        public ItemViewHolder(@NonNull View itemView) {
            super(itemView);
            ivH5 = itemView.findViewById(R.id.iv_h5);
            ivAds = itemView.findViewById(R.id.iv_ads);
            tvMore = itemView.findViewById(R.id.tv_more);
            tvName = itemView.findViewById(R.id.tv_name);
            ivImage = itemView.findViewById(R.id.iv_live);
            // Only the image is clickable, not the whole cell.
            ivImage.setOnClickListener(this::onClick);
        }

        private void bindViewData(int position) {
            // Stores the position as a keyed tag, using the iv_live id as the key, and onClick
            // reads it back with the same key.
            ivImage.setTag(R.id.iv_live, position);
            // The last cell of a full row also acts as the "more" entry
            if (getItemCount() >= 6 && position == getItemCount() - 1) {
                tvMore.setVisibility(View.VISIBLE);
            } else {
                tvMore.setVisibility(View.GONE);
            }

            // The more label has already been set above, so it is correct even when the item is
            // null.
            GameListBean gameListBean = getItem(position);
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

            tvName.setText(gameListBean.getName());
            Glide.with(itemView.getContext())
                    .load(gameListBean.getThumbnail())
                    .placeholder(R.drawable.placeholder)
                    .into(ivImage);
        }


        public void onClick(View view) {
            // Reads the keyed tag written in bindViewData; the unboxing cast needs that tag to
            // have been set.
            int position = (int) view.getTag(R.id.iv_live);

            GameListBean gameListBean = getItem(position);
            if (gameListBean == null) {
                return;
            }

            if (gameListBean.getId() == TypeConfig.GAME_ID_1) {
                ReportHelper.reportEvent("gamecenter_game1_click", "gamecenter_game1_click");
            } else if (gameListBean.getId() == TypeConfig.GAME_ID_2) {
                ReportHelper.reportEvent("gamecenter_game2_click", "gamecenter_game2_click");
            } else if (gameListBean.getId() == TypeConfig.GAME_ID_3) {
                ReportHelper.reportEvent("gamecenter_game3_click", "gamecenter_game3_click");
            }

            // Uses the same full-row test as bindViewData. The cell showing more passes false as
            // the fourth argument, while every other cell passes true and also logs
            // game_click_all.
            if (getItemCount() >= 6 && position == getItemCount() - 1) {
                GameListActivity.start(mFragment, 8, mGameBean, false, position, isVipUser);
            } else {
                GameListActivity.start(mFragment, 8, mGameBean, true, position, isVipUser);
                FirebaseTracker.getInstance().logEvent("game_click_all");
            }
        }
    }
}
