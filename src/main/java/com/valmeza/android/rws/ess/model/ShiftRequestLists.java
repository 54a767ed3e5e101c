/*
 * Response grouping ShiftRequest lists into four categories, each with its own field stored by its
 * setter as given; getAdvertised, getAvailable, getExtraWork and getSwap read adRequests,
 * avRequests, ewRequests and swRequests in that order, and any list is null if the response never
 * set it.
 */
package com.valmeza.android.rws.ess.model;

import java.util.List;

public class ShiftRequestLists extends BaseResponse {
    private List<ShiftRequest> adRequests;
    private List<ShiftRequest> avRequests;
    private List<ShiftRequest> ewRequests;
    private List<ShiftRequest> swRequests;

    public List<ShiftRequest> getAdvertised() {
        return adRequests;
    }

    public void setAdRequests(List<ShiftRequest> adRequests) {
        this.adRequests = adRequests;
    }

    public List<ShiftRequest> getAvailable() {
        return avRequests;
    }

    public void setAvRequests(List<ShiftRequest> avRequests) {
        this.avRequests = avRequests;
    }

    public List<ShiftRequest> getExtraWork() {
        return ewRequests;
    }

    public void setEwRequests(List<ShiftRequest> ewRequests) {
        this.ewRequests = ewRequests;
    }

    public List<ShiftRequest> getSwap() {
        return swRequests;
    }

    public void setSwRequests(List<ShiftRequest> swRequests) {
        this.swRequests = swRequests;
    }
}
