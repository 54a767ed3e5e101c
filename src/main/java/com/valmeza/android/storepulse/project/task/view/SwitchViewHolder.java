/*
 * Binds an on/off row. The switch shows ProjectFormState's active flag, and a tap anywhere on the
 * row flips the switch and writes the new state back.
 */
package com.valmeza.android.storepulse.project.task.view;

import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.TextView;

import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.project.schedule2.ProjectFormState;
import com.valmeza.android.storepulse.project.schedule2.ScheduleItem;
import com.valmeza.android.storepulse.project.schedule2.TextItem;

public class SwitchViewHolder extends BaseViewHolder implements View.OnClickListener {
    private TextView titleView;
    private SwitchCompat switchView;

    public SwitchViewHolder(View itemView) {
        super(itemView);
        titleView = (TextView) itemView.findViewById(R.id.tvTitle);
        switchView = (SwitchCompat) itemView.findViewById(R.id.mSwitch);
        itemView.setOnClickListener(this);
    }

    @Override
    public void bind(ScheduleItem item) {
        super.bind(item);
        if (item instanceof TextItem) {
            TextItem ti = (TextItem) item;
            titleView.setText(ti.getText());
            // Read from the shared form state on every bind, so a recycled row shows the current
            // flag.
            switchView.setChecked(ProjectFormState.getInstance().isActive());
        }
    }

    @Override
    public void onClick(View view) {
        // The switch is flipped first, and its new checked value is what gets stored. For example,
        // an unchecked switch becomes checked and setActive(true) runs.
        switchView.setChecked(!switchView.isChecked());
        ProjectFormState.getInstance().setActive(switchView.isChecked());
    }
}
