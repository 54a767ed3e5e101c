/*
 * Holds the data the menu adapter binds for one row: id, type, texts, arrow flag, icon resource
 * and tint, selection state and a tag. The type chooses the row layout, and -1 in iconResId or
 * iconTint means no icon or no tint. Equality compares item ids only.
 */
package com.valmeza.android.storepulse.project.more.model;

/**
 * Data structure
 * that hold data for each item of the list
 */
public class MenuItem2 {
    /**
     * The id of Menu item
     */
    private int itemId;
    /**
     * The type of menu item
     */
    private int type;
    /**
     * The title of menu item
     */
    private String title;
    /**
     * The subtitle of menu item
     */
    private String subtitle;
    /**
     * Flag indicating whether forward icon should be displayed
     */
    private boolean arrowVisible;

    /**
     * The multi-argument constructors set this to -1, which the adapter reads as no icon; the
     * one-argument constructor leaves it at 0.
     */
    private int iconResId;

    private boolean selected;

    /**
     * -1 means no tint is applied when the row is bound.
     */
    private int iconTint = -1;

    /**
     * Opaque value that the adapter stores on the row view and passes to the click listener.
     */
    private Object tag;

    private int badgeCount = 0;

    /**
     * Constructor
     */
    public MenuItem2(int type) {
        // Sets only the type; the title, subtitle and other fields keep their defaults.
        this.type = type;
    }

    /**
     * Constructor
     */
    public MenuItem2(int itemId, int type, String title, String subtitle, boolean isArrowVisible) {
        this.itemId = itemId;
        this.type = type;
        this.title = title;
        this.subtitle = subtitle;
        this.arrowVisible = isArrowVisible;
        this.iconResId = -1;
    }

    public MenuItem2(int itemId, int type, String title, String subtitle, boolean isArrowVisible, Object tag) {
        this.itemId = itemId;
        this.type = type;
        this.title = title;
        this.subtitle = subtitle;
        this.arrowVisible = isArrowVisible;
        this.iconResId = -1;
        this.tag = tag;
    }

    public int getItemId() {
        return itemId;
    }

    public void setItemId(int itemId) {
        this.itemId = itemId;
    }

    public Object getTag() {
        return tag;
    }

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public boolean isArrowVisible() {
        return arrowVisible;
    }

    public int getIconResId() {
        return iconResId;
    }

    public void setIconResId(int iconResId) {
        this.iconResId = iconResId;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public int getIconTint() {
        return iconTint;
    }

    public void setIconTint(int iconTint) {
        this.iconTint = iconTint;
    }

    @Override
    public boolean equals(Object obj) {
        // Two items are equal when their ids match, whatever their titles, types or other fields.
        return getItemId() == ((MenuItem2) obj).getItemId();
    }
}
