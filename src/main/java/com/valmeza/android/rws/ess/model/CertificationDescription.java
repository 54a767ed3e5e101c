package com.valmeza.android.rws.ess.model;

import java.io.Serializable;

/**
 * A certification (award) of the associate profile; the skills row shows its award type.
 */
public class CertificationDescription implements Serializable {
    private int personId;
    private int awardType;

    public int getPersonId() {
        return personId;
    }

    public void setPersonId(int personId) {
        this.personId = personId;
    }

    public int getAwardType() {
        return awardType;
    }

    public void setAwardType(int awardType) {
        this.awardType = awardType;
    }
}
