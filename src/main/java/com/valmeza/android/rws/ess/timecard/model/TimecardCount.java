/*
 * Serializable pair of a sequence number and an audit id, of which only the audit id can be read
 * back.
 */
package com.valmeza.android.rws.ess.timecard.model;

import java.io.Serializable;

public class TimecardCount implements Serializable {
    private int seqNo;
    private int auditId;

    public int getAuditId() {
        return auditId;
    }

    public void setSeqNo(int value) {
        this.seqNo = value;
    }

    public void setAuditId(int value) {
        this.auditId = value;
    }
}
