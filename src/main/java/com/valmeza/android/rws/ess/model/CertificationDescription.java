package com.valmeza.android.rws.ess.model;

import java.io.Serializable;

/**
 * A certification (award) of the associate profile: type holds the person id, certificationId the
 * award type shown in the skills row.
 */
public class CertificationDescription implements Serializable {
    private int type;
    private int certificationId;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getCertificationId() {
        return certificationId;
    }

    public void setCertificationId(int certificationId) {
        this.certificationId = certificationId;
    }

    /** The award type shown for this certification. */
    public int a() {
        return certificationId;
    }
}
