/*
 * Collects a description, start and end date, one or more alternate units and optional notes, then
 * posts them as a JSON share request on a background task. Notes come back from
 * ESSAddShareRequestContents under request code 10. Units come back from
 * ESSSelectAlternateStoreActivity under request code 12 as a key-to-name map held in
 * selectedStores. Submit runs validateInput first, and only when it passes does SubmitRequestTask
 * build the body from the current views and selectedStores, send it, and turn the parsed reply
 * into an alert. A status of "1" or "-1" ends the screen with result code 1 once the alert is
 * dismissed; other outcomes leave it open.
 */
package com.valmeza.android.rws.ess.alternateworklocation;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valmeza.android.common.ViewUtils;
import com.valmeza.android.rws.ess.core.BaseActivity;
import com.valmeza.android.rws.ess.core.ESSApplication;
import com.valmeza.android.rws.ess.helpers.EssLog;
import com.valmeza.android.rws.ess.helpers.TimeUtils;
import com.valmeza.android.rws.ess.model.LabeledResponse;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.rws.ess.util.AppState;
import com.valmeza.android.rws.ess.util.DatePickerPopup2;
import com.valmeza.android.rws.ess.util.FieldFactorySelector;
import com.valmeza.android.rws.ess.util.ResourceUtils;
import com.valmeza.android.rws.ess.util.RwsHttpClient;
import com.valmeza.android.rws.ess.util.collections.CollectionUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ESSAddAlternateWorkLocationRequestActivity extends BaseActivity implements View.OnClickListener {

  /**
   * The simple class name wrapped in dollar signs, used as the tag for every log call in this
   * activity.
   */
  private static final String logTag = "$" + ESSAddAlternateWorkLocationRequestActivity.class.getSimpleName() + "$";
  private EditText descriptionInput;
  private TextView startDateView, endDateView, storeSelectionView, myNotesView;
  private ESSApplication essApplication;
  /**
   * Maps unit id to display name for the chosen units, and may include the "ALL" and "NONE" option
   * keys from the selector. It is replaced wholesale on each selector result and passed back to
   * the selector so it reopens with the same picks.
   */
  private HashMap<String, String> selectedStores = new HashMap<>();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.ess_add_alternate_work_location_request);

    // The application instance is kept so the submit task can show and hide its progress dialog.
    essApplication = (ESSApplication) getApplicationContext();
    initViews();
    setupViews();
  }

  /** Lets the content resize above the keyboard, so the fields stay in view while typing. */
  private void setupViews() {
    getWindow().setSoftInputMode(android.view.WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
  }

  private void initViews() {
    final Button cancelBtn = (Button) findViewById(R.id.btn_cancel);
    final Button submitBtn = (Button) findViewById(R.id.btn_submit);

    // Description input
    descriptionInput = (EditText) findViewById(R.id.et_description);

    // Start date
    startDateView = (TextView) findViewById(R.id.tv_start_dt);
    final LinearLayout startDtLayout = (LinearLayout) findViewById(R.id.ll_start_dt);

    // End date
    endDateView = (TextView) findViewById(R.id.tv_end_dt);
    final LinearLayout endDtLayout = (LinearLayout) findViewById(R.id.ll_end_dt);

    // Store/Unit selection field
    storeSelectionView = (TextView) findViewById(R.id.tv_store_selection);
    final LinearLayout storeSelectionLayout = (LinearLayout) findViewById(R.id.ll_store_selection);

    // My Notes
    myNotesView = (TextView) findViewById(R.id.tv_my_notes);

    cancelBtn.setOnClickListener(this);
    submitBtn.setOnClickListener(this);
    startDtLayout.setOnClickListener(this);
    endDtLayout.setOnClickListener(this);
    storeSelectionLayout.setOnClickListener(this);
    myNotesView.setOnClickListener(this);

    // Keep the end date consistent whenever either date changes
    startDateView.addTextChangedListener(new DateRangeWatcher());
    // The end-date view is watched too, so a manually picked end date earlier than the start is
    // replaced the same way; the watcher's own setText on this view fires it again.
    endDateView.addTextChangedListener(new DateRangeWatcher());
  }

  @Override
  public void onClick(View v) {
    // Dispatches by view id: the date rows, the store row and the notes text open other screens,
    // while submit proceeds only after validation passes.
    if (v.getId() == R.id.btn_cancel) {
      onBackPressed();
    } else if (v.getId() == R.id.ll_start_dt) {
      showDatePicker(startDateView, true);
    } else if (v.getId() == R.id.ll_end_dt) {
      showDatePicker(endDateView, false);
    } else if (v.getId() == R.id.tv_my_notes) {
      openContentsEditor(true);
    } else if (v.getId() == R.id.tv_description) {
      openContentsEditor(false);
    } else if (v.getId() == R.id.ll_store_selection) {
      openStoreSelector();
    } else if (v.getId() == R.id.btn_submit) {
      // Validation shows its own alert on failure, so nothing else is needed on that path.
      if (validateInput()) {
        new SubmitRequestTask().execute();
      }
    }
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
    finish();
  }

  public void showDatePicker(View v, boolean isStartDate) {
    // The selection callback is empty, so only the popup's own handling of the passed TextView
    // takes effect; isStartDate is forwarded unchanged.
    DatePickerPopup2 dp = new DatePickerPopup2(this, (TextView) v, isStartDate, 2, new DatePickerPopup2.DateSelectListener() {
      @Override
      public void onDateSelected(String dateSelected) {
      }
    });
  }

  /**
   * Opens the text editor screen; only the notes editor is started for a result.
   */
  private void openContentsEditor(boolean isMyNotes) {
    Intent myNotesIntent = new Intent(this, ESSAddShareRequestContents.class);
    myNotesIntent.putExtra("IS_MY_NOTES", isMyNotes);
    if (isMyNotes) {
      myNotesIntent.putExtra("MY_CONTENTS", myNotesView.getText().toString());
      // Request code 10 is matched in onActivityResult to copy MY_CONTENTS back into the notes
      // view; the current notes are sent so editing resumes from them.
      startActivityForResult(myNotesIntent, 10);
    }
    overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
  }

  private void openStoreSelector() {
    Intent selectStoreIntent = new Intent(this, ESSSelectAlternateStoreActivity.class);
    selectStoreIntent.putExtra("SELECTED_STORE", selectedStores);
    // Request code 12; the current map goes out under SELECTED_STORE and a replacement comes back
    // under the same key.
    startActivityForResult(selectStoreIntent, 12);
    overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
  }

  private boolean validateInput() {
    // Checks run in a fixed order and stop at the first failure, so only one alert shows:
    // description, start date, end date, then the unit text.
    if (ViewUtils.isBlank(descriptionInput.getText().toString())) {
      showAlert(getString(R.string.ess_error_title), getString(R.string.ess_description_err_msg));
      return false;
    }
    if (ViewUtils.isBlank(startDateView.getText().toString())) {
      showAlert(getString(R.string.ess_error_title), getString(R.string.ess_check_eff_date_err_msg));
      return false;
    }
    if (ViewUtils.isBlank(endDateView.getText().toString())) {
      showAlert(getString(R.string.ess_error_title), getString(R.string.ess_check_end_date_err_msg));
      return false;
    }
    if (ViewUtils.isBlank(storeSelectionView.getText().toString())) {
      showAlert(getString(R.string.ess_error_title), getString(R.string.ess_alternate_unit_err_msg));
      return false;
    }

    // validate the start and end date value
    Date startDate;
    Date endDate;
    // Both dates are parsed with the same slashed format that DateRangeWatcher uses to read and
    // write them.
    SimpleDateFormat formatter = new SimpleDateFormat(AppState.dateFormatSlashed, Locale.getDefault());
    try {
      startDate = formatter.parse(startDateView.getText().toString());
    } catch (ParseException e) {
      // An unparseable date falls back to the current moment, so the order check below still runs;
      // for example, an unreadable start with an end in the past is rejected as start after end.
      startDate = new Date();
      EssLog.infoException(logTag, e);
    }
    try {
      endDate = formatter.parse(endDateView.getText().toString());
    } catch (ParseException e) {
      endDate = new Date();
      EssLog.infoException(logTag, e);
    }
    // Equal dates pass; only a start strictly after the end is rejected.
    if (startDate.after(endDate)) {
      showAlert(getString(R.string.ess_error_title), getString(R.string.ess_end_before_eff_err_msg));
      return false;
    }

    return true;
  }

  /**
   * Builds the POST body from the current view text and selectedStores; every detail row repeats
   * the same notes and dates and differs only by unitId.
   */
  private JSONObject buildRequestJson() {
    JSONObject requestObj = new JSONObject();
    try {
      // Throws if the cache lacks this object or personId. The catch below then rethrows, so no
      // body is posted.
      JSONObject associateBasicDetailsBO = AppState.jsonCache.getJSONObject("associateBasicDetailsBO");
      String personId = associateBasicDetailsBO.getString("personId");

      requestObj.put("requestNo", 0);
      requestObj.put("personId", personId);
      requestObj.put("shareGroupDesc", descriptionInput.getText().toString());

      JSONArray shareRequestDetails = new JSONArray();
      // One detail object per real unit; an empty or null map yields an empty shareRequestDetails
      // array rather than an error.
      if (!CollectionUtils.isEmptyMap(selectedStores)) {
        for (Map.Entry<String, String> store : selectedStores.entrySet()) {
          // Skips the select-all and select-none option keys that the store selector places at the
          // head of its list.
          if ("ALL".equals(store.getKey()) || "NONE".equals(store.getKey())) continue;
          JSONObject requestDetailsObj = new JSONObject();
          requestDetailsObj.put("sourceStoreStatus", "N");
          // destStoreStatus is "N" when two-step approval is on and "A" otherwise, while
          // sourceStoreStatus is always "N".
          if (AppState.twoStepApprovalShare) {
            requestDetailsObj.put("destStoreStatus", "N");
          } else {
            requestDetailsObj.put("destStoreStatus", "A");
          }
          requestDetailsObj.put("empComment", myNotesView.getText().toString());
          requestDetailsObj.put("unitId", store.getKey());

          // Both displayed dates are converted from the slashed format to yyyyMMdd for the
          // effDateSkey and endDateSkey fields.
          String effDate = TimeUtils.reformatDate(startDateView.getText().toString(), AppState.dateFormatSlashed, "yyyyMMdd", this);
          requestDetailsObj.put("effDateSkey", effDate);
          String endDate = TimeUtils.reformatDate(endDateView.getText().toString(), AppState.dateFormatSlashed, "yyyyMMdd", this);
          requestDetailsObj.put("endDateSkey", endDate);

          shareRequestDetails.put(requestDetailsObj);
        }
      }
      requestObj.put("shareRequestDetails", shareRequestDetails);
    } catch (Exception e) {
      EssLog.infoException(logTag, e);
      // Rethrowing as RuntimeException lets doInBackground's catch turn any build failure into a
      // null result and the generic error alert.
      throw new RuntimeException(e);
    }

    return requestObj;
  }

  public void showAlertAndFinish(String title, String message) {
    try {
      // No dialog is shown once the activity is finishing, and any exception from building or
      // showing it is only logged.
      if (!this.isFinishing()) {
        AlertDialog alert = new AlertDialog.Builder(this).create();
        alert.setTitle(title);
        alert.setMessage(message);
        alert.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ess_ok), new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            // The screen closes only when the user dismisses the alert, not when it appears.
            onBack();
          }
        });
        alert.show();
      }
    } catch (Exception e) {
      EssLog.infoException(logTag, e);
    }
  }

  protected void onBack() {
    // Result code 1 equals Activity.RESULT_FIRST_USER, not RESULT_OK, so a caller testing for
    // RESULT_OK will not match it.
    setResult(1);
    finish();
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Both branches act only on RESULT_OK, so cancelling either child screen leaves the current
    // notes and units unchanged.
    super.onActivityResult(requestCode, resultCode, data);
    switch (requestCode) {
      case 10:
        if (resultCode == RESULT_OK) {
          Bundle bundle = data.getExtras();
          String myNotes = "";
          // A result without the extra sets the notes to an empty string instead of keeping the
          // old text.
          if (bundle != null && bundle.containsKey("MY_CONTENTS")) {
            myNotes = bundle.getString("MY_CONTENTS");
          }
          myNotesView.setText(myNotes);
        }
        break;
      case 12:
        if (resultCode == RESULT_OK) {
          final Bundle bundle = data.getExtras();
          if (bundle != null && bundle.containsKey("SELECTED_STORE")) {
            // Without the extra, the previous map is kept and redisplayed below.
            selectedStores = (HashMap<String, String>) bundle.getSerializable("SELECTED_STORE");
          }

          // Extract the store names from the selected store and display
          StringBuilder b = new StringBuilder("");
          // Builds the name list with ", " after each entry, skipping the ALL and NONE keys.
          if (!CollectionUtils.isEmptyMap(selectedStores)) {
            for (Map.Entry<String, String> store : selectedStores.entrySet()) {
              if (!"ALL".equals(store.getKey()) && !"NONE".equals(store.getKey())) {
                b.append(store.getValue());
                b.append(", ");
              }
            }
            if (b.length() > 0) {
              // Deletes the last comma but leaves its trailing space, then puts each name on its
              // own line; for example, names A and B give "A, B, " then "A, B " then "A,\nB ".
              b.deleteCharAt(b.length() - 2);
              storeSelectionView.setText(String.valueOf(b).replace(", ", ",\n"));
            } else {
              // A map holding only ALL or NONE counts as no units, so the field clears and
              // validation will reject submit.
              storeSelectionView.setText("");
            }
          } else {
            storeSelectionView.setText("");
          }
        }
        break;
    }
  }

  /**
   * Sends the body and parses the reply on a worker thread, then reports on the UI thread; each
   * passing Submit tap starts a new task.
   */
  private class SubmitRequestTask extends AsyncTask<Void, Void, LabeledResponse> {
    @Override
    protected void onPreExecute() {
      if (!isFinishing()) {
        essApplication.showProgressDialog(ESSAddAlternateWorkLocationRequestActivity.this);
      }
    }

    @Override
    protected LabeledResponse doInBackground(Void... params) {
      try {
        // If the activity is already finishing, nothing is sent and null is returned.
        if (!isFinishing()) {

          JSONObject requestJson = buildRequestJson();
          ArrayList<String> formatParams = new ArrayList<>();
          // The endpoint comes from a string resource formatted with an empty parameter list.
          String url = ResourceUtils.formatString(ESSAddAlternateWorkLocationRequestActivity.this, R.string.add_alternate_work_location_request, formatParams);

          String strPostBody = requestJson.toString();

          String mimeType = getString(R.string.json);

          String response = RwsHttpClient.send(url, strPostBody, getString(R.string.POST), mimeType,
                  ESSAddAlternateWorkLocationRequestActivity.this, false);

          // An "NC" reply from the client is treated as a failure: null result and the generic
          // error alert.
          if ("NC".equals(response)) {
            return null;
          }
          FieldFactorySelector ffs = new FieldFactorySelector();
          // The factory is asked for field type 17 from JSON and its result is cast to
          // LabeledResponse; a failed cast is caught below and yields null.
          return (LabeledResponse) ffs.createField(response, 17, "JSON", ESSAddAlternateWorkLocationRequestActivity.this);
        }
      } catch (Exception e) {
        EssLog.warnException(logTag, e);
      }
      return null;
    }

    @Override
    protected void onPostExecute(LabeledResponse result) {
      handleResult(result);
    }

    protected void handleResult(LabeledResponse result) {
      // Results arriving after the activity began finishing are dropped, including hiding the
      // progress dialog.
      if (!isFinishing()) {
        essApplication.hideProgress();
        try {
          if (result != null) {
            // "1" and "-1" both end the screen after the alert; a non-blank server message takes
            // precedence, otherwise "1" shows the success text and "-1" the error text.
            if ("1".equals(result.getStatusCode()) || "-1".equals(result.getStatusCode())) {
              if (!ViewUtils.isBlank(result.getMessage())) {
                showAlertAndFinish(getString(R.string.ess_alternate_work_location), result.getMessage());
              } else if ("1".equals(result.getStatusCode())) {
                showAlertAndFinish(getString(R.string.ess_alternate_work_location), getString(R.string.ess_share_request_add_success));
              } else {
                showAlertAndFinish(getString(R.string.ess_alternate_work_location), getString(R.string.ess_share_request_add_error));
              }
            } else {
              // Any other status, or a null result, shows the error without finishing, so the user
              // can edit and resubmit.
              showAlert(getString(R.string.ess_alternate_work_location), getString(R.string.ess_share_request_add_error));
            }
          } else {
            showAlert(getString(R.string.ess_alternate_work_location), getString(R.string.ess_share_request_add_error));
          }
        } catch (Exception e) {
          EssLog.infoException(logTag, e);
          showAlert(getString(R.string.ess_alternate_work_location), getString(R.string.ess_share_request_add_error));
        }
      }
    }
  }

  /**
   * Keeps the end date from staying blank or earlier than the start by deriving it from the start
   * date through TimeUtils.endOfWeek.
   */
  private class DateRangeWatcher implements TextWatcher {
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
      try {
        String startDateString = startDateView.getText().toString();
        String endDateString = endDateView.getText().toString();
        try {
          // Nothing happens while the start date is blank, whatever the end date holds.
          if (ViewUtils.isBlank(startDateString) || ViewUtils.isBlank(endDateString)) {
            // Only the start date is set: derive the end date from it
            if (!ViewUtils.isBlank(startDateString)) {
              SimpleDateFormat formatter = new SimpleDateFormat(AppState.dateFormatSlashed, Locale.getDefault());
              Date startDate = formatter.parse(startDateString);
              String endDateValue = formatter.format(TimeUtils.endOfWeek(startDate));
              // This setText re-enters afterTextChanged on the end-date watcher, which then sees
              // both dates set and changes the end again only if the start is still after it.
              endDateView.setText(endDateValue);
            }
          } else {
            // Both dates are set: if the start date is after the end date,
            // derive the end date from the start date
            SimpleDateFormat formatter = new SimpleDateFormat(AppState.dateFormatSlashed, Locale.getDefault());
            Date fromDate = formatter.parse(startDateString);
            Date toDate = formatter.parse(endDateString);
            // Equal dates are left alone; only a start strictly later than the end replaces the
            // end.
            if (fromDate.after(toDate)) {
              // The variable is reused to hold the new end-date text, not a start date.
              startDateString = formatter.format(TimeUtils.endOfWeek(fromDate));
              endDateView.setText(startDateString);
            }
          }
        } catch (Exception e) {
          // A parse failure of either date leaves both views as they are.
          EssLog.infoException(logTag, e);
        }

      } catch (Exception e) {
        EssLog.infoException(logTag, e);
      }
    }
  }
}
