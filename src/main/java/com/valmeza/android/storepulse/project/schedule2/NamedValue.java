/*
 * Wraps one name string, set only by the constructor.
 */
package com.valmeza.android.storepulse.project.schedule2;

/**
 * A named value
 */
public class NamedValue {

    String name;

    public NamedValue(String name) {
        this.name = name;
    }
}
