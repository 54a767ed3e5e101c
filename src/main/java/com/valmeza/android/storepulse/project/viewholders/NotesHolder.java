/*
 * Binds a notes EditText to the form, prefilled from getEndDate with every edit written back
 * through setEndDate, or hides it when getShowNotes is false. On tablets the field is capped at
 * five lines and keeps scroll gestures from its parent. In landscape the field cannot take focus,
 * and a tap shorter than 200 ms opens a dialog instead. The dialog's edits are copied live into
 * the inline field, whose watcher stores them, so the dialog has no save step of its own.
 */
package com.valmeza.android.storepulse.project.viewholders;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.model.addtask.AddTaskConfig;
import com.valmeza.android.storepulse.util.StorePulseUtils;

import java.lang.reflect.Field;
import java.util.Calendar;

public class NotesHolder extends BaseViewHolder {

	public EditText notesInput;
	private TextWatcher textWatcher;

	public NotesHolder(View itemView,int layoutId) {
		super(itemView);
		viewType = layoutId;
		notesInput =  (EditText) itemView.findViewById(R.id.mEtNotes);
	}

	@Override
	public void configure(int position,final AddTaskConfig config) {
		if (config.getShowNotes()) {
			notesInput.setVisibility(View.VISIBLE);
			// Holders are recycled and the old watcher still points at the previous row's config;
			// removing it first stops the setText below from writing this row's notes into that
			// config, and stops watchers piling up.
			if (textWatcher != null)
				notesInput.removeTextChangedListener(textWatcher);
			// Only a non-empty stored value replaces the field's current text.
			if(!StorePulseUtils.isEmptyString(config.getFormData().getEndDate()))
				notesInput.setText(config.getFormData().getEndDate());

			// Attached after the prefill so setText does not echo the stored value back into the
			// form; the watcher is kept so the next configure can remove it.
			notesInput.addTextChangedListener(textWatcher = new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {

				}

				@Override
				public void afterTextChanged(Editable s) {
					if(s.length() > 0){
						config.getFormData().setEndDate(s.toString());
					} else {
						config.getFormData().setEndDate("");
					}
				}
			});

			if(StorePulseUtils.isTablet(context)) {
				notesInput.setMaxLines(5);
				// Without focus the inline field takes no typing in landscape, so entry goes
				// through the dialog opened by the touch listener below.
				if(context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
					notesInput.setFocusable(false);
				notesInput.setOnTouchListener(new View.OnTouchListener() {
					private long downTime;
					@Override
					public boolean onTouch(View view, MotionEvent motionEvent) {
						if(view.getId() == R.id.mEtNotes) {
							// Stops the scrolling parent from taking the gesture so the multi-line
							// field can scroll its own content.
							notesInput.getParent().requestDisallowInterceptTouchEvent(true);
							switch (motionEvent.getAction()) {
								case MotionEvent.ACTION_DOWN:
									// The press time lives in this listener and is compared at
									// ACTION_UP; e.g. down at 1000 ms and up at 1150 ms is 150 ms,
									// under 200, so it counts as a tap.
									downTime = Calendar.getInstance().getTimeInMillis();
									break;

								case MotionEvent.ACTION_UP:
									// a short tap in landscape opens the notes dialog
									if (Calendar.getInstance().getTimeInMillis() - downTime < 200) {
										if(context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
											showNotesDialog(config);
									}
									break;
							}
						}
						// Returning false leaves the event to the EditText's own handling, so
						// cursor placement and scrolling still work.
						return false;
					}
				});
			}
		} else {
			notesInput.setVisibility(View.GONE);
		}
	}
	/**
	 * Builds a non-cancelable dialog holding a four-to-five-line input prefilled from the stored
	 * notes, closed through its OK button.
	 */
	private void showNotesDialog(final AddTaskConfig config) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.MWAppTheme_AppCompatAlertDialogStyle);
		builder.setTitle(context.getString(R.string.ENTER_NOTES));
		LinearLayout ll = new LinearLayout(context);
		ll.setOrientation(LinearLayout.VERTICAL);

		final EditText input = new EditText(context);
		input.setHint(context.getString(R.string.ADD_URL));
		input.setBackgroundColor(ContextCompat.getColor(context, R.color.transparent));
		input.setMinLines(4);
		input.setMaxLines(5);
		if(!StorePulseUtils.isEmptyString(config.getFormData().getEndDate()))
			input.setText(config.getFormData().getEndDate());
		input.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Each change is mirrored into notesInput, whose watcher from configure saves it
				// through setEndDate.
				notesInput.setText(s);
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		input.setTextColor(ContextCompat.getColor(context, R.color.gray_text));
		ll.addView(input);
		input.setPadding(StorePulseUtils.dpToPx(24), StorePulseUtils.dpToPx(10), 0, 0);
		// custom cursor drawable via reflection; ignored where the field is not available
		try{
			Field f = TextView.class.getDeclaredField("mCursorDrawableRes");
			f.setAccessible(true);
			f.set(input, R.drawable.cursor_pipe);
		} catch (Exception e){

		}
		builder.setView(ll);
		builder.setCancelable(false);
		builder.setPositiveButton(context.getString(R.string.OK), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String inputString = input.getText().toString();
				dialog.cancel();
			}
		});
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Forces the soft keyboard up before the dialog is shown.
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
		builder.show();
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialogInterface) {
				InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_IMPLICIT_ONLY);
			}
		});
	}
}
