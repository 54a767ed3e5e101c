/*
 * Holds the add-task setup that Gson parses from a server response: the project type, priority
 * choices, profile-department and responder lists, date limits, and flags that turn form sections
 * on or off. The getters expose the parsed values, and isPeerUnitAllowed is the only derived one.
 * getFormData lazily attaches one AddTaskForm that collects the user's entries. setResponseUsers
 * and setViewRespUser are the only setters.
 */
package com.valmeza.android.storepulse.model.addtask;

import com.google.gson.annotations.SerializedName;
import com.valmeza.android.storepulse.model.ApiResponse;
import com.valmeza.android.storepulse.util.StorePulseUtils;

import java.util.ArrayList;

public class AddTaskConfig extends ApiResponse {

    @SerializedName("projType")
    private String projectType;

    @SerializedName("priorityList")
    private ArrayList<PriorityItem> priorities;

    @SerializedName("assocProfileDeptMap")
    private ArrayList<SelectItem> profileDeptMap;

    /**
     * Boxed flags such as this one, showPrjAttach and showNotes stay null when the key is absent
     * from the JSON, so unboxing them without a null check throws NullPointerException.
     */
    @SerializedName("showPriorityList")
    private Boolean showPriorityList;

    @SerializedName("isStrValidReqd")
    private String strValidReqd;

    @SerializedName("minValidDate")
    private long minValidDate;

    @SerializedName("maxValidDate")
    private long maxValidDate;

    @SerializedName("dateFormat")
    private String dateFormat;

    @SerializedName("startDate")
    private String startDate;

    @SerializedName("showPrjAttach")
    private Boolean showPrjAttach;

    @SerializedName("showNotes")
    private Boolean showNotes;

    @SerializedName("defPriority")
    private String defPriority;

    @SerializedName("allowPeerUnit")
    private int allowPeerUnit; // 1 means peer units are allowed

    @SerializedName("maxAttachSize")
    private double maxAttachSize;

    @SerializedName("showRspUsr")
    private boolean showRspUsr;

    @SerializedName("rspUsrList")
    private ArrayList<SelectItem> responseUsers;

    @SerializedName("multiAssign")
    private boolean multiAssign;

    /**
     * Starts true when the object is built through its constructor; a JSON value or
     * setViewRespUser replaces it.
     */
    @SerializedName("viewRspUser")
    private boolean viewRespUser = true;

    private AddTaskForm formData;

    private ArrayList<SelectItem> pendingOptions = new ArrayList<>(0);

    public ArrayList<SelectItem> getProfileDeptMap() {
        return profileDeptMap;
    }

    public ArrayList<PriorityItem> getPriorities() {
        return priorities;
    }

    public Boolean getShowPriorityList() {
        return showPriorityList;
    }

    public String getProjectType() {
        return projectType;
    }

    public String getStrValidReqd() {
        return strValidReqd;
    }

    public long getMinValidDate() {
        return minValidDate;
    }

    public long getMaxValidDate() {
        return maxValidDate;
    }

    public String getDateFormat() {
        return dateFormat;
    }

    public String getStartDate() {
        return startDate;
    }

    public Boolean getShowPrjAttach() {
        return showPrjAttach;
    }

    public Boolean getShowNotes() {
        return showNotes;
    }

    public String getDefPriority() {
        return defPriority;
    }

    public int getAllowPeerUnit() {
        return allowPeerUnit;
    }

    /**
     * Only the exact value 1 counts. A missing key leaves 0 and gives false, and a value of 2 also
     * gives false.
     */
    public boolean isPeerUnitAllowed() {
        return allowPeerUnit == 1;
    }

    public double getMaxAttachSize() {
        return maxAttachSize;
    }

    public boolean isShowRspUsr() {
        return showRspUsr;
    }

    public ArrayList<SelectItem> getResponseUsers() {
        return responseUsers;
    }

    /**
     * Empties the previous list in place before swapping the reference, so anything still holding
     * the old list sees it cleared.
     */
    public void setResponseUsers(ArrayList<SelectItem> responseUsers) {
        if (!StorePulseUtils.isEmptyList(this.responseUsers)) {
            this.responseUsers.clear();
        }
        this.responseUsers = responseUsers;
    }

    public boolean isMultiAssign() {
        return multiAssign;
    }

    public boolean isViewRespUser() {
        return viewRespUser;
    }

    public void setViewRespUser(boolean viewRespUser) {
        this.viewRespUser = viewRespUser;
    }

    /**
     * Creates the form on the first call and returns that same instance afterwards, so entries
     * made through it last as long as this config object.
     */
    public AddTaskForm getFormData() {
        if (formData == null) {
            formData = new AddTaskForm();
        }
        return formData;
    }

}
