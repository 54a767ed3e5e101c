/*
 * Type with no members. Implementing it adds no behavior.
 */
package com.valmeza.android.storepulse.navigation;

public interface ToolbarHost {
}
