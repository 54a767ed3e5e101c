package com.valmeza.android.rws.ess.model;

import java.io.Serializable;

public class StatusFlags implements Serializable {
    private int level;
    private boolean active;
    private boolean visible;
    private boolean submitted;
    private boolean enabled;
    private String title;
    private String subtitle;
    private boolean locked;
    private boolean archived;
    private boolean deleted;
    private boolean pinned;
    private boolean hidden;
    private boolean readOnly;
    private boolean approved;
    private boolean finalized;
    private String footer;

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public boolean b() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean c() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setSubmitted(boolean submitted) {
        this.submitted = submitted;
    }

    public boolean d() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public boolean e() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public boolean f() {
        return archived;
    }

    public void setArchived(boolean archived) {
        this.archived = archived;
    }

    public boolean g() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public boolean h() {
        return pinned;
    }

    public void setPinned(boolean pinned) {
        this.pinned = pinned;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    public boolean i() {
        return approved;
    }

    public void setApproved(boolean approved) {
        this.approved = approved;
    }

    public void setFinalized(boolean finalized) {
        this.finalized = finalized;
    }

    public void setFooter(String footer) {
        this.footer = footer;
    }
}
