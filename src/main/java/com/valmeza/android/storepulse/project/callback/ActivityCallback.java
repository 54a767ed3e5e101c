/*
 * Interface for host callbacks: one delivers a SearchCriteria tagged with a requester int, the
 * other forwards an Intent with two codes.
 */
package com.valmeza.android.storepulse.project.callback;

import android.content.Intent;

import com.valmeza.android.storepulse.project.model.SearchCriteria;

public interface ActivityCallback {
    void onCriteriaSelected(int requestedBy, SearchCriteria criteria);

    void startForResult(int viewType,int requestCode,Intent intent);
}
