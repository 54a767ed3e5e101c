/*
 * Carries one boolean reply value, false until setEnabled runs.
 */
package com.valmeza.android.rws.ess.model;

public class FeatureToggle extends BaseResponse {
    private boolean enabled;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
