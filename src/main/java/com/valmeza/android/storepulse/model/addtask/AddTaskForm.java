/*
 * Mutable holder for what the user enters while adding a task: title, code, remarks, date strings,
 * the chosen priority and option, the selectable options, units and attachments. Most fields are
 * public and also reachable through accessors. priority has only a getter, so it is assigned
 * through the field.
 */
package com.valmeza.android.storepulse.model.addtask;

import com.valmeza.android.storepulse.model2.OrgLevel;
import com.valmeza.android.storepulse.model.pulse.Attachment;

import java.io.Serializable;
import java.util.ArrayList;

public class AddTaskForm implements Serializable {
    public PriorityItem priority;
    public SelectItem defaultOption;
    public SelectItem selectedOption;
    public double maxSize;
    public ArrayList<SelectItem> options = new ArrayList<>(0);
    public ArrayList<OrgLevel> units = new ArrayList<>(0);

    /**
     * Starts at -1, which is not a valid list index.
     */
    public int selectedIndex = -1;
    public boolean enabled = true;
    /**
     * The text fields start as empty strings rather than null, but the setters accept whatever is
     * passed, including null.
     */
    public String title = "";
    public String code = "";
    public String remarks = "";
    public String startDate = "";
    public String endDate = "";

    private ArrayList<Attachment> pulseItems = new ArrayList<>(0);

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public PriorityItem getPriority() {
        return priority;
    }

    public SelectItem getSelectedOption() {
        return selectedOption;
    }

    public void setSelectedOption(SelectItem selectedOption) {
        this.selectedOption = selectedOption;
    }

    /**
     * Returns the live list, so callers add or remove attachments on the form directly.
     */
    public ArrayList<Attachment> getPulseItems() {
        return pulseItems;
    }

}
