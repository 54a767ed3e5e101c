package com.valmeza.android.storepulse.util;

import android.view.View;
import android.widget.ListView;

/**
 * Told when a dragged row is picked up, moved over the list and put down.
 */
public interface ListEventListener {

    void onViewShown(View view);

    void onListChanged(int x, int y, ListView listView);

    void onViewHidden(View view);
}
