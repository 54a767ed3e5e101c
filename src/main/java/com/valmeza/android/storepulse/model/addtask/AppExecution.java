/*
 * A value-name pair parsed from JSON that also travels between Android components as a Parcelable.
 */
package com.valmeza.android.storepulse.model.addtask;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class AppExecution implements Parcelable {

    @SerializedName("value")
    private String value;

    @SerializedName("name")
    private String name;

    /**
     * Reads the two strings in the same order writeToParcel writes them. Reordering either side
     * swaps value and name on arrival.
     */
    protected AppExecution(Parcel in) {
        value = in.readString();
        name = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(value);
        dest.writeString(name);
    }

    @Override
    public int describeContents() {
        // Zero means the parcel carries no file descriptors.
        return 0;
    }

    public static final Creator<AppExecution> CREATOR = new Creator<AppExecution>() {
        @Override
        public AppExecution createFromParcel(Parcel in) {
            return new AppExecution(in);
        }

        @Override
        public AppExecution[] newArray(int size) {
            return new AppExecution[size];
        }
    };

    public String getValue() {
        return value;
    }

    public String getName() {
        return name;
    }

}
