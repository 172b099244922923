/*
 * Shows game categories as rows, each row being a horizontal list of games driven by its own
 * GameItemAdapter, with 4 as the native ad interval and false passed up as the ad flag.
 * WallpaperViewHolder builds its inner RecyclerView once, when the holder is created. Binding only
 * swaps the category into the inner adapter and sets the row title. The row's more label carries
 * the adapter position in its tag, and clicking it opens GameListActivity for that category.
 */
package com.norvenor.live.wallpapers.adapter;

import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norvenor.live.wallpapers.R;
import com.norvenor.live.wallpapers.fourdwallpaper.GameListActivity;
import com.norvenor.live.wallpapers.network.entity.GameBean;
import com.norvenor.live.wallpapers.ui.CategoryItemDecoration;

import app.ads.interstitial.AdPlacement;

public class GameAdapter extends BaseNativeAdAdapter<GameBean> {
    /**
     * Supplies the context and resources for the inner lists, and is the launch source passed to
     * GameListActivity.start.
     */
    public Fragment mFragment;

    public GameAdapter(Fragment fragment, boolean isShowAd) {
        super(fragment.getContext(), false, "game", AdPlacement.NATIVE_1001);
        mFragment = fragment;
    }

    @Override
    public ItemViewHolder onCreateDataViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.grid_item_view_game_fragment, parent, false);
        return new WallpaperViewHolder(v);
    }

    @Override
    public ItemViewHolder onCreateNativeAdViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_my_native_ad_view, parent, false);
        return new NativeAdViewHolder(v);
    }

    @Override
    public int getNativeAdInterval() {
        return 4;
    }

    public class WallpaperViewHolder extends ItemViewHolder {

        public TextView tvType;
        public TextView tvName;
        public TextView tvMore;
        public ImageView ivLabel;


        public RecyclerView mRecyclerView;
        public GameItemAdapter mImageAdapter;
        public LinearLayoutManager mLayoutManager;

        public WallpaperViewHolder(@NonNull View itemView) {
            super(itemView);
            tvType = itemView.findViewById(R.id.tv_label_game_fragment);
            tvName = itemView.findViewById(R.id.tv_name);
            tvMore = itemView.findViewById(R.id.tv_more);
            ivLabel = itemView.findViewById(R.id.iv_label_game_fragment);
            mRecyclerView = itemView.findViewById(R.id.rv_game_fragment);
            // The click goes to this holder's own onClick, not the adapter's, and reads the tag
            // that bindViewHolder writes.
            tvMore.setOnClickListener(this::onClick);

            // The layout manager, inner adapter and decoration are created once per holder; adding
            // the decoration in bindViewHolder would stack another spacing on each rebind.
            mLayoutManager = new LinearLayoutManager(mFragment.getContext());
            mLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
            // Every row's inner adapter gets false for both isVipUser and isCategory.
            mImageAdapter = new GameItemAdapter(false, mFragment, false);

            DisplayMetrics displayMetrics = mFragment.getResources().getDisplayMetrics();

            // 16dp spacing between the games of a row
            mRecyclerView.addItemDecoration(new CategoryItemDecoration((int) (16 * displayMetrics.density + 0.5f)));
            // Tells RecyclerView that changes to the inner adapter's contents do not change the
            // size of the RecyclerView itself.
            mRecyclerView.setHasFixedSize(true);
            mRecyclerView.setLayoutManager(mLayoutManager);
            mRecyclerView.setAdapter(mImageAdapter);

        }

        @Override
        public void bindViewHolder(int position) {
            // Set before the null check, so a click on the more label always reads this bind's
            // position.
            tvMore.setTag(position);

            GameBean gameBean = getDataByItemPosition(position);
            if (gameBean == null) {
                return;
            }

            // Replaces the row's games and also stores the category that the inner cells pass on
            // when clicked.
            mImageAdapter.reset(gameBean);
            tvName.setText(gameBean.getCate_name());
        }


        public void onClick(View view) {
            // The cast unboxes the Integer stored in bindViewHolder, so the label must have been
            // bound before it can be clicked.
            int position = (int) view.getTag();
            GameBean gameBean = getDataByItemPosition(position);
            if (gameBean == null) {
                return;
            }

            // Opens the whole category with false in both flag arguments and the row position;
            // GameItemAdapter launches the same screen with its own flag values.
            GameListActivity.start(mFragment, 8, gameBean, false, position, false);


        }
    }
}
