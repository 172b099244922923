/*
 * Analog clock view that loads five bitmap layers for a clock item, scales the dial and hands to
 * the surface in setSize, and draws them each frame around a dial centre given as a fraction of
 * the surface. onDraw paints the background, dial, hour, minute and second hands, then an optional
 * digital time, then the drawOverlay hook, which subclasses use to add date text on top.
 */
package app.clock.render;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;

import androidx.annotation.RequiresApi;

import app.image.codec.ImageUtils;

import com.taldatec.clockwallpaper.clock.ClockWallpaperItem;

import java.util.Calendar;
import java.util.Date;

public class ClockRenderer extends BaseClockView {


    public boolean hasNumTime = false;
    public boolean withAMPM = false;
    public int clockId = 0;
    public float centerYRatio = 0.5f;
    public float centerXRatio = 0.5f;
    public ClockWallpaperItem item;
    public float scale = 1;

    public ClockRenderer(Context context, ClockWallpaperItem clock) {
        super(context);
        loadBitmaps(context, clock);
    }

    public void loadBitmaps(Context context, ClockWallpaperItem clock) {
        this.item = clock;
        background = ImageUtils.decodeBitmapFile(clock.getNativeClockPath().getBgPath());
        dial = ImageUtils.decodeBitmapFile(clock.getNativeClockPath().getClockdialPath());
        hourHand = ImageUtils.decodeBitmapFile(clock.getNativeClockPath().getHourPath());
        minuteHand = ImageUtils.decodeBitmapFile(clock.getNativeClockPath().getMinPath());
        secondHand = ImageUtils.decodeBitmapFile(clock.getNativeClockPath().getSecPath());
        hasNumTime = clock.isHasNumTime();
        withAMPM = clock.isWithAMPM();
        clockId = clock.getId();
        // The centre ratios split the dial's margins: top 300 and bottom 700 give 0.3, so on a
        // 1920-pixel-high surface the centre sits at y=576.
        centerYRatio = clock.getClock_dial_top() / (float) (clock.getClock_dial_top() + clock.getClock_dial_bottom());
        centerXRatio = clock.getClock_dial_left() / (float) (clock.getClock_dial_left() + clock.getClock_dial_right());

    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A missing or zero-scaled layer skips the whole frame, background included.
        if (dial == null || hourHand == null || minuteHand == null || secondHand == null) return;
        calendar.setTime(new Date(System.currentTimeMillis()));
        float centerX = width * centerXRatio;
        float centerY = height * centerYRatio;
        if (background != null) canvas.drawBitmap(background, 0, 0, null);


        canvas.save();

        canvas.translate(centerX, centerY);
        // Each layer is drawn with its own centre on the pivot, so hand images must have their
        // rotation point at the bitmap centre.
        canvas.drawBitmap(dial, -dial.getWidth() / 2, -dial.getHeight() / 2, paint);

        canvas.restore();

        float second = calendar.get(Calendar.SECOND);
        float minute = calendar.get(Calendar.MINUTE);
        float hour = calendar.get(Calendar.HOUR_OF_DAY);

        float minuteAngle = minute / 60 * 360;
        float secondAngle = second / 60 * 360;
        // HOUR_OF_DAY is not reduced mod 12, but rotation repeats every 360 degrees: at 15:20 the
        // hour angle is 450 + 10 = 460, the same as 100.
        float hourAngle = hour / 12 * 360 + minuteAngle / 12;

        // Added after hourAngle is computed, so seconds move only the minute hand: 30 s adds 3
        // degrees.
        minuteAngle += secondAngle / 60f;

        float hourX = width * centerXRatio;
        float hourY = height * centerYRatio;
        canvas.save();
        canvas.translate(hourX, hourY);
        canvas.rotate(hourAngle);
        canvas.drawBitmap(hourHand, -hourHand.getWidth() / 2, -hourHand.getHeight() / 2, paint);
        canvas.restore();

        float minuteX = width * centerXRatio;
        float minuteY = height * centerYRatio;
        canvas.save();
        canvas.translate(minuteX, minuteY);
        canvas.rotate(minuteAngle);
        canvas.drawBitmap(minuteHand, -minuteHand.getWidth() / 2, -minuteHand.getHeight() / 2, paint);
        canvas.restore();

        float secondX = width * centerXRatio;
        float secondY = height * centerYRatio;
        canvas.save();
        canvas.translate(secondX, secondY);
        canvas.rotate(secondAngle);
        canvas.drawBitmap(secondHand, -secondHand.getWidth() / 2, -secondHand.getHeight() / 2, paint);
        canvas.restore();

        int hourOfDay = (int) hour;
        int minuteOfHour = (int) minute;


        if (hasNumTime) {
            // Without AM/PM the text is the 24-hour time with a spaced colon, e.g. "15 : 20"; the
            // AM/PM form is "03:20 pm".
            String showTime = String.format("%02d : %02d", hourOfDay, minuteOfHour);
            if (withAMPM) {
                String ampm = hourOfDay >= 12 ? "pm" : "am";
                // Calendar.HOUR runs 0–11; its 0 (noon and midnight) shows as 12.
                showTime = String.format("%02d:%02d %s", calendar.get(Calendar.HOUR) == 0 ? 12 : calendar.get(Calendar.HOUR), minuteOfHour, ampm);
            }
            canvas.save();
            canvas.translate(width * centerXRatio, height * centerYRatio);
            int textSize = 60;
            // The text size and stroke set here stay on the shared paint, so drawOverlay inherits
            // them unless it resets them.
            paint.setTextSize(textSize);
            Rect r = new Rect();
            paint.getTextBounds(showTime, 0, showTime.length(), r);
            if (this.clockId == 2) {
                int textX = -r.width() / 2;
                // The baseline sits width*5/24 below the dial centre in integer pixels, 225 on a
                // 1080-wide surface.
                int baselineY = width * 5 / 24;
                float boxLeft = textX - 24;
                float textHeight = r.height();
                // The outline pads the text by 24 pixels on each side and 16 above and below, with
                // corner radii grown by half the text height.
                float boxTop = baselineY - textHeight - 16;
                float boxWidth = 48 + r.width();
                float boxHeight = 32 + r.height();
                paint.setStrokeWidth(6);
                paint.setStyle(Paint.Style.STROKE);
                // The float drawRoundRect overload needs API 21, which is why onDraw is marked for
                // Lollipop.
                canvas.drawRoundRect(boxLeft, boxTop, boxLeft + boxWidth, boxTop + boxHeight, 24 + r.height() / 2, 16 + r.height() / 2, paint);
                paint.setStyle(Paint.Style.FILL);
                paint.setStrokeWidth(10);
                canvas.drawText(showTime, textX, baselineY, paint);
            } else {
                paint.setStrokeWidth(6);
                paint.setStyle(Paint.Style.FILL);
                canvas.drawText(showTime, -r.width() / 2, width * 5 / 24, paint);
            }

            canvas.restore();
        }

        drawOverlay(canvas);

    }

    @Override
    public void setSize(int width, int height) {
        super.setSize(width, height);
        // A missing layer leaves nothing to scale (onDraw then draws nothing), and an unmeasured
        // surface would scale the layers to nothing.
        if (width == 0 || dial == null || hourHand == null || minuteHand == null || secondHand == null) return;
        // The dial's on-screen width becomes width*clock_size/clock_dial_left; e.g. width 1080,
        // left 540, size 600 and a 600-pixel dial give a scale of 2.0. The float cast keeps the
        // ratio from truncating, and subclasses reuse scale for their offsets.
        scale = width / ((float) item.getClock_dial_left() / item.getClock_size()) / dial.getWidth();
        dial = scaleBitmap(dial, scale);
        hourHand = scaleBitmap(hourHand, scale);
        minuteHand = scaleBitmap(minuteHand, scale);
        secondHand = scaleBitmap(secondHand, scale);
    }

    /**
     * Called at the end of onDraw with the canvas back in its untransformed state; this class
     * draws nothing extra.
     */
    public void drawOverlay(Canvas canvas) {

    }
}
