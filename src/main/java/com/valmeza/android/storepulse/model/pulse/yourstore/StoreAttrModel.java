/*
 * Holds one store attribute that Gson fills from the JSON fields desc, value, type and key, and
 * passes it between Android components as a Parcelable. The Parcel constructor reads the four
 * strings in exactly the order writeToParcel writes them, and CREATOR rebuilds instances through
 * that constructor.
 */
package com.valmeza.android.storepulse.model.pulse.yourstore;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class StoreAttrModel implements Parcelable{

    @SerializedName("desc")
    private String description;

    @SerializedName("value")
    private String value;

    @SerializedName("type")
    private String type;

    @SerializedName("key")
    private String key;


    /**
     * Reads the fields in the same order writeToParcel wrote them. Adding or reordering a field
     * here without the same change in writeToParcel shifts every later value into the wrong field.
     */
    protected StoreAttrModel(Parcel in) {
        this.description = in.readString();
        this.value = in.readString();
        this.type = in.readString();
        this.key = in.readString();
    }

    public static final Creator<StoreAttrModel> CREATOR = new Creator<StoreAttrModel>() {
        @Override
        public StoreAttrModel createFromParcel(Parcel in) {
            return new StoreAttrModel(in);
        }

        @Override
        public StoreAttrModel[] newArray(int size) {
            return new StoreAttrModel[size];
        }
    };

    public String getDescription() {
        return description;
    }

    public String getValue() {
        return value;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(description);
        dest.writeString(value);
        dest.writeString(type);
        dest.writeString(key);
    }

}
