/*
 * Shows the form's priority on a tappable row. Binding picks an index: form.selectedIndex when it
 * is set and below the list size, the first item flagged selected when it is -1, otherwise 0. It
 * writes that item into form.priority and shows its description and an icon loaded from its
 * numeric code. A tap sends the whole list to SelectEntityActivity, with the result returned to
 * the host activity under request code 2222.
 */
package com.valmeza.android.storepulse.project.viewholders;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valmeza.android.components.activities.SelectEntityActivity;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.model.addtask.AddTaskConfig;
import com.valmeza.android.storepulse.model.addtask.AddTaskForm;
import com.valmeza.android.storepulse.model.addtask.PriorityItem;
import com.valmeza.android.storepulse.project.pulse.feed.FeedIconLoader;
import com.valmeza.android.storepulse.util.StorePulseUtils;

import java.util.ArrayList;

public class PriorityHolder extends BaseViewHolder implements View.OnClickListener {
    private TextView titleView;
    private View selectionLayout;
    private ImageView arrowView;
    public View mandatoryView;
    private TextView priorityText;
    private ImageView priorityImage;
    private ArrayList<PriorityItem> priorities;
    private static final String TAG = "PriorityHolder";

    public PriorityHolder(View itemView, int layoutId) {
        super(itemView);
        viewType = layoutId;
        mandatoryView = itemView.findViewById(R.id.mandatoryView);
        titleView = (TextView) itemView.findViewById(R.id.mTvTitle);
        selectionLayout = itemView.findViewById(R.id.selectionLayout);
        arrowView = (ImageView) itemView.findViewById(R.id.arrowView);
        priorityText = (TextView) itemView.findViewById(R.id.priority_text);
        priorityImage = (ImageView) itemView.findViewById(R.id.priority_imageView);
        itemView.setOnClickListener(this);
    }

    @Override
    public void configure(final int position,AddTaskConfig config) {
        bindPriority(config);
    }


    private void bindPriority(final AddTaskConfig config) {
        arrowView.setVisibility(View.VISIBLE);
        selectionLayout.setVisibility(View.VISIBLE);
        mandatoryView.setVisibility(View.VISIBLE);
        titleView.setText(context.getString(R.string.PRIORITY));
        priorities = config.getPriorities();
        AddTaskForm form = config.getFormData();
        // Index 0 is the fallback for both branches; e.g. selectedIndex -1 with flags [false,
        // true, false] gives 1, while selectedIndex 5 with three items gives 0.
        int idx = 0;
        // no stored choice: fall back to the item flagged as selected
        if(form.selectedIndex == -1) {
            for (int i = 0; i < priorities.size(); i++) {
                if (priorities.get(i).getSelected()) {
                    idx = i;
                    break;
                }
            }
        } else {
            if(form.selectedIndex < priorities.size()) {
                idx = form.selectedIndex;
            }
        }
        // The priority list must be non-empty here, since get(0) on an empty list throws.
        PriorityItem pi = priorities.get(idx);
        // Storing the shown item on every bind keeps form.priority in step with what the row
        // displays.
        form.priority = pi;
        priorityText.setText(pi.getDescription());
        // The code must parse as an int, which picks the icon FeedIconLoader puts into
        // priorityImage.
        int pr = Integer.parseInt(pi.getCode());
        FeedIconLoader.getInstance().loadIcon(priorityImage, pr);
    }

    @Override
    public void onClick(View v) {
        // With no priorities loaded the tap does nothing.
        if(StorePulseUtils.isEmptyList(priorities))
            return;
        Intent intent = new Intent(context, SelectEntityActivity.class);
        intent.putExtra("PRIORITY_LIST", priorities);
        intent.putExtra("TITLE", context.getString(R.string.PRIORITY));
        ((Activity)context).startActivityForResult(intent, 2222);
    }
}
