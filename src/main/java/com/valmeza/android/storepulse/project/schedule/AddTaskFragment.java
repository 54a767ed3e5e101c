/*
 * Hosts the add-task form: it reads the project type and a create-task address from the arguments,
 * sets up the toolbar and list, and hands the list to a TaskFormPresenter that fills it. Save runs
 * TaskValidator, and a callback with an empty message counts as success and starts
 * StoreWorkSubmitter, whose message is shown as a toast before the host activity is finished.
 * Activity results are forwarded to the presenter, and destroying the fragment clears the shared
 * SelectionManager and ProjectFormState singletons so the next form starts empty.
 */
package com.valmeza.android.storepulse.project.schedule;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.model.addtask.SimpleProjectType;
import com.valmeza.android.storepulse.project.schedule2.ProjectFormState;
import com.valmeza.android.storepulse.project.schedule2.SelectionManager;
import com.valmeza.android.storepulse.project.schedule2.StoreWorkSubmitter;
import com.valmeza.android.storepulse.project.schedule2.TaskFormPresenter;
import com.valmeza.android.storepulse.project.schedule2.TaskValidator;
import com.valmeza.android.storepulse.project.smartsearch.ListDividerDecoration;
import com.valmeza.android.storepulse.util.ProgressPagerFragment;
import com.valmeza.android.storepulse.util.StorePulseUtils;
import com.valmeza.android.storepulse.util.ViewUtils;

public class AddTaskFragment extends ProgressPagerFragment implements View.OnClickListener,
                StoreWorkSubmitter.StoreWorkListener, TaskValidator.TaskValidatorListener, TaskFormPresenter.ViewCallbacks {

	private SimpleProjectType projectType;
	private String createTaskUrl;

	private RecyclerView recyclerView;
	private TaskFormPresenter presenter;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Retaining the instance keeps projectType, createTaskUrl and the presenter across
		// configuration changes instead of rebuilding them.
		setRetainInstance(true);

		Bundle args = getArguments();
		if (args != null) {
			if (args.containsKey("PROJTYPEDATA")) {
				projectType = (SimpleProjectType) args.getParcelable("PROJTYPEDATA");
			}
			if (args.containsKey("CREATETASK_URL")) {
				String tmp = args.getString("CREATETASK_URL");
				// A key that is present but holds null falls back to
				// StorePulseUtils.getBaseUrlKey() before trimming.
				if (tmp == null) {
					tmp = StorePulseUtils.getBaseUrlKey();
				}
				this.createTaskUrl = extractBaseUrl(tmp);
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
	                         @Nullable ViewGroup container,
	                         @Nullable Bundle savedInstanceState) {

		return inflater.inflate(R.layout.add_task_layout, container, false);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		this.recyclerView = ViewUtils.findView(view, R.id.addTaskRecyclerView);
		this.recyclerView.setLayoutManager(new LinearLayoutManager(this.context));
		this.recyclerView.addItemDecoration(new ListDividerDecoration(this.context, R.drawable.bg_diver));
		this.setupToolbar(view);
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initPresenter();
	}

	private void setupToolbar(View view) {

		Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
		toolbar.setContentInsetsAbsolute(0, 0);
		ImageView ivBack = (ImageView) toolbar.findViewById(R.id.ivBack);
		ImageView ivSave = (ImageView) toolbar.findViewById(R.id.ivSave);
		ivSave.setOnClickListener(this);
		ivBack.setOnClickListener(this);

		// On tablets the back button shows a delete icon instead, but it still calls
		// onBackPressed.
		if (StorePulseUtils.isTablet(this.context)) {
			ivBack.setImageResource(R.drawable.ic_action_delete);
		}

		// The title falls back to the ADD_TASK string when there is no project type or its title
		// is empty.
		if (this.projectType == null || StorePulseUtils.isEmptyString(this.projectType.getTitle())) {
			((TextView) toolbar.findViewById(R.id.tv_add_task_title)).setText(this.getString(R.string.ADD_TASK));
		} else {
			((TextView) toolbar.findViewById(R.id.tv_add_task_title)).setText(this.projectType.getTitle());
		}
		ImageView imageView = (ImageView) toolbar.findViewById(R.id.add_task_icon);
		// The icon is loaded only when the toolbar layout contains add_task_icon and a project
		// type is set.
		if (imageView != null && this.projectType != null) {
			String imageName = StorePulseUtils.buildProjectTypeImageUrl(this.context, this.projectType.getProjectType());

			// The icon address is the server URL followed by the image name built from the project
			// type.
			Glide.with(this.context)
					.load(StorePulseUtils.getServerUrl(this.context) + imageName)
					.into(imageView);
		}
	}

	/**
	 * Keeps everything up to and including the last slash, e.g. "a/b/create" gives "a/b/"; text
	 * without a slash gives an empty string.
	 */
	private String extractBaseUrl(String createUrl) {
		return createUrl.contains("/") ? createUrl.substring(0, createUrl.lastIndexOf("/") + 1) : "";
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.ivSave:
				// The validator reports back through onValidationError, where an empty message
				// leads to submission.
				TaskValidator.getInstance().setListener(this).createValidation(this.context).validate();
				break;
			case R.id.ivBack:
				this.host.onBackPressed();
				break;
		}
	}

	/**
	 * Called from onActivityCreated, after onViewCreated has set recyclerView, because bindViews
	 * needs the list view.
	 */
	public void initPresenter() {
		this.presenter = new TaskFormPresenter(this.createTaskUrl, this.projectType).bindViews(this.context, this.recyclerView)
				.setListener(this)
				.load();
	}

	@Override
	public void showProgress(String message) {
		// The message passed in is ignored; the dialog is always shown with empty text.
		showProgressDialog("");
	}

	@Override
	public void hideProgress() {
		hideProgressDialog();
	}

	@Override
	public void startActivityForResult2(Intent intent, int code) {
		// Starting from the fragment routes the result back to onActivityResult here, which
		// forwards it to the presenter.
		startActivityForResult(intent, code);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (this.presenter != null) {
			this.presenter.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Both singletons hold the form's state across screens, so they are cleared when this
		// screen is destroyed.
		SelectionManager.getInstance().reset();
		ProjectFormState.getInstance().reset();
	}

	// TaskValidatorListener interface methods
	@Override
	public void onValidationError(String message) {
		// An empty or null message means validation passed: the progress dialog is shown and the
		// task is submitted to createTaskUrl; otherwise the message is shown as a toast.
		if (TextUtils.isEmpty(message)) {
			showProgressDialog("");
			StoreWorkSubmitter.getInstance().setListener(this).createRequest(this.context, this.createTaskUrl).submit();
		} else {
			showToast(message);
		}
	}

	// StoreWorkListener interface methods
	@Override
	public void onMessage(String message) {
		showToast(message);
		// Any message from the submitter ends the screen after its toast is queued.
		this.host.finish();
	}

	private void showToast(final String message) {
		// Posted to the UI thread so it can be called from any thread; the progress dialog is
		// hidden before the toast appears.
		host.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				hideProgressDialog();
				Toast.makeText(context, message, Toast.LENGTH_LONG).show();
			}
		});
	}
}
