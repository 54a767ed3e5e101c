/*
 * A schedule form row that adds a fixed label text and an editable flag to the base ScheduleItem's
 * view type, enabled state and settings.
 */
package com.valmeza.android.storepulse.project.schedule2;

public class TextItem extends ScheduleItem {

    private String text;
    private boolean editable;

    public TextItem(int viewType, boolean isEnabled, TaskSettings taskSettings, String text, boolean editable) {
        super(viewType, isEnabled, taskSettings);
        this.text = text;
        this.editable = editable;
    }

    public String getText(){
        return text;
    }
}
