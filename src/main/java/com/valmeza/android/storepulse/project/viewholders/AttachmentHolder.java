/*
 * Handles an attachment row whose item view is an AttachmentButton. configure keeps the row's
 * config, registers this holder for clicks, hides the link choice, and hides the gallery choice
 * when the boolean preference "89" is true. A camera or gallery click checks the form's item count
 * and accumulated size, then starts ImageSelectorActivity for the slots still free.
 */
package com.valmeza.android.storepulse.project.viewholders;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.valmeza.android.components.activities.AddTaskActivity;
import com.valmeza.android.components.activities.ImageSelectorActivity;
import com.valmeza.android.components.views.AttachmentButton;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.data.AppPreferences;
import com.valmeza.android.storepulse.model.addtask.AddTaskConfig;
import com.valmeza.android.storepulse.model.addtask.AddTaskForm;
import com.valmeza.android.storepulse.util.StorePulseUtils;

public class AttachmentHolder extends BaseViewHolder implements AttachmentButton.OnAttachmentClickListener {
	private AttachmentButton attachButton;
	private AddTaskConfig task;

	public AttachmentHolder(View itemView,int layoutId) {
		super(itemView);
		viewType = layoutId;
		// The inflated item view must itself be an AttachmentButton, or this cast throws.
		attachButton = (AttachmentButton) itemView;
	}

	@Override
	public void configure(final int position,AddTaskConfig config) {
		attachButton.setClickListener(this);
		task = config;
		attachButton.setGalleryVisible(!AppPreferences.getInstance().getBoolean("89"));
		attachButton.setLinkVisible(false);
	}


	private void showAttachmentPicker(AddTaskConfig task, boolean isCamera) {
		AddTaskForm formData = task.getFormData();

		// at most 5 attachments, and the total size must stay within the allowed limit
		if (formData.getPulseItems().size() >= 5 || formData.maxSize > AddTaskActivity.maxAttachmentSize) {
			StorePulseUtils.showToast(context, context.getString(R.string.MAX_ATTACH_MSG));
			return;
		}

		int max = 5 - formData.getPulseItems().size();

		// One free slot gives request type 2, otherwise 1; e.g. 4 items leave max 1 and type 2,
		// while 2 items leave max 3 and type 1.
		int requestType = max == 1 ? 2 : 1;

		Intent intent = ImageSelectorActivity.createIntent((Activity) context, max, requestType, isCamera, true, false,
                isCamera || (AppPreferences.getInstance().getBoolean("89")));
		((Activity)context).startActivityForResult(intent, 66);
	}


	@Override
	public void onClick(View v, int viewId) {
		// Any click not coming from cameraView is treated as a gallery request.
		showAttachmentPicker(task, viewId == R.id.cameraView);
	}
}
