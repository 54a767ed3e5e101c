package com.valmeza.android.rws.ess.timecard.model;

import java.io.Serializable;

/**
 * Element type of TimecardPunch.audits. It must stay Serializable because the punch is.
 */
public class TimecardCount implements Serializable {

    private int offset;
    private int count;

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setSeqNo(int value) {
        this.offset = value;
    }

    public void setAuditId(int value) {
        this.count = value;
    }
}
