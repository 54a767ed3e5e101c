package com.valmeza.android.rws.ess.core;

/**
 * Abstract fragment base that carries one string value through a plain getter and setter.
 */
abstract public class SessionValue extends BaseFragment3 {

    private String value;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
