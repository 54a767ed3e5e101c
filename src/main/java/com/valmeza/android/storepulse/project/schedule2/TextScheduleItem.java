/*
 * A ScheduleItem carrying three text fields; the constructor takes them in the order primary,
 * tertiary, secondary, so callers must pass the third text before the second.
 */
package com.valmeza.android.storepulse.project.schedule2;

/**
 * Schedule item with text fields
 */
public class TextScheduleItem extends ScheduleItem {

    private String primary;
    private String secondary;
    private String tertiary;

    public TextScheduleItem(int layoutId, boolean recurring, TaskSettings schedule,
                            String primary, String tertiary, String secondary) {
        super(layoutId, recurring, schedule);
        this.primary = primary;
        this.secondary = secondary;
        this.tertiary = tertiary;
    }

    public String getPrimary() {
        return primary;
    }

    public String getSecondary() {
        return secondary;
    }

    public String getTertiary() {
        return tertiary;
    }
}
