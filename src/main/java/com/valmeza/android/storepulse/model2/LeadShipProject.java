/*
 * Holds one project record read from JSON and stored in the leadShipProject table under an
 * entityId assigned by the database. Equality and hashing look only at projectId, so two objects
 * with different entityId values but the same projectId count as the same project in sets and
 * maps. Some columns are public fields written directly, while others go through setters. String
 * columns default to empty strings and the two date-time longs default to 0. Implementing
 * Serializable lets the object be passed on as a serialized value.
 */
package com.valmeza.android.storepulse.model2;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;
import android.support.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

@Entity(
        tableName = "leadShipProject"
)
public class LeadShipProject implements Serializable {

    /**
     * With autoGenerate, inserting an object whose entityId is 0 lets the database assign the next
     * id, while a non-zero value is used as given.
     */
    @SerializedName("entityId")
    @ColumnInfo(
            name = "entityId"
    )
    @PrimaryKey(
            autoGenerate = true
    )
    @NonNull
    int entityId;

    /**
     * The business identifier that equals and hashCode compare. It is separate from the row key,
     * and this entity declares no index on it, so the table itself does not stop two rows from
     * sharing a projectId.
     */
    @SerializedName("projectId")
    @ColumnInfo(
            name = "projectId"
    )
    @NonNull
    public String projectId = "";

    @SerializedName("projectTitle")
    @ColumnInfo(
            name = "projectTitle"
    )
    @NonNull
    public String projectTitle = "";

    @SerializedName("status")
    @ColumnInfo(
            name = "status"
    )
    @NonNull
    private String status = "";

    @SerializedName("priority")
    @ColumnInfo(
            name = "priority"
    )
    @NonNull
    private String priority = "";

    @SerializedName("startDate")
    @ColumnInfo(
            name = "startDate"
    )
    @NonNull
    public String startDate = "";

    @SerializedName("dueDate")
    @ColumnInfo(
            name = "dueDate"
    )
    @NonNull
    public String dueDate = "";

    @SerializedName("projectType")
    @ColumnInfo(
            name = "projectType"
    )
    @NonNull
    public String projectType = "";


    /**
     * The JSON key and the column are both named projTypeDesc while the field has a longer name,
     * so renaming the field changes neither key.
     */
    @SerializedName("projTypeDesc")
    @ColumnInfo(
            name = "projTypeDesc"
    )
    @NonNull
    private String projectTypeDescription = "";

    @SerializedName("legendType")
    @ColumnInfo(
            name = "legendType"
    )
    @NonNull
    private String legendType = "";

    @SerializedName("legendId")
    @ColumnInfo(
            name = "legendId"
    )
    @NonNull
    public String legendId = "";

    /**
     * startDateTime and dueDateTime are filled from JSON or through their setters and stay 0 when
     * never set.
     */
    @SerializedName("startDateTime")
    @ColumnInfo(
            name = "startDateTime"
    )
    @NonNull
    public long startDateTime;

    @SerializedName("dueDateTime")
    @ColumnInfo(
            name = "dueDateTime"
    )
    @NonNull
    public long dueDateTime;

    @SerializedName("legendSpan")
    @ColumnInfo(
            name = "legendSpan"
    )
    @NonNull
    public String legendSpan = "";

    public LeadShipProject() {
    }

    public int getEntityId() {
        return this.entityId;
    }

    public void setEntityId(int entityId) {
        this.entityId = entityId;
    }

    public String getProjectId() {
        return this.projectId;
    }

    public String getProjectTitle() {
        return this.projectTitle;
    }

    public String getStatus() {
        return this.status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getPriority() {
        return this.priority;
    }

    public void setPriority(String priority) {
        this.priority = priority;
    }

    public String getStartDate() {
        return this.startDate;
    }

    public String getDueDate() {
        return this.dueDate;
    }

    public String getProjectType() {
        return this.projectType;
    }

    public String getProjectTypeDescription() {
        return this.projectTypeDescription;
    }

    public void setProjectTypeDescription(String projectTypeDescription) {
        this.projectTypeDescription = projectTypeDescription;
    }

    public String getLegendType() {
        return this.legendType;
    }

    public void setLegendType(String legendType) {
        this.legendType = legendType;
    }

    public String getLegendId() {
        return this.legendId;
    }

    public void setStartDateTime(long startDateTime) {
        this.startDateTime = startDateTime;
    }

    public void setDueDateTime(long dueDateTime) {
        this.dueDateTime = dueDateTime;
    }

    public String getLegendSpan() {
        return this.legendSpan;
    }

    public void setLegendSpan(String legendSpan) {
        this.legendSpan = legendSpan;
    }

    /**
     * Both objects must be of the same class, so an instance of a subclass never equals a
     * LeadShipProject. Two objects whose projectId is null count as equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (o != null && this.getClass() == o.getClass()) {
            LeadShipProject that = (LeadShipProject) o;
            return this.projectId != null ? this.projectId.equals(that.projectId) : that.projectId == null;
        } else {
            return false;
        }
    }

    /**
     * Uses the hash of projectId, or 0 when it is null, which matches equals so that equal
     * projects share a hash.
     */
    @Override
    public int hashCode() {
        return this.projectId != null ? this.projectId.hashCode() : 0;
    }
}
