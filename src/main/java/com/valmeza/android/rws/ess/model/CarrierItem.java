package com.valmeza.android.rws.ess.model;

import java.io.Serializable;

/**
 * A mobile carrier of the carrier picker: code is the key the server sends, name the text shown
 * and returned.
 */
public class CarrierItem implements Serializable {
    private String code;
    private String name;

    public CarrierItem(String code, String name) {
        this.code = code;
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }
}
