/*
 * Holds the feed filter and sort choices for one screen key and turns them into request query
 * parameters. getInstance keeps one instance per key in a static map, and the constructor fills
 * defaults and the date list. reset clears the choices, and loadFromPreferences resets and can
 * then restore a saved org-level choice. toQueryMap builds the parameter map for requests.
 * getWeekRangeString computes the current week's dates, from fiscal periods when a fixed calendar
 * is set up, and caches the joined text statically until clearCache, which also drops every
 * instance.
 */
package com.valmeza.android.storepulse.model.selection;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.valmeza.android.storepulse.data.AppPreferences;
import com.valmeza.android.storepulse.project.groups.fiscal.FiscalManager;
import com.valmeza.android.storepulse.project.response.GroupResponse;
import com.valmeza.android.storepulse.project.response.WeekInfo;
import com.valmeza.android.storepulse.project.settings.SetupParser;
import com.valmeza.android.storepulse.util.Constants;
import com.valmeza.android.storepulse.util.StorePulseUtils;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class FeedFilter {
    public String filterType;
    public String filterId;
    public boolean filterActive;
    /**
     * -1 means no task view; only the value 1 makes toQueryMap send "TV".
     */
    public byte taskView = -1;
    public String feedTitle;
    public String tags;
    public String searchText;
    public Set<String> messageTypes;
    public Set<String> feedTypeIds;
    public Set<String> statuses;
    public Set<Integer> priorities;
    public boolean acknowledgeFlag;
    public boolean flag;
    public boolean follow;
    public boolean pin;
    public List<String> dates;
    public String favoritesFilterText;
    public String allFeedsFilterText;
    public String howDoFilterText;
    public String actNowFilterText;
    public LinkedHashMap<String, String> calFilterOrgLevel;
    public LinkedHashMap<String, String> calFilterUnit;
    public boolean sortActive;
    public ArrayList<SortOption> sortOptions;
    public boolean featureEnabled;
    public boolean lookupEnabled;
    public LinkedHashMap<String, String> orgFilters, unitFilters, teamFilters, roleFilters, levelFilters;
    public LinkedHashMap<String, String> locationFilters;
    public String statusText;

    public String statusFilter;
    /**
     * The key decides the dates in initDates ("calendar") and whether reset also clears the org,
     * unit, team, role, location and level maps ("leadership").
     */
    private final String key;

    // One filter instance per screen key
    private static HashMap<String, FeedFilter> instances = new HashMap<>();

    /**
     * Creates the filter for an unknown key, or for one mapped to null, on first use. Later calls
     * return the same object, so changes made by one caller are seen by every other holder of that
     * key.
     */
    public static FeedFilter getInstance(String key) {
        if (instances == null) {
            instances = new HashMap<>();
        }
        if (!instances.containsKey(key) || instances.get(key) == null) {
            instances.put(key, new FeedFilter(key));
        }
        return instances.get(key);
    }

    private FeedFilter(String key) {
        this.key = key;
        filterActive = false;
        feedTitle = "";
        searchText = "";
        messageTypes = new HashSet<>();
        feedTypeIds = new HashSet<>();
        statuses = new HashSet<>();
        priorities = new HashSet<>();
        acknowledgeFlag = false;
        flag = false;
        follow = false;
        pin = false;
        initDates();
        favoritesFilterText = "";
        allFeedsFilterText = "";
        howDoFilterText = "";
        actNowFilterText = "";
        sortActive = false;
        sortOptions = new ArrayList<>();
        taskView = -1;
        // Fields are still null in a new object, so in the constructor these checks always take
        // the else branch and create empty maps.
        if (calFilterOrgLevel != null) {
            calFilterOrgLevel.clear();
        } else {
            calFilterOrgLevel = new LinkedHashMap<>(0);
        }
        if (calFilterUnit != null) {
            calFilterUnit.clear();
        } else {
            calFilterUnit = new LinkedHashMap<>(0);
        }
        // The constructor always builds the six extra filter maps here, while reset rebuilds them
        // only for the "leadership" key.
        resetFilters();
    }

    /**
     * For "calendar", moves to the last day of the current month and passes that day and the
     * month's length to lastDaysList, e.g. 30 for a 30-day month. Other keys count the configured
     * date range back from today.
     */
    private void initDates() {
        if ("calendar".equals(key)) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new Date());
            calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
            dates = new ArrayList<>(StorePulseUtils.lastDaysList(calendar.getTime(), calendar.getActualMaximum(Calendar.DAY_OF_MONTH)));
        } else {
            dates = new ArrayList<>(StorePulseUtils.lastDaysList(new Date(), SetupParser.getInstance().getDateRange()));
        }
    }

    /**
     * Static, so shared by all keys; empty means the range hasn't been computed yet.
     */
    private static String cachedWeekRange = "";

    /**
     * Drops the week-range cache and every instance, so later getInstance calls build fresh
     * filters with new dates.
     */
    public static void clearCache() {
        cachedWeekRange = "";
        instances.clear();
    }

    private void resetFilters() {
        featureEnabled = false;
        lookupEnabled = false;
        if (orgFilters != null) {
            orgFilters.clear();
        } else {
            orgFilters = new LinkedHashMap<>(0);
        }
        if (unitFilters != null) {
            unitFilters.clear();
        } else {
            unitFilters = new LinkedHashMap<>(0);
        }
        if (teamFilters != null) {
            teamFilters.clear();
        } else {
            teamFilters = new LinkedHashMap<>(0);
        }
        if (roleFilters != null) {
            roleFilters.clear();
        } else {
            roleFilters = new LinkedHashMap<>(0);
        }
        if (locationFilters != null) {
            locationFilters.clear();
        } else {
            locationFilters = new LinkedHashMap<>(0);
        }
        if (levelFilters != null) {
            levelFilters.clear();
        } else {
            levelFilters = new LinkedHashMap<>(0);
        }
    }

    /**
     * Sets filterId and filterType to "" where the constructor leaves them null. It leaves dates,
     * the *FilterText fields, statusText, statusFilter and the enabled flags untouched.
     */
    public void reset() {
        filterId = "";
        filterType = "";
        filterActive = false;
        feedTitle = "";
        tags = "";
        searchText = "";
        messageTypes = new HashSet<>();
        messageTypes = new HashSet<>();
        feedTypeIds = new HashSet<>();
        statuses = new HashSet<>();
        priorities = new HashSet<>();
        acknowledgeFlag = false;
        flag = false;
        follow = false;
        pin = false;
        taskView = -1;
        if (calFilterOrgLevel != null) {
            calFilterOrgLevel.clear();
        } else {
            calFilterOrgLevel = new LinkedHashMap<>(0);
        }
        if (calFilterUnit != null) {
            calFilterUnit.clear();
        } else {
            calFilterUnit = new LinkedHashMap<>(0);
        }
        clearSorting();
        if ("leadership".equals(key)) {
            resetFilters();
        }
    }

    /**
     * Always resets first. When switchChangedFromRole is true and preference "46" holds a saved
     * group, it adds one org-level entry, trimmed group level to trimmed group name, which
     * toQueryMap then sends as calFilterOrgLevel.
     */
    public void loadFromPreferences(boolean switchChangedFromRole) {
        reset();
        if (switchChangedFromRole) {
            if (AppPreferences.getInstance().contains("46")) {
                Type resultType = new TypeToken<GroupResponse.Group>() {
                }.getType();
                GroupResponse.Group savedGroup = AppPreferences.getInstance().getObject("46", resultType);
                if (savedGroup != null) {
                    calFilterOrgLevel.put(savedGroup.getGroupLevel().trim(), savedGroup.getGroupName().trim());
                }
            }

        }
    }

    public void clearSorting() {
        sortActive = false;
        sortOptions.clear();
    }

    public HashMap<String, String> toQueryMap() {
        HashMap<String, String> filterMap = new HashMap<>(0);
        // The status, priority, type, title, tag, feed-type, flag and taskView entries go in only
        // while filterActive. The calendar org/unit and sort entries below are added regardless.
        if (filterActive) {
            // A saved system filter is sent by id only
            if (!StorePulseUtils.isEmptyString(filterId) && "SYSTEM".equals(filterType)) {
                filterMap.put("filterId", filterId);
                return filterMap;
            }
            // Each set is joined with commas, e.g. statuses {"OPEN","DONE"} give "OPEN,DONE" in
            // set order, and an entry is added only when the joined text isn't empty.
            String statusStr = StorePulseUtils.joinStrings(",", statuses);
            String priorityStr = StorePulseUtils.joinIntegers(",", priorities);
            String typeStr = StorePulseUtils.joinStrings(",", messageTypes);
            String feedTypeStr = StorePulseUtils.joinStrings(",", feedTypeIds);
            if (!StorePulseUtils.isEmptyString(statusStr)) {
                filterMap.put("status", statusStr);
            }
            if (!StorePulseUtils.isEmptyString(priorityStr)) {
                filterMap.put("priority", priorityStr);
            }
            if (!StorePulseUtils.isEmptyString(typeStr)) {
                filterMap.put("messageType", typeStr);
            }
            if (!StorePulseUtils.isEmptyString(feedTitle)) {
                filterMap.put("feedTitle", feedTitle);
            }
            if (!StorePulseUtils.isEmptyString(tags)) {
                filterMap.put("tags", tags);
            }
            if (!StorePulseUtils.isEmptyString(feedTypeStr)) {
                filterMap.put("feedTypeId", feedTypeStr);
            }
            // Boolean choices are sent as "1" only when set; false values are left out rather than
            // sent as "0".
            if (acknowledgeFlag) {
                filterMap.put("acknowledgeFlag", "1");
            }
            if (pin) {
                filterMap.put("pin", "1");
            }
            if (flag) {
                filterMap.put("flag", "1");
            }
            if (follow) {
                filterMap.put("follow", "1");
            }
            // taskView is always sent while filterActive: "TV" for 1, an empty string otherwise,
            // including the default -1.
            if (taskView == 1) {
                filterMap.put("taskView", "TV");
            } else {
                filterMap.put("taskView", "");
            }
        }
        // Org levels are sent as the key set's text form, e.g. "[A, B]", passed through
        // stripQuotes with all spaces removed. Unit keys are sent only when at least one org level
        // is present.
        if (!StorePulseUtils.isEmptyMap(calFilterOrgLevel)) {
            String orgLabel = StorePulseUtils.stripQuotes(calFilterOrgLevel.keySet().toString()).replaceAll(" ", "");
            filterMap.put("calFilterOrgLevel", orgLabel);
            if (!StorePulseUtils.isEmptyMap(calFilterUnit)) {
                String unitLabel = StorePulseUtils.stripQuotes(calFilterUnit.keySet().toString()).replaceAll(" ", "");
                filterMap.put("calFilterUnit", unitLabel);
            }
        }

        // Options are joined in list order, and the trailing comma is cut off, e.g. priority|asc
        // then feedTitle|desc give sortBy "priority,feedTitle" and sortOrder "asc,desc".
        if (sortActive) {
            ArrayList<SortOption> sortOptions = this.sortOptions;
            StringBuilder sortByStr = new StringBuilder();
            StringBuilder sortOrderStr = new StringBuilder();
            for (int i = 0; i < sortOptions.size(); i++) {
                SortOption opt = sortOptions.get(i);
                sortByStr.append(opt.getField()).append(",");
                sortOrderStr.append(opt.getOrder()).append(",");
            }
            StringBuilder sortBy = new StringBuilder(sortByStr.substring(0, sortByStr.length() - 1));
            StringBuilder sortOrder = new StringBuilder(sortOrderStr.substring(0, sortOrderStr.length() - 1));
            filterMap.put("sortBy", sortBy.toString());
            filterMap.put("sortOrder", sortOrder.toString());
        }
        return filterMap;
    }

    /**
     * Puts a comma after every date, so the result keeps a trailing comma, e.g. "a,b,"; an empty
     * list gives "".
     */
    public String getDateList() {
        StringBuilder str = new StringBuilder("");
        for (int i = 0; i < dates.size(); i++) {
            str.append(dates.get(i)).append(",");
        }
        return str.toString();
    }

    /**
     * Computed only while the cache is empty. With a fixed calendar, the date format comes from
     * preference "70" (or Constants.DATE_FORMAT), and the periods come from preference "74".
     */
    public String getWeekRangeString() {
        Calendar cal;
        Date beg = null;
        Date end = null;
        if (TextUtils.isEmpty(cachedWeekRange)) {
            boolean isFail = false;
            if (SetupParser.getInstance().isFixedCalendar()) {
                try {
                    SimpleDateFormat sdf;
                    if (!StorePulseUtils.isEmptyString(AppPreferences.getInstance().getString("70"))) {
                        sdf = new SimpleDateFormat(AppPreferences.getInstance().getString("70"), Locale.getDefault());
                    } else {
                        sdf = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
                    }
                    ArrayList<WeekInfo> fiscalPeriods = AppPreferences.getInstance().getObject("74", new TypeToken<ArrayList<WeekInfo>>() {
                    }.getType());
                    int fiscalPeriodIndex = FiscalManager.findCurrentPeriodIndex(fiscalPeriods, new Date());
                    // No period contains today, so the first period is used.
                    if (fiscalPeriodIndex == -1)
                        fiscalPeriodIndex = 0;
                    WeekInfo curWeek = fiscalPeriods.get(fiscalPeriodIndex);
                    beg = sdf.parse(curWeek.getStartDate());
                    end = sdf.parse(curWeek.getEndDate());
                } catch (Exception e) {
                    e.printStackTrace();
                    isFail = true;
                }
            } else {
                isFail = true;
            }
            // Fall back to the current calendar week
            if (isFail) {
                // Midnight today is moved to the locale's first weekday, and the end is one week
                // later minus one day; e.g. a Sunday-start locale gives Sunday through Saturday.
                cal = Calendar.getInstance();
                cal.set(Calendar.HOUR_OF_DAY, 0);
                cal.clear(Calendar.MINUTE);
                cal.clear(Calendar.SECOND);
                cal.clear(Calendar.MILLISECOND);
                int day = cal.getFirstDayOfWeek();
                cal.set(Calendar.DAY_OF_WEEK, day);
                beg = cal.getTime();
                cal.add(Calendar.WEEK_OF_YEAR, 1);
                cal.add(Calendar.DAY_OF_WEEK, -1);
                end = cal.getTime();
            }
            List<String> range = StorePulseUtils.dateRangeList(beg, end);
            StringBuilder str = new StringBuilder("");
            for (int i = 0; i < range.size(); i++) {
                str.append(range.get(i)).append(",");
            }
            int len = str.length();
            // Drops the trailing comma; Math.max keeps the length at 0 when the range is empty.
            str.setLength(Math.max(len - ",".length(), 0));
            // Cached statically, so the same range is returned until clearCache, even after the
            // week has changed.
            cachedWeekRange = str.toString();
        }
        return cachedWeekRange;
    }


}
