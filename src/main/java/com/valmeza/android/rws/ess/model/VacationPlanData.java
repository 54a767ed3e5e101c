/*
 * Groups a string-keyed map of BidDates, a JobAssignment and a list of PlanDetails on top of
 * BaseResponse.
 */
package com.valmeza.android.rws.ess.model;

import java.util.List;
import java.util.Map;

public class VacationPlanData extends BaseResponse {
    private Map<String, BidDates> vacPlanMileStones;
    private JobAssignment associateWages;
    private List<PlanDetails> vacPlans;

    /**
     * All three fields are set-only; no getter here returns them.
     */
    public void setVacPlanMileStones(Map<String, BidDates> vacPlanMileStones) {
        this.vacPlanMileStones = vacPlanMileStones;
    }

    public void setAssociateWages(JobAssignment associateWages) {
        this.associateWages = associateWages;
    }

    public void setVacPlans(List<PlanDetails> vacPlans) {
        this.vacPlans = vacPlans;
    }
}
