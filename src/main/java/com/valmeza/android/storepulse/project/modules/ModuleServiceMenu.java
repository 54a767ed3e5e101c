/*
 * Describes a top-level menu entry that Gson builds from JSON and that is passed between
 * components as a Parcelable. The Parcel holds the parent's enabled flag, then menuText, the typed
 * submenu list and menuId. The Parcel constructor must read these in exactly the order
 * writeToParcel writes them.
 */
package com.valmeza.android.storepulse.project.modules;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class ModuleServiceMenu extends SuperMenu implements Parcelable, Serializable {

    @SerializedName("menuText")
    public String menuText;
    @SerializedName("subMenus")
    private ArrayList<ModuleSubMenu> subMenus;
    @SerializedName("menuId")
    public String menuId;

    protected ModuleServiceMenu(Parcel in) {
        super(in);
        menuText = in.readString();
        // Each submenu is rebuilt through ModuleSubMenu.CREATOR, which reads that submenu's own
        // fields in its own order.
        subMenus = in.createTypedArrayList(ModuleSubMenu.CREATOR);
        menuId = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parent's byte goes first, matching the super(in) call in the constructor.
        super.writeToParcel(dest, flags);
        dest.writeString(menuText);
        dest.writeTypedList(subMenus);
        dest.writeString(menuId);
    }

    public static final Creator<ModuleServiceMenu> CREATOR = new Creator<ModuleServiceMenu>() {
        @Override
        public ModuleServiceMenu createFromParcel(Parcel in) {
            return new ModuleServiceMenu(in);
        }

        @Override
        public ModuleServiceMenu[] newArray(int size) {
            return new ModuleServiceMenu[size];
        }
    };

    public String getMenuText() {
        return menuText;
    }

    public ArrayList<ModuleSubMenu> getSubMenus() {
        return subMenus;
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
