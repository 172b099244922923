/*
 * Base list adapter: subclasses bind rows from getItem, while reset swaps the data and redraws.
 */
package com.norvenor.live.wallpapers.adapter;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter over a plain list. getItem returns null for a position outside the list.
 */
public abstract class BaseRecyclerAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    public List<T> mDataList = new ArrayList<>();

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    /**
     * Replaces the list (null empties it) and redraws.
     */
    public void reset(List<T> list) {
        // Elements are copied in, so later changes to the caller's list don't reach the adapter.
        mDataList.clear();
        if (list != null) {
            mDataList.addAll(list);
        }
        // Redraws every row, with no per-item change animations.
        notifyDataSetChanged();
    }

    public T getItem(int position) {
        if (position < 0 || position >= mDataList.size()) {
            return null;
        }
        return mDataList.get(position);
    }
}
