/*
 * An activity that lets the user view or edit one free-text note passed in under the "MY_NOTES"
 * intent extra, and returns the edited text under the same key with RESULT_OK when Done is
 * pressed. setupViews loads the text into the field and registers a layout listener that detects
 * the soft keyboard and moves the cursor. It wires Home and Cancel to go back and Done to save,
 * then picks editable or read-only mode from TimecardFragment2's static payroll-released flag and
 * timecard data.
 */
package com.valmeza.android.rws.ess.timecard;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.valmeza.android.common.ViewUtils;
import com.valmeza.android.rws.ess.core.BaseActivity;
import com.valmeza.android.rws.ess.helpers.EssLog;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;

public class ESSAddMyNotes extends BaseActivity {
	private static final String TAG = "$" + ESSAddMyNotes.class.getSimpleName() + "$";
	private View contentView;
	/**
	 * Shared by setupViews, the keyboard layout listener and saveAndFinish, which reads whatever
	 * text the field holds when Done is pressed.
	 */
	private EditText notesField;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ess_add_my_notes);

		try {
			setupViews();
		} catch (Exception e) {
			EssLog.warnException(TAG, e);
		}
	}

	private void setupViews() {
		try {
			Button cancel = (Button) this.findViewById(R.id.btn_cancel);
			ImageButton home = (ImageButton) this.findViewById(R.id.btn_home);
			Button done = (Button) this.findViewById(R.id.btn_done);
			notesField = (EditText) this.findViewById(R.id.et_my_notes);
			// Stays empty when there are no extras or no "MY_NOTES" key, so the field keeps its
			// layout default.
			String savedNotes = "";

			Bundle extras = getIntent().getExtras();
			if (extras != null && extras.containsKey("MY_NOTES")) {
				savedNotes = extras.getString("MY_NOTES");
			}

			if (!ViewUtils.isBlank(savedNotes)) {
				this.notesField.setText(savedNotes);
				// Puts the cursor at the start of the loaded text.
				this.notesField.setSelection(0);
			}

			contentView = getWindow().findViewById(android.R.id.content);
			contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				// Remembers the last detected keyboard state, so the cursor moves only when that
				// state changes and not on every layout pass.
				private boolean keyboardShown;

				@Override
				public void onGlobalLayout() {
					Rect r = new Rect();
					contentView.getWindowVisibleDisplayFrame(r);

					int screenHeight = contentView.getRootView().getHeight();
					// The keyboard height is the root view height minus the bottom of the visible
					// frame. For example, on a 2000 px root with the frame ending at 1200, the
					// height is 800, which is above 300 (15 %), so the keyboard counts as shown. A
					// 100 px system bar gives 100 and counts as hidden.
					int keypadHeight = screenHeight - r.bottom;
					Log.d(TAG, "keypadHeight = " + keypadHeight);

					// When the keyboard appears: move cursor to the end; when it hides: back to the start
					boolean shown = keypadHeight > screenHeight * 0.15;
					if (shown == keyboardShown) {
						return;
					}
					keyboardShown = shown;
					if (shown) {
						String editText = notesField.getText().toString();

						if (!ViewUtils.isBlank(editText)) {
							// The cursor goes to the end only when the field has text; blank text
							// leaves it where it is.
							notesField.setSelection(editText.length());
						}

					} else {
						notesField.setSelection(0);
					}
				}
			});

			home.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The isFinishing check keeps a second tap from acting on an activity that is
					// already closing.
					if(!isFinishing()){
						hideKeyboard();
						onBackPressed();
					}
				}
			});

			cancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if(!isFinishing()){
						hideKeyboard();
						onBackPressed();
					}
				}
			});

			done.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if(!isFinishing()){
						hideKeyboard();
						saveAndFinish();
					}
				}
			});
			
			// Once payroll is released, isReadOnlyAfterRelease decides the mode; before release,
			// isReadOnly does. Read-only shows only Home, leaves Done INVISIBLE so it still takes
			// layout space, and makes the field unfocusable so no keyboard can open. Editable mode
			// shows Cancel and Done and asks for the keyboard.
			if (TimecardFragment2.payrollReleased) {
				if (TimecardFragment2.timecardData.isReadOnlyAfterRelease()) {
					hideKeyboard();
					home.setVisibility(View.VISIBLE);
					cancel.setVisibility(View.GONE);
					done.setVisibility(View.INVISIBLE);
					this.notesField.setClickable(false);
					this.notesField.setFocusable(false);
					this.notesField.setFocusableInTouchMode(false);
				} else {
					home.setVisibility(View.GONE);
					cancel.setVisibility(View.VISIBLE);
					done.setVisibility(View.VISIBLE);
					this.notesField.setClickable(true);
					this.notesField.setFocusable(true);
					this.notesField.setFocusableInTouchMode(true);
					this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
					showKeyboard();
				}
			} else {
				if (TimecardFragment2.timecardData.isReadOnly()) {
					hideKeyboard();
					home.setVisibility(View.VISIBLE);
					cancel.setVisibility(View.GONE);
					done.setVisibility(View.INVISIBLE);
					this.notesField.setClickable(false);
					this.notesField.setFocusable(false);
					this.notesField.setFocusableInTouchMode(false);
				} else {
					home.setVisibility(View.GONE);
					cancel.setVisibility(View.VISIBLE);
					done.setVisibility(View.VISIBLE);
					this.notesField.setClickable(true);
					this.notesField.setFocusable(true);
					this.notesField.setFocusableInTouchMode(true);
					this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
					showKeyboard();
				}
			}

		} catch (Exception e) {
			EssLog.warnException(TAG, e);
		}
	}

	private void saveAndFinish() {

		try {
			if(!isFinishing()){
						Intent resultIntent = new Intent();
						// Returns the full current text, even when it is empty, under the same key
						// the caller used to pass it in.
						resultIntent.putExtra("MY_NOTES", notesField.getText().toString());
						setResult(Activity.RESULT_OK,resultIntent);
						this.finish();
			}
		} catch (Exception e) {
			EssLog.warnException(TAG, e);
		}

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

}
