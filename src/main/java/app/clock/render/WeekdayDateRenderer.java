/*
 * Adds a three-letter weekday and, below it, the two-digit day of the month, both centred under
 * the dial centre.
 */
package app.clock.render;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.taldatec.clockwallpaper.clock.ClockWallpaperItem;

import java.util.Calendar;

public class WeekdayDateRenderer extends ClockRenderer {

    public WeekdayDateRenderer(Context context, ClockWallpaperItem item) {
        super(context, item);
    }

    @Override
    public void drawOverlay(Canvas canvas) {
        int date = calendar.get(Calendar.DAY_OF_MONTH);


        int weekday = calendar.get(Calendar.DAY_OF_WEEK);
        // Stays empty for any value outside the seven constants, which then draws nothing visible.
        String weekdayStr = "";
        switch (weekday) {
            case Calendar.SUNDAY:
                weekdayStr = "SUN";
                break;
            case Calendar.MONDAY:
                weekdayStr = "MON";
                break;
            case Calendar.TUESDAY:
                weekdayStr = "TUE";
                break;
            case Calendar.WEDNESDAY:
                weekdayStr = "WED";
                break;
            case Calendar.THURSDAY:
                weekdayStr = "THU";
                break;
            case Calendar.FRIDAY:
                weekdayStr = "FRI";
                break;
            case Calendar.SATURDAY:
                weekdayStr = "SAT";
                break;
        }
        paint.setTextSize(item.getFont_size());
        canvas.save();
        canvas.translate(width * centerXRatio, height * centerYRatio);
        Rect r = new Rect();
        paint.getTextBounds(weekdayStr, 0, weekdayStr.length(), r);
        // Each text is centred horizontally by shifting it left by half its measured width.
        int RIGHT_MARGIN = -r.width() / 2;
        float numberRightX = RIGHT_MARGIN;
        int TOP_MARGIN = r.height() + 7;
        // The weekday baseline is number_distance scaled, plus the measured text height and a
        // 7-pixel gap; e.g. distance 100, scale 2 and height 30 give 237 below the centre.
        float numberTopY = item.getNumber_distance() * scale + TOP_MARGIN;
        canvas.drawText(weekdayStr, numberRightX, numberTopY, paint);
        Rect rectDate = new Rect();
        // The date is measured and drawn 10 units larger than the weekday, and the paint keeps
        // this size afterwards.
        paint.setTextSize(item.getFont_size() + 10);
        String dateStr = String.format("%02d", date);
        paint.getTextBounds(dateStr, 0, dateStr.length(), rectDate);
        int DATE_RIGHT = -rectDate.width() / 2;
        float dateRightX = DATE_RIGHT;
        int DATE_TOP = rectDate.height() + 14;
        // The date is stacked below the weekday by its own height plus 14, so the gap follows each
        // text's font size; font_size itself is not multiplied by scale.
        float dateTopY = numberTopY + DATE_TOP;
        canvas.drawText(dateStr, dateRightX, dateTopY, paint);
        canvas.restore();
    }
}
