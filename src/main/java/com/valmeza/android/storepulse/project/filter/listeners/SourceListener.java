/*
 * Callback that receives the newly chosen SourceInfo when a source is selected.
 */
package com.valmeza.android.storepulse.project.filter.listeners;

import com.valmeza.android.storepulse.project.items.SourceInfo;

public interface SourceListener {

    void onSourceSelected(SourceInfo newSource);
}
