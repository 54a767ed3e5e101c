/*
 * Base for menu entries holding one flag, enabled, which Gson fills from the JSON key "SuperMenu".
 * It is parcelled as a single byte ahead of any subclass fields.
 */
package com.valmeza.android.storepulse.project.modules;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SuperMenu implements Parcelable, Serializable {

    @SerializedName("SuperMenu")
    public boolean enabled;

    protected SuperMenu(Parcel in) {
        // Any nonzero byte reads as true; writeToParcel only writes 1 or 0.
        enabled = in.readByte() != 0;
    }

    public boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (enabled ? 1 : 0));
    }

    public static final Creator<SuperMenu> CREATOR = new Creator<SuperMenu>() {
        @Override
        public SuperMenu createFromParcel(Parcel in) {
            return new SuperMenu(in);
        }

        @Override
        public SuperMenu[] newArray(int size) {
            return new SuperMenu[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
