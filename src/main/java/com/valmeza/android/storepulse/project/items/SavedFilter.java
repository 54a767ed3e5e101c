package com.valmeza.android.storepulse.project.items;

import com.valmeza.android.storepulse.util.AppLogger;
import com.valmeza.android.storepulse.util.StorePulseUtils;

public class SavedFilter {
    private String name;
    private String tags;
    private String status;
    private String priority;
    private String messageType;
    private String startDate;
    private String endDate;
    private String fromTime;
    private String endTime;
    private String sortBy;
    private String sortOrder;
    private String type;
    private String subtitle;
    private String description;
    private String visitType;
    private String weekdays;
    private String applicationType;
    private String itemCode;
    private String category;
    private String teamCodes;
    private String eventTags;
    private boolean visible = true;
    private String eventLabel;
    private String supplier;
    private boolean enabled = true;
    private String source;

    public static SavedFilter parse(String data, boolean multiWave) {
        return parse(data, multiWave, false);
    }

    // Fields are separated by \u0005: name, "key:value" pairs separated by ';', subtitle, type
    public static SavedFilter parse(String data, boolean multiWave, boolean isCalender) {
        SavedFilter resp = new SavedFilter();

        String[] fields = data.split("\\u0005");

        for (int i = 0; i < fields.length; i++) {

            switch (i) {
                case 0:
                    resp.setName(fields[i]);
                    break;
                case 1: {
                    String[] keyVal = fields[i].split(";");

                    for (int j = 0; j < keyVal.length; j++) {
                        String key;
                        String value;
                        String[] h = keyVal[j].split(":", 2);

                        if (isCalender) {
                            key = h[0];
                            value = h.length == 2 ? h[1] : "";
                            applyTaggedField(resp, key, value);
                        } else if (multiWave) {
                            key = h[0];
                            value = h.length == 2 && !h[1].isEmpty() ? h[1] : "No Name";
                            applyLongField(resp, key, value);
                        } else {
                            key = h[0];
                            value = h.length == 2 && !h[1].isEmpty() ? h[1] : "No Name";

                            applyShortField(resp, key, value);
                        }
                    }
                    break;
                }
                case 2: {
                    resp.setSubtitle(fields[i]);
                }
                break;
                case 3: {
                    resp.setType(fields[i]);
                    if ("SYSTEM".equals(resp.getType())) {
                        resp.hide();
                    }
                }
                break;
                default:
                    AppLogger.log("SavedFilterModel", "Default Case");
                    break;

            }

        }
        return resp;
    }

    private static void applyLongField(SavedFilter resp, String key, String value) {
        switch (key) {
            case "ST":
                resp.setStartDate(value);
                break;
            case "ET":
                resp.setEndDate(value);
                break;
            case "DESC":
                resp.setDescription(value);
                break;
            case "VT":
                resp.setVisitType(value);
                break;
            case "FT":
            case "SWT":
                resp.setFromTime(value);
                break;
            case "WT":
            case "SWWT":
                resp.setWeekdays(value);
                break;
            case "STATUS":
            case "SWST":
                resp.setStatus(value);
                break;
            case "SOURCE":
                resp.setSource(value);
                break;
        }
    }

    private static void applyShortField(SavedFilter resp, String key, String value) {
        switch (key) {
            case "TAG":
                resp.setTags(value);
                break;
            case "PR":
                resp.setPriority(value);
                break;
            case "MT":
                resp.setMessageType(value);
                break;
            case "ST":
                resp.setStatus(value);
                break;
            case "FT":
                resp.setFromTime(value);
                break;
            case "ET":
                resp.setEndTime(value);
                break;
            case "SB":
                resp.setSortBy(value);
                break;
            case "SO":
                resp.setSortOrder(value);
                break;
            case "EL":
                resp.setEventLabel(value);
                break;
            case "SOURCE":
                resp.setSource(value);
                break;
            case "EVENT_TAGS":
                resp.setEventTags(value);

                break;
            case "SU":
                resp.setSupplier(value);
                break;

        }
    }

    private static void applyTaggedField(SavedFilter resp, String key, String value) {
        switch (key) {
            case "AP":
                resp.setApplicationType(value);
                break;
            case "IC":
                resp.setItemCode(value);
                break;
            case "CAT":
                resp.setCategory(value);
                break;
            case "TAGS":
                resp.setTags(value);
                break;
            case "FD":
                resp.setStartDate(value);
                break;
            case "TD":
                resp.setEndDate(value);
                break;
            case "TC":
                String teamCodes = joinTeamCodes(value);
                resp.setTeamCodes(teamCodes);
                break;
            case "FT":
                resp.setFromTime(value);
                break;
            case "SOURCE":
                resp.setSource(value);
                break;

        }
    }

    // Joins the part before "##" of each '^'-separated entry with commas, in reverse order
    private static String joinTeamCodes(String teamCode) {
        String codes = "";
        if (!StorePulseUtils.isEmptyString(teamCode)) {
            String[] values = teamCode.split("\\^");
            if (values.length > 0) {

                for (String s : values) {
                    String[] x = s.split("##");
                    codes = x[0] + "," + codes;
                }
            }
        }
        if (codes.isEmpty()) {
            return codes;
        }
        return codes.substring(0, codes.length() - 1);
    }

    public String getName() {
        return name;
    }

    private void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getFromTime() {
        return fromTime;
    }

    public void setFromTime(String fromTime) {
        this.fromTime = fromTime;
    }

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getPriority() {
        return priority;
    }

    public void setPriority(String priority) {
        this.priority = priority;
    }

    public String getMessageType() {
        return messageType;
    }

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }

    public String getEndTime() {
        return endTime;
    }

    private void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getSortBy() {
        return sortBy;
    }

    private void setSortBy(String sortBy) {
        this.sortBy = sortBy;
    }

    public String getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(String sortOrder) {
        this.sortOrder = sortOrder;
    }

    public String getSubtitle() {
        return subtitle;
    }

    private void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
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

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getVisitType() {
        return visitType;
    }

    public void setVisitType(String visitType) {
        this.visitType = visitType;
    }

    public String getWeekdays() {
        return weekdays;
    }

    public void setWeekdays(String weekdays) {
        this.weekdays = weekdays;
    }

    public String getApplicationType() {
        return applicationType;
    }

    public void setApplicationType(String applicationType) {
        this.applicationType = applicationType;
    }

    public String getItemCode() {
        return itemCode;
    }

    public void setItemCode(String itemCode) {
        this.itemCode = itemCode;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getTeamCodes() {
        return teamCodes;
    }

    public void setTeamCodes(String teamCodes) {
        this.teamCodes = teamCodes;
    }

    public String getEventTags() {
        return eventTags;
    }

    public void setEventTags(String eventTags) {
        this.eventTags = eventTags;
    }

    public boolean isVisible() {
        return visible;
    }

    public void hide() {
        visible = false;
    }

    public String getEventLabel() {
        return eventLabel;
    }

    public void setEventLabel(String eventLabel) {
        this.eventLabel = eventLabel;
    }

    public String getSupplier() {
        return supplier;
    }

    public void setSupplier(String supplier) {
        this.supplier = supplier;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }
}
