/*
 * Gson-mapped settings that drive the task and schedule form. Each field takes the JSON key named
 * in its @SerializedName, and a key absent from the JSON leaves the Java default (false, 0 or
 * null). Getters expose the values read-only, while setAssignUnitTypes lets a caller replace the
 * assign-unit list after parsing. Nested objects hold the option lists and ranges for repeat rules
 * and occurrence counts. The view holders call getters of these names on item.getSchedule(), for
 * example the date bounds, the date pattern, the attachment flag and the end-after options.
 */
package com.valmeza.android.storepulse.project.schedule2;

import com.google.gson.annotations.SerializedName;
import com.valmeza.android.storepulse.model.addtask.PriorityItem;
import com.valmeza.android.storepulse.model.addtask.SelectItem;

import java.io.Serializable;
import java.util.List;

/**
 * Serializable allows Java serialization of the whole object; ValueRange and YearlyFrequency,
 * shown here, implement it too.
 */
public class TaskSettings implements Serializable {

    @SerializedName("showPriority")
    private boolean showPriority;

    @SerializedName("maxAttachSize")
    private float maxAttachSize;

    @SerializedName("attachTypes")
    private List<String> attachTypes = null;

    /**
     * The date picker row reads this as epoch milliseconds through new Date(long) and opens no
     * earlier than this day.
     */
    @SerializedName("minValidDate")
    private long minValidDate;

    /**
     * Upper limit for the date picker, also in epoch milliseconds, handed to
     * DatePicker.setMaxDate.
     */
    @SerializedName("maxValidDate")
    private long maxValidDate;

    /**
     * A SimpleDateFormat pattern used to display dates; an invalid pattern makes the display code
     * keep its previous text.
     */
    @SerializedName("dateFormat")
    private String dateFormat;

    /**
     * When true, the attach row shows the camera button and possibly the gallery button; when
     * false, it hides both.
     */
    @SerializedName("showAttach")
    private boolean showAttach;

    @SerializedName("showNotes")
    private boolean showNotes;

    @SerializedName("allowPeerUnit")
    private int allowPeerUnit;

    @SerializedName("assignType")
    private List<SelectItem> assignType;

    @SerializedName("asgToIndUsr")
    private String asgToIndUsr;

    @SerializedName("showDistribution")
    private boolean showDistribution;

    @SerializedName("assocProfileDeptMap")
    private List<SelectItem> assocProfileDeptMap;

    @SerializedName("rspUsrList")
    private List<SelectItem> rspUsrList;

    @SerializedName("priorityList")
    private List<PriorityItem> priorityList;

    @SerializedName("defPriority")
    private String defPriority;

    @SerializedName("multiAssign")
    private boolean multiAssign;

    @SerializedName("relFreq")
    private List<SelectItem> relFreq;

    @SerializedName("repeating")
    private boolean repeating;

    @SerializedName("availAdhocFreqOptions")
    private List<SelectItem> availAdhocFreqOptions;

    @SerializedName("adhocDailyFreqDefination")
    private DailyScheduleData adhocDailyFreq;

    @SerializedName("adhocWeeklyFreqDefination")
    private RecurrenceSchedule adhocWeeklyFreq;

    @SerializedName("adhocMonthlyFreqDefination")
    private MonthlyScheduleData adhocMonthlyFreq;

    @SerializedName("adhocYearlyFreqDefination")
    private YearlyFrequency adhocYearlyFreq;

    @SerializedName("adhocOccurFieldName")
    private String adhocOccurFieldName;

    /**
     * For the NE code the selection row reads entry 0, and for OC it reads entry 1, so both
     * positions must exist when those codes arrive.
     */
    @SerializedName("endAfterOptions")
    private List<SelectItem> endAfterOptions;

    /**
     * Minimum, current and maximum values for an occurrence count; null when the key is missing.
     */
    @SerializedName("occurNumber")
    private ValueRange occurNumber;

    /**
     * The JSON key is singular while the field is plural; the value can also be swapped later
     * through setAssignUnitTypes.
     */
    @SerializedName("assignUnitType")
    private List<SelectItem> assignUnitTypes;

    public boolean getShowPriority() {
        return showPriority;
    }

    public float getMaxAttachSize() {
        return maxAttachSize;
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

    public boolean getShowAttach() {
        return showAttach;
    }

    public boolean getShowNotes() {
        return showNotes;
    }

    public int getAllowPeerUnit() {
        return allowPeerUnit;
    }

    public List<SelectItem> getAssignType() {
        return assignType;
    }

    public String getAsgToIndUsr() {
        return asgToIndUsr;
    }

    public boolean getShowDistribution() {
        return showDistribution;
    }

    public List<SelectItem> getAssocProfileDeptMap() {
        return assocProfileDeptMap;
    }

    public List<SelectItem> getRspUsrList() {
        return rspUsrList;
    }

    public List<PriorityItem> getPriorityList() {
        return priorityList;
    }

    public String getDefPriority() {
        return defPriority;
    }

    public boolean getMultiAssign() {
        return multiAssign;
    }

    public List<SelectItem> getRelFreq() {
        return relFreq;
    }

    public List<SelectItem> getAvailAdhocFreqOptions() {
        return availAdhocFreqOptions;
    }

    public DailyScheduleData getAdhocDailyFreq() {
        return adhocDailyFreq;
    }

    public RecurrenceSchedule getAdhocWeeklyFreq() {
        return adhocWeeklyFreq;
    }

    public MonthlyScheduleData getAdhocMonthlyFreq() {
        return adhocMonthlyFreq;
    }

    public YearlyFrequency getAdhocYearlyFreq() {
        return adhocYearlyFreq;
    }

    public String getAdhocOccurFieldName() {
        return adhocOccurFieldName;
    }

    public List<SelectItem> getEndAfterOptions() {
        return endAfterOptions;
    }

    public ValueRange getOccurNumber() {
        return occurNumber;
    }

    public boolean getRepeating() {
        return repeating;
    }

    public List<SelectItem> getAssignUnitTypes() {
        return assignUnitTypes;
    }

    /**
     * Replaces the list reference as given, with no copy.
     */
    public void setAssignUnitTypes(List<SelectItem> assignUnitTypes) {
        this.assignUnitTypes = assignUnitTypes;
    }
}
