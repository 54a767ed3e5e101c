package com.valmeza.android.rws.ess.model2;

import java.io.Serializable;

/**
 * Day-off row: carrierId is the status icon theme attribute, carrierName the date text.
 */
public class CarrierInfo extends BaseInfo implements Serializable {
    private int carrierId;
    private String carrierName;

    public int getCarrierId() {
        return carrierId;
    }

    public void setCarrierId(int carrierId) {
        this.carrierId = carrierId;
    }

    public String getCarrierName() {
        return carrierName;
    }

    public void setCarrierName(String carrierName) {
        this.carrierName = carrierName;
    }
}
