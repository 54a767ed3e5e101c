/*
 * Server reply with configuration values (week start, session timeout, device management flag,
 * version, and the remote app URL, user id and password) filled through setters.
 */
package com.valmeza.android.rws.ess.model;

public class AppConfig extends BaseResponse {
    /**
     * Primitive, so 0 until setWeekStart runs.
     */
    private int weekStart;
    /**
     * Primitive, so 0 until setSessionTimeout runs.
     */
    private int sessionTimeout;
    private String mdmManaged;
    private String essVersion;
    private String rtmAppUrl;
    private String rtmUserId;
    private String rtmPassword;

    public void setWeekStart(int weekStart) {
        this.weekStart = weekStart;
    }

    public void setSessionTimeout(int sessionTimeout) {
        this.sessionTimeout = sessionTimeout;
    }

    public void setMdmManaged(String mdmManaged) {
        this.mdmManaged = mdmManaged;
    }

    public void setEssVersion(String essVersion) {
        this.essVersion = essVersion;
    }

    public void setRtmAppUrl(String rtmAppUrl) {
        this.rtmAppUrl = rtmAppUrl;
    }

    public void setRtmUserId(String rtmUserId) {
        this.rtmUserId = rtmUserId;
    }

    public void setRtmPassword(String rtmPassword) {
        this.rtmPassword = rtmPassword;
    }
}
