/*
 * Base RecyclerView holder that captures the item view's Context for subclasses and a viewType
 * code, default 113, which subclass constructors overwrite with their layout id; configure here
 * only logs that binding is not implemented.
 */
package com.valmeza.android.storepulse.project.viewholders;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.valmeza.android.storepulse.model.addtask.AddTaskConfig;
import com.valmeza.android.storepulse.util.AppLogger;

public class BaseViewHolder extends RecyclerView.ViewHolder {
	Context context;
	int viewType = 113;
	private static final String TAG = "BaseViewHolder";

	public BaseViewHolder(View itemView) {
		super(itemView);
		context = itemView.getContext();
	}

	public void configure(final int position, AddTaskConfig config) {
		AppLogger.logMessage(TAG, "configureHolder not implemented");
	}
}
