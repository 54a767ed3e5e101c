/*
 * Callback for when a feed item at a list position is selected.
 */
package com.valmeza.android.storepulse.project.pulse.adapters;

import com.valmeza.android.storepulse.model2.PulseFeed;

public interface ItemSelectListener {
    void onItemSelected(int position, PulseFeed projectInfo);
}
