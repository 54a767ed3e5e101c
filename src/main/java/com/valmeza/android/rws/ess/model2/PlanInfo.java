package com.valmeza.android.rws.ess.model2;

import java.io.Serializable;

/**
 * A row of the navigation drawer or a dashboard tile: planId is the icon drawable, planName the
 * title, planCode the message under it, planRank the row position and enabled the highlight.
 */
public class PlanInfo implements Serializable {
    private int planRank;
    private boolean enabled;
    private int planId;
    private String planName;
    private String planCode;

    public int getPlanRank() {
        return planRank;
    }

    public void setPlanRank(int planRank) {
        this.planRank = planRank;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public int getPlanId() {
        return planId;
    }

    public void setPlanId(int planId) {
        this.planId = planId;
    }

    public String getPlanName() {
        return planName;
    }

    public void setPlanName(String planName) {
        this.planName = planName;
    }

    public String getPlanCode() {
        return planCode;
    }

    public void setPlanCode(String planCode) {
        this.planCode = planCode;
    }
}
