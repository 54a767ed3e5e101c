/*
 * Stores fifteen fields, each written by two setters: one named after the field, such as
 * setRequestNo, and one named after the getter that reads it, such as setVersion. Both write the
 * same field, so the last call wins; for example setRequestNo(5) followed by setVersion(7) leaves
 * getVersion returning 7. Date keys and update times are longs, the request and mapping numbers
 * ints, and the rest strings.
 */
package com.valmeza.android.rws.ess.model;

import java.io.Serializable;

/**
 * One store of an alternate work location request. The screens read the reply's members under
 * the names on the right: version the request number, sequence the mapping number, title and
 * subtitle the unit id and name, createdAt and updatedAt the start and end dates (yyyyMMdd), code
 * and status the source and destination store statuses, startTime and endTime their last update
 * times, owner and region their last users, label the associate's comment, notes and reference the
 * stores' comments.
 */
public class ProfileRecord implements Serializable {
    private int requestNo;
    private int mappingNo;
    private String unitId;
    private String unitName;
    /**
     * effDateSkey and endDateSkey are longs read through getCreatedAt and getUpdatedAt; nothing
     * checks that the end falls on or after the start.
     */
    private long effDateSkey;
    private long endDateSkey;
    /**
     * Last update times of the source and destination stores, read through getStartTime and
     * getEndTime, so a caller using those getters receives two update times, not a span.
     */
    private long sourceStoreLastUpdateTime;
    private long destStoreLastUpdateTime;
    /**
     * The two statuses are independent strings; getCode returns the source one and getStatus the
     * destination one, so a record can hold any combination of the two.
     */
    private String sourceStoreStatus;
    private String destStoreStatus;
    private String sourceStoreLastUser;
    private String destStoreLastUser;
    /**
     * empComment and the two store comments are kept apart; getLabel, getNotes and getReference
     * return them in that order.
     */
    private String empComment;
    private String sourceStoreComment;
    private String destStoreComment;

    public int getVersion() {
        return requestNo;
    }

    public int getSequence() {
        return mappingNo;
    }

    public String getTitle() {
        return unitId;
    }

    public String getSubtitle() {
        return unitName;
    }

    public long getCreatedAt() {
        return effDateSkey;
    }

    public long getUpdatedAt() {
        return endDateSkey;
    }

    public long getStartTime() {
        return sourceStoreLastUpdateTime;
    }

    public long getEndTime() {
        return destStoreLastUpdateTime;
    }

    public String getCode() {
        return sourceStoreStatus;
    }

    public String getStatus() {
        return destStoreStatus;
    }

    public String getOwner() {
        return sourceStoreLastUser;
    }

    public String getRegion() {
        return destStoreLastUser;
    }

    public String getLabel() {
        return empComment;
    }

    public String getNotes() {
        return sourceStoreComment;
    }

    public String getReference() {
        return destStoreComment;
    }

    /**
     * Field-named setters from here down write the same fields as the getter-named setters further
     * on; mixing the two groups is allowed since each only assigns.
     */
    public void setRequestNo(int value) {
        this.requestNo = value;
    }

    public void setMappingNo(int value) {
        this.mappingNo = value;
    }

    public void setUnitId(String value) {
        this.unitId = value;
    }

    public void setUnitName(String value) {
        this.unitName = value;
    }

    public void setEffDateSkey(long value) {
        this.effDateSkey = value;
    }

    public void setEndDateSkey(long value) {
        this.endDateSkey = value;
    }

    public void setSourceStoreLastUpdateTime(long value) {
        this.sourceStoreLastUpdateTime = value;
    }

    public void setDestStoreLastUpdateTime(long value) {
        this.destStoreLastUpdateTime = value;
    }

    public void setSourceStoreStatus(String value) {
        this.sourceStoreStatus = value;
    }

    public void setDestStoreStatus(String value) {
        this.destStoreStatus = value;
    }

    public void setSourceStoreLastUser(String value) {
        this.sourceStoreLastUser = value;
    }

    public void setDestStoreLastUser(String value) {
        this.destStoreLastUser = value;
    }

    public void setEmpComment(String value) {
        this.empComment = value;
    }

    public void setSourceStoreComment(String value) {
        this.sourceStoreComment = value;
    }

    public void setDestStoreComment(String value) {
        this.destStoreComment = value;
    }

    /**
     * setVersion through setReference mirror the setters above one to one; retargeting a field in
     * one group must be matched in the other, or the pairs will write different fields.
     */
    public void setVersion(int value) {
        this.requestNo = value;
    }

    public void setSequence(int value) {
        this.mappingNo = value;
    }

    public void setTitle(String value) {
        this.unitId = value;
    }

    public void setSubtitle(String value) {
        this.unitName = value;
    }

    public void setCreatedAt(long value) {
        this.effDateSkey = value;
    }

    public void setUpdatedAt(long value) {
        this.endDateSkey = value;
    }

    public void setStartTime(long value) {
        this.sourceStoreLastUpdateTime = value;
    }

    public void setEndTime(long value) {
        this.destStoreLastUpdateTime = value;
    }

    public void setCode(String value) {
        this.sourceStoreStatus = value;
    }

    public void setStatus(String value) {
        this.destStoreStatus = value;
    }

    public void setOwner(String value) {
        this.sourceStoreLastUser = value;
    }

    public void setRegion(String value) {
        this.destStoreLastUser = value;
    }

    public void setLabel(String value) {
        this.empComment = value;
    }

    public void setNotes(String value) {
        this.sourceStoreComment = value;
    }

    public void setReference(String value) {
        this.destStoreComment = value;
    }
}
