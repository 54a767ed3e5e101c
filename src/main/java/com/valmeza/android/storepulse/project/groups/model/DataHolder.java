/*
 * Wraps one ReportResponse given at construction; with no setter, the reference stays fixed for
 * the holder's life.
 */
package com.valmeza.android.storepulse.project.groups.model;

import com.valmeza.android.storepulse.project.response.ReportResponse;

public class DataHolder {

    private ReportResponse entity;

    public DataHolder(ReportResponse entity) {
        this.entity = entity;
    }


    public ReportResponse getEntity() {
        return entity;
    }
}
