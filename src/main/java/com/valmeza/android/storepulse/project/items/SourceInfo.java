/*
 * Holds a data source as a name and id pair that Gson reads and writes through the serialized
 * names. Instances come from create with explicit values, from fromName, which pairs a name with
 * the projects id looked up in AppPreferences, or from loadCurrent, which reads the stored current
 * source. isCustomSource builds on loadCurrent to tell whether that stored source matches neither
 * of the two resource-defined ids.
 */
package com.valmeza.android.storepulse.project.items;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.valmeza.android.components.ValmezaApplication;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.data.AppPreferences;

import java.io.Serializable;

public class SourceInfo implements Serializable {

    @SerializedName("sourceName")
    private String sourceName;

    @SerializedName("sourceId")
    private String sourceId;

    /**
     * Private, so outside code cannot build an empty instance; Gson can still use it reflectively.
     */
    private SourceInfo() {
    }

    private SourceInfo(String name, String sourceId) {
        sourceName = name;
        this.sourceId = sourceId;
    }

    @NonNull
    public static SourceInfo create(String name, String id) {
        return new SourceInfo(name, id);
    }

    @NonNull
    public static SourceInfo fromName(String name) {

        String projectId = ValmezaApplication.getInstance().getString(R.string.mwconfig_PERM_STORE_PROJECTS);

        String id;
        // Without an AppPreferences instance, the resource string itself becomes the id; otherwise
        // the lookup passes that same string as both arguments.
        if (AppPreferences.getInstance() != null) {
            id = AppPreferences.getInstance().getString(ValmezaApplication.getInstance().getString(R.string.mwconfig_PERM_STORE_PROJECTS), ValmezaApplication.getInstance().getString(R.string.mwconfig_PERM_STORE_PROJECTS));
        } else {
            id = projectId;
        }

        return new SourceInfo(name, id);
    }

    /**
     * Deserializes the stored current source under key "43", using a TypeToken for SourceInfo.
     */
    public static SourceInfo loadCurrent() {
        return (SourceInfo) AppPreferences.getInstance().getObject("43", new TypeToken<SourceInfo>() {
        }.getType());
    }

    public String getSourceName() {
        return sourceName;
    }

    public String getSourceId() {
        return sourceId;
    }

    @Override
    public String toString() {
        return getSourceName();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SourceInfo that = (SourceInfo) o;

        // Equal only when this id is non-empty and matches the other id, so two distinct instances
        // with empty or null ids are never equal; hashCode uses the same id, with 0 for null.
        return !(TextUtils.isEmpty(getSourceId()) || !getSourceId().equals(that.getSourceId()));
    }

    @Override
    public int hashCode() {
        return getSourceId() != null ? getSourceId().hashCode() : 0;
    }

    // True when the stored source is neither the walk calendar nor the projects source
    public static boolean isCustomSource() {
        try {
            SourceInfo info = loadCurrent();
            if (info != null) {
                String sourceId = info.getSourceId();
                int count = 0;
                // count is 2 for the walk calendar id, 1 for the projects id and 0 for anything
                // else; for example, a stored id matching neither gives true.
                if (ValmezaApplication.getInstance().getString(R.string.mwconfig_PERM_STORE_WALK_CAL).equals(sourceId)) {
                    count = 2;
                } else if (ValmezaApplication.getInstance().getString(R.string.mwconfig_PERM_STORE_PROJECTS).equals(sourceId)) {
                    count = 1;
                }
                return count == 0;
            }
        } catch (Exception e) {
            // Any exception while loading the source or reading resources yields false, as does
            // having no stored source.
            return false;
        }
        return false;
    }
}
