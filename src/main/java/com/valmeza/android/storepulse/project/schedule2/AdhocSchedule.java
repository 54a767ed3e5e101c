/*
 * Holds the recurrence choice of the schedule step as one option object per frequency, each stored
 * in optionsByKey under its two-letter key (AD daily, AW weekly, AM monthly, AY yearly), with
 * selectedKey naming the active one. Each option turns its fields into request parameters through
 * fillParams and into a readable summary through toString, reading the mode names from
 * SettingsHolder's settings. Only the daily option is created up front, so any other option must
 * be registered through addOption before setSelectedKey points at it. The options are non-static
 * inner classes, so serializing one also serializes its enclosing AdhocSchedule.
 */
package com.valmeza.android.storepulse.project.schedule2;

import com.valmeza.android.components.ValmezaApplication;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.model.addtask.SelectItem;
import com.valmeza.android.storepulse.util.AppLogger;

import java.io.Serializable;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * A summary of selections on schedule step
 */
public class AdhocSchedule implements Serializable {

    /**
     * Starts as the daily key, so that getSelectedOption returns the DailyOption added by the
     * constructor before any user choice.
     */
    private String selectedKey = "AD";

    /**
     * Daily recurrence: either every N days (option value "1", with dailyDays as N) or the other
     * mode from the settings list, with defaults taken from the adhoc daily settings when it is
     * built.
     */
    public class DailyOption implements ScheduleOption {

        String dailyOption;

        String dailyDays;

        public DailyOption() {
            DailyScheduleData dailySchedule = SettingsHolder.getInstance().getSettings().getAdhocDailyFreq();
            List<SelectItem> list = dailySchedule.getDailyOptDetails();
            this.dailyOption = "1"; //default
            // The day count starts at the range's current value, e.g. a currVal of 3 gives "3".
            this.dailyDays = String.valueOf(dailySchedule.getDailyDays().getCurrVal());
            // Stops at the first primary item in list order; for items with values "1" and "2"
            // where only "2" is primary, dailyOption becomes "2", and with no primary item "1"
            // stays.
            for (SelectItem item : list) {
                // a primary option overrides the default
                if (item.isPrimary()) {
                    this.dailyOption = item.getValue();
                    break;
                }
            }
        }

        public String getDailyOption() {
            return dailyOption;
        }

        public void setDailyOption(String dailyOption) {
            this.dailyOption = dailyOption;
        }

        public String getDailyDays() {
            return dailyDays;
        }

        public void setDailyDays(String dailyDays) {
            this.dailyDays = dailyDays;
        }

        @Override
        public void fillParams(HashMap<String, String> params) {
            // The option value is always sent, but the day count is added only in the every-N-days
            // mode "1", so any other mode leaves dailyDaysCurrVal out of the map.
            params.put("dailyOptVal", dailyOption);
            if ("1".equals(this.dailyOption)) {
                params.put("dailyDaysCurrVal", dailyDays);
            }
        }

        @Override
        public String toString() {
            // Mode names come from the settings list by position: index 0 names the every-N-days
            // mode and index 1 the other; a first name "Every" with dailyDays "3" gives "Every 3 "
            // followed by the localized DAYS text.
            try {
                List<SelectItem> options = SettingsHolder.getInstance().getSettings().getAdhocDailyFreq().getDailyOptDetails();
                if ("1".equals(dailyOption)) {
                    return options.get(0).getName() + " " + dailyDays + " " + ValmezaApplication.getInstance().getString(R.string.DAYS);
                } else {
                    return options.get(1).getName();
                }
            } catch (Exception ex) {
                return "";
            }
        }

        @Override
        public String getKey() {
            return "AD";
        }
    }

    /**
     * Weekly recurrence, every weeksNo weeks on the chosen days; both fields start null and are
     * set only through the setters.
     */
    public class WeeklyOption implements ScheduleOption {

        String weeksNo;

        List<SelectItem> selectedDays;

        public String getWeeksNo() {
            return weeksNo;
        }

        public void setWeeksNo(String weeksNo) {
            this.weeksNo = weeksNo;
        }

        public List<SelectItem> getSelectedDays() {
            return selectedDays;
        }

        public void setSelectedDays(List<SelectItem> selectedDays) {
            this.selectedDays = selectedDays;
        }

        @Override
        public void fillParams(HashMap<String, String> params) {
            params.put("weeksNoCurrVal", this.weeksNo);
            // Day values are joined with commas into one parameter, in the list's current order,
            // which toString may already have changed by sorting.
            params.put("adhocWeeklySelDaysList", SelectItem.joinValues(this.selectedDays, ","));
        }

        @Override
        public String toString() {
            try {
                // Sorts the caller's selectedDays list in place, so both the summary and any later
                // fillParams see the days ordered by value; a null list or a null value lands in
                // the catch and gives "".
                Collections.sort(selectedDays, new Comparator() {
                    @Override
                    public int compare(Object lhs, Object rhs) {
                        return compareNames((SelectItem) lhs, (SelectItem) rhs);
                    }

                    public int compareNames(SelectItem lhs, SelectItem rhs) {
                        // case-sensitive ordering by value
                        return lhs.getValue().compareTo(rhs.getValue());
                    }
                });

                // Joins REC_EVERY, the week count, WEEKS_ON and the comma-joined day names with
                // single spaces.
                return ValmezaApplication.getInstance().getString(R.string.REC_EVERY) + " " +
                        weeksNo + " " + ValmezaApplication.getInstance().getString(R.string.WEEKS_ON) + " " +
                        SelectItem.joinNames(selectedDays, ",");
            } catch (Exception ex) {
                return "";
            }
        }

        @Override
        public String getKey() {
            return "AW";
        }
    }

    /**
     * Monthly recurrence with two modes chosen by monthOption: "1" means day monthDay of every
     * monthNo months, and any other value means weekOfMonth's dayOfWeek of every monthNo1 months.
     */
    public class MonthlyOption implements ScheduleOption {

        String monthOption;

        String monthDay;
        String monthNo;

        SelectItem weekOfMonth;
        SelectItem dayOfWeek;

        String monthNo1;

        public String getMonthOption() {
            return monthOption;
        }

        public void setMonthOption(String monthOption) {
            this.monthOption = monthOption;
        }

        public String getMonthDay() {
            return monthDay;
        }

        public void setMonthDay(String monthDay) {
            this.monthDay = monthDay;
        }

        public String getMonthNo() {
            return monthNo;
        }

        public void setMonthNo(String monthNo) {
            this.monthNo = monthNo;
        }

        public SelectItem getWeekOfMonth() {
            return weekOfMonth;
        }

        public void setWeekOfMonth(SelectItem weekOfMonth) {
            this.weekOfMonth = weekOfMonth;
        }

        public SelectItem getDayOfWeek() {
            return dayOfWeek;
        }

        public void setDayOfWeek(SelectItem dayOfWeek) {
            this.dayOfWeek = dayOfWeek;
        }

        public void setMonthNo1(String monthNo1) {
            this.monthNo1 = monthNo1;
        }

        public String getMonthNo1() {
            return monthNo1;
        }

        @Override
        public void fillParams(HashMap<String, String> params) {
            params.put("monthOptVal", this.monthOption);
            // Only the active mode's fields are sent; outside mode "1", weekOfMonth and dayOfWeek
            // must be non-null because their values are read without checks.
            if ("1".equals(this.monthOption)) {
                params.put("monthDayCurrVal", this.monthDay);
                params.put("monthNoCurrVal", this.monthNo);
            } else {
                params.put("selWhichWeek", this.weekOfMonth.getValue());
                params.put("selWhichWeekDay", this.dayOfWeek.getValue());
                params.put("monthNo1CurrVal", this.monthNo1);
            }
        }

        @Override
        public String toString() {
            try {
                // Index 0 and 1 of the monthly option list name the two modes; mode "1" with day
                // "15" and months "2" gives the first name, "15", the OF_EVERY text, "2" and the
                // MONTHS text, joined by spaces.
                List<SelectItem> options = SettingsHolder.getInstance().getSettings().getAdhocMonthlyFreq().getMonthOptDetails();
                if ("1".equals(this.monthOption)) {
                    return options.get(0).getName() + " " + monthDay + " " + ValmezaApplication.getInstance().getString(R.string.OF_EVERY) + " " + monthNo + " " + ValmezaApplication.getInstance().getString(R.string.MONTHS);
                } else {
                    return options.get(1).getName() + " " + weekOfMonth.getName() + " " + dayOfWeek.getName() + " "
                            + ValmezaApplication.getInstance().getString(R.string.OF_EVERY) + " " + monthNo1 + " " + ValmezaApplication.getInstance().getString(R.string.MONTHS);
                }
            } catch (Exception ex) {
                return "";
            }
        }

        @Override
        public String getKey() {
            return "AM";
        }
    }

    /**
     * Yearly recurrence: mode "1" uses selectedMonth and yearDayNo, and any other mode uses
     * weekOfYear, dayOfWeek and yearMonth, each of which must be set before fillParams reads its
     * value.
     */
    public class YearlyOption implements ScheduleOption {

        String yearOption;

        SelectItem selectedMonth;
        String yearDayNo;

        SelectItem weekOfYear;
        SelectItem dayOfWeek;
        SelectItem yearMonth;

        public String getYearOption() {
            return yearOption;
        }

        public void setYearOption(String yearOption) {
            this.yearOption = yearOption;
        }

        public SelectItem getSelectedMonth() {
            return selectedMonth;
        }

        public void setSelectedMonth(SelectItem selectedMonth) {
            this.selectedMonth = selectedMonth;
        }

        public SelectItem getYearMonth() {
            return yearMonth;
        }

        public void setYearMonth(SelectItem yearMonth) {
            this.yearMonth = yearMonth;
        }

        public SelectItem getWeekOfYear() {
            return weekOfYear;
        }

        public void setWeekOfYear(SelectItem weekOfYear) {
            this.weekOfYear = weekOfYear;
        }

        public SelectItem getDayOfWeek() {
            return dayOfWeek;
        }

        public void setDayOfWeek(SelectItem dayOfWeek) {
            this.dayOfWeek = dayOfWeek;
        }

        public String getYearDayNo() {
            return yearDayNo;
        }

        public void setYearDayNo(String yearDayNo) {
            this.yearDayNo = yearDayNo;
        }

        @Override
        public void fillParams(HashMap<String, String> params) {
            params.put("yearOptVal", this.yearOption);
            if ("1".equals(this.yearOption)) {
                params.put("selWhichMonth", selectedMonth.getValue());
                params.put("yearDayNoCurrVal", yearDayNo);
            } else {
                params.put("selWhichYearWeek", weekOfYear.getValue());
                params.put("selWhichYearWeekDay", dayOfWeek.getValue());
                params.put("selYearMonth", yearMonth.getValue());
            }
        }

        @Override
        public String toString() {
            try {
                // Positions 0 and 1 of the yearly option list name the two modes; unlike the other
                // summaries, no localized joining words are added.
                List<SelectItem> options = SettingsHolder.getInstance().getSettings().getAdhocYearlyFreq().getYearOptValsList();
                if ("1".equals(yearOption)) {
                    return options.get(0).getName() + " " + selectedMonth.getName() + " " + yearDayNo;
                } else {
                    return options.get(1).getName() + " " + weekOfYear.getName() + " " +
                            dayOfWeek.getName() + " " + yearMonth.getName();
                }
            } catch (Exception ex) {
                return "";
            }
        }

        @Override
        public String getKey() {
            return "AY";
        }
    }

    /**
     * Holds one option per key, so adding a second option with the same key replaces the first.
     */
    HashMap<String, ScheduleOption> optionsByKey = new HashMap<String, ScheduleOption>(0);

    public AdhocSchedule() {
        addOption(new DailyOption());
    }

    /**
     * Contract shared by the four options: getKey supplies both the map key and the code
     * setSelectedKey expects, and fillParams writes the option's request parameters into the given
     * map.
     */
    public interface ScheduleOption extends Serializable {
        void fillParams(HashMap<String, String> params);

        String getKey();
    }

    /**
     * Returns the option registered for the key, or null when there is none; a failure during the
     * lookup is logged and also gives null.
     */
    public ScheduleOption getOption(String key) {
        try {
            if (optionsByKey.get(key) != null) {
                return optionsByKey.get(key);
            }
        } catch (Exception e) {
            AppLogger.logException("AdhocSelectedOption", e);
        }
        return null;
    }

    public void addOption(ScheduleOption option) {
        optionsByKey.put(option.getKey(), option);
    }

    /**
     * Returns null when selectedKey has no registered option, e.g. after setSelectedKey("AM") with
     * no MonthlyOption added.
     */
    public ScheduleOption getSelectedOption() {
        return optionsByKey.get(selectedKey);
    }

    public void setSelectedKey(String selectedKey) {
        this.selectedKey = selectedKey;
    }

}
