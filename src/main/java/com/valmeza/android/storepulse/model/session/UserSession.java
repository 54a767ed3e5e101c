/*
 * Keeps one process-wide session that getInstance loads lazily from AppPreferences under key "2",
 * using a Gson TypeToken. The session holds the user data and menu permissions. clearStorage
 * deletes the stored copy and drops the cached instance, while reset only drops the cache, so the
 * next getInstance reads storage again.
 */
package com.valmeza.android.storepulse.model.session;

import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.valmeza.android.storepulse.data.AppPreferences;
import com.valmeza.android.storepulse.util.HexEncoder;

import java.util.ArrayList;

@SuppressWarnings("WeakerAccess")
public class UserSession {
    @SerializedName("rspUserData")
    private static UserSession instance = null;

    public static String LOGIN_PREFERENCES = HexEncoder.toHex("loginPreferences");

    @SerializedName("userData")
    private UserData userData;
    @SerializedName("permission")
    private ArrayList<MenuItem2> permissions;

    /**
     * Private, so instances come only from getInstance or from Gson, which calls this no-argument
     * constructor and so starts with empty permissions and a fresh UserData.
     */
    private UserSession() {
        permissions = new ArrayList<>();
        userData = new UserData();
    }

    // Loads the stored session from preferences on first access
    public static UserSession getInstance(){
        if(instance == null){
            instance = (UserSession)AppPreferences.getInstance().getObject("2",
                    (new TypeToken<UserSession>(){}.getType()));
        }
        return instance;
    }

    public static void clearStorage() {
        AppPreferences.getInstance().remove("2");
        instance = null;
    }

    public static void reset(){
        instance = null;
    }

    public ArrayList<MenuItem2> getPermissions() {
        return permissions;
    }

    public UserData getUserData() {
        return this.userData;
    }
}
