/*
 * Renders a section header in the search criteria list. The constructor shows the section layout
 * and hides the card once, and configure only sets the title from the CodedLabel.
 */
package com.valmeza.android.storepulse.project.smartsearch.viewholder;

import android.view.View;
import android.widget.TextView;

import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.project.callback.ActivityCallback;
import com.valmeza.android.storepulse.project.model.CodedLabel;
import com.valmeza.android.storepulse.project.model.SearchCriteria;

public class SectionViewHolder extends SmartSearchViewHolder {
    private TextView sectionTitle;
    private final View sectionView;
    private final View cardView;

    public SectionViewHolder(View itemView, int viewType) {
        super(itemView);
        this.viewType = viewType;
        sectionView = itemView.findViewById(R.id.sectionViewLayout);
        sectionTitle = (TextView) itemView.findViewById(R.id.tvSection);
        cardView = itemView.findViewById(R.id.cardView);
        sectionView.setVisibility(View.VISIBLE);
        cardView.setVisibility(View.GONE);
    }

    @Override
    public void configure(SearchCriteria item, ActivityCallback listener, CodedLabel label) {
        // label must not be null, because its text is read without a check. item and listener are
        // not stored, so this holder keeps no other state.
        sectionTitle.setText(label.getLabel());
    }

}
