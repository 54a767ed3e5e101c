/*
 * Dialog-style activity that lists exactly one kind of choice, chosen by which intent extra is
 * present. The three kinds are question groups, previous walks or action labels. A tap puts the
 * choice into the result intent and calls `finish`. `finish` is overridden to animate `container`
 * out and only then really close, so every exit plays that animation. `container` starts GONE and
 * is animated in 100 ms after `onPostCreate`.
 */
package com.valmeza.android.components.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.Animation;
import android.widget.TextView;

import com.valmeza.android.components.views.CustomTextView;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.animation.ButtonStyler;
import com.valmeza.android.storepulse.animation.ButtonAnimator;
import com.valmeza.android.storepulse.project.adapter2.FormHistoryAdapter;
import com.valmeza.android.storepulse.project.form.adapter.FormActionAdapter;
import com.valmeza.android.storepulse.project.form.adapter.QuestionGroupAdapter;
import com.valmeza.android.storepulse.project.form.data.OrderedLabel;
import com.valmeza.android.storepulse.project.form.data.ResponseSectionInfo;
import com.valmeza.android.storepulse.project.entity.Walk;
import com.valmeza.android.storepulse.project.smartsearch.ListDividerDecoration;
import com.valmeza.android.storepulse.util.StorePulseUtils;
import com.valmeza.android.storepulse.util.ViewUtils;

import java.util.ArrayList;

public class ActionWindowActivity extends LogoutActivity {

	private RecyclerView listView;
	private TextView dialogTitleView;
	private CustomTextView emptyText;
	private View container;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setLayoutMode(R.layout.question_window, true, false, 3);
		listView = (RecyclerView) findViewById(R.id.folder_list);
		container = findViewById(R.id.viewContainer);
		dialogTitleView = (TextView) findViewById(android.support.v4.R.id.title);
		listView.setLayoutManager(new LinearLayoutManager(this));
		container.setVisibility(View.GONE);
		emptyText = (CustomTextView) findViewById(R.id.noDataTxt);
		Bundle args = getIntent().getExtras();
		// Keys are checked in this order, so "QUESTION_GROUPS" wins if several are present; with
		// none of them the list is left without an adapter.
		if (args.containsKey("QUESTION_GROUPS")) {
			showGroups((ArrayList<ResponseSectionInfo>) args.getSerializable("QUESTION_GROUPS"), args.getString("SELECTED"));
		} else if (args.containsKey("MODELS")) {
			showHistory((ArrayList<Walk>) args.getSerializable("MODELS"));
		} else if (args.containsKey("ACTION_MENU")) {
			showActions((ArrayList<OrderedLabel>) args.getSerializable("ACTION_MENU"));
		}
	}

	@Override
	protected void onPostCreate(@Nullable Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// The 100 ms delay lets the layout settle before the container, hidden in onCreate, is
		// styled and shown.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				new ButtonStyler(ActionWindowActivity.this, container).start();
			}
		}, 100);
	}

	@Override
	public void finish() {
		// The real `finish` runs in `onAnimationEnd`, so setting the result before calling
		// `finish()` still delivers it when the activity closes.
		new ButtonAnimator(this, container, View.GONE) {
			@Override
			public void onAnimationEnd(Animation animation) {
				super.onAnimationEnd(animation);
				ActionWindowActivity.super.finish();
			}
		}.start();
	}

	/**
	 * `selCode` marks the currently chosen group; selecting a group returns its code under
	 * "groupId". The list is shown even when it is empty.
	 */
	void showGroups(ArrayList<ResponseSectionInfo> groups, String selCode) {
		ViewUtils.setTextFromResource(dialogTitleView, R.string.SELECT_GRP);
		listView.setVisibility(View.VISIBLE);
		QuestionGroupAdapter adapter = new QuestionGroupAdapter(groups, this);
		adapter.setSelectedKey(selCode);
		adapter.setListener(new QuestionGroupAdapter.GroupSelectListener() {
			@Override
			public void onSelected(String code) {
				Intent intent = new Intent();
				intent.putExtra("groupId", code);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		listView.setAdapter(adapter);
	}

	void showHistory(ArrayList<Walk> models) {
		ViewUtils.setTextFromResource(dialogTitleView, R.string.PREVIOUS_RESPONSES);
		if (models != null && models.size() > 0) {
			listView.setVisibility(View.VISIBLE);
			// Overrides the PREVIOUS_RESPONSES title set just above, so a non-empty history shows
			// the HISTORY title.
			dialogTitleView.setText(getString(R.string.HISTORY));
			FormHistoryAdapter adapter = new FormHistoryAdapter(models, this);
			adapter.setListener(new FormHistoryAdapter.ItemClickListener() {
				@Override
				public void onItemClick(int position, Walk item) {
					Intent intent = new Intent();
					// The chosen walk is returned whole under "surveyModel", which needs `Walk` to
					// be serializable or parcelable.
					intent.putExtra("surveyModel", item);
					setResult(RESULT_OK, intent);
					finish();
				}
			});
			listView.setAdapter(adapter);
		} else {
			listView.setVisibility(View.GONE);
			emptyText.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The chosen action's status is returned under "id". The list's visibility is not changed
	 * here, so when there are items it stays as the layout defines it.
	 */
	void showActions(ArrayList<OrderedLabel> info) {
		ViewUtils.setTextFromResource(dialogTitleView, R.string.SELECT_OPT);

		if (!StorePulseUtils.isEmptyList(info)) {
			FormActionAdapter adapter = new FormActionAdapter(info, this);
			adapter.setListener(new FormActionAdapter.OnActionClickListener() {
				@Override
				public void onActionSelected(int status) {
					Intent intent = new Intent();
					intent.putExtra("id", status);
					setResult(RESULT_OK, intent);
					finish();
				}
			});
			listView.setAdapter(adapter);
			listView.addItemDecoration(new ListDividerDecoration(this, R.drawable.bg_diver));
		} else {
			listView.setVisibility(View.GONE);
			emptyText.setVisibility(View.VISIBLE);
		}
	}
}
