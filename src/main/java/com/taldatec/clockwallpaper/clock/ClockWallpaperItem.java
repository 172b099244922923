/*
 * Clock wallpaper data that travels between components as a Parcelable. The Parcel constructor
 * reads the fields in exactly the order writeToParcel writes them, with each boolean as one byte
 * and the native paths as a nested Parcelable, so the two methods must always change together.
 */
package com.taldatec.clockwallpaper.clock;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One clock wallpaper: a background, a dial and three hands (URLs, or asset paths for type
 * "native"), a preview, and where the dial sits. type is "common", "right_date", "down_date" or
 * "native". The dial centre lies at clock_dial_left / (left + right) of the width and
 * clock_dial_top / (top + bottom) of the height; the dial is drawn at width / (left / clock_size)
 * pixels wide. Equal by id.
 */
public class ClockWallpaperItem implements Parcelable {

    /**
     * Used by Parcel.readParcelable and by Intent extras to rebuild items; newArray serves typed
     * arrays.
     */
    public static final Creator<ClockWallpaperItem> CREATOR = new Creator<ClockWallpaperItem>() {
        @Override
        public ClockWallpaperItem createFromParcel(Parcel in) {
            return new ClockWallpaperItem(in);
        }

        @Override
        public ClockWallpaperItem[] newArray(int size) {
            return new ClockWallpaperItem[size];
        }
    };
    public int id;
    public String type;
    public String preview;
    public String bg;
    public String clockDial;
    public String hourImg;
    public String minImg;
    public String secImg;
    public boolean hasNumTime;
    public boolean withAMPM;
    public boolean hasLock;
    /**
     * The four dial margins are relative weights, not pixels: with left 1 and right 3 the dial
     * centre sits at a quarter of the width.
     */
    public int clock_dial_top;
    public int clock_dial_bottom;
    public int clock_dial_left;
    public int clock_dial_right;
    /**
     * With a width of 1080, left 2 and clock_size 1, the dial is 1080 / (2 / 1) = 540 pixels wide.
     */
    public int clock_size;
    public int font_size;
    public int number_distance;
    /**
     * May be null; writeParcelable writes a null marker for it and readParcelable returns null for
     * that marker.
     */
    public NativeClockPath nativeClockPath;

    /**
     * Gson, which WallpaperClockService uses to read the applied clock, builds an item through
     * this no-argument constructor and then fills its fields.
     */
    public ClockWallpaperItem() {
    }

    public ClockWallpaperItem(Parcel in) {
        id = in.readInt();
        type = in.readString();
        preview = in.readString();
        bg = in.readString();
        clockDial = in.readString();
        hourImg = in.readString();
        minImg = in.readString();
        secImg = in.readString();
        // Any byte other than 1 reads as false, matching the 1 or 0 that writeToParcel writes for
        // each flag.
        hasNumTime = in.readByte() == 1;
        withAMPM = in.readByte() == 1;
        hasLock = in.readByte() == 1;
        clock_dial_top = in.readInt();
        clock_dial_bottom = in.readInt();
        clock_dial_left = in.readInt();
        clock_dial_right = in.readInt();
        clock_size = in.readInt();
        font_size = in.readInt();
        number_distance = in.readInt();
        // NativeClockPath's class loader lets readParcelable find its CREATOR when the parcel
        // comes from another process.
        nativeClockPath = in.readParcelable(NativeClockPath.class.getClassLoader());
    }

    public int getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getPreview() {
        return preview;
    }

    public String getBg() {
        return bg;
    }

    public String getClockDial() {
        return clockDial;
    }

    public String getHourImg() {
        return hourImg;
    }

    public String getMinImg() {
        return minImg;
    }

    public String getSecImg() {
        return secImg;
    }

    public boolean isHasNumTime() {
        return hasNumTime;
    }

    public boolean isWithAMPM() {
        return withAMPM;
    }

    public boolean isHasLock() {
        return hasLock;
    }

    public void setHasLock(boolean hasLock) {
        this.hasLock = hasLock;
    }

    public int getClock_dial_top() {
        return clock_dial_top;
    }

    public int getClock_dial_bottom() {
        return clock_dial_bottom;
    }

    public int getClock_dial_left() {
        return clock_dial_left;
    }

    public int getClock_dial_right() {
        return clock_dial_right;
    }

    public int getClock_size() {
        return clock_size;
    }

    public int getFont_size() {
        return font_size;
    }

    public int getNumber_distance() {
        return number_distance;
    }

    public NativeClockPath getNativeClockPath() {
        return nativeClockPath;
    }

    public void setNativeClockPath(NativeClockPath nativeClockPath) {
        this.nativeClockPath = nativeClockPath;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        // An exact class test rather than instanceof, so a subclass item never equals a base item,
        // even with the same id.
        if (obj == null || ClockWallpaperItem.class != obj.getClass())
            return false;
        return id == ((ClockWallpaperItem) obj).id;
    }

    @Override
    public int hashCode() {
        // The id itself is the hash, which stays consistent with equals comparing ids only.
        return id;
    }

    @Override
    public int describeContents() {
        // No file descriptors are held, so this returns 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(type);
        dest.writeString(preview);
        dest.writeString(bg);
        dest.writeString(clockDial);
        dest.writeString(hourImg);
        dest.writeString(minImg);
        dest.writeString(secImg);
        dest.writeByte((byte) (hasNumTime ? 1 : 0));
        dest.writeByte((byte) (withAMPM ? 1 : 0));
        dest.writeByte((byte) (hasLock ? 1 : 0));
        dest.writeInt(clock_dial_top);
        dest.writeInt(clock_dial_bottom);
        dest.writeInt(clock_dial_left);
        dest.writeInt(clock_dial_right);
        dest.writeInt(clock_size);
        dest.writeInt(font_size);
        dest.writeInt(number_distance);
        // flags are passed on, so the nested paths are written under the same rules as this item.
        dest.writeParcelable(nativeClockPath, flags);
    }
}
