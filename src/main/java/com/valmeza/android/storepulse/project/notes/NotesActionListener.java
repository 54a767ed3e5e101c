/*
 * Callback NotesActionAdapter invokes with the action whose row was tapped.
 */
package com.valmeza.android.storepulse.project.notes;

/**
 * @see {@link NotesActionAdapter}
 */

public interface NotesActionListener {

    void onItemClick(NotesAction item);
}
