package com.valmeza.android.storepulse.project.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * Carries the linked forms and the valid access keys, which are of the same element type
 * FormLinkAdapter lists; both come from JSON.
 */
public class LinkedFormData implements Serializable {

    @SerializedName("modelLinkedFormList")
    private List<LinkedForm> linkedForms;

    @SerializedName("validAccessKeyList")
    private List<AccessKey> validAccessKeys;

    public List<LinkedForm> getLinkedForms() {
        return linkedForms;
    }

    public List<AccessKey> getValidAccessKeys() {
        return validAccessKeys;
    }

    /**
     * Returns the same list as getValidAccessKeys; both names read validAccessKeys.
     */
    public List<AccessKey> getAccessKeys() {
        return validAccessKeys;
    }
}
