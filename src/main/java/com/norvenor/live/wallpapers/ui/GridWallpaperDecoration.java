/*
 * Computes each cell's offsets from its span index and the span count, gives every cell a bottom
 * gap and gives a top gap only to positions in the first row. Outside a GridLayoutManager the list
 * is treated as one column, so each item gets the full space on both sides.
 */
package com.norvenor.live.wallpapers.ui;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Puts the same space between the cells of a grid and along its edges, so every column keeps the
 * same width.
 */
public class GridWallpaperDecoration extends RecyclerView.ItemDecoration {
    private final int mSpace;

    public GridWallpaperDecoration(int spacePx) {
        mSpace = spacePx;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int spanCount = 1;
        int column = 0;
        if (parent.getLayoutManager() instanceof GridLayoutManager) {
            spanCount = ((GridLayoutManager) parent.getLayoutManager()).getSpanCount();
            // The span index is the cell's column within its row, read from the layout params the
            // grid assigns.
            column = ((GridLayoutManager.LayoutParams) view.getLayoutParams()).getSpanIndex();
        }
        // Each column gives up an equal share of the spaces in its row: with 3 columns and 12px,
        // left/right are 12/4, 8/8 and 4/12.
        outRect.left = mSpace - column * mSpace / spanCount;
        outRect.right = (column + 1) * mSpace / spanCount;
        // With 3 columns, positions 0, 1 and 2 get the top space, and position 3 starts the next
        // row with none.
        outRect.top = parent.getChildAdapterPosition(view) < spanCount ? mSpace : 0;
        outRect.bottom = mSpace;
    }
}
