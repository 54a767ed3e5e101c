/*
 * Sorts ProjectType items alphabetically by type name, ignoring case; any other element type makes
 * compare throw ClassCastException.
 */
package com.valmeza.android.storepulse.util;

import com.valmeza.android.storepulse.model.pulse.items.ProjectType;

import java.util.Comparator;

public class NameComparator implements Comparator {

    public int compare(Object arg0, Object arg1) {
        return compareByName((ProjectType) arg0, (ProjectType) arg1);
    }

    public int compareByName(ProjectType arg0, ProjectType arg1) {
        return (arg0.getTypeName()).compareToIgnoreCase(arg1.getTypeName());
    }

}
