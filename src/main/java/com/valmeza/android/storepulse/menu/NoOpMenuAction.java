/*
 * An action that does nothing, stored for null or unregistered menu actions.
 */
package com.valmeza.android.storepulse.menu;

public class NoOpMenuAction implements MenuAction {

    @SuppressWarnings("EmptyMethod")
    @Override
    public void run() {
    }

}
