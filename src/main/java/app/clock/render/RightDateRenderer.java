/*
 * Adds the two-digit day of the month beside the analog clock.
 */
package app.clock.render;

import android.content.Context;
import android.graphics.Canvas;

import com.taldatec.clockwallpaper.clock.ClockWallpaperItem;

import java.util.Calendar;

public class RightDateRenderer extends ClockRenderer {

    public RightDateRenderer(Context context, ClockWallpaperItem item) {
        super(context, item);
    }

    @Override
    public void drawOverlay(Canvas canvas) {
        int date = calendar.get(Calendar.DAY_OF_MONTH);
        paint.setTextSize(item.getFont_size());
        canvas.save();
        // The origin is the surface's horizontal middle at the dial's height. The text starts
        // number_distance*scale to the right, with its baseline font_size/2*scale lower; e.g. 150,
        // 40 and scale 2 put it at (300, 40).
        canvas.translate(width / 2, height * centerYRatio);
        int RIGHT_MARGIN = item.getNumber_distance();
        float numberRightX = RIGHT_MARGIN * scale;
        int TOP_MARGIN = item.getFont_size() / 2;
        float numberTopY = TOP_MARGIN * scale;
        canvas.drawText(String.format("%02d", date), numberRightX, numberTopY, paint);
        canvas.restore();
    }
}
