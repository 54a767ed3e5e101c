/*
 * Binds the priority row: it shows the label, the selected PriorityItem's description and its
 * icon, and it registers the item's callback under this adapter position. A tap anywhere on the
 * row runs that callback through ProjectFormState.
 */
package com.valmeza.android.storepulse.project.task.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.model.addtask.PriorityItem;
import com.valmeza.android.storepulse.project.pulse.feed.FeedIconLoader;
import com.valmeza.android.storepulse.project.schedule2.LabeledScheduleItem;
import com.valmeza.android.storepulse.project.schedule2.ProjectFormState;
import com.valmeza.android.storepulse.project.schedule2.ScheduleItem;

/**
 * mandatoryView is the same view the base holds, privately, under the same name.
 */
public class PriorityViewHolder extends BaseViewHolder implements View.OnClickListener {
    private static final String TAG = "PriorityViewHolder";
    public View mandatoryView;
    private TextView titleView;
    private View selectionLayout;
    private ImageView arrowView;
    private TextView priorityText;
    private ImageView priorityImage;

    public PriorityViewHolder(View itemView) {
        super(itemView);
        mandatoryView = itemView.findViewById(R.id.mandatoryView);
        titleView = (TextView) itemView.findViewById(R.id.mTvTitle);
        selectionLayout = itemView.findViewById(R.id.selectionLayout);
        arrowView = (ImageView) itemView.findViewById(R.id.arrowView);
        priorityText = (TextView) itemView.findViewById(R.id.priority_text);
        priorityImage = (ImageView) itemView.findViewById(R.id.priority_imageView);
        itemView.setOnClickListener(this);
    }

    @Override
    public void bind(ScheduleItem item) {
        super.bind(item);
        bindPriority(item);
    }

    private void bindPriority(ScheduleItem item) {
        if (item instanceof LabeledScheduleItem) {
            LabeledScheduleItem csi = (LabeledScheduleItem) item;
            arrowView.setVisibility(View.VISIBLE);
            selectionLayout.setVisibility(View.VISIBLE);
            // This runs after super.bind, so for labeled items the marker is visible whatever
            // isRecurring returns.
            mandatoryView.setVisibility(View.VISIBLE);
            titleView.setText(csi.getLabel());

            PriorityItem priorityItem = ProjectFormState.getInstance().getSelectedChoice();
            priorityText.setText(priorityItem.getDescription());
            // The code must be a decimal integer; anything else makes parseInt throw
            // NumberFormatException during bind.
            int priority = Integer.parseInt(priorityItem.getCode());
            FeedIconLoader.getInstance().loadIcon(priorityImage, priority);
            // The callback is keyed by adapter position, and onClick passes the same position to
            // runCallback.
            ProjectFormState.getInstance().addCallback(getAdapterPosition(), ((LabeledScheduleItem) item).getCallback());
        }
    }

    @Override
    public void onClick(View v) {
        ProjectFormState.getInstance().runCallback(getAdapterPosition());
    }
}
