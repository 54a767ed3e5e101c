package com.valmeza.android.storepulse.model.pulse.actionbox;

import com.google.gson.annotations.SerializedName;
import com.valmeza.android.storepulse.model.ApiResponse;

import java.io.Serializable;

/**
 * The action box of a feed. Its details carry the parameter set that the panel list request
 * passes on.
 */
public class ActionBoxResponse extends ApiResponse {

    @SerializedName("response")
    private Details details;

    public Details getDetails() {
        return details;
    }

    public static class Details implements Serializable {
        @SerializedName("paramSet")
        private String paramSet;

        public String getParamSet() {
            return paramSet;
        }
    }
}
