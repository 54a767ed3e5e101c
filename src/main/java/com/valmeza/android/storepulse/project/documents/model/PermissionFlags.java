/*
 * Holds read, delete and write permissions as the integers sent under r, d and w; each defaults to
 * 0.
 */
package com.valmeza.android.storepulse.project.documents.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PermissionFlags implements Serializable {
    @SerializedName("r")
    private int readPermission = 0;
    @SerializedName("d")
    private int deletePermission = 0;
    @SerializedName("w")
    private int writePermission = 0;

    public void setRead(int read) {
        readPermission = read;
    }

    public void setDelete(int delete) {
        deletePermission = delete;
    }

    public void setWrite(int write) {
        writePermission = write;
    }

    /**
     * Only the exact value 1 grants a permission, so 0, 2 or -1 all read as denied; canDelete and
     * canWrite follow the same rule.
     */
    public boolean canRead() {
        return readPermission == 1;
    }

    public boolean canDelete() {
        return deletePermission == 1;
    }

    public boolean canWrite() {
        return writePermission == 1;
    }
}
