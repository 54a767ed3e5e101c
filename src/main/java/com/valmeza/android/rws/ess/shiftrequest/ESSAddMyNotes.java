/*
 * Edits a free-text note for a caller that starts this screen for a result. setUpViews pre-fills
 * the field from the MY_NOTES extra and opens the keyboard. It also installs a layout listener
 * that moves the cursor to the end when the keyboard appears and back to the start when it
 * disappears. Done hands the current text back under the same MY_NOTES key with RESULT_OK, while
 * Cancel only goes back and sets no result intent.
 */
package com.valmeza.android.rws.ess.shiftrequest;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.valmeza.android.common.ViewUtils;
import com.valmeza.android.rws.ess.core.BaseActivity;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.rws.ess.helpers.EssLog;

public class ESSAddMyNotes extends BaseActivity {
    private static final String TAG = "$" + ESSAddMyNotes.class.getSimpleName() + "$";

    private EditText     notesInput;
    private View         rootView;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ess_add_my_notes);
        try {
            setUpViews();
        } catch (final Exception e) {
            EssLog.warnException(TAG, e);
        }
    }

    private void setUpViews() {
        try {
            final Button cancelButton = (Button) findViewById(R.id.btn_cancel);
            final Button doneButton = (Button) findViewById(R.id.btn_done);
            notesInput = (EditText) findViewById(R.id.et_my_notes);
            // Defaults to empty so that a missing bundle or a missing MY_NOTES key leads to no
            // pre-fill.
            String existingNotes = "";
            final Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                if (bundle.containsKey("MY_NOTES")) {
                    existingNotes = bundle.getString("MY_NOTES");
                }
                bundle.getString("REQUEST_TYPE");
            }
            if (!ViewUtils.isBlank(existingNotes)) {
                notesInput.setText(existingNotes);
                // Puts the cursor at the start so the beginning of a long note is what shows
                // first.
                notesInput.setSelection(0);
            }
            showKeyboard();
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            rootView = getWindow().findViewById(android.R.id.content);
            // Runs on every layout pass; the cursor moves only when the keyboard opens or closes.
            rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                // Last keyboard state this listener acted on; it begins false, so a first layout
                // with the keyboard closed changes nothing.
                private boolean keyboardShown;

                @Override
                public void onGlobalLayout() {
                    final Rect r = new Rect();
                    rootView.getWindowVisibleDisplayFrame(r);
                    final int screenHeight = rootView.getRootView().getHeight();
                    // Height hidden below the visible frame; for example, a root height of 1920
                    // with a visible bottom of 1000 gives 920.
                    final int keypadHeight = screenHeight - r.bottom;
                    Log.d(TAG, "keypadHeight = " + keypadHeight);
                    // The keyboard counts as open when it covers more than 15% of the screen
                    boolean shown = keypadHeight > screenHeight * 0.15;
                    // With a 1920 screen the threshold is 288, so 920 counts as open while a 120
                    // gap, such as a navigation bar, counts as closed. Only a change of state
                    // falls through, so repeated layout passes while typing never move the cursor.
                    if (shown == keyboardShown) {
                        return;
                    }
                    keyboardShown = shown;
                    if (shown) {
                        final String text = notesInput.getText().toString();
                        if (!ViewUtils.isBlank(text)) {
                            // The cursor goes to the end on opening so that typing appends to the
                            // existing note.
                            notesInput.setSelection(text.length());
                        }
                    } else {
                        notesInput.setSelection(0);
                    }
                }
            });
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideKeyboard();
                    onBackPressed();
                }
            });
            doneButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideKeyboard();
                    returnNotes();
                }
            });
        } catch (final Exception e) {
            EssLog.warnException(TAG, e);
        }
    }

    private void returnNotes() {
        try {
            final Intent returnIntent = new Intent();
            // Uses the same MY_NOTES key the screen reads on entry, so the caller can pass the
            // result back in unchanged for another edit.
            returnIntent.putExtra("MY_NOTES", notesInput.getText().toString());
            setResult(RESULT_OK, returnIntent);
            finish();
        } catch (final Exception e) {
            EssLog.warnException(TAG, e);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
