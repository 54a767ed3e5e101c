/*
 * Shows the audit trail of the note held in the shared static AppState.currentNote. onCreateView
 * binds the views and then calls showNotes, so that note must be set before the view is created.
 * showNotes sets the weekly or daily heading, sorts the entries with NoteDateComparator and gives
 * them to NoteAuditAdapter together with unitNames. A tap on an entry's text opens
 * ESSNotesAuditExpandActivity with that text. When there is no note or it has no entries, the
 * error text replaces the data layout.
 */
package com.valmeza.android.rws.ess.timecard;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valmeza.android.rws.ess.advancetimecard.model.AuditEntry;
import com.valmeza.android.rws.ess.core.SessionValue;
import com.valmeza.android.rws.ess.helpers.DividerItemDecoration;
import com.valmeza.android.rws.ess.helpers.EssLog;
import com.valmeza.android.rws.ess.helpers.TimeUtils;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.rws.ess.timecard.adapter.NoteAuditAdapter;
import com.valmeza.android.rws.ess.util.AppState;
import com.valmeza.android.rws.ess.util.collections.CollectionUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

/**
 * Shows the notes audit held in AppState.currentNote: a weekly or daily heading with its date,
 * then the audit entries, newest first.
 */
public class NotesAuditFragment extends SessionValue {

	private static final String TAG = "$" + NotesAuditFragment.class.getSimpleName() + "$";
	private LinearLayout auditDataLayout;
	private RecyclerView notesRecyclerView;
	private TextView errorMessageText;
	private TextView notesTypeText;
	private TextView notesDateText;
	/**
	 * A plain field set only by newInstance and kept out of the arguments bundle, so it holds only
	 * what newInstance gave.
	 */
	private HashMap<String, String> unitNames;

	public static NotesAuditFragment newInstance(String value, HashMap<String, String> map) {
		NotesAuditFragment fragment = new NotesAuditFragment();
		fragment.setValue(value);
		fragment.unitNames = map;
		return fragment;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.ess_fragment_notes_audit, container, false);
		try {
			// When the fragment is not attached, no views are bound and showNotes is not called;
			// the bare inflated layout is returned.
			if (isAdded() && getActivity() != null) {
				auditDataLayout = rootView.findViewById(R.id.ll_audit_data);
				notesRecyclerView = rootView.findViewById(R.id.rv_notes_audit);
				notesTypeText = rootView.findViewById(R.id.tv_notes_type);
				notesDateText = rootView.findViewById(R.id.tv_notes_date);
				errorMessageText = rootView.findViewById(R.id.tv_error_msg);

				LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
				notesRecyclerView.setLayoutManager(linearLayoutManager);
				notesRecyclerView.setItemAnimator(new DefaultItemAnimator());
				// Must run after the view fields above are bound, because showNotes writes to all
				// of them.
				showNotes();
			}
		} catch (Exception e) {
			EssLog.infoException(TAG, e);
		}
		return rootView;
	}

	private void showNotes() {
		try {
			if (isAdded() && getActivity() != null) {
				if (null == AppState.currentNote) {
					auditDataLayout.setVisibility(View.GONE);
					errorMessageText.setVisibility(View.VISIBLE);
				} else {
					// Only the exact value "W" picks the weekly heading with the week prefix; any
					// other type, null included, is shown as daily.
					if ("W".equals(AppState.currentNote.getNotesType())) {
						notesTypeText.setText(getString(R.string.ess_weekly_notes));
						// The numeric note date is turned into a string, parsed as yyyyMMdd and
						// written in the slashed format from AppState.
						String text = getString(R.string.ess_week_indicator) + " " + TimeUtils
								.reformatDate(String.valueOf(AppState.currentNote.getNotesDate()),
										"yyyyMMdd", AppState.dateFormatSlashed,
										getActivity());
						notesDateText.setText(text);
					} else {
						notesTypeText.setText(getString(R.string.ess_daily_notes));
						String text = TimeUtils
								.reformatDate(String.valueOf(AppState.currentNote.getNotesDate()),
										"yyyyMMdd", AppState.dateFormatSlashed,
										getActivity());
						notesDateText.setText(text);
					}
					ArrayList<AuditEntry> auditEntries = (ArrayList<AuditEntry>) AppState.currentNote
							.getAuditEntries();
					if (!CollectionUtils.isNullOrEmpty(auditEntries)) {
						// Sorting reorders the list returned by getAuditEntries itself, newest
						// first.
						Collections.sort(auditEntries, new NoteDateComparator());
						NoteAuditAdapter adapter = new NoteAuditAdapter(auditEntries,
								unitNames, getActivity(), new NoteAuditAdapter.TextClickListener() {
							@Override
							public void onTextClicked(String notesText) {
								Intent intent = new Intent(getActivity(),
										ESSNotesAuditExpandActivity.class);
								intent.putExtra("NOTES_AUDIT_EXPAND", notesText);
								startActivity(intent);
							}
						});
						// A new divider is added each time showNotes runs on the same view.
						notesRecyclerView.addItemDecoration(
								new DividerItemDecoration(getActivity(), 1));
						notesRecyclerView.setAdapter(adapter);
						// Both visibilities are set in each branch, so the screen always ends with
						// either the data or the error text showing.
						errorMessageText.setVisibility(View.GONE);
						auditDataLayout.setVisibility(View.VISIBLE);
					} else {
						auditDataLayout.setVisibility(View.GONE);
						errorMessageText.setVisibility(View.VISIBLE);
					}
				}

			}
		} catch (Exception e) {
			EssLog.infoException(TAG, e);
		}
	}

	/**
	 * A raw Comparator whose compare casts both arguments to AuditEntry, so it expects a list
	 * holding only audit entries.
	 */
	private class NoteDateComparator implements Comparator {

		@Override
		public int compare(Object o1, Object o2) {
			return compareByDate((AuditEntry) o1, (AuditEntry) o2);
		}

		/**
		 * Orders notes by audit time, newest first.
		 */
		public int compareByDate(AuditEntry notesA, AuditEntry notesB) {
			// Comparing B to A reverses the natural order of audit times. A null audit time on the
			// second entry throws inside the sort; showNotes then logs it and sets no adapter.
			return notesB.getAuditTime().compareTo(notesA.getAuditTime());
		}

	}

}
