/*
 * A parameterless callback that a menu item runs when clicked.
 */
package com.valmeza.android.storepulse.menu;

public interface MenuAction {

    void run();

}
