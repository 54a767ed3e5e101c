package com.valmeza.android.storepulse.model.session;

import com.google.gson.annotations.SerializedName;
import com.valmeza.android.storepulse.model.auth.UserAuthDTO;

import java.io.Serializable;

/**
 * The "response" object of the user validation call: the issued credentials, or a message.
 */
public class GenericData implements Serializable {
    @SerializedName("userAuth")
    private UserAuthDTO userAuth;
    @SerializedName("message")
    private String message;

    public UserAuthDTO getUserAuth() {
        return userAuth;
    }

    public String getMessage() {
        return message;
    }

    @SerializedName("errorMsg")
    private String errorMsg;

    public String getErrorMsg() {
        return errorMsg;
    }
}
