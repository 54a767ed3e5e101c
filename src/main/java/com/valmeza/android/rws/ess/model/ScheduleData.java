/*
 * Response bundling schedule lookup data: a set of preferred store strings, two SlotResponse
 * values, a SliderConfigMap, a UnitDetailsResponse, a NestedMapResponse and a map from string keys
 * to ProductInfo. Most values are reachable under several getter names that all return the same
 * field, so one setter call changes what every alias returns. The stored collections are handed
 * out directly, so changes a caller makes through a getter show in this object.
 */
package com.valmeza.android.rws.ess.model;

import java.util.HashMap;
import java.util.HashSet;

public class ScheduleData extends BaseResponse {
    private HashSet<String> preferredStores;
    private SlotResponse blackoutDates;
    private SlotResponse specialDates;
    private SliderConfigMap meetingDetails;
    private UnitDetailsResponse sharedUnitDetails;
    private NestedMapResponse unitEvents;
    private HashMap<String, ProductInfo> naTypes;

    public HashSet<String> getPreferredStores() {
        return preferredStores;
    }

    public void setPreferredStores(HashSet<String> preferredStores) {
        this.preferredStores = preferredStores;
    }

    /**
     * getBlackoutDays, getBlackouts, getPeriodsB and b all return blackoutDates.
     */
    public SlotResponse getBlackoutDays() {
        return blackoutDates;
    }

    public SlotResponse getBlackouts() {
        return blackoutDates;
    }

    public SlotResponse getPeriodsB() {
        return blackoutDates;
    }

    public SlotResponse b() {
        return blackoutDates;
    }

    public void setBlackoutDates(SlotResponse blackoutDates) {
        this.blackoutDates = blackoutDates;
    }

    /**
     * getSpecialDays, getPeriodsA and a return specialDates, the other SlotResponse; the A and B
     * names are not interchangeable.
     */
    public SlotResponse getSpecialDays() {
        return specialDates;
    }

    public SlotResponse getPeriodsA() {
        return specialDates;
    }

    public SlotResponse a() {
        return specialDates;
    }

    public void setSpecialDates(SlotResponse specialDates) {
        this.specialDates = specialDates;
    }

    /**
     * This getter and the four after it, through getStoreHours, all return meetingDetails.
     */
    public SliderConfigMap getMeetingDetails() {
        return meetingDetails;
    }

    public SliderConfigMap getMeetingsDetails() {
        return meetingDetails;
    }

    public SliderConfigMap getMeetingsDetailsMap() {
        return meetingDetails;
    }

    public SliderConfigMap getSlots() {
        return meetingDetails;
    }

    public SliderConfigMap getStoreHours() {
        return meetingDetails;
    }

    public void setMeetingDetails(SliderConfigMap meetingDetails) {
        this.meetingDetails = meetingDetails;
    }

    /**
     * getSharedUnits through getFloaterInfo, five names, all return sharedUnitDetails.
     */
    public UnitDetailsResponse getSharedUnits() {
        return sharedUnitDetails;
    }

    public UnitDetailsResponse getLocationData() {
        return sharedUnitDetails;
    }

    public UnitDetailsResponse getLocations() {
        return sharedUnitDetails;
    }

    public UnitDetailsResponse getWorkUnitDetails() {
        return sharedUnitDetails;
    }

    public UnitDetailsResponse getFloaterInfo() {
        return sharedUnitDetails;
    }

    public void setSharedUnitDetails(UnitDetailsResponse sharedUnitDetails) {
        this.sharedUnitDetails = sharedUnitDetails;
    }

    public void setUnitEvents(NestedMapResponse unitEvents) {
        this.unitEvents = unitEvents;
    }

    /**
     * getEventSettings, getEventTypes and getPeriodDays all return naTypes, which only setNaTypes
     * replaces.
     */
    public HashMap<String, ProductInfo> getEventSettings() {
        return naTypes;
    }

    public HashMap<String, ProductInfo> getEventTypes() {
        return naTypes;
    }

    public HashMap<String, ProductInfo> getPeriodDays() {
        return naTypes;
    }

    public void setNaTypes(HashMap<String, ProductInfo> naTypes) {
        this.naTypes = naTypes;
    }
}
