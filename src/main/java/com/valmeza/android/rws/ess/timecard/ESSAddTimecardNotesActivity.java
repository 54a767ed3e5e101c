/*
 * Adds or edits the timecard note held in AppState.currentNote, shown in a pager with an editor
 * tab (AddNotesFragment), an audit tab (NotesAuditFragment) or both. setupViews sets the buttons
 * by read-only state. If any audit entry names a user other than the signed-in employee, it first
 * runs FetchAssociateTask to post those user ids and copy the reply's key/value pairs into
 * auditDetails; otherwise it builds the tabs at once. Save validates the note and posts it with
 * SaveNoteTask. handleSaveResult then alerts, and a successful path closes with RESULT_OK after
 * resetting AppState notes and posting a SaveResult on EventBus. The editor fragment calls
 * reloadCurrentNote to rebuild the tabs from the current note.
 */
package com.valmeza.android.rws.ess.timecard;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.valmeza.android.common.ViewUtils;
import com.valmeza.android.rws.ess.advancetimecard.model.AuditEntry;
import com.valmeza.android.rws.ess.advancetimecard.model.NoteText;
import com.valmeza.android.rws.ess.advancetimecard.model.ResponseStatus;
import com.valmeza.android.rws.ess.advancetimecard.model.SaveResult;
import com.valmeza.android.rws.ess.core.BaseActivity;
import com.valmeza.android.rws.ess.core.ESSApplication;
import com.valmeza.android.rws.ess.helpers.EssLog;
import com.valmeza.android.rws.ess.helpers.FragmentListPagerAdapter;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.rws.ess.timecard.model.TimecardNote;
import com.valmeza.android.rws.ess.util.AppState;
import com.valmeza.android.rws.ess.util.ResourceUtils;
import com.valmeza.android.rws.ess.util.RwsHttpClient;
import com.valmeza.android.rws.ess.util.collections.CollectionUtils;
import com.valmeza.android.rws.ess.core.SessionValue;
import com.valmeza.android.rws.ess.views.MyButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This activity contains add timecard notes screen
 * with 2 tabs – add notes and audit tab.
 *
 */
public class ESSAddTimecardNotesActivity extends BaseActivity implements View.OnClickListener, AddNotesFragment.NotesCallback {

	private static final String TAG = "$" + ESSAddTimecardNotesActivity.class.getSimpleName() + "$";
	private LayoutInflater inflater;
	private TabLayout tabLayout;
	private ViewPager viewPager;
	private MyButton saveButton;
	/**
	 * Starts as the intent extras and is replaced by reloadCurrentNote. setupAdapter reads its
	 * "editNote" value and hands it to the editor fragment.
	 */
	private Bundle arguments;
	/**
	 * Recreated empty on every setupViews and filled only by FetchAssociateTask's response. It is
	 * passed as is to the audit tab.
	 */
	private HashMap<String, String> auditDetails;
	private ESSApplication app;
	/**
	 * Kept so setupTabs can remove the previous listener before adding a new one. Without that,
	 * each rebuild would stack another listener on the pager.
	 */
	private ViewPager.OnPageChangeListener pageChangeListener;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ess_add_notes);
		try {
			app = (ESSApplication) getApplicationContext();
			inflater = getLayoutInflater();
			setupViews();
		} catch (Exception e) {
			EssLog.infoException(TAG, e);
		}
	}

	private void setupViews() {
		try {

			MyButton cancel = (MyButton) this.findViewById(R.id.btn_add_action_cancel);
			ImageButton home = (ImageButton) this.findViewById(R.id.btn_home);
			saveButton = (MyButton) this.findViewById(R.id.btn_add_action_save);
			tabLayout = (TabLayout) findViewById(R.id.add_notes_tabs);
			viewPager = (ViewPager) findViewById(R.id.tcViewPager);

			arguments = this.getIntent().getExtras();

			cancel.setOnClickListener(this);
			home.setOnClickListener(this);
			// This is only a starting state; the read-only checks below override the visibility.
			saveButton.setVisibility(View.VISIBLE);
			saveButton.setOnClickListener(this);

			if (TimecardFragment2.payrollReleased) {

				if (!TimecardFragment2.timecardData.isReadOnlyAfterRelease()) {
					saveButton.setVisibility(View.VISIBLE);
					cancel.setVisibility(View.VISIBLE);
					home.setVisibility(View.GONE);
				} else {
					home.setVisibility(View.VISIBLE);
					cancel.setVisibility(View.GONE);
					saveButton.setVisibility(View.INVISIBLE);
				}
			} else {
				if (!TimecardFragment2.timecardData.isReadOnly()) {
					saveButton.setVisibility(View.VISIBLE);
					cancel.setVisibility(View.VISIBLE);
					home.setVisibility(View.GONE);
				} else {
					home.setVisibility(View.VISIBLE);
					cancel.setVisibility(View.GONE);
					saveButton.setVisibility(View.INVISIBLE);
				}
			}

			auditDetails = new HashMap<String, String>();
			String authUserId = "";
			boolean isNotAuthor = false;

			// With no cached JSON, authUserId stays empty, so any non-blank audit user id counts
			// as another author and triggers the fetch.
			if (AppState.jsonCache != null) {
				JSONObject associateDetails = AppState.jsonCache.getJSONObject("associateBasicDetailsBO");
				authUserId = associateDetails.getString("employeeId");

			}

			if (AppState.currentNote != null && !CollectionUtils.isEmptyList(AppState.currentNote.getAuditDetails())) {
				ArrayList<AuditEntry> auditEnteries = (ArrayList<AuditEntry>) AppState.currentNote.getAuditDetails();

				// The loop does not stop early; one foreign id is enough. For example, entries by
				// ids [me, me, 42] set isNotAuthor to true.
				for (int i = 0; i < auditEnteries.size(); i++) {
					String userId = auditEnteries.get(i).getAuditUserId();

					if (!ViewUtils.isBlank(userId) && !userId.equals(authUserId)) {
						isNotAuthor = true;
					}

				}

				// Audit entries by other users need their names fetched first
				if (isNotAuthor) {
					new FetchAssociateTask().execute();
				} else {
					setupTabs();
				}
			} else {
				setupTabs();
			}

		} catch (Exception e) {
			EssLog.infoException(TAG, e);
		}

	}

	private void setupTabs() {
		try {

			// setupTabs runs again after the fetch and on reloadCurrentNote, so old pages and tabs
			// are cleared before the new adapter is attached.
			if (viewPager != null && viewPager.getChildCount() > 0) {
				viewPager.removeAllViews();
			}

			if (tabLayout != null && tabLayout.getTabCount() > 0) {
				tabLayout.removeAllTabs();
			}

			setupAdapter(viewPager);
			tabLayout.setupWithViewPager(viewPager);

			// Each tab gets an inflated custom view with its adapter title at 16sp. The divider
			// line is hidden when there is only one tab.
			for (int i = 0; i < tabLayout.getTabCount(); i++) {
				TabLayout.Tab tab = tabLayout.getTabAt(i);
				TextView title;
				View tabView = inflater.inflate(R.layout.ess_timecard_notes_tab_layout, tabLayout, false);
				title = (TextView) tabView.findViewById(R.id.tab_title);
				View line = tabView.findViewById(R.id.tab_view);
				title.setTextSize(16.0f);
				if (tabLayout.getTabCount() == 1) {
					line.setVisibility(View.GONE);
				} else {
					line.setVisibility(View.VISIBLE);
				}

				if (tab != null) {
					title.setText(tab.getText());
					tab.setCustomView(tabView);
				}

			}

			if (pageChangeListener != null) {
				viewPager.removeOnPageChangeListener(pageChangeListener);
			}
			pageChangeListener = new ViewPager.OnPageChangeListener() {

				@Override
				public void onPageSelected(int position) {
					if (TimecardFragment2.payrollReleased) {

						// Save appears only on page 0 and only when the note is editable under the
						// flag that applies to the payroll state.
						if (position == 0 && !TimecardFragment2.timecardData.isReadOnlyAfterRelease()) {
							saveButton.setVisibility(View.VISIBLE);
						} else {
							saveButton.setVisibility(View.INVISIBLE);
						}

					} else {

						if (position == 0 && !TimecardFragment2.timecardData.isReadOnly()) {
							saveButton.setVisibility(View.VISIBLE);
						} else {
							saveButton.setVisibility(View.INVISIBLE);
						}

					}

				}

				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

				}

				@Override
				public void onPageScrollStateChanged(int state) {

				}
			};
			viewPager.addOnPageChangeListener(pageChangeListener);

		} catch (Exception e) {
			EssLog.infoException(TAG, e);
		}
	}

	private void setupAdapter(ViewPager viewPager) {

		try {
			List<SessionValue> data = new ArrayList<>();
			SessionValue addNoteObj;

			// Only an explicit "N" marks a new note; a missing key or "Y" counts as an edit.
			boolean isNewNote = "N".equals(arguments.getString("editNote"));
			
			if (TimecardFragment2.payrollReleased) { 		
				// The editor tab is added for a new note when editing is allowed, or whenever the
				// note already has text, so existing text can still be viewed in read-only mode.
				if ((isNewNote && !TimecardFragment2.timecardData.isReadOnlyAfterRelease()) || !ViewUtils.isBlank(AppState.currentNote.getNoteValue())) {
					addNoteObj = AddNotesFragment.newInstance(getResources().getString(R.string.ess_add_notes), arguments, this);
					data.add(addNoteObj);
				}
			}else{
				if ((isNewNote && !TimecardFragment2.timecardData.isReadOnly()) || !ViewUtils.isBlank(AppState.currentNote.getNoteValue())) {

					addNoteObj = AddNotesFragment.newInstance(getResources().getString(R.string.ess_add_notes), arguments, this);
					data.add(addNoteObj);
				}
			}
				
			// The audit tab is added only when the note has audit entries. If neither condition
			// holds, the adapter has no pages.
			if (AppState.currentNote != null && !CollectionUtils.isEmptyList(AppState.currentNote.getAuditDetails())) {
				SessionValue auditObj;
				auditObj = NotesAuditFragment.newInstance(getResources().getString(R.string.ess_audit), auditDetails);
				data.add(auditObj);
			}

			// The order of the list gives the tab order: editor first, then audit.
			FragmentListPagerAdapter adapter = new FragmentListPagerAdapter(getSupportFragmentManager(), data);
			viewPager.setAdapter(adapter);

		} catch (Exception e) {
			EssLog.infoException(TAG, e);
		}

	}

	@Override
	public void onClick(View view) {
		try {
			switch (view.getId()) {

			case R.id.btn_add_action_cancel:
				onBackPressed();
				break;

			case R.id.btn_add_action_save:

				// The progress dialog opens only after validation passes; SaveNoteTask's result
				// handler or submitNotes' catch closes it.
				if (validateNotes()) {
					app.showProgressDialog(ESSAddTimecardNotesActivity.this);
					submitNotes();
				}

				break;

			case R.id.btn_home:
				onBackPressed();
				break;
			}
		} catch (Exception e) {
			EssLog.infoException(TAG, e);
		}
	}

	private boolean validateNotes() {

		try {
			// A dateSkey of 0 or -1 means no date has been chosen. The date is checked before the
			// text, so a note missing both reports the date error.
			if (AppState.currentNote.getDateSkey() == 0 || AppState.currentNote.getDateSkey() == -1) {
				showAlert(getString(R.string.ess_add_notes), getString(R.string.ess_sel_date));
				return false;
			}

			else if (ViewUtils.isBlank(AppState.currentNote.getNoteValue())) {
				showAlert(getString(R.string.ess_add_notes), getString(R.string.ess_notes_err_msg));
				return false;
			}

			return true;
		} catch (Exception e) {
			EssLog.infoException(TAG, e);
			// An exception counts as invalid, so nothing is sent.
			return false;
		}

	}

	private void submitNotes() {

		try {
			NoteText noteText = new NoteText();
			noteText.setNotes(AppState.currentNote.getNoteValue());
			startSaveTask(noteText);

		} catch (Exception e) {
			EssLog.infoException(TAG, e);
			// The task never started, so the progress dialog is closed here.
			app.hideProgress();
		}
	}

	private void startSaveTask(NoteText noteText) {
		SaveNoteTask task = new SaveNoteTask(noteText);
		task.execute();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Clears the shared note state so the next visit starts from a blank note.
		AppState.timecardNotes = new ArrayList<>();
		AppState.currentNote = new TimecardNote();
	}
	
	/* HTTP Client APIs */		
	private class SaveNoteTask extends AsyncTask<Void, Void, String> {

		private NoteText noteText;

		SaveNoteTask(NoteText noteText) {
			this.noteText = noteText;
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected String doInBackground(Void... params) {
			return saveNote(params);
		}

		@Override
		protected void onPostExecute(String result) {
			handleSaveResult(result);
		}

		protected String saveNote(Void[] params) {
			try {

				if (!isFinishing()) {
					
					// These fill the timecard_add_notes template in the order personId, dateSkey,
					// noteType.
					ArrayList<String> arguments = new ArrayList<>();
					arguments.add(String.valueOf(AppState.currentNote.getPersonId()));
					arguments.add(String.valueOf(AppState.currentNote.getDateSkey()));
					arguments.add(AppState.currentNote.getNoteType());
					
					String apiName = ResourceUtils.formatString(ESSAddTimecardNotesActivity.this, R.string.timecard_add_notes, arguments);

					JSONObject reqJson = new JSONObject();		
					// The request body is a single JSON object: {"notes": text}.
					reqJson.put("notes", noteText.getNotes());
					
					String reqBody = reqJson.toString();
					String contentTypeHeader = getString(R.string.json);
					String response = RwsHttpClient.send(apiName, 
							reqBody,
							getString(R.string.POST),
							contentTypeHeader,
							ESSAddTimecardNotesActivity.this,
							false);
					// "NC" means no connection
					if("NC".equals(response)){
						// An empty string sends handleSaveResult down its blank branch, which
						// shows the unable-to-add alert.
						return "";
					}

					return response;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Also reached when the activity is finishing or the JSON build fails;
			// handleSaveResult treats null as blank.
			return null;
		}

		/**
		 * A parsed status with a server message leads to showAlertAndFinish, which closes the screen
		 * with RESULT_OK whatever the code. Without a message, "1" picks the success text and anything
		 * else shows an error alert and keeps the screen open. A blank result or a null status keeps
		 * the screen open with an error alert.
		 */
		protected void handleSaveResult(String result) {
			try {

				if (!isFinishing()) {
					
					if (!ViewUtils.isBlank(result)) {						
						ResponseStatus saveNoteStatus = ResourceUtils.parseResponse(ESSAddTimecardNotesActivity.this, result);
						if (saveNoteStatus != null) {
							if (!ViewUtils.isBlank(saveNoteStatus.getMessage())) {
								if (saveNoteStatus.getStatusCode().equals("1")) {
									showAlertAndFinish(getResources().getString(R.string.ess_add_notes), saveNoteStatus.getMessage());
								} else {
									showAlertAndFinish(getString(R.string.ess_add_notes), saveNoteStatus.getMessage());
								}
							} else {
								if (saveNoteStatus.getStatusCode().equals("1")) {
									showAlertAndFinish(getResources().getString(R.string.ess_add_notes), getResources().getString(R.string.ess_note_add_suc));
								} else {
									showAlert(getString(R.string.ess_error_title), getString(R.string.ess_note_add_unable));
								}

							}
						}else{
							showAlert(getString(R.string.ess_error_title), getString(R.string.ess_note_add_unable));											
						}

					}else{
						showAlert(getString(R.string.ess_error_title), getString(R.string.ess_note_add_unable));					
					}
        			// Closes the progress dialog on every path that does not throw, including
        			// after an alert.
        			app.hideProgress();					
				}
			} catch (Exception e) {
				EssLog.infoException(TAG, e);
				if (!isFinishing()) {
					app.hideProgress();
					showAlert(getString(R.string.ess_error_title), getString(R.string.ess_note_add_unable));
				}
			}
		}
	}
	
	private class FetchAssociateTask extends AsyncTask<Void, Void, String> {

		TimecardNote noteData;

		@Override
		protected void onPreExecute() {
			if(!isFinishing()){				
				app.showProgressDialog(ESSAddTimecardNotesActivity.this);
				// The note is captured on the UI thread before the background call. If the
				// activity is finishing, it stays null and toJsonArray sends an empty array.
				noteData = AppState.currentNote;
			}			
		}

		@Override
		protected String doInBackground(Void... params) {
			return fetchAssociateDetails(params);
		}

		@Override
		protected void onPostExecute(String result) {
			handleAssociateResponse(result);
		}

		protected String fetchAssociateDetails(Void[] params) {
			try {
				if (!isFinishing()) {
					String apiName = getString(R.string.associate_name_details);
					JSONArray payloadjArray = toJsonArray(noteData);
					String payload = payloadjArray.toString();
					String contentTypeHeader = getString(R.string.json);
					String response = RwsHttpClient.send(apiName, 
							payload,
							getString(R.string.POST),
							contentTypeHeader,
							ESSAddTimecardNotesActivity.this,
							false);	
					if("NC".equals(response)){
						// With no connection, null skips parsing, and the tabs are built with an
						// empty auditDetails.
						return null;
					}

					return response;
				}
			} catch (Exception e) {
				EssLog.warnException(TAG, e);
			}
			return null;
		}

		protected void handleAssociateResponse(String result) {

			if (!isFinishing()) {
				try {
					if (!ViewUtils.isBlank(result)) {

						JSONObject response = new JSONObject(result);

						Iterator<String> joKeyIterator = response.keys();
						while (joKeyIterator.hasNext()) {

							String key = joKeyIterator.next();
							if(response.has(key)){

								// Each top-level value is stored as its string form under its key.
								String value = response.getString(key);
								auditDetails.put(key, value);

							}
						}
					}
				} catch (Exception e) {
					EssLog.warnException(TAG, e);
				}

				// Runs even if parsing failed, so the screen still gets its tabs with whatever
				// auditDetails holds.
				setupTabs();
				app.hideProgress();

			}

		}

	}

	/**
	 * Collects the distinct audit user ids through a HashSet, in no fixed order. For example, ids
	 * [7, 7, 9] give ["7","9"] in either order. A null note or no audit entries gives an empty
	 * array.
	 */
	private JSONArray toJsonArray(TimecardNote timecardNote) {
		JSONArray jsonArray = new JSONArray();

		if (timecardNote != null) {

			try {
				if (!CollectionUtils.isEmptyList(timecardNote.getAuditDetails())) {
					HashSet<String> userIds = new HashSet<>();

					for (AuditEntry audit : timecardNote.getAuditDetails()) {
						userIds.add(audit.getAuditUserId());
					}

					if (!CollectionUtils.isEmptySet(userIds)) {

						for (String id :userIds) {
							jsonArray.put(id);
						}
					}
				}
			} catch (Exception e) {
				EssLog.infoException(TAG, e);
			}
		}

		return jsonArray;
	}

	/**
	 * Rebuilds the arguments from the current, possibly unsaved, note so the recreated notes tab
	 * keeps the typed text. This replaces the intent extras. The flag is not read.
	 */
	@Override
	public void reloadCurrentNote(boolean refreshData) {
		try {
			// A fresh Bundle replaces the intent extras, so values that came only from the intent
			// are no longer carried.
			arguments = new Bundle();
			TimecardNote tcNote = AppState.currentNote;
			String noteValue = tcNote.getNoteValue();
			arguments.putString("noteValue", 	tcNote.getNoteValue());
			arguments.putString("noteType", 	tcNote.getNoteType());
			arguments.putInt("dateSkey",		tcNote.getDateSkey());
			arguments.putInt("personId",		tcNote.getPersonId());

			// "Y" when the note has text, otherwise "N". setupAdapter reads this to decide whether
			// a new-note editor tab is allowed.
			if(!ViewUtils.isBlank(noteValue)){
				arguments.putString("editNote", "Y");
			}else{
				arguments.putString("editNote", "N");
			}

			setupTabs();
		} catch (Exception e) {
			EssLog.infoException(TAG, e);
		}
	}
	private void showAlertAndFinish(String iTitle, String iMessage) {

		try {
			if (!isFinishing()) {
				// Copied into a final local so the button listener can put it in the SaveResult
				// event.
				final String message = iMessage;
				final AlertDialog dialog = new AlertDialog.Builder(ESSAddTimecardNotesActivity.this).create();
				dialog.setTitle(iTitle);
				dialog.setMessage(iMessage);
				dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ess_ok), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog12, int which) {
						// On OK, the dialog closes, the shared note state is reset and the
						// SaveResult is posted before RESULT_OK is set and the activity finishes.
						dialog12.dismiss();
						AppState.timecardNotes = new ArrayList<>();
						AppState.currentNote = new TimecardNote();
						EventBus.getDefault().post(new SaveResult(true,message,false));
						Intent resultIntent = new Intent();
						setResult(Activity.RESULT_OK, resultIntent);
						finish();
					}
				});
				dialog.show();
			}
		} catch (Exception e) {
			EssLog.infoException(TAG, e);
		}

	}

}
