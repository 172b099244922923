/*
 * Base view that keeps the clock's bitmap layers, a shared white anti-aliased paint and a
 * calendar, and fits the background to the drawing surface. Callers set the layers first and then
 * call setSize, which stores the surface size and scales and centre-crops the background to
 * exactly that size. Subclasses draw with these fields.
 */
package app.clock.render;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import java.util.Calendar;

public class BaseClockView extends View {

    public Paint paint;
    public Bitmap background, dial, hourHand, minuteHand, secondHand;
    public int width, height;
    public Calendar calendar = Calendar.getInstance();

    public BaseClockView(Context context) {
        super(context);

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(4);
        paint.setColor(Color.WHITE);

    }

    public Bitmap scaleBitmap(Bitmap bitmap, double scale) {
        int width = (int) (bitmap.getWidth() * scale);
        int height = (int) (bitmap.getHeight() * scale);
        // Returns null when either scaled side truncates to zero, so callers must handle a missing
        // layer.
        if (width == 0 || height == 0) return null;
        return Bitmap.createScaledBitmap(bitmap, width, height, false);
    }

    public void setSize(int width, int height) {

        this.width = width;
        this.height = height;
        if (width == 0 || height == 0) return;
        if (background == null || background.getWidth() == 0) return;
        double originalWidth = background.getWidth();
        double originalHeight = background.getHeight();

        // Scale the background to cover the screen, then crop it centered
        double bitmapRatio = originalHeight / originalWidth;
        double screenRatio = this.height / (double) this.width;
        // A taller bitmap is scaled to the surface width and trimmed top and bottom; otherwise it
        // is scaled to the surface height and trimmed at the sides. For example, 1000x2000 on a
        // 1080x1920 surface scales to 1080x2160 and crops from y=120.
        if (bitmapRatio > screenRatio) {
            int temp = (int) (this.width * bitmapRatio);
            if (temp > 0 && this.width > 0) {
                int d = temp - this.height;
                background = Bitmap.createScaledBitmap(background, this.width, temp, true);
                background = Bitmap.createBitmap(background, 0, d / 2, this.width, this.height);
            }
        } else {
            int temp = (int) (this.height / bitmapRatio);
            if (this.height > 0 && temp > 0) {
                background = Bitmap.createScaledBitmap(background, temp, this.height, true);
                int d = temp - this.width;
                background = Bitmap.createBitmap(background, d / 2, 0, this.width, this.height);
            }
        }
    }

}
