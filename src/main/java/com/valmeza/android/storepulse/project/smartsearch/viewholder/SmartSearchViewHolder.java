/*
 * Base holder for the smart search rows in this package. Subclasses set viewType in their
 * constructors and override configure to bind to a SearchCriteria item and an ActivityCallback
 * listener.
 */
package com.valmeza.android.storepulse.project.smartsearch.viewholder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.valmeza.android.storepulse.project.callback.ActivityCallback;
import com.valmeza.android.storepulse.project.model.CodedLabel;
import com.valmeza.android.storepulse.project.model.SearchCriteria;
import com.valmeza.android.storepulse.util.AppLogger;

public class SmartSearchViewHolder extends RecyclerView.ViewHolder {
    Context context;

    protected SearchCriteria item;
    protected ActivityCallback listener;
    int viewType;

    SmartSearchViewHolder(View view) {
        super(view);
        // The context comes from the item view, so subclasses can resolve strings and build
        // intents without another reference.
        context = view.getContext();
    }


    /**
     * This fallback only logs when a subclass does not override configure.
     */
    public void configure(SearchCriteria item, ActivityCallback listener, CodedLabel label) {
        AppLogger.debug("BaseSmartSearchViewHolder", "configureHolder not implemented");
    }

}
