/*
 * Variant of the analog clock renderer that takes its five layers from bundled assets named by the
 * item, instead of decoding image files from the item's stored paths. Sizing and drawing are
 * inherited unchanged.
 */
package app.clock.render;

import android.content.Context;

import app.image.codec.ImageUtils;

import com.taldatec.clockwallpaper.clock.ClockWallpaperItem;

public class NativeClockRenderer extends ClockRenderer {

    public NativeClockRenderer(Context context, ClockWallpaperItem clock) {
        // The super constructor already calls this class's loadBitmaps.
        super(context, clock);
    }

    /**
     * This replaces the parent's loading rather than adding to it, so the centre ratios and flags
     * are set again here and must stay in step with the parent's version.
     */
    @Override
    public void loadBitmaps(Context context, ClockWallpaperItem clock) {
        this.item = clock;
        background = ImageUtils.loadAssetBitmap(context, clock.getBg());
        dial = ImageUtils.loadAssetBitmap(context, clock.getClockDial());
        hourHand = ImageUtils.loadAssetBitmap(context, clock.getHourImg());
        minuteHand = ImageUtils.loadAssetBitmap(context, clock.getMinImg());
        secondHand = ImageUtils.loadAssetBitmap(context, clock.getSecImg());
        hasNumTime = clock.isHasNumTime();
        withAMPM = clock.isWithAMPM();
        clockId = clock.getId();
        centerYRatio = clock.getClock_dial_top() / (float) (clock.getClock_dial_top() + clock.getClock_dial_bottom());
        centerXRatio = clock.getClock_dial_left() / (float) (clock.getClock_dial_left() + clock.getClock_dial_right());
    }
}
