package com.valmeza.android.rws.ess.model;

import java.io.Serializable;

/**
 * The milestones of a vacation plan (yyyyMMddHHmmss): bidding start and end and the award announcement.
 */
public class BidDates implements Serializable {
    private long vacBidStart;
    private long vacBidEnd;
    private long awardAnnounce;

    public long getStartDate() {
        return vacBidStart;
    }

    public long getEndDate() {
        return vacBidEnd;
    }

    public long getAwardDate() {
        return awardAnnounce;
    }

    public void setVacBidStart(long value) {
        this.vacBidStart = value;
    }

    public void setVacBidEnd(long value) {
        this.vacBidEnd = value;
    }

    public void setAwardAnnounce(long value) {
        this.awardAnnounce = value;
    }
}
