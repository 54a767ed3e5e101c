/*
 * Holds a user id and name read by Gson. getUserName passes the stored name through
 * StorePulseUtils.decodeText with false on every call and leaves the field as received.
 */
package com.valmeza.android.storepulse.project.walk;

import com.google.gson.annotations.SerializedName;
import com.valmeza.android.storepulse.util.StorePulseUtils;

import java.io.Serializable;

public class UserInfo implements Serializable {

    @SerializedName("userId")
    public String userId;

    @SerializedName("userName")
    public String userName;


    public UserInfo() {
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
            return StorePulseUtils.decodeText(userName, false);
    }
}
