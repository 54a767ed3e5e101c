/*
 * Wraps an image path as a value that can travel between Android components as a Parcelable or be
 * serialized, with equality and hashing by path alone. The parcel constructor reads back the
 * single string that writeToParcel writes, and CREATOR rebuilds instances from that string.
 */
package com.valmeza.android.components.views.imagepicker.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * An image on the device, known by its file path.
 */
public class ImageFile implements Parcelable, Serializable {

    private final String path;

    public ImageFile(String path) {
        this.path = path;
    }

    protected ImageFile(Parcel in) {
        path = in.readString();
    }

    public String getPath() {
        return path;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ImageFile)) return false;
        ImageFile other = (ImageFile) o;
        // Two files with null paths are equal, which matches hashCode's 0 for null, so instances
        // behave consistently as set members and map keys.
        return path != null ? path.equals(other.path) : other.path == null;
    }

    @Override
    public int hashCode() {
        return path != null ? path.hashCode() : 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ImageFile> CREATOR = new Creator<ImageFile>() {
        @Override
        public ImageFile createFromParcel(Parcel in) {
            return new ImageFile(in);
        }

        @Override
        public ImageFile[] newArray(int size) {
            return new ImageFile[size];
        }
    };
}
