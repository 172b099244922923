/*
 * Groups six local paths, one for each clock layer plus the preview. The setters fill the paths
 * one at a time, and the Parcelable form lets them travel inside a ClockWallpaperItem. The Parcel
 * constructor reads the strings in the same order writeToParcel writes them.
 */
package com.taldatec.clockwallpaper.clock;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Local file paths of the downloaded layers of one clock wallpaper.
 */
public class NativeClockPath implements Parcelable {

    /**
     * ClockWallpaperItem's Parcel constructor reaches this through readParcelable to rebuild the
     * nested paths.
     */
    public static final Creator<NativeClockPath> CREATOR = new Creator<NativeClockPath>() {
        @Override
        public NativeClockPath createFromParcel(Parcel in) {
            return new NativeClockPath(in);
        }

        @Override
        public NativeClockPath[] newArray(int size) {
            return new NativeClockPath[size];
        }
    };
    public String bgPath;
    public String previewPath;
    public String clockdialPath;
    public String hourPath;
    public String minPath;
    public String secPath;

    /**
     * Every path stays null until its setter is called, and a null path comes back through the
     * parcel as null.
     */
    public NativeClockPath() {
    }

    public NativeClockPath(Parcel in) {
        // The read order must match writeToParcel exactly: background, preview, dial, hour,
        // minute, second.
        bgPath = in.readString();
        previewPath = in.readString();
        clockdialPath = in.readString();
        hourPath = in.readString();
        minPath = in.readString();
        secPath = in.readString();
    }

    public String getBgPath() {
        return bgPath;
    }

    public void setBgPath(String bgPath) {
        this.bgPath = bgPath;
    }

    public void setPreviewPath(String previewPath) {
        this.previewPath = previewPath;
    }

    public String getClockdialPath() {
        return clockdialPath;
    }

    public void setClockdialPath(String clockdialPath) {
        this.clockdialPath = clockdialPath;
    }

    public String getHourPath() {
        return hourPath;
    }

    public void setHourPath(String hourPath) {
        this.hourPath = hourPath;
    }

    public String getMinPath() {
        return minPath;
    }

    public void setMinPath(String minPath) {
        this.minPath = minPath;
    }

    public String getSecPath() {
        return secPath;
    }

    public void setSecPath(String secPath) {
        this.secPath = secPath;
    }

    @Override
    public int describeContents() {
        // No file descriptors are held, so this returns 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(bgPath);
        dest.writeString(previewPath);
        dest.writeString(clockdialPath);
        dest.writeString(hourPath);
        dest.writeString(minPath);
        dest.writeString(secPath);
    }
}
