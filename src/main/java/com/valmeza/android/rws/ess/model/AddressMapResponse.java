/*
 * Server reply that carries units keyed by string, each an AddressRecord whose address fields hold
 * the unit data.
 */
package com.valmeza.android.rws.ess.model;

import java.util.HashMap;

public class AddressMapResponse extends BaseResponse {
    private HashMap<String, AddressRecord> unitMap;

    public HashMap<String, AddressRecord> getUnitMap() {
        return unitMap;
    }

    public void setUnitMap(HashMap<String, AddressRecord> unitMap) {
        this.unitMap = unitMap;
    }
}
