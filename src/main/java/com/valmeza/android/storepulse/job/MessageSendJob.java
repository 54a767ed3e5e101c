/*
 * Queues a comment send: the constructor keeps the form parameters, form id and name, new and
 * final flags and the feed item, and onRun hands them unchanged to CommentLoader.loadComments. The
 * job needs network and runs at priority 1000 in its own group, so sends run one after another; a
 * run that throws is not retried.
 */
package com.valmeza.android.storepulse.job;

import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;
import com.valmeza.android.storepulse.model2.PulseFeed;
import com.valmeza.android.storepulse.project.pulse.messaging.comment.CommentLoader;

import java.util.HashMap;

public class MessageSendJob extends Job {

	private static final String jobTag = "MessageSendJob";

	private final HashMap<String, String> formParams;

	private final String formId;
	private final String formName;
	private final boolean isNew;
	private final boolean isFinal;
	private final PulseFeed pulseItem;

	public MessageSendJob(HashMap<String, String> params, String formId, String formName,
			boolean isNew, boolean isFinal, PulseFeed pulseItem) {
		super(new Params(1000)
				.requireNetwork().groupBy(jobTag));
		this.formParams = params;
		this.formId = formId;
		this.formName = formName;
		this.isNew = isNew;
		this.isFinal = isFinal;
		this.pulseItem = pulseItem;
	}

	@Override
	protected void onCancel() {
	}

	@Override
	public void onAdded() {

	}

	@Override
	public void onRun() throws Throwable {
		CommentLoader.getInstance().loadComments(formParams, formId, formName, isNew, isFinal,
				pulseItem);
	}

	@Override
	protected boolean shouldReRunOnThrowable(Throwable throwable) {
		return false;
	}
}
