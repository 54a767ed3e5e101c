/*
 * Holds the signed-in user's profile as Gson parses it: identity, unit and department, org levels,
 * locale, links and role lists. Most string fields start as empty strings, so a JSON key that is
 * missing reads back as empty rather than null. waterMarkUrl, dateFormat and both role lists have
 * no default and stay null when absent. Only deptId and departmentName have setters, so those are
 * the two values that can change after parsing.
 */
package com.valmeza.android.storepulse.model.session;

import com.google.gson.annotations.SerializedName;
import com.valmeza.android.storepulse.model.access.RoleAssumption;
import com.valmeza.android.storepulse.util.StorePulseUtils;

import java.util.ArrayList;

@SuppressWarnings("WeakerAccess")
public class UserData {
    @SerializedName("loginAuthToken")
    private String loginAuthToken = "";
    @SerializedName("userId")
    private String userId = "";
    @SerializedName("profileId")
    private String profileId="";
    @SerializedName("userName")
    private String userName="";
    @SerializedName("deptId")
    private String deptId="";
    /**
     * Gson fills this one field from either the unitId key or the storeId key in the JSON.
     */
    @SerializedName(value = "unitId", alternate = {"storeId"})
    private String unitId="";
    @SerializedName("jobTitle")
    private String jobTitle="";
    /**
     * Parsed as a number and defaults to 0, unlike unitOrgLevel and maxOrgLevel below, which stay
     * strings.
     */
    @SerializedName("orgLevel")
    private int orgLevel=0;
    @SerializedName("timeZoneLong")
    private String timeZoneLong="";
    @SerializedName("langCode")
    private String langCode="";
    @SerializedName("departmentName")
    private String departmentName="";
    @SerializedName("unitName")
    private String unitName="";
    @SerializedName("profileName")
    private String profileName="";
    @SerializedName("parentUnitId")
    private String parentUnitId="";
    @SerializedName("parentUnitSKey")
    private String parentUnitSKey="";
    @SerializedName("unitSKey")
    private String unitSKey="";
    @SerializedName("unitOrgLevel")
    private String unitOrgLevel="";
    @SerializedName("maxOrgLevel")
    private String maxOrgLevel="";
    @SerializedName("cognosUrl")
    private String cognosUrl="";
    @SerializedName("docViewer")
    private String docViewer="";
    @SerializedName("docUrl")
    private String docUrl="";
    @SerializedName("unitCategory")
    private String unitCategory="";
    /**
     * Kept as the text received; turning it into a number is left to whoever reads it.
     */
    @SerializedName("sessionTimeOut")
    private String sessionTimeOut="";
    /**
     * Has no default, so it is null until a value is parsed.
     */
    @SerializedName("waterMarkUrl")
    private String waterMarkUrl;

    /**
     * Package-private with no default, so this list is null whenever the JSON omits it; the same
     * holds for currentRoles.
     */
    @SerializedName("assumableRoles")
    ArrayList<RoleAssumption> assumableRoles;

    @SerializedName("currentRoles")
    ArrayList<RoleAssumption> currentRoles;

    @SerializedName("userType")
    private String userType="";
    @SerializedName("dateFormat")
    private String dateFormat;

    public String getTimeZoneLong() {
        return timeZoneLong;
    }

    public String getProfileId() {
        return profileId;
    }

    public String getUserName() {
        return userName;
    }

    public String getDeptId() {
        return deptId;
    }

    public String getUnitId() {
        return unitId;
    }

    public int getOrgLevel() {
        return orgLevel;
    }

    public String getLangCode() {
        return langCode;
    }

    public String getDepartmentName() {
        return departmentName;
    }

    public String getUnitName() {
        return unitName;
    }

    public String getProfileName() {
        return profileName;
    }

    public String getLoginAuthToken() {
        return loginAuthToken;
    }

    public String getParentUnitId() {
        return parentUnitId;
    }

    public String getParentUnitSKey() {
        return parentUnitSKey;
    }

    public String getUnitSKey() {
        return unitSKey;
    }

    public String getUnitOrgLevel() {
        return unitOrgLevel;
    }

    public String getMaxOrgLevel() {
        return maxOrgLevel;
    }

    public String getUnitCategory() {
        return unitCategory;
    }

    public void setDeptId(String deptId) {
        this.deptId = deptId;
    }

    public void setDepartmentName(String departmentName) {
        this.departmentName = departmentName;
    }

    public String getDateFormat() {
        return dateFormat;
    }
    public boolean hasWaterMarkUrl(){
        // Delegates the emptiness test to StorePulseUtils.isEmptyString and negates the result.
        return !StorePulseUtils.isEmptyString(waterMarkUrl);
    }
    public ArrayList<RoleAssumption> getAssumableRoles() {
        return assumableRoles;
    }

    public ArrayList<RoleAssumption> getCurrentRoles() {
        return currentRoles;
    }

    public String getUserId() {
        return userId;
    }

    public String getLanguage() {
        // Returns langCode, the same field that getLangCode returns.
        return langCode;
    }

    public String getLastName() {
        // Returns userName, the same field that getUserName returns.
        return userName;
    }

    public String getUserType() {
        return userType;
    }

    /**
     * The roles the user currently holds; an id of "A" on the first one means an assumed role.
     */
    public ArrayList<RoleAssumption> getRoleAssumptions() {
        // Delegates to getCurrentRoles, so it returns the same list reference, which may be null.
        return getCurrentRoles();
    }
}
