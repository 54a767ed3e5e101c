package com.valmeza.android.rws.ess.alternateworklocation;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.valmeza.android.common.ViewUtils;
import com.valmeza.android.rws.ess.core.BaseActivity;
import com.valmeza.android.rws.ess.helpers.EssLog;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;

/**
 * Plain text editor. Done returns the text as MY_CONTENTS with RESULT_OK. Cancel returns no
 * result, so the caller keeps its old text.
 */
public class ESSAddShareRequestContents extends BaseActivity {

  private static final String logTag = "$" + ESSAddShareRequestContents.class.getSimpleName() + "$";
  private View rootContent;
  private EditText notesInput;
  private boolean isMyNotes = false;
  /**
   * Stays empty unless the caller passes MY_CONTENTS. A blank value leaves the input empty.
   */
  private String initialContents = "";

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.ess_add_my_notes);

    try {
      initViews();
    } catch (Exception e) {
      EssLog.warnException(logTag, e);
    }
  }

  /** Lets the content resize above the keyboard, so the fields stay in view while typing. */
  private void setupViews() {
    getWindow().setSoftInputMode(android.view.WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
  }

  private void initViews() {
    try {
      TextView titleTv = (TextView) findViewById(R.id.tv_title);
      Button btnCancel = (Button) findViewById(R.id.btn_cancel);
      Button btnDone = (Button) findViewById(R.id.btn_done);
      notesInput = (EditText) findViewById(R.id.et_my_notes);

      Bundle bundle = getIntent().getExtras();
      if (bundle != null) {
        if (bundle.containsKey("MY_CONTENTS")) {
          initialContents = bundle.getString("MY_CONTENTS");
        }
        if (bundle.containsKey("IS_MY_NOTES")) {
          isMyNotes = bundle.getBoolean("IS_MY_NOTES");
        }
      }

      // Set the contents to the input so that the user can start from it
      if (!ViewUtils.isBlank(initialContents)) {
        notesInput.setText(initialContents);
        // The cursor starts at the beginning. The layout listener below moves it again as the
        // keyboard shows or hides.
        notesInput.setSelection(0);
      }

      // Set the title based on the request type
      if (isMyNotes) {
        titleTv.setText(getString(R.string.ess_notes));
      } else {
        titleTv.setText(getString(R.string.ess_description));
      }

      setupViews();

      // Show the keyboard when the screen opens
      getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
          | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

      // Get the content view
      rootContent = getWindow().findViewById(android.R.id.content);

      // Attach a global layout listener to the root content to detect a change in it.
      // In our case, the change will be the keyboard being displayed above the content
      rootContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
        private boolean keyboardShown;

        @Override
        public void onGlobalLayout() {

          Rect r = new Rect();
          rootContent.getWindowVisibleDisplayFrame(r);
          int screenHeight = rootContent.getRootView().getHeight();

          // r.bottom is the position above soft keypad or device button.
          // if keypad is shown, the r.bottom is smaller than that  before.
          int keypadHeight = screenHeight - r.bottom;

          Log.d(logTag, "keypadHeight = " + keypadHeight);

          // The keyboard counts as shown when it takes over 15% of the root height. Example: with
          // a 2000 px root the threshold is 300 px.
          boolean shown = keypadHeight > screenHeight * 0.15;
          if (shown == keyboardShown) {
            return;
          }
          keyboardShown = shown;
          if (shown) {
            // Keyboard is visible
            String value = notesInput.getText().toString();
            if (!ViewUtils.isBlank(value)) {
              notesInput.setSelection(value.length());
            }
          } else {
            // keyboard is hidden
            notesInput.setSelection(0);
          }
        }
      });

      btnCancel.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          hideKeyboard();
          onBackPressed();
        }
      });

      btnDone.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          hideKeyboard();
          saveAndReturn();
        }
      });

    } catch (Exception e) {
      EssLog.warnException(logTag, e);
    }
  }

  private void saveAndReturn() {
    try {
      String content = notesInput.getText().toString();
      Intent i = new Intent();
      i.putExtra("MY_CONTENTS", content);
      // RESULT_OK is -1, the value the caller checks for request code 10.
      setResult(RESULT_OK, i);
      finish();
    } catch (Exception e) {
      EssLog.warnException(logTag, e);
    }
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
    finish();
  }
}
