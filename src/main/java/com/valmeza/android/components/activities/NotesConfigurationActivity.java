/*
 * Asks for a table's row and column counts and returns them to the caller as strings under "ROW"
 * and "COL" with RESULT_OK, then closes. The back arrow leaves through onBackPressed without
 * setting a result.
 */
package com.valmeza.android.components.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.valmeza.android.rws.ess.quickcheck.quickchek.R;

public class NotesConfigurationActivity extends LogoutActivity {

  public EditText rowsField;
  public EditText colsField;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_notes_configuration);
    rowsField = (EditText) findViewById(R.id.et_rows);
    colsField = (EditText) findViewById(R.id.et_cols);

    findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        returnTableSize();

      }
    });
    findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        onBackPressed();
      }
    });
  }

  /**
   * The text is passed on as typed, without checks, so empty fields give empty strings and the
   * caller must parse and validate them.
   */
  void returnTableSize() {
    Intent intent = new Intent();
    Bundle configBundle = new Bundle();
    configBundle.putString("ROW", rowsField.getText().toString());
    configBundle.putString("COL", colsField.getText().toString());
    intent.putExtras(configBundle);
    setResult(Activity.RESULT_OK, intent);
    finish();
  }

}
