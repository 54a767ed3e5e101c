/*
 * Implemented by views that StyleHelper calls back through restoreWatcher right after it
 * highlights their text.
 */
package com.valmeza.android.storepulse.theme.highlight;

public interface HighlightListener {
    void restoreWatcher();
}
