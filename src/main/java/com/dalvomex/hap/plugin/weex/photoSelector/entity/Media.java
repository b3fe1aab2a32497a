/*
 * Holds one picture or video for the picker and passes between activities as a Parcelable. Two
 * items are equal when their paths are equal. Because of this, a selection list can find, remove
 * and number an item even when it is a different instance, such as one rebuilt from a parcel.
 */
package com.dalvomex.hap.plugin.weex.photoSelector.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A picture or video of the device; its public fields are what the page receives as JSON.
 */
public class Media implements Parcelable {
    public String path;
    public String name;
    /** Added to the media store, seconds since 1970. */
    public long time;
    public long size;
    /** MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE or MEDIA_TYPE_VIDEO. */
    public int mediaType;

    public Media(String path, String name, long time, long size, int mediaType) {
        this.path = path;
        this.name = name;
        this.time = time;
        this.size = size;
        this.mediaType = mediaType;
    }

    @Override
    public boolean equals(Object o) {
        // Only path is compared; name, time, size and mediaType play no part in equality.
        return o instanceof Media && ((Media) o).path.equals(path);
    }

    @Override
    public int hashCode() {
        return path.hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // createFromParcel must read in exactly this order: path, name, time, size, mediaType.
        dest.writeString(path);
        dest.writeString(name);
        dest.writeLong(time);
        dest.writeLong(size);
        dest.writeInt(mediaType);
    }

    public static final Creator<Media> CREATOR = new Creator<Media>() {
        @Override
        public Media createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so these reads follow the write order.
            return new Media(in.readString(), in.readString(), in.readLong(), in.readLong(), in.readInt());
        }

        @Override
        public Media[] newArray(int size) {
            return new Media[size];
        }
    };
}
