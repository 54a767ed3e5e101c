/*
 * Wrapper for the list of project types found under the JSON key DATA, which can be passed between
 * Android components as one Parcelable.
 */
package com.valmeza.android.storepulse.model.addtask;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class SimpleProjectTypeData implements Parcelable {

    @SerializedName("DATA")
    private List<SimpleProjectType> items = new ArrayList<>();

    public SimpleProjectTypeData() {
    }

    public SimpleProjectTypeData(Parcel in) {
        // Replaces the default empty list with the parceled one, which is null if a null list was
        // written.
        items = in.createTypedArrayList(SimpleProjectType.CREATOR);
    }

    public static final Creator<SimpleProjectTypeData> CREATOR = new Creator<SimpleProjectTypeData>() {
        @Override
        public SimpleProjectTypeData createFromParcel(Parcel in) {
            return new SimpleProjectTypeData(in);
        }

        @Override
        public SimpleProjectTypeData[] newArray(int size) {
            return new SimpleProjectTypeData[size];
        }
    };

    public List<SimpleProjectType> getItems() {
        return items;
    }

    /**
     * Stores the given reference rather than a copy, so later changes to that list show up here.
     */
    public void setItems(List<SimpleProjectType> items) {
        this.items = items;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(items);
    }

}
