/*
 * Lets the user create or edit one delegation entry by picking a function, an optional unit and a
 * delegate (an associate or a profile), then returns the result to the caller. An edited entry
 * arrives as a ServerEndpoint under DELEGATEE_DETAILS, and populateFields turns its codes into
 * labels. Each label opens a selector activity whose result (request codes 10, 11 and 12) updates
 * both a code field and its label. On Done, validateInput checks the labels against the existing
 * delegations from AppState, and a fresh ServerEndpoint built from the stored codes goes back with
 * RESULT_OK. In that object path holds the function code, password the unit code, protocol the
 * delegate code, host the type and port a status value.
 */
package com.valmeza.android.rws.ess.delegation;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.valmeza.android.common.ViewUtils;
import com.valmeza.android.rws.ess.core.BaseActivity;
import com.valmeza.android.rws.ess.helpers.ConfigParser;
import com.valmeza.android.rws.ess.helpers.EssLog;
import com.valmeza.android.rws.ess.model.ConfigEntry;
import com.valmeza.android.rws.ess.model.ConfigSettings;
import com.valmeza.android.rws.ess.model.ItemListResponse2;
import com.valmeza.android.rws.ess.model.OptionItem;
import com.valmeza.android.rws.ess.model.RequestInfo;
import com.valmeza.android.rws.ess.model.ServerEndpoint;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.rws.ess.util.AppState;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Add a delegation function
 */
public class ESSAddFunctionActivity extends BaseActivity implements
        View.OnClickListener {

    private static final String LOG_TAG = "$" + ESSAddFunctionActivity.class.getSimpleName() + "$";

    private TextView functionText;
    private TextView unitText;
    private TextView delegateToText;

    /**
     * Label last returned by the function selector; functionText shows it after request 10
     * returns.
     */
    private String selectedFunctionName;

    /**
     * Codes chosen in the selectors or copied from the edited entry; these, not the labels, are
     * what Done writes into the returned ServerEndpoint.
     */
    private String functionCode;
    private String unitCode;
    private String unitName;
    private String delegateToCode;
    private String delegateToName;

    private String startDate;
    private String endDate;
    /**
     * Either "ASSOC" or "PROFILE"; it follows the radio group, is passed to the delegate selector
     * and becomes host "P" or "O" on Done.
     */
    private String delegateTo;

    /**
     * Delegations already present, keyed by function code; used only to refuse a second entry for
     * the same function.
     */
    private HashMap<String, ServerEndpoint> existingDelegations;
    /**
     * The entry being edited, or null when adding a new one; validateInput uses its path so an
     * edit may keep its own function.
     */
    private ServerEndpoint delegatee;


    /**
     * Maps the code stored in an entry's password field to the unit label shown in unitText;
     * onCreate replaces it with AppState.stringCache.
     */
    private HashMap<String, String> functionNames = new HashMap<>();
    private RadioButton profileRadio;

    /**
     * Port value of the edited entry, 0 meaning none; Done copies it onto the new entry only when
     * non-zero, so a new entry never gets a port set here.
     */
    private int delegateeStatus = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ess_add_function);
        try {
            functionText = (TextView) findViewById(R.id.tv_function);
            unitText = (TextView) findViewById(R.id.tv_unit);
            delegateToText = (TextView) findViewById(R.id.tv_delegate_to);
            RadioGroup rgType = (RadioGroup) findViewById(R.id.rg_type);
            RadioButton nameRadio = (RadioButton) findViewById(R.id.r_name);
            profileRadio = (RadioButton) findViewById(R.id.r_profile);
            
            Button closeButton = (Button) findViewById(R.id.btn_close);
            Button doneButton = (Button) findViewById(R.id.btn_done);

            functionText.setOnClickListener(this);
            unitText.setOnClickListener(this);
            delegateToText.setOnClickListener(this);
            closeButton.setOnClickListener(this);
            doneButton.setOnClickListener(this);

            if (Build.VERSION.SDK_INT <= 19) {

                // extra left padding for the radio buttons on API 19 and below

                nameRadio.setPadding(nameRadio.getPaddingLeft() + (int) (getResources().getDimension(R.dimen.ess_def_padding)),
                        nameRadio.getPaddingTop(),
                        nameRadio.getPaddingRight(),
                        nameRadio.getPaddingBottom());
                profileRadio.setPadding(profileRadio.getPaddingLeft() + (int) (getResources().getDimension(R.dimen.ess_def_padding)),
                        profileRadio.getPaddingTop(),
                        profileRadio.getPaddingRight(),
                        profileRadio.getPaddingBottom());
            }

            // Seeds delegateTo from the layout's initial check state, so it has a value even if
            // the user never touches the radio group.
            if (nameRadio.isChecked())
                delegateTo = "ASSOC";
            else
                delegateTo = "PROFILE";

            // Switching type empties the delegate label because the earlier pick belonged to the
            // other type. Only the label is cleared and delegateToCode keeps the old pick, but
            // validateInput tests the label, so a new choice is needed before Done.
            rgType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {

                    switch (group.getCheckedRadioButtonId()) {

                        case R.id.r_name:
                            delegateTo = "ASSOC";
                            delegateToText.setText("");
                            break;

                        case R.id.r_profile:
                            delegateTo = "PROFILE";
                            delegateToText.setText("");

                            break;
                    }
                }
            });

            // The fields point at the same map objects held in AppState; this screen only reads
            // them.
            functionNames = AppState.stringCache;
            existingDelegations = AppState.delegatees;

            // All extras are optional: without DELEGATEE_DETAILS the screen starts empty as a new
            // entry, and the dates are only forwarded to the delegate selector.
            Bundle bundle = this.getIntent().getExtras();
            if (bundle != null) {

                if (bundle.containsKey("START_DATE")) {
                    startDate = bundle.getString("START_DATE");
                }

                if (bundle.containsKey("END_DATE")) {
                    endDate = bundle.getString("END_DATE");
                }

                if (bundle.containsKey("DELEGATEE_DETAILS")) {
                    delegatee = (ServerEndpoint) bundle.getSerializable("DELEGATEE_DETAILS");
                }

                if (delegatee != null) {
                    populateFields();
                }
            }

        } catch (Exception e) {
            EssLog.infoException(LOG_TAG, e);
        }
    }

    /**
     * Fills the three labels from the edited entry, falling back to the raw code whenever a lookup
     * table is missing, empty or lacks the code, then copies the codes into the fields Done reads.
     * For example, path "F1" with no entry in AppState.functionSettings shows "F1" as the function
     * label.
     */
    private void populateFields() {
        try {

            ConfigSettings configSettings = AppState.functionSettings;

            if (configSettings != null && configSettings.getSettings() != null && configSettings.getSettings().containsKey(delegatee.getPath())) {
                ConfigEntry mConfigEntry = configSettings.getSettings().get(delegatee.getPath());
                functionText.setText(mConfigEntry.getValue());
            } else {
                functionText.setText(delegatee.getPath());
            }


            // A blank unit code leaves unitText empty, which passes validation since the unit is
            // optional.
            if (!ViewUtils.isBlank(delegatee.getPassword())) {
                if (functionNames != null && functionNames.size() > 0) {
                    if (functionNames.containsKey(delegatee.getPassword())) {
                        unitText.setText(functionNames.get(delegatee.getPassword()));
                    } else {
                        unitText.setText(delegatee.getPassword());
                    }
                } else {
                    unitText.setText(delegatee.getPassword());
                }

            }


            // Host "O" marks a profile delegate and anything else an associate, matching Done
            // writing "O" for PROFILE and "P" for ASSOC. If any step throws, the catch below skips
            // the remaining labels and the code copies at the end.
            if (delegatee.getHost().equals("O")) {
                // Checking the radio fires the group listener, which clears delegateToText, so the
                // label has to be set after this call, not before.
                profileRadio.setChecked(true);
                HashMap<String, RequestInfo> hmUserProfiles = ConfigParser.getUserProfiles();
                if (hmUserProfiles != null && hmUserProfiles.size() > 0) {
                    if (hmUserProfiles.containsKey(delegatee.getProtocol())) {
                        RequestInfo profile = hmUserProfiles.get(delegatee.getProtocol());
                        delegateToText.setText(profile.getDescription());
                    } else {
                        delegateToText.setText(delegatee.getProtocol());
                    }
                } else {
                    delegateToText.setText(delegatee.getProtocol());
                }
                // Set directly so the type is right even when the radio was already checked and
                // the listener did not fire.
                delegateTo = "PROFILE";
            } else {
                ((RadioButton) findViewById(R.id.r_name)).setChecked(true);
                ItemListResponse2 itemListResponse2 = AppState.formDefinition;
                if (itemListResponse2 != null && itemListResponse2.getItems() != null && itemListResponse2.getItems().size() > 0) {
                    ArrayList<OptionItem> optionItems = itemListResponse2.getItems();
                    String desc = "";
                    boolean isDescMapped = false;
                    // Scans every item without stopping, so if several items share the code, the
                    // last one's description is shown.
                    for (int index = 0; index < optionItems.size(); index++) {

                        if (optionItems.get(index).getCode().equals(delegatee.getProtocol())) {
                            desc = optionItems.get(index).getDescription();
                            isDescMapped = true;
                        }
                    }

                    if (isDescMapped) {
                        delegateToText.setText(desc);
                    } else {
                        delegateToText.setText(delegatee.getProtocol());
                    }
                } else {
                    delegateToText.setText(delegatee.getProtocol());
                }
            }


            // Copying the codes lets Done resend the entry unchanged when nothing is edited. On
            // the associate path delegateTo comes from the radio listener or from onCreate's
            // initial check.
            delegateToCode = delegatee.getProtocol();
            functionCode = delegatee.getPath();
            unitCode = delegatee.getPassword();
            delegateeStatus = delegatee.getPort();
        } catch (Exception e) {
            EssLog.infoException(LOG_TAG, e);
        }
    }

    /**
     * Dispatches by view id; Done only finishes when validateInput passes, and otherwise the alert
     * it shows is the only feedback.
     */
    @Override
    public void onClick(View view) {
        try {
            if (view.getId() == R.id.btn_close) {
                onBackPressed();
            } else if (view.getId() == R.id.tv_function) {
                openFunctionSelector();
            } else if (view.getId() == R.id.tv_unit) {
                openUnitSelector();
            } else if (view.getId() == R.id.tv_delegate_to) {
                openDelegateToSelector();
            } else if (view.getId() == R.id.btn_done) {
                if (validateInput()) {

                    // A new local object shadows the field, so the entry passed in is left as it
                    // was; only protocol, path, password, host, secure and possibly port are set
                    // on it.
                    ServerEndpoint delegatee = new ServerEndpoint();
                    delegatee.setProtocol(delegateToCode);
                    delegatee.setPath(functionCode);
                    delegatee.setPassword(unitCode);

                    // Example: with the name radio checked delegateTo is "ASSOC" and host becomes
                    // "P"; any other value, here "PROFILE", gives "O".
                    if (delegateTo.equals("ASSOC"))
                        delegatee.setHost("P");
                    else
                        delegatee.setHost("O");

                    delegatee.setSecure(true);


                    if (delegateeStatus != 0) {
                        delegatee.setPort(delegateeStatus);
                    }


                    // send back response
                    Intent returnIntent = new Intent();
                    // FUNCTION_ID carries the same function code as the object's path.
                    returnIntent.putExtra("DELEGATEE_DETAILS", delegatee);
                    returnIntent.putExtra("FUNCTION_ID", functionCode);
                    setResult(RESULT_OK, returnIntent);
                    finish();
                }
            }
        } catch (Exception e) {
            EssLog.infoException(LOG_TAG, e);
        }
    }

    /**
     * Request code 10 routes the function selector's answer to the first case of onActivityResult.
     */
    private void openFunctionSelector() {
        try {
            Intent intent = new Intent(this, ESSFunctionSelectorActivity.class);
            startActivityForResult(intent, 10);
        } catch (Exception e) {
            EssLog.infoException(LOG_TAG, e);
        }
    }

    /**
     * Request code 11 routes the unit selector's answer to the second case of onActivityResult.
     */
    private void openUnitSelector() {
        try {
            Intent intent = new Intent(this, ESSFunctionUnitSelectorActivity.class);
            startActivityForResult(intent, 11);
        } catch (Exception e) {
            EssLog.infoException(LOG_TAG, e);
        }
    }

    private void openDelegateToSelector() {
        try {
            // Passes the date range, the chosen unit and the current type to the selector.
            // unitCode is null until a unit is picked or an edited entry brings one.
            Intent intent = new Intent(this, ESSFunctionAssociateSelectorActivity.class);
            intent.putExtra("START_DATE", startDate);
            intent.putExtra("END_DATE", endDate);
            intent.putExtra("UNIT_ID", unitCode);
            intent.putExtra("DELEGATE_TO", delegateTo);
            startActivityForResult(intent, 12);
        } catch (Exception e) {
            EssLog.infoException(LOG_TAG, e);
        }
    }

    /**
     * Checks the displayed labels, not the stored codes. A function and a delegate are required,
     * while the unit is optional. A function code already present in existingDelegations is
     * rejected, unless it is the edited entry's own. Any exception counts as invalid, so nothing is returned.
     */
    private boolean validateInput() {
        try {
            if (ViewUtils.isBlank(functionText.getText().toString())) {
                showAlert(getString(R.string.ess_error_title), getString(R.string.ess_select_function_err));
                return false;
            }

            if (ViewUtils.isBlank(delegateToText.getText().toString())) {

                if (delegateTo.equals("ASSOC"))
                    showAlert(getString(R.string.ess_error_title),
                            getString(R.string.ess_select_associate_err));
                else
                    showAlert(getString(R.string.ess_error_title),
                            getString(R.string.ess_select_profile_err));
                return false;
            }


            if (existingDelegations != null && existingDelegations.size() > 0) {
                // Example: editing an entry whose path is "F1" and keeping "F1" passes even though
                // "F1" is a key, while switching to "F2" when "F2" is already a key fails. For a
                // new entry delegatee is null, so any existing key fails.
                if (existingDelegations.containsKey(functionCode) && (delegatee == null || !functionCode.equals(delegatee.getPath()))) {
                    showAlert(getString(R.string.ess_error_title),
                            getString(R.string.ess_select_delegate_function_err));
                    return false;
                }
            }

            return true;
        } catch (Exception e) {
            EssLog.infoException(LOG_TAG, e);
            return false;
        }
    }

    /**
     * Each case copies SEL_ITEM into a label field and SEL_ITEM_CODE into the matching code field;
     * a cancelled selector leaves both as they were.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 10:
                try {
                    if (resultCode == RESULT_OK) {
                        Bundle extras = data.getExtras();
                        if (extras != null
                                && extras.containsKey("SEL_ITEM")) {
                            selectedFunctionName = extras
                                    .getString("SEL_ITEM");
                        }
                        if (extras != null
                                && extras.containsKey("SEL_ITEM_CODE")) {
                            functionCode = extras
                                    .getString("SEL_ITEM_CODE");
                        }
                        // Set even when SEL_ITEM was absent, showing the earlier name; on a first
                        // pick that is null, the label stays empty and validateInput then rejects
                        // it.
                        functionText.setText(selectedFunctionName);
                    }
                } catch (Exception e) {
                    EssLog.infoException(LOG_TAG, e);
                }

                break;

            case 11:
                try {
                    if (resultCode == RESULT_OK) {
                        Bundle extras = data.getExtras();
                        if (extras != null
                                && extras.containsKey("SEL_ITEM_CODE")) {
                            unitCode = extras
                                    .getString("SEL_ITEM_CODE");
                        }

                        if (extras != null
                                && extras.containsKey("SEL_ITEM")) {
                            unitName = extras
                                    .getString("SEL_ITEM");
                        }
                        unitText.setText(unitName);
                    }
                } catch (Exception e) {
                    EssLog.infoException(LOG_TAG, e);
                }
                break;

            case 12:
                if (resultCode == RESULT_OK) {
                    try {
                        Bundle extras = data.getExtras();
                        if (extras != null
                                && extras.containsKey("SEL_ITEM")) {
                            delegateToName = extras
                                    .getString("SEL_ITEM");
                        }

                        if (extras != null
                                && extras.containsKey("SEL_ITEM_CODE")) {
                            delegateToCode = extras
                                    .getString("SEL_ITEM_CODE");
                        }
                        // This label is what validateInput checks, so a result without SEL_ITEM
                        // leaves the delegate looking unset.
                        delegateToText.setText(delegateToName);
                    } catch (Exception e) {
                        EssLog.infoException(LOG_TAG, e);
                    }
                }
                break;
        }
    }
}
