/*
 * Read-only holder for an accrual's type and name, filled by Gson from the accrualType and
 * accrualName keys; both fields are package-private, not private.
 */
package com.valmeza.android.rws.ess.advancetimecard.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Accrual implements Serializable {

    @SerializedName("accrualType")
    String accrualType;

    @SerializedName("accrualName")
    String accrualName;


    public Accrual() {
    }


    public String getAccrualType() {
        return accrualType;
    }

    public String getAccrualName() {
        return accrualName;
    }

}
