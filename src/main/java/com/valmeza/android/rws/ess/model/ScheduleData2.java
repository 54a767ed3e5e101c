/*
 * Serializable record for one schedule in ScheduleListResponse's list, holding position and count
 * ints, four boolean flags, a string-keyed map of ReleaseTarget groups, a CodeRecord header, lists
 * of VacationDetail, TableCell, PeriodRecord and ShiftNote values, and several text fields.
 * Collection setters store the reference they are given and the getters return that same
 * reference, so collections are shared with callers rather than copied.
 */
package com.valmeza.android.rws.ess.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import org.json.JSONArray;

public class ScheduleData2 implements Serializable {
    private int index;
    private int totalCount;
    /**
     * Null until setGroups; the map kept is the caller's own instance.
     */
    private HashMap<String, ReleaseTarget> groups;
    /**
     * dirty, visible, enabled and locked start false and change only through their setters;
     * nothing in this class sets dirty when other fields change.
     */
    private boolean dirty;
    private CodeRecord header;
    private boolean visible;
    private boolean enabled;
    /**
     * alerts and warnings are separate VacationDetail lists, as are pendingItems and items for
     * TableCell; setting one leaves its twin untouched.
     */
    private ArrayList<VacationDetail> alerts;
    private ArrayList<TableCell> pendingItems;
    /**
     * Transient, so Java serialization skips rows and columns: a deserialized copy has both null
     * until setRows and setColumns are called again, and neither has a getter here.
     */
    private transient JSONArray rows;
    private transient JSONArray columns;
    private ArrayList<TableCell> items;
    /**
     * pageSize, count and version default to 0 and, like subtitle, have no getter here, though
     * they are serialized with the rest.
     */
    private int pageSize;
    private int count;
    private int version;
    private ArrayList<VacationDetail> warnings;
    private String footer;
    private ArrayList<PeriodRecord> periods;
    private String title;
    private String subtitle;
    private String note;
    private boolean locked;
    private String label;
    /**
     * Holds ShiftNote records and stays null until setTasks stores a list.
     */
    private ArrayList<ShiftNote> tasks;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public HashMap<String, ReleaseTarget> getGroups() {
        return groups;
    }

    public void setGroups(HashMap<String, ReleaseTarget> groups) {
        this.groups = groups;
    }

    public boolean isDirty() {
        return dirty;
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    public CodeRecord getHeader() {
        return header;
    }

    public void setHeader(CodeRecord header) {
        this.header = header;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public ArrayList<VacationDetail> getAlerts() {
        return alerts;
    }

    public void setAlerts(ArrayList<VacationDetail> alerts) {
        this.alerts = alerts;
    }

    public ArrayList<TableCell> getPendingItems() {
        return pendingItems;
    }

    public void setPendingItems(ArrayList<TableCell> pendingItems) {
        this.pendingItems = pendingItems;
    }

    public void setRows(JSONArray rows) {
        this.rows = rows;
    }

    public void setColumns(JSONArray columns) {
        this.columns = columns;
    }

    public ArrayList<TableCell> getItems() {
        return items;
    }

    public void setItems(ArrayList<TableCell> items) {
        this.items = items;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public ArrayList<VacationDetail> getWarnings() {
        return warnings;
    }

    public void setWarnings(ArrayList<VacationDetail> warnings) {
        this.warnings = warnings;
    }

    public String getFooter() {
        return footer;
    }

    public void setFooter(String footer) {
        this.footer = footer;
    }

    public ArrayList<PeriodRecord> getPeriods() {
        return periods;
    }

    public void setPeriods(ArrayList<PeriodRecord> periods) {
        this.periods = periods;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public ArrayList<ShiftNote> getTasks() {
        return tasks;
    }

    public void setTasks(ArrayList<ShiftNote> tasks) {
        this.tasks = tasks;
    }
}
