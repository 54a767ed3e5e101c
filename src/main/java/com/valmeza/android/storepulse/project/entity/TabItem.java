package com.valmeza.android.storepulse.project.entity;

import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.valmeza.android.storepulse.data.AppPreferences;
import com.valmeza.android.storepulse.util.StorePulseUtils;

import java.util.ArrayList;

/**
 * Describes one tab by its key and description, and holds static helpers that sort tab keys into
 * kinds. Equality and hashing use the key alone, so two items with the same key but different text
 * count as equal in sets and in list lookups. parseTabs reads the tab list stored for a role in
 * AppPreferences. The other helpers compare a key against fixed strings to pick a mode, a kind or
 * a sort order.
 */
public class TabItem {

    /**
     * Gson accepts any of desc, description or defaultText as the JSON key for this field.
     */
    @SerializedName(value = "desc", alternate = {"description", "defaultText"})
    private String description;

    @SerializedName("key")
    private String key;


    public TabItem() {

    }


    public TabItem(String key) {
        this.key = key;
    }

    public String getDescription() {
        return description;
    }

    public String getKey() {
        return key;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        TabItem tabItem = (TabItem) o;
        // Two items whose keys are both null are equal.
        return key != null ? key.equals(tabItem.key) : tabItem.key == null;
    }

    @Override
    public int hashCode() {
        // Follows equals: a null key hashes to 0, so equal items always share a hash.
        return key != null ? key.hashCode() : 0;
    }

    public static ArrayList<TabItem> parseTabs(String selectedRole) {
        ArrayList<TabItem> tabItems = new ArrayList<>();
        // The role string is the preference key; the method always returns a new list, which stays
        // empty when isEmptyList rejects the stored value.
        ArrayList<TabItem> tabs = AppPreferences.getInstance().getObject(selectedRole, new TypeToken<ArrayList<TabItem>>() {
        }.getType());
        if (!StorePulseUtils.isEmptyList(tabs)) {
            tabItems.addAll(tabs);
        }
        return tabItems;
    }

    public static boolean isActCreateOrSubmit(String key){
        // Matches only the exact create and submit keys; REFRESH_ forms are not accepted here.
        return "tab-form-act-create-on".equals(key) ||
                "tab-form-act-submit-on".equals(key);
    }

    public static boolean isNotConductOrSchedule(String key){
        // True for any key other than the four conduct and schedule keys, plain or REFRESH_, and
        // also for null, since equals on a literal accepts null.
        return !"tab-sw-conduct".equals(key)&& !"tab-sw-schedule".equals(key) && !"REFRESH_tab-sw-conduct".equals(key) && !"REFRESH_tab-sw-schedule".equals(key);
    }

    public static boolean isScheduleTab(String key){
        // Both the plain and the REFRESH_ schedule keys count.
        return "tab-sw-schedule".equals(key)|| "REFRESH_tab-sw-schedule".equals(key);
    }


    public static String getTemplateTabMode(String tabKey){
        // Example: REFRESH_tab-sw-act-on-template gives C, while tab-sw-act-on gives R.
        return ("tab-sw-act-on-template".equals(tabKey) || "REFRESH_tab-sw-act-on-template".equals(tabKey))?"C":"R";
    }

    public static String getCreatedTabMode(String tabKey){
        // Unlike getTemplateTabMode, no REFRESH_ key is matched here, so any such key gives R.
        return ("tab-form-created".equals(tabKey) || "tab-form-act-create-on".equals(tabKey))?"C":"R";
    }

    public static boolean isConductScheduleOrAct(String tabKey) {
        // Only the four plain keys count; their REFRESH_ forms give false.
        return "tab-sw-conduct".equals(tabKey)|| "tab-sw-schedule".equals(tabKey) ||
                "tab-sw-act-on".equals(tabKey) || "tab-sw-act-on-template".equals(tabKey);
    }

    public static int getTabSortOrder(String tabKey) {
        // A switch on a String throws NullPointerException when tabKey is null. Example:
        // tab-form-created gives 2, and any key not listed, including REFRESH_ forms, gives 4.
        switch (tabKey) {
            case "tab-form-submitted":
                return 1;
            case "tab-form-created":
                return 2;
            case "tab-form-act-submit-on":
                return 3;
            default:
                return 4;
        }
    }
}
