/*
 * Declares one callback, refresh(), which takes no arguments and returns nothing.
 */
package com.valmeza.android.storepulse.project.storework;

public interface StoreWorkListener {

    void refresh();
}
