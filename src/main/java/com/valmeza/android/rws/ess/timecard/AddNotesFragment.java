/*
 * Shows a form for creating a daily or weekly timecard note, or for viewing an existing note and
 * deleting it. newInstance picks the screen title from the "editNote" argument and the timecard's
 * lock state. onCreateView reads the stored arguments to fill in the person, date key and note
 * type, decides which controls appear, and computes the range the date picker allows. Clicks go
 * through onClick to switch the note type, pick a date, open a text editor activity, or confirm a
 * delete. Edits are written to AppState.currentNote, which DeleteNoteTask reads to build its
 * request, and showEditConfirm needs the host activity to implement NotesCallback.
 */
package com.valmeza.android.rws.ess.timecard;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.valmeza.android.common.ViewUtils;
import com.valmeza.android.rws.ess.advancetimecard.model.ResponseStatus;
import com.valmeza.android.rws.ess.advancetimecard.model.SaveResult;
import com.valmeza.android.rws.ess.core.ESSApplication;
import com.valmeza.android.rws.ess.core.SessionValue;
import com.valmeza.android.rws.ess.helpers.EssLog;
import com.valmeza.android.rws.ess.helpers.TimeUtils;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.rws.ess.timecard.model.TimecardNote;
import com.valmeza.android.rws.ess.util.AppState;
import com.valmeza.android.rws.ess.util.DatePickerPopup3;
import com.valmeza.android.rws.ess.util.ResourceUtils;
import com.valmeza.android.rws.ess.util.RwsHttpClient;
import com.valmeza.android.rws.ess.views.MyTextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Creates or edit a note.
 */
public class AddNotesFragment extends SessionValue implements View.OnClickListener {

	/**
	 * Log tag passed to EssLog when exceptions are caught; the class name is wrapped in "$"
	 * characters.
	 */
	private static final String TAG = "$" + AddNotesFragment.class.getSimpleName() + "$";

	private RadioButton dailyRadio;
	private RadioButton weeklyRadio;
	private MyTextView dateView;
	private MyTextView textView;
	private LinearLayout dateLayout;
	/**
	 * "D" for a daily note or "W" for a weekly note; onCreateView starts it at "D" and the radio
	 * handlers and the "noteType" argument change it.
	 */
	private String noteType;
	private int personId;
	/**
	 * startKey and endKey are yyyyMMdd integers that limit the date picker. They stay 0 until
	 * onCreateView works them out, and stay 0 if dateKey cannot be parsed.
	 */
	private int startKey = 0;
	private int endKey = 0;
	/**
	 * Becomes true only when the "actionType" argument equals the add-notes string.
	 */
	private boolean addNotes = false;
	/**
	 * Begins as a new empty note. For an existing note, onCreateView replaces it with the shared
	 * AppState.currentNote object.
	 */
	private TimecardNote currentNote = new TimecardNote();
	private String formattedDate;
	private Date parsedDate;
	private String displayDate;
	/**
	 * Index in notes of the existing note that the Yes button of showEditConfirm makes current.
	 */
	private int selectedIndex;
	private boolean editing = false;
	private String noteValue;
	private ESSApplication app;
	/**
	 * Note date as a yyyyMMdd integer, taken from "dateSkey" or from "weekStartDate"; it is 0 when
	 * neither argument gives one.
	 */
	private int dateKey;

	/**
	 * Points to AppState.timecardNotes once onCreateView runs, and is searched for an existing
	 * note of the chosen type and date.
	 */
	public ArrayList<TimecardNote> notes;
	/**
	 * Kept in a plain field by newInstance rather than set as fragment arguments; onCreateView
	 * reads it from here.
	 */
	public Bundle arguments;

	/**
	 * The editNote flag sets the title: "Y" gives edit, "N" gives add, and any other value gives
	 * details. If arguments is null, the title stays as the value passed in. The lock check after
	 * that can still force the details title. TimecardFragment2.timecardData must already be set,
	 * because the lock check reads it.
	 */
	public static AddNotesFragment newInstance(String value, Bundle arguments, Context context) {
		AddNotesFragment fragment = new AddNotesFragment();
		fragment.setValue(value);
		fragment.arguments = arguments;

		if (arguments != null) {
			if ("Y".equals(arguments.getString("editNote"))) {
				fragment.setValue(context.getString(R.string.ess_edit_notes));
			} else if ("N".equals(arguments.getString("editNote"))) {
				fragment.setValue(context.getString(R.string.ess_add_notes));
			} else {
				fragment.setValue(context.getString(R.string.ess_details));
			}
		}

		// Check if timecard is locked or not
		if (TimecardFragment2.payrollReleased) {
			// After payroll release only the after-release lock counts, and before release only
			// the plain lock counts. Either lock overrides the editNote title with the read-only
			// details title.
			if (TimecardFragment2.timecardData.isLockedAfterRelease()) {
				fragment.setValue(context.getString(R.string.ess_details));
			}
		} else {
			if (TimecardFragment2.timecardData.isLocked()) {
				fragment.setValue(context.getString(R.string.ess_details));
			}
		}
		return fragment;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Everything past inflating the layout runs only while the fragment is attached. Any exception
	 * is logged and the inflated view is still returned, so some widgets may be left unwired.
	 */
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.add_notes_frag, container, false);

		try {
			if (isAdded() && getActivity() != null) {
				dailyRadio = (RadioButton) view.findViewById(R.id.rb_daily_notes);
				weeklyRadio = (RadioButton) view.findViewById(R.id.rb_weekly_notes);
				dateView = (MyTextView) view.findViewById(R.id.tv_add_note_date);
				textView = (MyTextView) view.findViewById(R.id.tv_add_note_text);
				MyTextView mTypeTV = (MyTextView) view.findViewById(R.id.tv_note_type);

				RadioGroup noteGroup = (RadioGroup) view.findViewById(R.id.rg_notes_type);
				dateLayout = (LinearLayout) view.findViewById(R.id.addNoteDateLL);
				LinearLayout bottom = (LinearLayout) view.findViewById(R.id.buttons);
				Button delete = (Button) view.findViewById(R.id.BTN_delete);
				app = (ESSApplication) getActivity().getApplicationContext();

				// Daily is the default until the arguments or the radio buttons say otherwise.
				noteType = "D";
				notes = AppState.timecardNotes;

				if (arguments != null) {
					if (!ViewUtils.isBlank(arguments.getString("actionType"))) {
						if (arguments.getString("actionType").equals(getString(R.string.ess_add_notes))) {
							addNotes = arguments.getString("actionType").equals(getString(R.string.ess_add_notes));
						}
					}
					// A non-zero "personId" argument wins. Otherwise the id is read from the
					// cached associateBasicDetailsBO JSON. A JSON failure leaves personId at 0. A
					// non-numeric string makes parseInt throw, which is caught only by the outer
					// handler, and the rest of the setup is skipped.
					if (arguments.getInt("personId") != 0) {
						personId = arguments.getInt("personId");
					} else {
						try {
							personId = Integer.parseInt(AppState.jsonCache.getJSONObject("associateBasicDetailsBO").getString("personId"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					if (!ViewUtils.isBlank(arguments.getString("noteValue"))) {
						noteValue = arguments.getString("noteValue");
					}

					if (arguments.containsKey("editNote")) {
						// Only the exact value "Y" turns on editing; "N", a missing key or any
						// other value leaves it off.
						editing = "Y".equals(arguments.getString("editNote")) ? true : false;
					} else {
						editing = false;
					}

					try {
						// A non-zero "dateSkey" takes priority over "weekStartDate". Only this
						// branch writes the date into dateView.
						if (arguments.getInt("dateSkey") != 0) {
							dateKey = arguments.getInt("dateSkey");
							// Normalize the date key to "yyyyMMdd"
							SimpleDateFormat inputFormat = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
							// Parsing and formatting with the same pattern normalises the key.
							// SimpleDateFormat is lenient by default, so an out-of-range month or
							// day rolls forward into a valid date instead of failing.
							SimpleDateFormat outputFormat = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
							Date input = inputFormat.parse(String.valueOf(dateKey));
							formattedDate = outputFormat.format(input);

							displayDate = TimeUtils.reformatDate(String.valueOf(dateKey), "yyyyMMdd", AppState.dateFormatSlashed,
									getActivity());
							dateView.setText(displayDate);
						} else if (!ViewUtils.isBlank(arguments.getString("weekStartDate"))) {
							SimpleDateFormat inputFormat = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
							SimpleDateFormat outputFormat = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
							Date input = inputFormat.parse(arguments.getString("weekStartDate"));
							formattedDate = outputFormat.format(input);

							// The weekly start date becomes dateKey, which the picker range and
							// weekly notes use later.
							dateKey = Integer.parseInt(formattedDate);
							displayDate = TimeUtils.reformatDate(arguments.getString("weekStartDate"), "yyyyMMdd", AppState.dateFormatSlashed,
									getActivity());
						}
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}

				// A non-blank "noteType" argument marks an existing note. The type is shown as a
				// fixed label instead of radio buttons, and the note text can still be opened in
				// the editor.
				if (arguments != null && !ViewUtils.isBlank(arguments.getString("noteType"))) {
					noteType = arguments.getString("noteType");

					textView.setText(noteValue);

					noteGroup.setVisibility(View.GONE);
					mTypeTV.setVisibility(View.VISIBLE);

					if ("W".equals(noteType)) {
						mTypeTV.setText(getString(R.string.ess_weekly));
						dateLayout.setVisibility(View.GONE);
					} else {
						mTypeTV.setText(getString(R.string.ess_daily));
						// For an existing daily note, the dropdown arrow is removed and the date
						// view is disabled, so its date cannot be changed.
						dateView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
						dateView.setEnabled(false);
						dateLayout.setVisibility(View.VISIBLE);
					}
					textView.setOnClickListener(this);
					// The delete row appears only when editing and the timecard is unlocked, using
					// the same payroll-release rule as newInstance. Otherwise the delete button
					// keeps no click listener.
					if (TimecardFragment2.payrollReleased) {
						if (editing && !TimecardFragment2.timecardData.isLockedAfterRelease()) {
							bottom.setVisibility(View.VISIBLE);
							delete.setOnClickListener(this);
						}
					} else {
						if (editing && !TimecardFragment2.timecardData.isLocked()) {
							bottom.setVisibility(View.VISIBLE);
							delete.setOnClickListener(this);
						}
					}

					// From here on, edits change the shared AppState.currentNote object itself.
					currentNote = AppState.currentNote;

				} else {
					// Setup for a new note: the radio buttons, the date picker and the text view
					// all take clicks, and the delete row is hidden.
					Drawable drawable = getResources().getDrawable(R.drawable.ess_arrow_down_grey_1);
					dateView.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
					dateView.setEnabled(true);
					dateLayout.setVisibility(View.VISIBLE);
					noteGroup.setVisibility(View.VISIBLE);
					mTypeTV.setVisibility(View.GONE);
					dailyRadio.setClickable(true);
					weeklyRadio.setClickable(true);
					dailyRadio.setOnClickListener(this);
					weeklyRadio.setOnClickListener(this);
					dateView.setOnClickListener(this);
					textView.setOnClickListener(this);
					bottom.setVisibility(View.GONE);

					// The radio button's checked state from the layout sets the first type. Only
					// the weekly path stores dateKey on the note, so a new daily note has no date
					// until one is picked.
					if (dailyRadio.isChecked()) {
						noteType = "D";
					} else {
						noteType = "W";
						currentNote.setDateSkey(dateKey);
					}

					currentNote.setNoteType(noteType);
					currentNote.setPersonId(personId);
					// DeleteNoteTask reads the note from AppState.currentNote, so every change to
					// currentNote is stored back there.
					AppState.currentNote = currentNote;
				}

				// Date picker range: from the note's date to the end of its week
				Calendar calendar = Calendar.getInstance();
				try {
					// startKey is dateKey sent through one parse and format. endKey is the date
					// TimeUtils.endOfWeek returns, in the same yyyyMMdd form. A parse failure
					// leaves both at 0.
					Date date = new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).parse(String.valueOf(dateKey));
					calendar.setTime(date);

					Date startDate = calendar.getTime();

					String modified = new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(startDate);
					startKey = Integer.parseInt(modified);

					calendar.setTime(TimeUtils.endOfWeek(date));
					Date endDate = calendar.getTime();
					endKey = Integer.parseInt(new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(endDate));
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			EssLog.infoException(TAG, e);
		}
		return view;
	}

	/**
	 * The host activity must implement this, because showEditConfirm casts getActivity() to it
	 * without checking.
	 */
	public interface NotesCallback {
		void reloadCurrentNote(boolean refreshData);
	}

	/**
	 * Sends each click, by view id, to the matching action. The delete case goes through a
	 * confirmation dialog before anything is sent.
	 */
	@Override
	public void onClick(View v) {
		try {
			if (isAdded() && getActivity() != null) {
				switch (v.getId()) {
				case R.id.rb_daily_notes: {
					switchNoteType(1);
				}
					break;
				case R.id.rb_weekly_notes: {
					switchNoteType(2);
				}
					break;
				case R.id.tv_add_note_date: {
					// displayDate is set only when the arguments supplied a date, so otherwise it
					// is built from dateKey on first use.
					if (displayDate == null) {
						displayDate = TimeUtils.reformatDate(String.valueOf(dateKey), "yyyyMMdd", AppState.dateFormatSlashed, getActivity());
					}
					showDatePicker(displayDate);
				}
					break;
				case R.id.tv_add_note_text: {
					launchNoteEditor();
				}
					break;
				case R.id.BTN_delete: {
					confirmDelete(getString(R.string.ess_delete), getString(R.string.ess_del_note_confirm_msg));
				}
					break;
				}
			}
		} catch (Exception e) {
			EssLog.infoException(TAG, e);
		}
	}

	/**
	 * Pass 1 for daily; any other value means weekly. Choosing daily clears both the shown date
	 * and the note's date key, so a date must be picked again. Choosing weekly hides the date. If
	 * a weekly note already exists, the first one found is offered for editing, and that dialog
	 * does not stop the rest of this method.
	 */
	void switchNoteType(int type) {
		try {
			if (isAdded() && getActivity() != null) {
				if (type == 1) {// daily
					weeklyRadio.setChecked(false);
					dateLayout.setVisibility(View.VISIBLE);
					dateView.setVisibility(View.VISIBLE);
					noteType = "D";
					dateView.setText("");
					currentNote.setDateSkey(0);
				} else {
					dailyRadio.setChecked(false);
					dateLayout.setVisibility(View.GONE);
					dateView.setVisibility(View.GONE);
					noteType = "W";
					if (!ViewUtils.isEmptyList(notes)) {
						for (int i = 0; i < notes.size(); i++) {
							if ("W".equals(notes.get(i).getNoteType())) {
								selectedIndex = i;
								showEditConfirm(getString(R.string.edit_note), getString(R.string.edit_note_weekly_msg));
								break;
							}
						}
					}
					// A weekly note is keyed by dateKey, the date the fragment was opened with.
					currentNote.setDateSkey(dateKey);
				}
				currentNote.setNoteType(noteType);
				AppState.currentNote = currentNote;
			}
		} catch (Exception e) {
			EssLog.infoException(TAG, e);
		}
	}

	/**
	 * Passes the current text as "MY_NOTES". Request code 10 must match the check in
	 * onActivityResult.
	 */
	private void launchNoteEditor() {
		try {
			if (isAdded() && getActivity() != null) {
				Intent intent = new Intent(getActivity(), ESSAddMyNotes.class);
				intent.putExtra("MY_NOTES", textView.getText().toString());

				startActivityForResult(intent, 10);
			}
		} catch (Exception e) {
			EssLog.infoException(TAG, e);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try {
			if (isAdded() && getActivity() != null) {
				// A result without a MY_NOTES extra clears the note text.
				if ((requestCode == 10) && (resultCode == Activity.RESULT_OK)) {
					// If data is null, getExtras throws inside the try, and the failure is only
					// logged.
					Bundle returned = data.getExtras();
					String notesValue = "";
					if (returned != null && returned.containsKey("MY_NOTES")) {
						notesValue = returned.getString("MY_NOTES");
					}
					textView.setText(notesValue);
					currentNote.setNoteValue(notesValue);
					AppState.currentNote = currentNote;
				}
			}
		} catch (Exception e) {
			EssLog.infoException(TAG, e);
		}
	}

	/**
	 * The picker allows only dates from startKey to endKey and returns the chosen date as a
	 * yyyyMMdd string. The string is shown in the slashed format and stored as the note's date
	 * key. For a daily note, the chosen day is compared with each existing daily note. For a
	 * weekly note, formattedDate becomes the start of that week.
	 */
	void showDatePicker(String date) {
		try {
			new DatePickerPopup3(getActivity(), date, AppState.dateFormatSlashed, true, startKey, endKey, new DatePickerPopup3.DateSelectListener() {

				@Override
				public void onDateSelected(String dateStr) {
					try {
						if (isAdded() && getActivity() != null) {
							Date date = new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).parse(dateStr);
							String formated = new SimpleDateFormat(AppState.dateFormatSlashed, Locale.getDefault()).format(date);
							dateView.setText(formated);

							currentNote.setDateSkey(Integer.parseInt(dateStr));
							AppState.currentNote = currentNote;

							try {
								if (noteType.equals("D")) {// daily
									SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
									SimpleDateFormat dateFormat1 = new SimpleDateFormat(AppState.dateFormatSlashed, Locale.getDefault());
									Date inputDate = dateFormat1.parse(formated);
									// formattedDate is made by parsing the slashed text back, so
									// it matches the yyyyMMdd key only if
									// AppState.dateFormatSlashed keeps the full date.
									formattedDate = dateFormat.format(inputDate);

									if (!ViewUtils.isEmptyList(notes))
									{
										if (notes.size() > 0) {
											Calendar calendar = Calendar.getInstance();
											calendar.set(Calendar.HOUR_OF_DAY, 0);
											calendar.set(Calendar.MINUTE, 0);
											calendar.set(Calendar.SECOND, 0);
											calendar.set(Calendar.MILLISECOND, 0);

											// Offer to edit an existing daily note for the chosen date
											for (int i = 0; i < notes.size(); i++) {

												SimpleDateFormat dateFormat2 = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
												try {
													parsedDate = dateFormat2.parse(String.valueOf(notes.get(i).getDateSkey()));

													if ("D".equals(notes.get(i).getNoteType())) {
														SimpleDateFormat simpleDateFormat = new SimpleDateFormat(AppState.dateFormatSlashed,
																Locale.getDefault());
														Date new_date = simpleDateFormat.parse(formated);
														// Both dates are parsed from day-only strings, so
														// they are at midnight and are equal exactly when
														// the calendar day matches.
														if (parsedDate.equals(new_date)) {
															selectedIndex = i;
															showEditConfirm(
																	getString(R.string.edit_note),
																	getString(R.string.edit_note_daily_msg)
																			+ TimeUtils.reformatDate(String.valueOf(notes.get(i).getDateSkey()), "yyyyMMdd",
																					AppState.dateFormatSlashed, getActivity()));
														}
													}
												} catch (ParseException e) {
													e.printStackTrace();
												}
											}
										}
									}
								} else {
									SimpleDateFormat sdf = new SimpleDateFormat(AppState.dateFormatSlashed, Locale.getDefault());
									Date date1 = sdf.parse(formated);
									date1 = TimeUtils.startOfWeek(date1);
									formattedDate = new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(date1);
								}
							} catch (Exception e) {
								EssLog.infoException(TAG, e);
							}
						}
					} catch (Exception e) {
						EssLog.infoException(TAG, e);
					}
				}
			});
		} catch (Exception e) {
			EssLog.infoException(TAG, e);
		}
	}

	/**
	 * Yes makes the existing note at selectedIndex the shared current note and asks the host
	 * activity to reload it with refreshData true. Cancel changes nothing, and the new-note state
	 * stays as it was.
	 */
	private void showEditConfirm(String title, String message) {
		try {
			if (isAdded() && getActivity() != null) {
				AlertDialog alert = new AlertDialog.Builder(getActivity()).create();
				alert.setTitle(title);
				alert.setMessage(message);
				alert.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.ess_yes), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						AppState.currentNote = notes.get(selectedIndex);

						((NotesCallback) getActivity()).reloadCurrentNote(true);
					}
				});
				alert.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.ess_cancel), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

				alert.show();
			}
		} catch (Exception e) {
			EssLog.infoException(TAG, e);
		}
	}

	/**
	 * Plain OK dialog with no other effect. It is used when a delete response is blank or cannot
	 * be parsed, so the screen stays open.
	 */
	public void showMessage(String title, String message) {
		try {
			if (isAdded() && getActivity() != null) {
				AlertDialog alert = new AlertDialog.Builder(getActivity()).create();
				alert.setTitle(title);
				alert.setMessage(message);
				alert.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.ess_ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

				alert.show();
			}
		} catch (Exception e) {
			EssLog.infoException(TAG, e);
		}
	}

	/**
	 * Pressing OK posts a SaveResult on the default EventBus carrying this message, sets RESULT_OK
	 * and finishes the host activity. This runs for both success and server-reported failure.
	 */
	private void showResultDialog(String title, final String message) {
		try {
			if (isAdded() && getActivity() != null) {
				AlertDialog alert = new AlertDialog.Builder(getActivity()).create();
				alert.setTitle(title);
				alert.setMessage(message);
				alert.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.ess_ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();

						// post to event bus
						EventBus.getDefault().post(new SaveResult(true, message, false));

						Intent returnIntent = new Intent();
						getActivity().setResult(Activity.RESULT_OK, returnIntent);
						getActivity().finish();
					}
				});

				alert.show();
			}
		} catch (Exception e) {
			EssLog.infoException(TAG, e);
		}
	}

	/**
	 * Only OK starts the delete request; Cancel just closes the dialog.
	 */
	private void confirmDelete(String title, String message) {
		try {
			if (isAdded() && getActivity() != null) {
				AlertDialog alert = new AlertDialog.Builder(getActivity()).create();
				alert.setTitle(title);
				alert.setMessage(message);
				alert.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.ess_ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						new DeleteNoteTask().execute();
					}
				});
				alert.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.ess_cancel), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				alert.show();
			}
		} catch (Exception e) {
			EssLog.infoException(TAG, e);
		}
	}

	/**
	 * The progress dialog is shown on the UI thread, the request runs in the background, and the
	 * response is handled back on the UI thread, where the progress dialog is hidden.
	 */
	private class DeleteNoteTask extends AsyncTask<Void, Void, String> {
		@Override
		protected void onPreExecute() {
			try {
				if (isAdded() && getActivity() != null) {
					app.showProgressDialog(getActivity());
				}
			} catch (Exception e) {
				EssLog.infoException(TAG, e);
			}
		}

		@Override
		protected String doInBackground(Void... params) {
			return requestDelete(params);
		}

		@Override
		protected void onPostExecute(String result) {
			handleDeleteResponse(result);
		}

		/**
		 * A delete is sent as a POST to the add-notes URL with an empty "notes" value. The URL
		 * takes personId, dateSkey and noteType from AppState.currentNote, in that order.
		 */
		protected String requestDelete(Void... params) {
			try {
				if (isAdded() && getActivity() != null) {
					ArrayList<String> values = new ArrayList<String>();
					values.add(String.valueOf(AppState.currentNote.getPersonId()));
					values.add(String.valueOf(AppState.currentNote.getDateSkey()));
					values.add(AppState.currentNote.getNoteType());

					String url = ResourceUtils.formatString(getActivity(), R.string.timecard_add_notes, values);

					JSONObject json = new JSONObject();
					json.put("notes", "");
					String requestJSON = json.toString();

					String contentType = getString(R.string.json);
					String response = RwsHttpClient.send(url, requestJSON, getString(R.string.POST), contentType, getActivity(), false);
					// An "NC" response becomes an empty string. A failure or a detached fragment
					// returns null. In both cases handleDeleteResponse shows the unable-to-delete
					// message.
					if ("NC".equals(response)) {
						return "";
					} else {
						return response;
					}
				}
			} catch (Exception e) {
				EssLog.infoException(TAG, e);
			}
			return null;
		}

		protected void handleDeleteResponse(String result) {
			try {
				if (isAdded() && getActivity() != null) {
					// hideProgress runs before any dialog is shown, whatever the outcome, and the
					// catch block repeats it.
					app.hideProgress();

					// A blank result or an unparsed response shows a plain error and keeps the
					// screen open. A parsed status always ends in showResultDialog, which closes
					// the screen. The server message is used when there is one, otherwise a
					// success or failure string chosen by whether the status code is "1".
					if (!ViewUtils.isBlank(result)) {
						ResponseStatus rs = ResourceUtils.parseResponse(getActivity(), result);
						if (rs != null) {
							if (!ViewUtils.isBlank(rs.getMessage())) {
								if (rs.getStatusCode().equals("1")) {// success
									showResultDialog(getResources().getString(R.string.ess_delete_notes), rs.getMessage());
								} else {
									showResultDialog(getString(R.string.ess_delete_notes), rs.getMessage());
								}
							} else {
								if (rs.getStatusCode().equals("1")) {
									showResultDialog(getResources().getString(R.string.ess_delete_notes), getString(R.string.ess_note_delete_suc));
								} else {
									showResultDialog(getString(R.string.ess_error_title), getString(R.string.ess_note_delete_unable));
								}
							}
						} else {
							showMessage(getString(R.string.ess_error_title), getString(R.string.ess_note_delete_unable));
						}
					} else {
						showMessage(getString(R.string.ess_error_title), getString(R.string.ess_note_delete_unable));
					}
				}
			} catch (Exception e) {
				EssLog.infoException(TAG, e);

				// Runs again here because the exception may have been thrown before the progress
				// dialog was hidden, or while a dialog was being built.
				if (isAdded() && getActivity() != null) {
					app.hideProgress();
					showMessage(getString(R.string.ess_error_title), getString(R.string.ess_note_delete_unable));
				}
			}
		}

	}

}
