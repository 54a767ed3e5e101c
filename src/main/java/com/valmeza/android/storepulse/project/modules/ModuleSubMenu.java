/*
 * Describes a menu leaf that Gson reads from JSON and that is carried between components as a
 * Parcelable: a redirect page, its text, id, level and a form trace id. These fields go to the
 * Parcel after the parent's enabled flag, in the same order the Parcel constructor reads them
 * back.
 */
package com.valmeza.android.storepulse.project.modules;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ModuleSubMenu extends SuperMenu implements Parcelable, Serializable {

    @SerializedName("redirectPage")
    public String redirectPage;

    @SerializedName("menuText")
    public String menuText;

    @SerializedName("menuId")
    public String menuId;


    @SerializedName("menuLevel")
    public String menuLevel;

    /**
     * Set by Gson. It is written to the Parcel after menuLevel, so a copy made from a Parcel keeps it.
     */
    @SerializedName("formTraceId")
    public long formTraceId;

    /**
     * This constructor is public, unlike the parent's protected one, so code in any package can
     * rebuild a submenu from a Parcel, as well as through CREATOR.
     */
    public ModuleSubMenu(Parcel in) {
        super(in);
        redirectPage = in.readString();
        menuText = in.readString();
        menuId = in.readString();
        menuLevel = in.readString();
        formTraceId = in.readLong();
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(redirectPage);
        dest.writeString(menuText);
        dest.writeString(menuId);
        dest.writeString(menuLevel);
        // Written as a long after the four strings; the reader has to keep the same order and
        // type, or every value read from this Parcel is misaligned.
        dest.writeLong(formTraceId);
    }

    public static final Parcelable.Creator<ModuleSubMenu> CREATOR = new Parcelable.Creator<ModuleSubMenu>() {
        @Override
        public ModuleSubMenu createFromParcel(Parcel in) {
            return new ModuleSubMenu(in);
        }

        @Override
        public ModuleSubMenu[] newArray(int size) {
            return new ModuleSubMenu[size];
        }
    };

    public String getMenuText() {
        return menuText;
    }

    public String getMenuId() {
        return menuId;
    }

    public long getFormTraceId() {
        return formTraceId;
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
