/*
 * Wraps a list of PlanDetail plans on a BaseResponse, stored and returned by reference.
 */
package com.valmeza.android.rws.ess.model;

import java.util.List;

public class PlanResponse extends BaseResponse {
    private List<PlanDetail> plans;

    public List<PlanDetail> getPlans() {
        return plans;
    }

    public void setPlans(List<PlanDetail> plans) {
        this.plans = plans;
    }
}
