package com.valmeza.android.rws.ess.model2;

import java.io.Serializable;

/**
 * One row of the request list. An active row is a section header whose code is its title; other
 * rows carry the request type letter as code.
 */
public class BaseInfo implements Serializable {
    private String code;
    private boolean active;
    private String requestTypeName;
    private String label;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public String getRequestTypeName() {
        return requestTypeName;
    }

    public void setRequestTypeName(String requestTypeName) {
        this.requestTypeName = requestTypeName;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
