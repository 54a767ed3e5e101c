/*
 * Carries a reply's list of AssociateDetails; the getter returns the stored list itself, null
 * until setAssociates runs.
 */
package com.valmeza.android.rws.ess.model;

import java.util.ArrayList;

public class EmployeeRoster extends BaseResponse {
    private ArrayList<AssociateDetails> associates;

    public ArrayList<AssociateDetails> getAssociates() {
        return associates;
    }

    public void setAssociates(ArrayList<AssociateDetails> associates) {
        this.associates = associates;
    }
}
