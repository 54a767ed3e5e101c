/*
 * Carries a list of week starts, a string-keyed slot count map and a list of VacationRequest
 * entries on top of BaseResponse.
 */
package com.valmeza.android.rws.ess.model;

import java.util.List;
import java.util.Map;

public class VacationResponse extends BaseResponse {
    private List<Integer> weekStarts;
    private Map<String, Integer> totalSlots;
    private List<VacationRequest> rankPrefs;

    /**
     * getPlanIds returns weekStarts, getCounts returns totalSlots and getRequests returns
     * rankPrefs. Each returns the stored reference, which is null until its setter runs.
     */
    public List<Integer> getPlanIds() {
        return weekStarts;
    }

    public void setWeekStarts(List<Integer> weekStarts) {
        this.weekStarts = weekStarts;
    }

    public Map<String, Integer> getCounts() {
        return totalSlots;
    }

    public void setTotalSlots(Map<String, Integer> totalSlots) {
        this.totalSlots = totalSlots;
    }

    public List<VacationRequest> getRequests() {
        return rankPrefs;
    }

    public void setRankPrefs(List<VacationRequest> rankPrefs) {
        this.rankPrefs = rankPrefs;
    }
}
