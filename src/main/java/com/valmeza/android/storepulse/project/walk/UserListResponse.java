/*
 * ApiResponse subclass whose "response" JSON key is a plain array of users. getResponse returns
 * that list, or null when the key is missing.
 */
package com.valmeza.android.storepulse.project.walk;

import com.google.gson.annotations.SerializedName;
import com.valmeza.android.storepulse.model.ApiResponse;

import java.util.ArrayList;

public class UserListResponse extends ApiResponse {

    @SerializedName("response")
    ArrayList<UserInfo> response;

    public UserListResponse() {
    }

    public ArrayList<UserInfo> getResponse() {
        return response;
    }
}
