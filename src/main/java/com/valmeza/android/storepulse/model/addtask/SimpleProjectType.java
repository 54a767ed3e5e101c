/*
 * Project type description parsed from JSON and passed between Android components as a Parcelable,
 * carrying its execution levels and the level chosen for it. The Parcel constructor and
 * writeToParcel must handle the fields in one fixed order, which differs from their declaration
 * order.
 */
package com.valmeza.android.storepulse.model.addtask;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.valmeza.android.storepulse.util.StorePulseUtils;

import java.util.ArrayList;

public class SimpleProjectType implements Parcelable {

    @SerializedName("pType")
    private String projectType;

    @SerializedName("pDesc")
    private String description;

    @SerializedName("pTypeColor")
    private String color;

    @SerializedName("pTitle")
    private String title;

    @SerializedName("pTypeIcon")
    private String icon;

    @SerializedName("isSimpleProject")
    private String simpleProject;

    /**
     * The empty-list initializer holds for normal construction; the Parcel constructor replaces it
     * with whatever list was written.
     */
    @SerializedName("appExeLvl")
    private ArrayList<AppExecution> appExecutions = new ArrayList<>();

    @SerializedName("selectedExeLvl")
    private String selectedLevel;

    protected SimpleProjectType(Parcel in) {
        projectType = in.readString();
        simpleProject = in.readString();
        description = in.readString();
        title = in.readString();
        color = in.readString();
        icon = in.readString();
        selectedLevel = in.readString();
        // The typed list is read last because writeToParcel writes it after the seven strings. A
        // null list written there comes back as null.
        appExecutions = in.createTypedArrayList(AppExecution.CREATOR);
    }

    public static final Creator<SimpleProjectType> CREATOR = new Creator<SimpleProjectType>() {
        @Override
        public SimpleProjectType createFromParcel(Parcel in) {
            return new SimpleProjectType(in);
        }

        @Override
        public SimpleProjectType[] newArray(int size) {
            return new SimpleProjectType[size];
        }
    };

    public String getProjectType() {
        return projectType;
    }

    public String getDescription() {
        return description;
    }

    public String getTitle() {
        return title;
    }

    public ArrayList<AppExecution> getAppExecutions() {
        return appExecutions;
    }

    public String getSelectedLevel() {
        return selectedLevel;
    }

    public String getSelectedLevelOrDefault() {
        // Falls back to StorePulseUtils.getMaxOrgLevel when isEmptyString reports the stored level
        // empty. The fallback is not saved into selectedLevel.
        return StorePulseUtils.isEmptyString(selectedLevel) ? StorePulseUtils.getMaxOrgLevel() : selectedLevel;
    }

    public void setSelectedLevel(String selectedLevel) {
        this.selectedLevel = selectedLevel;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Keep this order in step with the Parcel constructor: projectType, simpleProject,
        // description, title, color, icon, selectedLevel, then the execution list.
        dest.writeString(projectType);
        dest.writeString(simpleProject);
        dest.writeString(description);
        dest.writeString(title);
        dest.writeString(color);
        dest.writeString(icon);
        dest.writeString(selectedLevel);
        dest.writeTypedList(appExecutions);
    }
}
