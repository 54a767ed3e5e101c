/*
 * Declares a single callback, execute(), that takes no arguments and returns nothing.
 */
package com.valmeza.android.storepulse.project.addtask.callback;

public interface ActionCallback {
	public void execute();
}
