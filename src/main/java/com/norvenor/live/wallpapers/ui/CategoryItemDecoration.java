/*
 * A RecyclerView decoration that puts a fixed left gap before every item but the first, and adds
 * nothing on the other sides.
 */
package com.norvenor.live.wallpapers.ui;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Space between the items of a horizontal row; the first item keeps the row's start edge.
 */
public class CategoryItemDecoration extends RecyclerView.ItemDecoration {
    private final int mSpace;

    public CategoryItemDecoration(int spacePx) {
        mSpace = spacePx;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // getChildAdapterPosition gives NO_POSITION (-1) for a view being removed, so such a view
        // also gets no gap.
        outRect.left = parent.getChildAdapterPosition(view) > 0 ? mSpace : 0;
    }
}
