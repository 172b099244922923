/*
 * Lets ImageView measure the width first, then replaces the height with width times screen height
 * divided by screen width.
 */
package com.norvenor.live.wallpapers.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.ImageView;

/**
 * ImageView shaped like the screen: its height follows its width in the screen's proportions, so
 * a category thumbnail looks like a small wallpaper.
 */
public class ScreenImageView extends ImageView {

    public ScreenImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int width = getMeasuredWidth();
        // On a 1080x2400 screen a width of 270 gives a height of 600; integer division drops any
        // fraction.
        setMeasuredDimension(width, width * metrics.heightPixels / metrics.widthPixels);
    }
}
