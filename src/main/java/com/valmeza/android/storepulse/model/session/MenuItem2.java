/*
 * Describes one menu permission entry parsed by Gson. Its natural ordering sorts by tab position,
 * while equality and hashing use menuId with case ignored. Tab position is the only field with a
 * setter, so callers can assign display slots before sorting a list of items.
 */
package com.valmeza.android.storepulse.model.session;

import com.google.gson.annotations.SerializedName;
import com.valmeza.android.storepulse.util.HexEncoder;

public class MenuItem2 implements Comparable{
    @SerializedName("seqNo")
    private String sequenceNo;
    @SerializedName("menuLevel")
    private String menuLevel;
    @SerializedName("menuId")
    private String menuId;
    @SerializedName("menuName")
    private String menuName;
    @SerializedName("sortOrder")
    private String sortOrder;
    @SerializedName("tabPosition")
    private int tabPosition;

    @Override
    public int compareTo(Object o) {
        // The raw Comparable cast throws ClassCastException when the argument is anything other
        // than a MenuItem2.
        MenuItem2 menuItem = (MenuItem2) o;
        return compareByTabPosition(menuItem);
    }

    public int getTabPosition() {
        return tabPosition;
    }

    public void setTabPosition(int value) {
        tabPosition = value;
    }

    /**
     * Holds the HexEncoder form of the text, computed once when the class loads.
     */
    public static final String TEMP_USER_PERM = HexEncoder.toHex("TempUserPerm");

    public String getSequenceNo() {
        return sequenceNo;
    }

    public String getMenuLevel() {
        return menuLevel;
    }

    public String getMenuId() {
        return menuId;
    }

    public String getMenuName() {
        return menuName;
    }

    public String getSortOrder() {
        return sortOrder;
    }

    @Override
    public boolean equals(Object o) {
        if(this == o){
            return true;
        }
        if(!(o instanceof MenuItem2)){
            return false;
        }
        MenuItem2 menuItem = (MenuItem2) o;
        // Lowercasing both ids makes, for example, Sales and SALES equal, and hashCode lowercases
        // the same way so equal items share a hash; both methods need a non-null menuId.
        return this.menuId.toLowerCase().equals(menuItem.menuId.toLowerCase());
    }

    @Override
    public int hashCode() {
        return menuId.toLowerCase().hashCode();
    }
    /**
     * Compare Menu Item by Display Position
     *
     * -1: Current Instance is Less than Argument
     *  0: Both have the same position
     *  1: Current Instance is greater than Argument
     *
     * @param value Reference to List item
     * @return Negative, zero or positive
     */
    public int compareByTabPosition(MenuItem2 value){
        // Boxing hands the work to Integer.compareTo, which avoids the overflow that subtracting
        // two positions could cause; for positions 2 and 5 it returns -1, and for 5 and 2 it
        // returns 1.
        return ((Integer)this.tabPosition).compareTo(value.getTabPosition());
    }
}
