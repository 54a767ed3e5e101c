package com.valmeza.android.rws.ess.model;

import java.io.Serializable;

/**
 * The availability of one day of the month view: label the date (yyyyMMdd), count the day of
 * week, priority the week of month, token permanent or temporary; active base, expired
 * preferred, locked on call, visible day off and selected a non-working day.
 */
public class DisplayOptions implements Serializable {
    private String label;
    private int count;
    private int priority;
    private String token;
    private boolean active;
    private boolean expired;
    private boolean locked;
    private boolean visible;
    private boolean selected;

    public String getLabel() {
        return label;
    }

    public int getCount() {
        return count;
    }

    public int getPriority() {
        return priority;
    }

    public String getToken() {
        return token;
    }

    public boolean isActive() {
        return active;
    }

    public boolean isExpired() {
        return expired;
    }

    public boolean isLocked() {
        return locked;
    }

    public boolean isVisible() {
        return visible;
    }

    public boolean isSelected() {
        return selected;
    }

    public String getDate() {
        return label;
    }

    public String getType() {
        return token;
    }

    public void setLabel(String value) {
        this.label = value;
    }

    public void setCount(int value) {
        this.count = value;
    }

    public void setPriority(int value) {
        this.priority = value;
    }

    public void setToken(String value) {
        this.token = value;
    }

    public void setActive(boolean value) {
        this.active = value;
    }

    public void setExpired(boolean value) {
        this.expired = value;
    }

    public void setLocked(boolean value) {
        this.locked = value;
    }

    public void setVisible(boolean value) {
        this.visible = value;
    }

    public void setSelected(boolean value) {
        this.selected = value;
    }
}
