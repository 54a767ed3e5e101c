/*
 * Describes one sort criterion: field, display label and order. parseAll builds the list from the
 * comma-separated preference "25", and applyTo installs it on a FeedFilter with sorting and the
 * filter both switched on, so toQueryMap sends it.
 */
package com.valmeza.android.storepulse.model.selection;

import android.content.Context;

import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.data.AppPreferences;

import java.util.ArrayList;

public class SortOption {
    private String field;
    private String label;
    private String order;

    public String getField() {
        return field;
    }

    public void setField(String field) {
        this.field = field;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getOrder() {
        return order;
    }

    public void setOrder(String order) {
        this.order = order;
    }

    /**
     * Replaces any sort list already on the filter; turning filterActive on also makes the
     * filter's other choices go out with the sort.
     */
    public static void applyTo(Context context, FeedFilter filter) {
        filter.sortOptions = parseAll(context);
        filter.sortActive = true;
        filter.filterActive = true;
    }

    // Configured entries look like "field|order", separated by commas
    public static ArrayList<SortOption> parseAll(Context context) {
        // Each entry must contain "|", since pair[1] needs a second part; e.g. "priority|asc"
        // gives field priority and order asc, and parts after the second are ignored.
        String[] sorts = AppPreferences.getInstance().getString("25").split(",");

        ArrayList<SortOption> options = new ArrayList<>();
        for (String opt : sorts) {
            String[] pair = opt.split("\\|");
            SortOption option = new SortOption();
            option.setField(pair[0]);
            option.setOrder(pair[1]);
            option.setLabel(labelFor(context, pair[0]));
            options.add(option);
        }
        return options;
    }

    /**
     * Maps the six known fields to localized string resources; any other field gets an empty
     * label.
     */
    public static String labelFor(Context context, String field) {
        switch (field) {
            case "priority": return context.getResources().getString(R.string.PRIORITY);
            case "feedTypeId": return context.getResources().getString(R.string.TYPE);
            case "feedTitle": return context.getResources().getString(R.string.TITLE);
            case "profileId": return context.getResources().getString(R.string.ASSIGNTO);
            case "startDateTime": return context.getResources().getString(R.string.FROM);
            case "endDateTime": return context.getResources().getString(R.string.TO_DT);
        }
        return "";
    }
}
