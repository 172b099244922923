/*
 * Drives paging from onScrolled: when the last adapter position is visible and no flag blocks it,
 * a load is marked as running and the listener call is posted. The caller ends each load with
 * loadMoreComplete or setLoadError and stops paging with setHasLoadAll. Setting the layout manager
 * or the adapter, in either order, also installs a span lookup so that native ad cells fill a
 * whole grid row.
 */
package com.norvenor.live.wallpapers.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norvenor.live.wallpapers.adapter.BaseNativeAdAdapter;

/**
 * Asks its listener for the next page once the last item is on screen. Nothing is asked until
 * setAutoLoadMoreEnable(true), while a load is running, or after setHasLoadAll(true). A load ends
 * with loadMoreComplete or setLoadError.
 */
public class LoadMoreRecyclerView extends RecyclerView {

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    private OnLoadMoreListener mListener;
    /**
     * True from the moment a load is posted until loadMoreComplete or setLoadError clears it.
     */
    private boolean mLoading;
    private boolean mHasLoadAll;
    private boolean mAutoLoadMoreEnable;
    /**
     * Cleared by loadMoreComplete; while it is set, only calls with a nonzero dx or dy can start a
     * load.
     */
    private boolean mLoadError;

    public LoadMoreRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setLayoutManager(@Nullable LayoutManager layout) {
        super.setLayoutManager(layout);
        // Both setters call this, so the lookup is installed by whichever of layout manager and
        // adapter is set last; until both are in place it does nothing.
        spanNativeAdRows();
    }

    @Override
    public void setAdapter(@Nullable Adapter adapter) {
        super.setAdapter(adapter);
        spanNativeAdRows();
    }

    /** In a grid, each native ad slot of a BaseNativeAdAdapter takes the whole row. */
    private void spanNativeAdRows() {
        if (getLayoutManager() instanceof GridLayoutManager && getAdapter() instanceof BaseNativeAdAdapter) {
            GridLayoutManager grid = (GridLayoutManager) getLayoutManager();
            BaseNativeAdAdapter<?> adapter = (BaseNativeAdAdapter<?>) getAdapter();
            grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // In a 3-span grid an ad position returns 3 and fills its row, while any other
                    // position takes one span.
                    return adapter.isNativeAdView(position) ? grid.getSpanCount() : 1;
                }
            });
        }
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        mListener = listener;
    }

    public void setHasLoadAll(boolean hasLoadAll) {
        mHasLoadAll = hasLoadAll;
    }

    public void setAutoLoadMoreEnable(boolean enable) {
        mAutoLoadMoreEnable = enable;
    }

    /**
     * Ends the running load. count is the number of items it added; the adapter has already been
     * told about them, and an empty page is marked by the caller through setHasLoadAll.
     */
    public void loadMoreComplete(int count) {
        mLoading = false;
        mLoadError = false;
    }

    /**
     * Ends the running load as failed. The page is asked for again when the user scrolls to the
     * end, not on the next layout pass.
     */
    public void setLoadError(boolean loadError) {
        mLoading = false;
        mLoadError = loadError;
    }

    public void notifyItemChanged(int position) {
        // An adapter must be set before this is called.
        getAdapter().notifyItemChanged(position);
    }

    public void notifyDataSetChanged() {
        getAdapter().notifyDataSetChanged();
    }

    /**
     * No header view is ever added to this list (the adapter hides its own ad cells), so there is
     * nothing to remove.
     */
    public void removeHeaderView() {
    }

    /**
     * Called for scrolls and, with 0/0, after a layout that changed the visible range (e.g. a
     * first page too short to fill the screen).
     */
    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        if (mListener == null || mLoading || mHasLoadAll || !mAutoLoadMoreEnable
                || (mLoadError && dx == 0 && dy == 0)) {
            return;
        }
        LayoutManager layoutManager = getLayoutManager();
        // A grid passes this test because GridLayoutManager extends LinearLayoutManager; any other
        // kind of layout manager never loads more.
        if (!(layoutManager instanceof LinearLayoutManager)) {
            return;
        }
        int count = layoutManager.getItemCount();
        // With 20 items, a load starts once position 19 is visible; an empty list never starts
        // one.
        if (count > 0 && ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition() >= count - 1) {
            // Set before posting, so scroll calls that arrive before the listener runs do not post
            // a second load.
            mLoading = true;
            // Posted: this may run inside a layout pass, and the listener can change the adapter
            // at once (a page from the stored list).
            post(() -> mListener.onLoadMore());
        }
    }
}
