/*
 * Binds the ignore-case switch row to the SearchCriteria. configure sets the switch from
 * item.isIgnoreCase and then installs a listener that writes each change back to the item.
 */
package com.valmeza.android.storepulse.project.smartsearch.viewholder;

import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.CompoundButton;

import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.project.callback.ActivityCallback;
import com.valmeza.android.storepulse.project.model.CodedLabel;
import com.valmeza.android.storepulse.project.model.SearchCriteria;

public class SwitchViewHolder extends SmartSearchViewHolder {
    private SwitchCompat switchView;

    public SwitchViewHolder(View itemView, int viewType) {
        super(itemView);
        this.viewType = viewType;
        switchView = (SwitchCompat) itemView.findViewById(R.id.ignoreCase);
    }

    @Override
    public void configure(SearchCriteria item, ActivityCallback listener, CodedLabel label) {
        this.item = item;
        this.listener = listener;

        // The checked state is set before the new listener is attached. On a rebind the earlier
        // listener is still in place here, but item was already reassigned above, so it only
        // writes the new item's own value back to it.
        switchView.setChecked(item.isIgnoreCase());
        switchView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SwitchViewHolder.this.item.setIgnoreCase(isChecked);
            }
        });
    }
}
