package app.clock.render;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.taldatec.clockwallpaper.clock.ClockWallpaperItem;

import java.util.Calendar;

/**
 * Draws a weekday abbreviation, with a larger two-digit day of month below it, under the dial
 * centre.
 */
public class WeekdayDateRenderer extends ClockRenderer {

    public WeekdayDateRenderer(Context context, ClockWallpaperItem item) {
        super(context, item);
    }

    @Override
    public void drawOverlay(Canvas canvas) {
        int date = calendar.get(Calendar.DAY_OF_MONTH);


        int weekday = calendar.get(Calendar.DAY_OF_WEEK);
        String weekdayStr = "";
        // Calendar numbers Sunday as 1 through Saturday as 7.
        switch (weekday) {
            case 1:
                weekdayStr = "SUN";
                break;
            case 2:
                weekdayStr = "MON";
                break;
            case 3:
                weekdayStr = "TUE";
                break;
            case 4:
                weekdayStr = "WED";
                break;
            case 5:
                weekdayStr = "THU";
                break;
            case 6:
                weekdayStr = "FRI";
                break;
            case 7:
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
        // The weekday baseline is number_distance (scaled) below the centre, plus the text height
        // and 7 px. The date, 10 units larger, sits its own height plus 14 px lower.
        float numberTopY = item.getNumber_distance() * scale + TOP_MARGIN;
        canvas.drawText(weekdayStr, numberRightX, numberTopY, paint);
        Rect rectDate = new Rect();
        paint.setTextSize(item.getFont_size() + 10);
        String dateStr = String.format("%02d", date);
        paint.getTextBounds(dateStr, 0, dateStr.length(), rectDate);
        int DATE_RIGHT = -rectDate.width() / 2;
        float dateRightX = DATE_RIGHT;
        int DATE_TOP = rectDate.height() + 14;
        float dateTopY = numberTopY + DATE_TOP;
        canvas.drawText(dateStr, dateRightX, dateTopY, paint);
        canvas.restore();
    }
}
