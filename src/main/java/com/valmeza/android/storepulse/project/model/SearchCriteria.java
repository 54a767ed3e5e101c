/*
 * Holds a set of search filters as a Serializable, Gson-mapped object: a selected application
 * category, free text, a tag, a start and end date, a case flag and two category lists. reset
 * copies applicationCategory into selectedCategory, so the first list is the full set that the
 * second returns to after a reset.
 */
package com.valmeza.android.storepulse.project.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SearchCriteria implements Serializable{

    @SerializedName(value = "selectedApplication")
    private Category selectedApplication;

    /**
     * Text and tag start as the empty string rather than null, and reset returns them to that
     * value.
     */
    @SerializedName(value = "textForSearch")
    private String textForSearch = "";

    @SerializedName(value = "tagForSearch")
    private String tagForSearch = "";

    /**
     * The dates are public and have no setters, so apart from direct field access only
     * setDateRange assigns them.
     */
    @SerializedName(value = "startDate")
    public String startDate;

    @SerializedName(value = "endDate")
    public String endDate;

    /**
     * Starts as true, and reset sets it back to true.
     */
    @SerializedName(value = "ignoreCase")
    private boolean ignoreCase = true;

    /**
     * Both lists start empty rather than null, but their setters accept null.
     */
    @SerializedName(value = "applicationCategory")
    private ArrayList<Category> applicationCategory = new ArrayList<>(0);

    @SerializedName(value = "selectedCategory")
    private ArrayList<Category> selectedCategory = new ArrayList<>(0);

    public Category getSelectedApplication() {
        return selectedApplication;
    }

    public void setSelectedApplication(Category selectedApplication) {
        this.selectedApplication = selectedApplication;
    }

    public String getTextForSearch() {
        return textForSearch;
    }

    public void setTextForSearch(String textForSearch) {
        this.textForSearch = textForSearch;
    }

    public String getTagForSearch() {
        return tagForSearch;
    }

    public void setTagForSearch(String tagForSearch) {
        this.tagForSearch = tagForSearch;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public boolean isIgnoreCase() {
        return ignoreCase;
    }

    public void setIgnoreCase(boolean ignoreCase) {
        this.ignoreCase = ignoreCase;
    }

    public ArrayList<Category> getApplicationCategory() {
        return applicationCategory;
    }

    public void setApplicationCategory(ArrayList<Category> applicationCategory) {
        this.applicationCategory = applicationCategory;
    }

    public ArrayList<Category> getSelectedCategory() {
        return selectedCategory;
    }

    public void setSelectedCategory(ArrayList<Category> selectedCategory) {
        this.selectedCategory = selectedCategory;
    }

    /**
     * Takes the first and last entries, so the list must not be empty. For ["a","b","c"] the start
     * is "a" and the end is "c"; a single entry gives both dates the same value.
     */
    public void setDateRange(List<String> dates) {
        this.startDate = dates.get(0);
        this.endDate = dates.get(dates.size() - 1);
    }

    /**
     * Clears the text, the tag and the case flag, but keeps the selected application and the
     * dates. Afterwards selectedCategory holds the same entries as applicationCategory, in a
     * separate list.
     */
    public void reset() {
        this.textForSearch = "";
        this.tagForSearch = "";
        this.ignoreCase=true;
        // A null applicationCategory leaves selectedCategory null, not empty.
        setSelectedCategory(getApplicationCategory() == null ? null : new ArrayList<>(getApplicationCategory()));
    }
}
