/*
 * Binds the attachment row of the task form. The camera and gallery buttons follow the schedule's
 * showAttach flag, and the list beneath shows the pulse items held in ProjectFormState. bind takes
 * the WalkListener from the DetailedScheduleItem, and both the button clicks and the
 * AttachmentAdapter report to that same listener, so clicks do nothing until a detailed item has
 * been bound. Any other item type gets only the base binding.
 */
package com.valmeza.android.storepulse.project.task.view;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.valmeza.android.components.views.AttachmentButton;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.data.AppPreferences;
import com.valmeza.android.storepulse.model.pulse.Attachment;
import com.valmeza.android.storepulse.project.formlaunch.FormLauncher;
import com.valmeza.android.storepulse.project.form.adapter.AttachmentAdapter;
import com.valmeza.android.storepulse.project.schedule2.DetailedScheduleItem;
import com.valmeza.android.storepulse.project.schedule2.ProjectFormState;
import com.valmeza.android.storepulse.project.schedule2.ScheduleItem;
import com.valmeza.android.storepulse.project.smartsearch.ListDividerDecoration;
import com.valmeza.android.storepulse.util.StorePulseUtils;

import java.util.ArrayList;

public class AttachViewHolder extends BaseViewHolder implements AttachmentButton.OnAttachmentClickListener {

    private RecyclerView attachList;
    private AttachmentButton attachButton;
    private FormLauncher.WalkListener listener;

    public AttachViewHolder(View itemView) {
        super(itemView);
        attachButton = (AttachmentButton) itemView.findViewById(R.id.attachBtn);
        attachList = (RecyclerView) itemView.findViewById(R.id.attachList);
        // The vertical layout and divider are set once here because the holder is reused across
        // many binds.
        attachList.setLayoutManager(new LinearLayoutManager(itemView.getContext()));
        attachList.addItemDecoration(new ListDividerDecoration(itemView.getContext(), R.drawable.bg_diver));
        // Camera, gallery and link clicks all come back through onClick below.
        attachButton.setClickListener(this);
    }

    @Override
    public void bind(ScheduleItem item) {
        super.bind(item);
        if (item instanceof DetailedScheduleItem) {
            DetailedScheduleItem dsi = (DetailedScheduleItem) item;
            listener = dsi.getDetail();
            // Hidden first so a recycled holder does not keep a list from an earlier bind; it is
            // shown again only when pulse items exist.
            attachList.setVisibility(View.GONE);
            if (item.getSchedule().getShowAttach()) {
                attachButton.setCameraVisible(true);
                // The camera shows whenever attachments are allowed, and the gallery only when the
                // preference stored under "89" is false.
                attachButton.setGalleryVisible(!AppPreferences.getInstance().getBoolean("89"));
            } else {
                attachButton.setCameraVisible(false);
                attachButton.setGalleryVisible(false);
            }
            if (!StorePulseUtils.isEmpty(ProjectFormState.getInstance().getPulseItems())) {
                attachList.setVisibility(View.VISIBLE);
                // The adapter gets its own ArrayList copy of the pulse item list, so later
                // additions to the form state's list reach it only on the next bind.
                AttachmentAdapter adapter = new AttachmentAdapter(itemView.getContext(),
                        new ArrayList<Attachment>(ProjectFormState.getInstance().getPulseItems()));
                adapter.setListener(listener);
                attachList.setAdapter(adapter);
            }
        }
    }

    @Override
    public void onClick(View view, int id) {
        // Null until a DetailedScheduleItem is bound, so any click before that is dropped.
        if (listener != null) {
            // -1 for a link, 0 otherwise; the flag tells whether the camera was chosen
            listener.onItemToggled(id == R.id.linkView ? -1 : 0, id == R.id.cameraView);
        }
    }
}
