/*
 * Serves two single-line rows chosen by viewType: 101 is an editable, mandatory title saved
 * through setTitle, and 109 is a read-only URL field saved through setCode. The URL row takes no
 * typing; a tap opens a dialog, and only text that parses as both a URL and a URI is placed in the
 * field, whose watcher then stores it. Both modes share one textWatcher field, removed before each
 * rebind so a recycled holder does not write into an earlier row's config.
 */
package com.valmeza.android.storepulse.project.viewholders;

import android.content.DialogInterface;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.model.addtask.AddTaskConfig;
import com.valmeza.android.storepulse.util.AppLogger;
import com.valmeza.android.storepulse.util.KeyboardUtil;
import com.valmeza.android.storepulse.util.StorePulseUtils;

import java.lang.reflect.Field;
import java.net.URI;
import java.net.URL;

public class TitleHolder extends BaseViewHolder implements View.OnClickListener {
	private EditText titleInput;
	private View mandatoryView;
	private TextWatcher textWatcher;
	private static final String TAG = "TitleHolder";

	public TitleHolder(View itemView,int layoutId) {
		super(itemView);
		viewType = layoutId;
		titleInput = (EditText) itemView.findViewById(R.id.mEtTitle);
		mandatoryView = itemView.findViewById(R.id.mandatoryView);
		// The marker starts hidden; bindTitle shows it and bindUrl hides it again.
		if(mandatoryView!=null)
			mandatoryView.setVisibility(View.GONE);
	}

	@Override
	public void configure(int position,AddTaskConfig config) {
		// Any other viewType binds nothing.
		switch(viewType){
			case 101 :
				bindTitle(config);
				break;
			case 109 :
				bindUrl(config);
				break;
		}
	}
	private void bindTitle(final AddTaskConfig config){
		titleInput.setHint(context.getString(R.string.TITLE));
		mandatoryView.setVisibility(View.VISIBLE);
		if (textWatcher != null)
			titleInput.removeTextChangedListener(textWatcher);
		if (!StorePulseUtils.isEmptyString(config.getFormData().getTitle()))
			titleInput.setText(config.getFormData().getTitle());
		// Attached after the prefill so setText does not echo the stored title back; an empty
		// field stores an empty string.
		titleInput.addTextChangedListener(textWatcher = new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if(s.length() > 0){
					config.getFormData().setTitle(s.toString());
				} else {
					config.getFormData().setTitle("");
				}
			}
		});
	}
	private void bindUrl(final AddTaskConfig config){
		titleInput.setHint(context.getString(R.string.ADD_URL));
		// Without focus the field takes no typing and a tap reaches onClick, so URL edits go
		// through the dialog.
		titleInput.setFocusable(false);
		titleInput.setOnClickListener(this);
		mandatoryView.setVisibility(View.GONE);
		if (textWatcher != null)
			titleInput.removeTextChangedListener(textWatcher);
		if (!StorePulseUtils.isEmptyString(config.getFormData().getCode()))
			titleInput.setText(config.getFormData().getCode());
		titleInput.addTextChangedListener(textWatcher = new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if(s.length() > 0){
					config.getFormData().setCode(s.toString());
				} else {
					config.getFormData().setCode("");
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			// Only the field's own id is handled, and it opens the URL variant of the dialog.
			case R.id.mEtTitle : showEditDialog(false); break;
		}
	}
	/**
	 * Builds a non-cancelable single-line input dialog; isDescription picks the title text and
	 * whether a hint and a Cancel button appear.
	 */
	private void showEditDialog(final boolean isDescription) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.MWAppTheme_AppCompatAlertDialogStyle);
		builder.setTitle(isDescription ? context.getString(R.string.ENTER_NOTES) : context.getString(R.string.ADD_URL));
		LinearLayout ll = new LinearLayout(context);
		ll.setOrientation(LinearLayout.VERTICAL);

		final EditText input = new EditText(context);
		if(!isDescription) {
			input.setHint(context.getString(R.string.ADD_URL));
		}
		input.setBackgroundColor(ContextCompat.getColor(context, R.color.transparent));
		input.setSingleLine(true);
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
				// An empty entry leaves the field unchanged. A string with no scheme such as "abc"
				// fails the URL constructor, and one containing a space fails toURI; either case
				// shows the VALID_URL toast instead.
				if(!StorePulseUtils.isEmptyString(inputString)){
					try{
						URL url = new URL(inputString);
						URI uri = url.toURI();
						// Setting the text fires the watcher from bindUrl, which saves the value
						// through setCode.
						titleInput.setText(inputString);
					} catch (Exception e){
						AppLogger.logException(TAG, e);
						StorePulseUtils.showToast(context, context.getString(R.string.VALID_URL));
					}
				}
				// The dialog closes on OK whether or not the entry was accepted.
				dialog.cancel();
			}
		});
		if(!isDescription){
			builder.setNegativeButton(context.getString(R.string.CANCEL), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			});
		}
		KeyboardUtil.showKeyboard(context);
		// Set before show(), which builds the dialog from the builder's current settings; both
		// buttons cancel, so the keyboard opened above is hidden either way.
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialogInterface) {
				KeyboardUtil.hideKeyboard(context);
			}
		});
		builder.show();
	}
}
