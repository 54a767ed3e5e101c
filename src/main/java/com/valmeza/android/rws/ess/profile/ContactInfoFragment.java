/*
 * Displays and edits a person's contact details, meaning phones, email, home address and two
 * emergency contacts, in a fragment whose widgets and loaded data sit in static fields.
 * onCreateView binds the widgets, hides rows whose READ flag is off, and starts
 * FetchContactInfoTask, which loads state, country and carrier code lists and then the profile.
 * When that task ends, and whenever the page is shown, edit mode runs through applyEditPermissions
 * if ProfileFragment.isEditing is set, otherwise read mode through updatePermissionViews and
 * populateViews. Picker results arrive in onActivityResult, and saveContactInfo builds
 * ProfileFragment.profileJson, so it needs the profile loaded first.
 */
package com.valmeza.android.rws.ess.profile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.valmeza.android.common.ViewUtils;
import com.valmeza.android.rws.ess.core.BaseFragment;
import com.valmeza.android.rws.ess.core.ESSApplication;
import com.valmeza.android.rws.ess.helpers.ConfigParser;
import com.valmeza.android.rws.ess.helpers.EssLog;
import com.valmeza.android.rws.ess.model.CodeValuePair;
import com.valmeza.android.rws.ess.model.ContentItem;
import com.valmeza.android.rws.ess.model.AssociateDetails;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.rws.ess.util.AppState;
import com.valmeza.android.rws.ess.util.FieldFactorySelector;
import com.valmeza.android.rws.ess.util.ResourceUtils;
import com.valmeza.android.rws.ess.util.RwsHttpClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Instances hold only the row layouts, scroll view, carrier options and application object. The
 * editable widgets, the profile and the code lists are static, so the static methods below can run
 * without an instance. A later onCreateView replaces whatever an earlier view stored there.
 */
public class ContactInfoFragment extends BaseFragment {
    /**
     * Static widget references written by onCreateView and read by the static populateViews,
     * applyEditPermissions and saveContactInfo. Until onCreateView has bound them they are null,
     * so those methods throw and log if called earlier.
     */
    private static TextView mobileCarrierView;
    private static EditText homePhoneField, ec1NameField, ec2NameField,
            mobilePhoneField, ec1MobilePhoneField, ec2MobilePhoneField,
            officeEmailField, workPhoneField, ec1WorkPhoneField,
            ec2WorkPhoneField, street1Field, street2Field, ec1Street1Field,
            ec1Street2Field, ec2Street1Field, ec2Street2Field, cityField,
            ec1CityField, ec2CityField, zipCodeField, ec1ZipCodeField,
            ec2ZipCodeField, ec1RelationField, ec2RelationField;
    private static TextView stateView, ec1StateView, ec2StateView;
    /**
     * Row containers whose visibility updatePermissionViews sets from the READ flags. Hiding a row
     * leaves the visibility value of the EditText inside it unchanged, and the later checks read
     * the field's own value, not the row's.
     */
    private LinearLayout homePhoneLayout, mobilePhoneLayout,
            officePhoneLayout, officeEmailLayout, addressRowLayout,
            addressLayout, countryLayout, ec1NameLayout, ec1RelationLayout,
            ec1MobileLayout, ec1OfficePhoneLayout, ec1AddressRowLayout,
            ec1AddressLayout, ec1CountryLayout, ec2NameLayout,
            ec2RelationLayout, ec2MobileLayout, ec2OfficePhoneLayout,
            ec2AddressRowLayout, ec2AddressLayout, ec2CountryLayout;
    /**
     * Each emergency-contact container is shown when any of that contact's five READ flags is on;
     * the carrier row follows its own flag.
     */
    private LinearLayout ec1ContainerLayout, ec2ContainerLayout,
            mobileCarrierLayout;
    /**
     * These second-street-line rows are static because populateViews hides them when the profile
     * has no second line. applyEditPermissions shows them again when the matching address group
     * becomes editable.
     */
    private static LinearLayout street2Layout, ec1Street2Layout, ec2Street2Layout;
    private ScrollView scrollView;
    /**
     * Profile built in the background task from the contact response, and null until a fetch
     * succeeds. populateViews, applyEditPermissions and saveContactInfo read it without a null
     * check and rely on their catch blocks.
     */
    protected static ContentItem profile;
    /**
     * Carrier options taken from the mobileCarrierOptions JSON object, one entry per key with its
     * string value. The map is replaced on each parse that reaches it and goes to the carrier
     * picker only when it has entries.
     */
    private HashMap<String, String> mobileCarrierOptions;
    private ESSApplication essApp;
    /**
     * State choices from the stateCodes array: each pair's name is the codeValue and its value the
     * codeDescription. getStateDescription looks codes up here, and the state picker receives the
     * list.
     */
    private static ArrayList<CodeValuePair> stateList;
    /**
     * Country choices from countryCodes, kept in response order. Spinner position i + 1 shows
     * entry i because setupCountrySpinner puts a placeholder at position 0.
     */
    private static ArrayList<CountryOption> countryList;

    /**
     * Codes held for the person's, first contact's and second contact's state, in that order.
     * populateViews seeds them from a non-blank profile code and onActivityResult overwrites them
     * with a picker result. saveContactInfo sends these codes, not the description text shown.
     */
    private static String selectedStateCode = "",
            selectedEc1StateCode = "",
            selectedEc2StateCode = "";
    /**
     * Carrier name from the latest picker result. populateViews does not set it, so before any
     * pick the picker receives the empty initial value.
     */
    private static String mobileCarrier = "";
    /**
     * Request codes that tell the two picker results apart in onActivityResult; they only need to
     * differ. They are final and initialised with constants, which makes them constant variables
     * that may serve as case labels.
     */
    private final int carrierRequestCode = 13, stateRequestCode = 14;
    /**
     * Country spinners for the person and each contact. setupCountrySpinner rebuilds their
     * adapters whenever views are populated or edit mode is applied.
     */
    private static Spinner countrySpinner, ec1CountrySpinner, ec2CountrySpinner;
    /**
     * Tag passed to EssLog, giving the text $ContactInfoFragment$.
     */
    private static final String logTag = "$" + ContactInfoFragment.class.getSimpleName() + "$";
    /**
     * Hosting activity saved in onCreateView. The static methods load drawables through it, and
     * setupCountrySpinner builds its adapter with it instead of the context passed in.
     */
    private static Context appContext;

    /**
     * Inflates the layout, binds each widget, applies READ visibility and starts the fetch. It
     * also wires the carrier view and the three state views to their picker activities. A failure
     * inside the try is logged, and the partly bound view is still returned.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.ess_fragment_contact_info, container, false);

        try {
            // Binding and the fetch happen only while attached. A detached call returns the bare
            // inflated layout and leaves the static fields from any earlier view in place.
            if (isAdded() && getActivity() != null) {
                appContext = getActivity();

                homePhoneLayout = (LinearLayout) rootView.findViewById(R.id.ll_home_no);
                mobilePhoneLayout = (LinearLayout) rootView.findViewById(R.id.ll_mobile_no);
                officePhoneLayout = (LinearLayout) rootView.findViewById(R.id.ll_office_phone);
                officeEmailLayout = (LinearLayout) rootView.findViewById(R.id.ll_office_email);
                addressRowLayout = (LinearLayout) rootView.findViewById(R.id.ll_addr);
                addressLayout = (LinearLayout) rootView.findViewById(R.id.ll_address);
                countryLayout = (LinearLayout) rootView.findViewById(R.id.ll_country);
                ec1NameLayout = (LinearLayout) rootView.findViewById(R.id.ll_ec1_contact);
                ec1RelationLayout = (LinearLayout) rootView.findViewById(R.id.ll_ec1_relation);
                ec1MobileLayout = (LinearLayout) rootView.findViewById(R.id.ll_ec1_mobile);
                ec1OfficePhoneLayout = (LinearLayout) rootView.findViewById(R.id.ll_ec1_office_phone);
                ec1AddressRowLayout = (LinearLayout) rootView.findViewById(R.id.ll_ec1_addr);
                ec1AddressLayout = (LinearLayout) rootView.findViewById(R.id.ll_ec1_address);
                ec1CountryLayout = (LinearLayout) rootView.findViewById(R.id.ll_ec1_country);
                ec2NameLayout = (LinearLayout) rootView.findViewById(R.id.ll_ec2_contact);
                ec2RelationLayout = (LinearLayout) rootView.findViewById(R.id.ll_ec2_relation);
                ec2MobileLayout = (LinearLayout) rootView.findViewById(R.id.ll_ec2_mobile);
                ec2OfficePhoneLayout = (LinearLayout) rootView.findViewById(R.id.ll_ec2_office_phone);
                ec2AddressRowLayout = (LinearLayout) rootView.findViewById(R.id.ll_ec2_addr);
                ec2AddressLayout = (LinearLayout) rootView.findViewById(R.id.ll_ec2_address);
                ec2CountryLayout = (LinearLayout) rootView.findViewById(R.id.ll_ec2_country);
                ec1ContainerLayout = (LinearLayout) rootView.findViewById(R.id.ll_emergency_contact_info_1);
                ec2ContainerLayout = (LinearLayout) rootView.findViewById(R.id.ll_emergency_contact_info_2);

                scrollView = (ScrollView) rootView.findViewById(R.id.sv_contact_info);
                homePhoneField = (EditText) rootView.findViewById(R.id.et_home_no);
                ec1NameField = (EditText) rootView.findViewById(R.id.et_ec1_contact);
                ec2NameField = (EditText) rootView.findViewById(R.id.et_ec2_contact);
                mobilePhoneField = (EditText) rootView.findViewById(R.id.et_mobile_no);
                ec1MobilePhoneField = (EditText) rootView.findViewById(R.id.et_ec1_mobile);
                ec2MobilePhoneField = (EditText) rootView.findViewById(R.id.et_ec2_mobile);
                officeEmailField = (EditText) rootView.findViewById(R.id.et_office_email);
                workPhoneField = (EditText) rootView.findViewById(R.id.et_office_phone);
                ec1WorkPhoneField = (EditText) rootView.findViewById(R.id.et_ec1_office_phone);
                ec2WorkPhoneField = (EditText) rootView.findViewById(R.id.et_ec2_office_phone);
                street1Field = (EditText) rootView.findViewById(R.id.et_street1);
                street2Field = (EditText) rootView.findViewById(R.id.et_street2);
                ec1Street1Field = (EditText) rootView.findViewById(R.id.et_ec1_street1);
                ec1Street2Field = (EditText) rootView.findViewById(R.id.et_ec1_street2);
                ec2Street1Field = (EditText) rootView.findViewById(R.id.et_ec2_street1);
                ec2Street2Field = (EditText) rootView.findViewById(R.id.et_ec2_street2);

                street2Layout = (LinearLayout) rootView.findViewById(R.id.street2_LL);
                ec1Street2Layout = (LinearLayout) rootView.findViewById(R.id.ec1_street2_LL);
                ec2Street2Layout = (LinearLayout) rootView.findViewById(R.id.ec2_street2_LL);

                cityField = (EditText) rootView.findViewById(R.id.et_city);
                ec1CityField = (EditText) rootView.findViewById(R.id.et_ec1_city);
                ec2CityField = (EditText) rootView.findViewById(R.id.et_ec2_city);
                zipCodeField = (EditText) rootView.findViewById(R.id.et_zip_code);
                ec1ZipCodeField = (EditText) rootView.findViewById(R.id.et_ec1_zip_code);
                ec2ZipCodeField = (EditText) rootView.findViewById(R.id.et_ec2_zip_code);
                ec1RelationField = (EditText) rootView.findViewById(R.id.et_ec1_relation);
                ec2RelationField = (EditText) rootView.findViewById(R.id.et_ec2_relation);
                stateView = (TextView) rootView.findViewById(R.id.et_state);
                ec1StateView = (TextView) rootView.findViewById(R.id.et_ec1_state);
                ec2StateView = (TextView) rootView.findViewById(R.id.et_ec2_state);
                countrySpinner = (Spinner) rootView.findViewById(R.id.spinner_country);
                ec1CountrySpinner = (Spinner) rootView.findViewById(R.id.spinner_ec1_country);
                ec2CountrySpinner = (Spinner) rootView.findViewById(R.id.spinner_ec2_country);

                mobileCarrierLayout = (LinearLayout) rootView.findViewById(R.id.ll_mobile_carrier);
                mobileCarrierView = (TextView) rootView.findViewById(R.id.tv_mobileCarrier);
                // The application object must be an ESSApplication, because the task uses it to
                // show and hide the progress dialog.
                essApp = (ESSApplication) getActivity().getApplicationContext();

                //Update the visibility of fields as per permission
                updatePermissionViews();

                // The fetch starts after visibility is set, so by the time displayResult fills
                // fields the rows already reflect the READ flags.
                if (getActivity() != null) {
                    //Get data from Server
                    new FetchContactInfoTask().execute();
                }

                // Opens the carrier picker for a result under carrierRequestCode; onActivityResult
                // writes the chosen name back into this view.
                mobileCarrierView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            Intent intent = new Intent(getActivity(),
                                    ESSSelectMobileCarrierActivity.class);

                            // The options and the current value travel together, and only when the
                            // map holds entries. Before a successful fetch the picker starts with
                            // neither extra.
                            if (!ViewUtils.isEmptyMap(mobileCarrierOptions)) {
                                intent.putExtra("MOBILE_CARRIER_OPTION", mobileCarrierOptions);
                                intent.putExtra("MOBILE_CARRIER_VALUE", mobileCarrier);
                            }
                            startActivityForResult(intent, carrierRequestCode);

                        } catch (Exception e) {
                            EssLog.infoException(logTag, e);
                        }
                    }
                });

                // The code sent to the picker is the last pick for this view. When none is held
                // and a profile exists, it is the profile's getDescription value instead. The
                // trailing 0 is sent as STATE_OPTION, and onActivityResult uses that value to
                // route the result to stateView.
                stateView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startStateSelection(ViewUtils.isBlank(selectedStateCode) && profile != null ?
                                profile.getDescription() : selectedStateCode, 0);
                    }
                });

                // Works like the listener above for the first contact, using the profile's
                // getFormat value and option 1. The next listener uses getLink and option 2.
                ec1StateView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startStateSelection(ViewUtils.isBlank(selectedEc1StateCode) && profile != null ?
                                profile.getFormat() : selectedEc1StateCode, 1);
                    }
                });

                ec2StateView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startStateSelection(ViewUtils.isBlank(selectedEc2StateCode) && profile != null ?
                                profile.getLink() : selectedEc2StateCode, 2);
                    }
                });
            }
        } catch (Exception e) {
            // An exception while binding is logged. Listeners attached before it stay wired and
            // the later ones are never set.
            EssLog.infoException(logTag, e);
        }

        return rootView;
    }

    /**
     * Refreshes the page each time it becomes visible. It scrolls to the top, then applies edit
     * mode or read mode according to ProfileFragment.isEditing.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            try {
                // The hint can arrive before onCreateView, when scrollView and the static widgets
                // are not yet bound; the getView check skips the refresh in that case.
                if (getView() != null) {
                    scrollView.smoothScrollTo(0, 0);

                    // Edit mode enables permitted widgets but does not reload their text, so
                    // values typed earlier in the session stay. Read mode reapplies the READ flags
                    // and reloads the fields from the profile.
                    if (ProfileFragment.isEditing)
                        applyEditPermissions(ProfileFragment.isEditing,
                                getActivity());
                    else {
                        //Update the visibility of fields as per permission
                        updatePermissionViews();
                        populateViews(getActivity());
                    }
                }
            } catch (Exception e) {
                EssLog.infoException(logTag, e);
            }
        }
    }

    /**
     * Launches the state picker for one of the three state views. value is the code to preselect
     * and selOption is 0, 1 or 2 to name the view; both go out as extras. onActivityResult reads
     * STATE_OPTION from the returned extras to choose the view it updates.
     */
    private void startStateSelection(String value, int selOption) {
        try {
            Intent intent = new Intent(getActivity(), ESSSelectStateActivity.class);

            // The list is sent only when it has entries, so before the states load the picker gets
            // no STATE_LIST extra.
            if (!ViewUtils.isEmptyList(stateList))
                intent.putExtra("STATE_LIST", stateList);

            intent.putExtra("STATE_CODE", value);
            intent.putExtra("STATE_OPTION", selOption);
            startActivityForResult(intent, stateRequestCode);

        } catch (Exception e) {
            EssLog.infoException(logTag, e);
        }
    }

    /**
     * Shows or hides each row from its READ flag in ConfigParser. It then shows each
     * emergency-contact container when at least one of its rows may be read. Only layouts are
     * touched; no text or enabled state changes here.
     */
    private void updatePermissionViews() {
        try {
            if (ConfigParser.hasYesFlag("ESS_MOBILE_CARRIER", "READ"))
                mobileCarrierLayout.setVisibility(View.VISIBLE);
            else
                mobileCarrierLayout.setVisibility(View.GONE);

            if (ConfigParser.hasYesFlag("ESS_HOME_PHONE", "READ"))
                homePhoneLayout.setVisibility(View.VISIBLE);
            else
                homePhoneLayout.setVisibility(View.GONE);

            if (ConfigParser.hasYesFlag("ESS_MOBILE_PHONE", "READ"))
                mobilePhoneLayout.setVisibility(View.VISIBLE);
            else
                mobilePhoneLayout.setVisibility(View.GONE);

            if (ConfigParser.hasYesFlag("ESS_WORK_PHONE", "READ"))
                officePhoneLayout.setVisibility(View.VISIBLE);
            else
                officePhoneLayout.setVisibility(View.GONE);

            if (ConfigParser.hasYesFlag("ESS_EMAIL_ID", "READ"))
                officeEmailLayout.setVisibility(View.VISIBLE);
            else
                officeEmailLayout.setVisibility(View.GONE);

            if (ConfigParser.hasYesFlag("ESS_STREET_ADDR", "READ"))
                addressLayout.setVisibility(View.VISIBLE);
            else
                addressLayout.setVisibility(View.GONE);

            if (ConfigParser.hasYesFlag("ESS_EC1_NAME", "READ"))
                ec1NameLayout.setVisibility(View.VISIBLE);
            else
                ec1NameLayout.setVisibility(View.GONE);

            if (ConfigParser.hasYesFlag("ESS_EC1_RELATION", "READ"))
                ec1RelationLayout.setVisibility(View.VISIBLE);
            else
                ec1RelationLayout.setVisibility(View.GONE);

            if (ConfigParser.hasYesFlag("ESS_EC1_MOBILE_PHONE", "READ"))
                ec1MobileLayout.setVisibility(View.VISIBLE);
            else
                ec1MobileLayout.setVisibility(View.GONE);

            if (ConfigParser.hasYesFlag("ESS_EC1_WORK_PHONE", "READ"))
                ec1OfficePhoneLayout.setVisibility(View.VISIBLE);
            else
                ec1OfficePhoneLayout.setVisibility(View.GONE);

            if (ConfigParser.hasYesFlag("ESS_EC1_STREET_ADDR", "READ"))
                ec1AddressLayout.setVisibility(View.VISIBLE);
            else
                ec1AddressLayout.setVisibility(View.GONE);

            if (ConfigParser.hasYesFlag("ESS_EC2_NAME", "READ"))
                ec2NameLayout.setVisibility(View.VISIBLE);
            else
                ec2NameLayout.setVisibility(View.GONE);

            if (ConfigParser.hasYesFlag("ESS_EC2_RELATION", "READ"))
                ec2RelationLayout.setVisibility(View.VISIBLE);
            else
                ec2RelationLayout.setVisibility(View.GONE);

            if (ConfigParser.hasYesFlag("ESS_EC2_MOBILE_PHONE", "READ"))
                ec2MobileLayout.setVisibility(View.VISIBLE);
            else
                ec2MobileLayout.setVisibility(View.GONE);

            if (ConfigParser.hasYesFlag("ESS_EC2_WORK_PHONE", "READ"))
                ec2OfficePhoneLayout.setVisibility(View.VISIBLE);
            else
                ec2OfficePhoneLayout.setVisibility(View.GONE);

            if (ConfigParser.hasYesFlag("ESS_EC2_STREET_ADDR", "READ"))
                ec2AddressLayout.setVisibility(View.VISIBLE);
            else
                ec2AddressLayout.setVisibility(View.GONE);

            // Example: with only ESS_EC1_RELATION readable, the relation row and this container
            // are shown, and the other four first-contact rows stay gone.
            if (ConfigParser.hasYesFlag("ESS_EC1_NAME", "READ") ||
                    ConfigParser.hasYesFlag("ESS_EC1_RELATION", "READ") ||
                    ConfigParser.hasYesFlag("ESS_EC1_MOBILE_PHONE", "READ") ||
                    ConfigParser.hasYesFlag("ESS_EC1_WORK_PHONE", "READ") ||
                    ConfigParser.hasYesFlag("ESS_EC1_STREET_ADDR", "READ"))
                ec1ContainerLayout.setVisibility(View.VISIBLE);
            else
                ec1ContainerLayout.setVisibility(View.GONE);

            if (ConfigParser.hasYesFlag("ESS_EC2_NAME", "READ") ||
                    ConfigParser.hasYesFlag("ESS_EC2_RELATION", "READ") ||
                    ConfigParser.hasYesFlag("ESS_EC2_MOBILE_PHONE", "READ") ||
                    ConfigParser.hasYesFlag("ESS_EC2_WORK_PHONE", "READ") ||
                    ConfigParser.hasYesFlag("ESS_EC2_STREET_ADDR", "READ"))
                ec2ContainerLayout.setVisibility(View.VISIBLE);
            else
                ec2ContainerLayout.setVisibility(View.GONE);
        } catch (Exception e) {
            EssLog.infoException(logTag, e);
        }
    }

    /**
     * Switches to read mode and fills the widgets from profile. It first strips drawables from
     * each widget whose own visibility is VISIBLE and disables it, then sets texts, state
     * descriptions and country selections. With a null profile the first profile call throws after
     * the disabling step, and the catch only logs it.
     */
    protected static void populateViews(Context mContext) {
        try {
            // Removing the arrow drawable that applyEditPermissions adds, and disabling the view,
            // makes a field leaving edit mode look like plain text.
            if (mobileCarrierView.getVisibility() == View.VISIBLE) {
                mobileCarrierView.setCompoundDrawablesWithIntrinsicBounds(null,
                        null, null, null);
                mobileCarrierView.setEnabled(false);
            }

            if (homePhoneField.getVisibility() == View.VISIBLE) {
                homePhoneField.setCompoundDrawablesWithIntrinsicBounds(null, null,
                        null, null);
                homePhoneField.setEnabled(false);
            }

            if (ec1NameField.getVisibility() == View.VISIBLE) {
                ec1NameField.setCompoundDrawablesWithIntrinsicBounds(null, null,
                        null, null);
                ec1NameField.setEnabled(false);
            }

            if (ec2NameField.getVisibility() == View.VISIBLE) {
                ec2NameField.setCompoundDrawablesWithIntrinsicBounds(null, null,
                        null, null);
                ec2NameField.setEnabled(false);
            }

            if (mobilePhoneField.getVisibility() == View.VISIBLE) {
                mobilePhoneField.setCompoundDrawablesWithIntrinsicBounds(null, null,
                        null, null);
                mobilePhoneField.setEnabled(false);
            }

            if (ec1MobilePhoneField.getVisibility() == View.VISIBLE) {
                ec1MobilePhoneField.setCompoundDrawablesWithIntrinsicBounds(null,
                        null, null, null);
                ec1MobilePhoneField.setEnabled(false);
            }

            if (ec2MobilePhoneField.getVisibility() == View.VISIBLE) {
                ec2MobilePhoneField.setCompoundDrawablesWithIntrinsicBounds(null,
                        null, null, null);
                ec2MobilePhoneField.setEnabled(false);
            }

            if (workPhoneField.getVisibility() == View.VISIBLE) {
                workPhoneField.setCompoundDrawablesWithIntrinsicBounds(null, null,
                        null, null);
                workPhoneField.setEnabled(false);
            }

            if (ec1WorkPhoneField.getVisibility() == View.VISIBLE) {
                ec1WorkPhoneField.setCompoundDrawablesWithIntrinsicBounds(null,
                        null, null, null);
                ec1WorkPhoneField.setEnabled(false);
            }

            if (ec2WorkPhoneField.getVisibility() == View.VISIBLE) {
                ec2WorkPhoneField.setCompoundDrawablesWithIntrinsicBounds(null,
                        null, null, null);
                ec2WorkPhoneField.setEnabled(false);
            }

            if (officeEmailField.getVisibility() == View.VISIBLE) {
                officeEmailField.setCompoundDrawablesWithIntrinsicBounds(null, null,
                        null, null);
                officeEmailField.setEnabled(false);
            }

            if (street1Field.getVisibility() == View.VISIBLE) {
                street1Field.setCompoundDrawablesWithIntrinsicBounds(null, null,
                        null, null);
                street1Field.setEnabled(false);
            }

            if (street2Field.getVisibility() == View.VISIBLE) {
                street2Field.setCompoundDrawablesWithIntrinsicBounds(null, null,
                        null, null);
                street2Field.setEnabled(false);
            }

            if (ec1Street1Field.getVisibility() == View.VISIBLE) {
                ec1Street1Field.setCompoundDrawablesWithIntrinsicBounds(null, null,
                        null, null);
                ec1Street1Field.setEnabled(false);
            }

            if (ec1Street2Field.getVisibility() == View.VISIBLE) {
                ec1Street2Field.setCompoundDrawablesWithIntrinsicBounds(null, null,
                        null, null);
                ec1Street2Field.setEnabled(false);
            }

            if (ec2Street1Field.getVisibility() == View.VISIBLE) {
                ec2Street1Field.setCompoundDrawablesWithIntrinsicBounds(null, null,
                        null, null);
                ec2Street1Field.setEnabled(false);
            }

            if (ec2Street2Field.getVisibility() == View.VISIBLE) {
                ec2Street2Field.setCompoundDrawablesWithIntrinsicBounds(null, null,
                        null, null);
                ec2Street2Field.setEnabled(false);
            }

            if (cityField.getVisibility() == View.VISIBLE) {
                cityField.setCompoundDrawablesWithIntrinsicBounds(null, null,
                        null, null);
                cityField.setEnabled(false);
            }

            if (ec1CityField.getVisibility() == View.VISIBLE) {
                ec1CityField.setCompoundDrawablesWithIntrinsicBounds(null, null,
                        null, null);
                ec1CityField.setEnabled(false);
            }

            if (ec2CityField.getVisibility() == View.VISIBLE) {
                ec2CityField.setCompoundDrawablesWithIntrinsicBounds(null, null,
                        null, null);
                ec2CityField.setEnabled(false);
            }

            if (zipCodeField.getVisibility() == View.VISIBLE) {
                zipCodeField.setCompoundDrawablesWithIntrinsicBounds(null, null,
                        null, null);
                zipCodeField.setEnabled(false);
            }

            if (ec1ZipCodeField.getVisibility() == View.VISIBLE) {
                ec1ZipCodeField.setCompoundDrawablesWithIntrinsicBounds(null, null,
                        null, null);
                ec1ZipCodeField.setEnabled(false);
            }

            if (ec2ZipCodeField.getVisibility() == View.VISIBLE) {
                ec2ZipCodeField.setCompoundDrawablesWithIntrinsicBounds(null, null,
                        null, null);
                ec2ZipCodeField.setEnabled(false);
            }

            if (ec1RelationField.getVisibility() == View.VISIBLE) {
                ec1RelationField.setCompoundDrawablesWithIntrinsicBounds(null, null,
                        null, null);
                ec1RelationField.setEnabled(false);
            }

            if (ec2RelationField.getVisibility() == View.VISIBLE) {
                ec2RelationField.setCompoundDrawablesWithIntrinsicBounds(null, null,
                        null, null);
                ec2RelationField.setEnabled(false);
            }

            // State views also lose clickability, so their picker listeners cannot fire in read
            // mode.
            if (stateView.getVisibility() == View.VISIBLE) {
                stateView.setCompoundDrawablesWithIntrinsicBounds(null, null, null,
                        null);
                stateView.setEnabled(false);
                stateView.setClickable(false);
            }

            if (ec1StateView.getVisibility() == View.VISIBLE) {
                ec1StateView.setCompoundDrawablesWithIntrinsicBounds(null, null,
                        null, null);
                ec1StateView.setEnabled(false);
                ec1StateView.setClickable(false);
            }

            if (ec2StateView.getVisibility() == View.VISIBLE) {
                ec2StateView.setCompoundDrawablesWithIntrinsicBounds(null, null,
                        null, null);
                ec2StateView.setEnabled(false);
                ec2StateView.setClickable(false);
            }

            // Spinners get a transparent background and lose their enabled and clickable state;
            // applyEditPermissions restores the ess_spinner_bg background.
            if (countrySpinner.getVisibility() == View.VISIBLE) {
                countrySpinner.setBackground(appContext.getResources()
                        .getDrawable(R.drawable.ess_transparent_spinner_box));
                countrySpinner.setEnabled(false);
                countrySpinner.setClickable(false);
            }

            if (ec1CountrySpinner.getVisibility() == View.VISIBLE) {
                ec1CountrySpinner.setBackground(appContext.getResources()
                        .getDrawable(R.drawable.ess_transparent_spinner_box));
                ec1CountrySpinner.setEnabled(false);
                ec1CountrySpinner.setClickable(false);
            }

            if (ec2CountrySpinner.getVisibility() == View.VISIBLE) {
                ec2CountrySpinner.setBackground(appContext.getResources()
                        .getDrawable(R.drawable.ess_transparent_spinner_box));
                ec2CountrySpinner.setEnabled(false);
                ec2CountrySpinner.setClickable(false);
            }

            // Each field takes one profile getter, named as the model defines it: getMimeType for
            // the carrier, getPublisher for home phone, and so on down the list. A blank value
            // clears the field so text from an earlier profile does not remain.
            if (!ViewUtils.isBlank(profile.getMimeType()))
                mobileCarrierView.setText(profile.getMimeType());
            else
                mobileCarrierView.setText("");

            if (!ViewUtils.isBlank(profile.getPublisher()))
                homePhoneField.setText(profile.getPublisher());
            else
                homePhoneField.setText("");

            if (!ViewUtils.isBlank(profile.getVersion()))
                ec1NameField.setText(profile.getVersion());
            else
                ec1NameField.setText("");

            if (!ViewUtils.isBlank(profile.getVolume()))
                ec2NameField.setText(profile.getVolume());
            else
                ec2NameField.setText("");

            if (!ViewUtils.isBlank(profile.getAuthor()))
                mobilePhoneField.setText(profile.getAuthor());
            else
                mobilePhoneField.setText("");

            if (!ViewUtils.isBlank(profile.getRating()))
                ec1MobilePhoneField.setText(profile.getRating());
            else
                ec1MobilePhoneField.setText("");

            if (!ViewUtils.isBlank(profile.getSubject()))
                ec2MobilePhoneField.setText(profile.getSubject());
            else
                ec2MobilePhoneField.setText("");

            if (!ViewUtils.isBlank(profile.getTitle()))
                officeEmailField.setText(profile.getTitle());
            else
                officeEmailField.setText("");

            if (!ViewUtils.isBlank(profile.getLanguage()))
                workPhoneField.setText(profile.getLanguage());
            else
                workPhoneField.setText("");

            if (!ViewUtils.isBlank(profile.getDuration()))
                ec1WorkPhoneField.setText(profile.getDuration());
            else
                ec1WorkPhoneField.setText("");

            if (!ViewUtils.isBlank(profile.getGenre()))
                ec2WorkPhoneField.setText(profile.getGenre());
            else
                ec2WorkPhoneField.setText("");

            if (!ViewUtils.isBlank(profile.getCategory()))
                street1Field.setText(profile.getCategory());
            else
                street1Field.setText("");

            // Unlike the other fields, a blank second street line hides its whole row and leaves
            // the field's text untouched. applyEditPermissions makes the row visible again when
            // the address is editable.
            if (!ViewUtils.isBlank(profile.getThumbnailUrl()))
                street2Field.setText(profile.getThumbnailUrl());
            else
                street2Layout.setVisibility(View.GONE);

            if (!ViewUtils.isBlank(profile.getCoverUrl()))
                cityField.setText(profile.getCoverUrl());
            else
                cityField.setText("");

            if (!ViewUtils.isBlank(profile.getDetailUrl()))
                zipCodeField.setText(profile.getDetailUrl());
            else
                zipCodeField.setText("");

            // The view shows the description found in stateList, while the code itself is kept in
            // selectedStateCode. If the code is not in stateList, the view shows an empty string,
            // but the code is still kept and later saved.
            if (!ViewUtils.isBlank(profile.getDescription())) {
                stateView.setText(getStateDescription(profile.getDescription()));
                selectedStateCode = profile.getDescription();
            } else
                stateView.setText("");

            //Populate Country Spinner
            setupCountrySpinner(countrySpinner, mContext);
            // setupCountrySpinner has just installed a new adapter, so the profile's code must be
            // selected afterwards, here from getFileName. The contacts use getSeries and getCode.
            selectSpinnerItem(countrySpinner, profile.getFileName());

            if (!ViewUtils.isBlank(profile.getRegion()))
                ec1RelationField.setText(profile.getRegion());
            else
                ec1RelationField.setText("");

            if (!ViewUtils.isBlank(profile.getOwner()))
                ec1Street1Field.setText(profile.getOwner());
            else
                ec1Street1Field.setText("");

            if (!ViewUtils.isBlank(profile.getLicense()))
                ec1Street2Field.setText(profile.getLicense());
            else
                ec1Street2Layout.setVisibility(View.GONE);

            if (!ViewUtils.isBlank(profile.getSource()))
                ec1CityField.setText(profile.getSource());
            else
                ec1CityField.setText("");

            if (!ViewUtils.isBlank(profile.getSizeLabel()))
                ec1ZipCodeField.setText(profile.getSizeLabel());
            else
                ec1ZipCodeField.setText("");

            if (!ViewUtils.isBlank(profile.getFormat())) {
                ec1StateView.setText(getStateDescription(profile.getFormat()));
                selectedEc1StateCode = profile.getFormat();
            } else
                ec1StateView.setText("");

            setupCountrySpinner(ec1CountrySpinner, mContext);
            selectSpinnerItem(ec1CountrySpinner, profile.getSeries());

            if (!ViewUtils.isBlank(profile.getChapter()))
                ec2RelationField.setText(profile.getChapter());
            else
                ec2RelationField.setText("");

            if (!ViewUtils.isBlank(profile.getCopyright()))
                ec2Street1Field.setText(profile.getCopyright());
            else
                ec2Street1Field.setText("");

            if (!ViewUtils.isBlank(profile.getImprint()))
                ec2Street2Field.setText(profile.getImprint());
            else
                ec2Street2Layout.setVisibility(View.GONE);

            if (!ViewUtils.isBlank(profile.getRevision()))
                ec2CityField.setText(profile.getRevision());
            else
                ec2CityField.setText("");

            if (!ViewUtils.isBlank(profile.getNotes()))
                ec2ZipCodeField.setText(profile.getNotes());
            else
                ec2ZipCodeField.setText("");

            if (!ViewUtils.isBlank(profile.getLink())) {
                ec2StateView.setText(getStateDescription(profile.getLink()));
                selectedEc2StateCode = profile.getLink();
            } else
                ec2StateView.setText("");

            setupCountrySpinner(ec2CountrySpinner, mContext);
            selectSpinnerItem(ec2CountrySpinner, profile.getCode());

        } catch (Exception e) {
            EssLog.infoException(logTag, e);
        }
    }

    /**
     * Returns the description for a state code by a linear search of stateList, or an empty string
     * when no entry matches. Example: with entries (XA, Alpha) and (XB, Beta), XB returns Beta and
     * XC returns an empty string. The first matching entry wins.
     */
    private static String getStateDescription(String value) {
        String result = "";

        try {
            if (!ViewUtils.isEmptyList(stateList)) {
                int count = stateList.size();

                for (int i = 0; i < count; i++) {
                    CodeValuePair stateObj = stateList.get(i);

                    if (stateObj.getName().equals(value))
                        return stateObj.getValue();
                }
            }
        } catch (Exception e) {
            EssLog.infoException(logTag, e);
        }

        return result;
    }

    /**
     * Selects the spinner position for a country code. Matching entry i maps to position i + 1
     * because position 0 holds the placeholder. Example: with entries AA, BB and CC, code BB
     * selects position 2, while a blank code or no match selects position 0.
     */
    private static void selectSpinnerItem(Spinner spinner, String code) {
        boolean isItemSelected = false;

        try {
            if (!ViewUtils.isBlank(code)) {
                if (countryList != null && countryList.size() > 0) {

                    for (int i = 0; i < countryList.size(); i++) {
                        CountryOption country = countryList.get(i);

                        // The loop does not stop at a match, so when codes repeat the last
                        // matching entry is selected.
                        if (country.getCode().equals(code)) {
                            spinner.setSelection(i + 1);
                            isItemSelected = true;
                        }
                    }
                }
            }

            // Position 0 is the placeholder, which saveContactInfo turns into an empty country
            // code.
            if (!isItemSelected)
                spinner.setSelection(0);
        } catch (Exception e) {
            EssLog.infoException(logTag, e);
        }
    }

    /**
     * Builds the spinner labels from countryList descriptions in list order. It returns a new
     * list, empty when there are no countries, so callers can insert the placeholder straight
     * away.
     */
    private static List<String> getCountryNames() {
        List<String> countryNames = new ArrayList<>();
        try {
            if (!ViewUtils.isEmptyList(countryList)) {

                for (int i = 0; i < countryList.size(); i++) {
                    countryNames.add(countryList.get(i).getDescription());
                }
            }
        } catch (Exception e) {
            EssLog.infoException(logTag, e);
        }

        return countryNames;
    }

    // ----------------------------------------------------------------------

    private static void setupCountrySpinner(Spinner spinner, Context mContext) {
        // Replaces the spinner's adapter with the country names plus one leading entry. That entry
        // is the select-country prompt when ProfileFragment.isEditing is set, otherwise an empty
        // string. Because the adapter is new, any earlier selection is lost, so selectSpinnerItem
        // must be called after this method.
        try {
            List<String> countryNames = getCountryNames();

            // getCountryNames returns a fresh list on each call, so inserting at index 0 leaves
            // countryList unchanged; the empty check only makes sure there is a list to insert
            // into.
            if (ProfileFragment.isEditing) {
                if (ViewUtils.isEmptyList(countryNames))
                    countryNames = new ArrayList<>();

                countryNames.add(0, mContext.getString(R.string.ess_select_country));
            } else
                countryNames.add(0, "");

            // Creating adapter for spinner
            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(
                    appContext, R.layout.ess_thm2_111_spinner_item, countryNames) {
                // The count includes the placeholder, so three countries give the spinner four
                // positions.
                @Override
                public int getCount() {
                    return super.getCount();
                }

                // In the open dropdown the placeholder row is drawn gray and the country rows
                // black; the closed spinner uses the item layout unchanged.
                @Override
                public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {

                    View view = super.getDropDownView(position, convertView, parent);

                    TextView text = (TextView) view;
                    if (position == 0) {
                        // Set the hint text color gray
                        text.setTextColor(Color.GRAY);

                    } else {
                        text.setTextColor(Color.BLACK);
                    }

                    return view;
                }

                // Disabling position 0 stops the placeholder from being picked in the dropdown. It
                // can still be displayed when selectSpinnerItem selects position 0.
                @Override
                public boolean isEnabled(int position) {
                    return position != 0;
                }
            };

            // Drop down layout style
            dataAdapter
                    .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            // attaching data adapter to spinner
            spinner.setAdapter(dataAdapter);
            // Called after setAdapter so the spinner redraws with the new list.
            dataAdapter.notifyDataSetChanged();

        } catch (Exception e) {
            EssLog.infoException(logTag, e);
        }
    }

    // ----------------------------------------------------------------------

    protected static void applyEditPermissions(boolean toEdit, Context mContext) {
        // Enables the widgets that ProfileFragment.editableFields marks true and adds a down-arrow
        // drawable on the right as the edit cue. It then puts hints in blank address fields,
        // rebuilds the country spinners and sets state hints. A widget is enabled when its key is
        // present and mapped to true, and, for most widgets, when the widget's own visibility is
        // VISIBLE. This method only turns editing on; populateViews turns it off.
        try {
            Drawable arrowDown = appContext.getResources().getDrawable(R.drawable.ess_arrow_down_grey_1);

            // With toEdit false, nothing changes after the drawable is loaded.
            if (toEdit) {
                //Enable the views that are editable as per permission
                Log.e("permissionMap", String.valueOf(ProfileFragment.editableFields));

                // Carrier editing is keyed by MOBILE_CARRIER, not by the ESS_MOBILE_CARRIER flag
                // that controls its row.
                if (ProfileFragment.editableFields.containsKey("MOBILE_CARRIER") &&
                        ProfileFragment.editableFields.get("MOBILE_CARRIER") && mobileCarrierView.getVisibility() == View.VISIBLE) {
                    mobileCarrierView.setCompoundDrawablesWithIntrinsicBounds(null,
                            null, arrowDown, null);
                    mobileCarrierView.setEnabled(true);
                }
                if (ProfileFragment.editableFields.containsKey("ESS_HOME_PHONE") &&
                        ProfileFragment.editableFields.get("ESS_HOME_PHONE") && homePhoneField.getVisibility() == View.VISIBLE) {
                    homePhoneField.setCompoundDrawablesWithIntrinsicBounds(null, null,
                            arrowDown, null);
                    homePhoneField.setEnabled(true);
                }
                if (ProfileFragment.editableFields.containsKey("ESS_EC1_NAME") &&
                        ProfileFragment.editableFields.get("ESS_EC1_NAME") && ec1NameField.getVisibility() == View.VISIBLE) {
                    ec1NameField.setCompoundDrawablesWithIntrinsicBounds(null, null,
                            arrowDown, null);
                    ec1NameField.setEnabled(true);
                }
                if (ProfileFragment.editableFields.containsKey("ESS_EC2_NAME") &&
                        ProfileFragment.editableFields.get("ESS_EC2_NAME") && ec2NameField.getVisibility() == View.VISIBLE) {
                    ec2NameField.setCompoundDrawablesWithIntrinsicBounds(null, null,
                            arrowDown, null);
                    ec2NameField.setEnabled(true);
                }
                if (ProfileFragment.editableFields.containsKey("ESS_MOBILE_PHONE") &&
                        ProfileFragment.editableFields.get("ESS_MOBILE_PHONE") && mobilePhoneField.getVisibility() == View.VISIBLE) {
                    mobilePhoneField.setCompoundDrawablesWithIntrinsicBounds(null,
                            null, arrowDown, null);
                    mobilePhoneField.setEnabled(true);
                }
                if (ProfileFragment.editableFields.containsKey("ESS_EC1_MOBILE_PHONE") &&
                        ProfileFragment.editableFields.get("ESS_EC1_MOBILE_PHONE") && ec1MobilePhoneField.getVisibility() == View.VISIBLE) {
                    ec1MobilePhoneField.setCompoundDrawablesWithIntrinsicBounds(null,
                            null, arrowDown, null);
                    ec1MobilePhoneField.setEnabled(true);
                }
                if (ProfileFragment.editableFields.containsKey("ESS_EC2_MOBILE_PHONE") &&
                        ProfileFragment.editableFields.get("ESS_EC2_MOBILE_PHONE") && ec2MobilePhoneField.getVisibility() == View.VISIBLE) {
                    ec2MobilePhoneField.setCompoundDrawablesWithIntrinsicBounds(null,
                            null, arrowDown, null);
                    ec2MobilePhoneField.setEnabled(true);
                }
                if (ProfileFragment.editableFields.containsKey("ESS_WORK_PHONE") &&
                        ProfileFragment.editableFields.get("ESS_WORK_PHONE") && workPhoneField.getVisibility() == View.VISIBLE) {
                    workPhoneField.setCompoundDrawablesWithIntrinsicBounds(null,
                            null, arrowDown, null);
                    workPhoneField.setEnabled(true);
                }
                if (ProfileFragment.editableFields.containsKey("ESS_EC1_WORK_PHONE") &&
                        ProfileFragment.editableFields.get("ESS_EC1_WORK_PHONE") && ec1WorkPhoneField.getVisibility() == View.VISIBLE) {
                    ec1WorkPhoneField.setCompoundDrawablesWithIntrinsicBounds(null,
                            null, arrowDown, null);
                    ec1WorkPhoneField.setEnabled(true);
                }
                if (ProfileFragment.editableFields.containsKey("ESS_EC2_WORK_PHONE") &&
                        ProfileFragment.editableFields.get("ESS_EC2_WORK_PHONE") && ec2WorkPhoneField.getVisibility() == View.VISIBLE) {
                    ec2WorkPhoneField.setCompoundDrawablesWithIntrinsicBounds(null,
                            null, arrowDown, null);
                    ec2WorkPhoneField.setEnabled(true);
                }
                if (ProfileFragment.editableFields.containsKey("ESS_EMAIL_ID") &&
                        ProfileFragment.editableFields.get("ESS_EMAIL_ID") && officeEmailField.getVisibility() == View.VISIBLE) {
                    officeEmailField.setCompoundDrawablesWithIntrinsicBounds(null,
                            null, arrowDown, null);
                    officeEmailField.setEnabled(true);
                }
                // One key unlocks the whole home address group: both street lines, city, zip, the
                // state view and the country spinner. Only the street lines are checked for their
                // own visibility; city, zip and state are enabled whenever the key is true.
                if (ProfileFragment.editableFields.containsKey("ESS_STREET_ADDR") &&
                        ProfileFragment.editableFields.get("ESS_STREET_ADDR")) {

                    if (street1Field.getVisibility() == View.VISIBLE) {
                        street1Field.setCompoundDrawablesWithIntrinsicBounds(null, null,
                                arrowDown, null);
                        street1Field.setEnabled(true);
                    }

                    // populateViews may have hidden the second line's row because its value was
                    // blank; showing it here lets the line be entered.
                    street2Layout.setVisibility(View.VISIBLE);
                    if (street2Field.getVisibility() == View.VISIBLE) {
                        street2Field.setCompoundDrawablesWithIntrinsicBounds(null, null,
                                arrowDown, null);
                        street2Field.setEnabled(true);
                    }
                    cityField.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);
                    cityField.setEnabled(true);
                    zipCodeField.setCompoundDrawablesWithIntrinsicBounds(null, null,
                            arrowDown, null);
                    zipCodeField.setEnabled(true);

                    //Enable State View
                    stateView.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);
                    stateView.setEnabled(true);
                    stateView.setClickable(true);

                    //Update country Spinner
                    countrySpinner.setBackground(appContext.getResources()
                            .getDrawable(R.drawable.ess_spinner_bg));
                    // Restores the regular spinner background that populateViews swapped for a
                    // transparent one, then makes the spinner selectable.
                    countrySpinner.setEnabled(true);
                    countrySpinner.setClickable(true);
                }
                if (ProfileFragment.editableFields.containsKey("ESS_EC1_STREET_ADDR") &&
                        ProfileFragment.editableFields.get("ESS_EC1_STREET_ADDR")) {

                    if (ec1Street1Field.getVisibility() == View.VISIBLE) {
                        ec1Street1Field.setCompoundDrawablesWithIntrinsicBounds(null, null,
                                arrowDown, null);
                        ec1Street1Field.setEnabled(true);
                    }

                    ec1Street2Layout.setVisibility(View.VISIBLE);
                    if (ec1Street2Field.getVisibility() == View.VISIBLE) {
                        ec1Street2Field.setCompoundDrawablesWithIntrinsicBounds(null, null,
                                arrowDown, null);
                        ec1Street2Field.setEnabled(true);
                    }
                    ec1CityField.setCompoundDrawablesWithIntrinsicBounds(null, null,
                            arrowDown, null);
                    ec1CityField.setEnabled(true);
                    ec1ZipCodeField.setCompoundDrawablesWithIntrinsicBounds(null, null,
                            arrowDown, null);
                    ec1ZipCodeField.setEnabled(true);

                    //Enable State View
                    ec1StateView.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDown, null);
                    ec1StateView.setEnabled(true);
                    ec1StateView.setClickable(true);

                    ec1CountrySpinner.setBackground(appContext.getResources()
                            .getDrawable(R.drawable.ess_spinner_bg));
                    ec1CountrySpinner.setEnabled(true);
                    ec1CountrySpinner.setClickable(true);
                }
                if (ProfileFragment.editableFields.containsKey("ESS_EC2_STREET_ADDR") &&
                        ProfileFragment.editableFields.get("ESS_EC2_STREET_ADDR")) {

                    if (ec2Street1Field.getVisibility() == View.VISIBLE) {
                        ec2Street1Field.setCompoundDrawablesWithIntrinsicBounds(null, null,
                                arrowDown, null);
                        ec2Street1Field.setEnabled(true);
                    }

                    ec2Street2Layout.setVisibility(View.VISIBLE);
                    if (ec2Street2Field.getVisibility() == View.VISIBLE) {
                        ec2Street2Field.setCompoundDrawablesWithIntrinsicBounds(null, null,
                                arrowDown, null);
                        ec2Street2Field.setEnabled(true);
                    }
                    ec2CityField.setCompoundDrawablesWithIntrinsicBounds(null, null,
                            arrowDown, null);
                    ec2CityField.setEnabled(true);
                    ec2ZipCodeField.setCompoundDrawablesWithIntrinsicBounds(null, null,
                            arrowDown, null);
                    ec2ZipCodeField.setEnabled(true);

                    //Enable State View
                    ec2StateView.setCompoundDrawablesWithIntrinsicBounds(null, null,
                            arrowDown, null);
                    ec2StateView.setEnabled(true);
                    ec2StateView.setClickable(true);

                    ec2CountrySpinner.setBackground(appContext.getResources().getDrawable(R.drawable.ess_spinner_bg));
                    ec2CountrySpinner.setEnabled(true);
                    ec2CountrySpinner.setClickable(true);
                }
                if (ProfileFragment.editableFields.containsKey("ESS_EC1_RELATION") &&
                        ProfileFragment.editableFields.get("ESS_EC1_RELATION") && ec1RelationField.getVisibility() == View.VISIBLE) {
                    ec1RelationField.setCompoundDrawablesWithIntrinsicBounds(null,
                            null, arrowDown, null);
                    ec1RelationField.setEnabled(true);
                }
                if (ProfileFragment.editableFields.containsKey("ESS_EC2_RELATION") &&
                        ProfileFragment.editableFields.get("ESS_EC2_RELATION") && ec2RelationField.getVisibility() == View.VISIBLE) {
                    ec2RelationField.setCompoundDrawablesWithIntrinsicBounds(null,
                            null, arrowDown, null);
                    ec2RelationField.setEnabled(true);
                }

                // Hints go into blank address fields whether or not their group was unlocked; a
                // hint is displayed only while the field's text is empty.
                if (ViewUtils.isBlank(cityField.getText().toString()))
                    cityField.setHint(mContext.getString(R.string.ess_city));

                if (ViewUtils.isBlank(ec1CityField.getText().toString()))
                    ec1CityField.setHint(mContext.getString(R.string.ess_city));

                if (ViewUtils.isBlank(ec2CityField.getText().toString()))
                    ec2CityField.setHint(mContext.getString(R.string.ess_city));

                if (ViewUtils.isBlank(street1Field.getText().toString()))
                    street1Field.setHint(mContext.getString(R.string.ess_street_address_1));

                if (ViewUtils.isBlank(ec1Street1Field.getText().toString()))
                    ec1Street1Field.setHint(mContext.getString(R.string.ess_street_address_1));

                if (ViewUtils.isBlank(ec2Street1Field.getText().toString()))
                    ec2Street1Field.setHint(mContext.getString(R.string.ess_street_address_1));

                if (ViewUtils.isBlank(street2Field.getText().toString()))
                    street2Field.setHint(mContext.getString(R.string.ess_street_address_2));

                if (ViewUtils.isBlank(ec1Street2Field.getText().toString()))
                    ec1Street2Field.setHint(mContext.getString(R.string.ess_street_address_2));

                if (ViewUtils.isBlank(ec2Street2Field.getText().toString()))
                    ec2Street2Field.setHint(mContext.getString(R.string.ess_street_address_2));

                if (ViewUtils.isBlank(zipCodeField.getText().toString()))
                    zipCodeField.setHint(mContext.getString(R.string.ess_zip_code));

                if (ViewUtils.isBlank(ec1ZipCodeField.getText().toString()))
                    ec1ZipCodeField.setHint(mContext.getString(R.string.ess_zip_code));

                if (ViewUtils.isBlank(ec2ZipCodeField.getText().toString()))
                    ec2ZipCodeField.setHint(mContext.getString(R.string.ess_zip_code));

                // The spinners are rebuilt so position 0 shows the select-country prompt now that
                // editing is on. Each is then set back to the profile's saved code, so a country
                // chosen earlier in the same edit is replaced by the saved one.
                setupCountrySpinner(countrySpinner, mContext);
                selectSpinnerItem(countrySpinner, profile.getFileName());

                setupCountrySpinner(ec1CountrySpinner, mContext);
                selectSpinnerItem(ec1CountrySpinner, profile.getSeries());

                setupCountrySpinner(ec2CountrySpinner, mContext);
                selectSpinnerItem(ec2CountrySpinner, profile.getCode());

                // The select-state hint appears when the profile has no code or when its code has
                // no description in stateList. These are the same cases in which populateViews
                // leaves the view's text empty.
                if (ViewUtils.isBlank(profile.getDescription()))
                    stateView.setHint(mContext.getString(R.string.ess_select_state));
                else if (ViewUtils.isBlank(getStateDescription(profile.getDescription())))
                    stateView.setHint(mContext.getString(R.string.ess_select_state));

                if (ViewUtils.isBlank(profile.getFormat()))
                    ec1StateView.setHint(mContext.getString(R.string.ess_select_state));
                else if (ViewUtils.isBlank(getStateDescription(profile.getFormat())))
                    ec1StateView.setHint(mContext.getString(R.string.ess_select_state));

                if (ViewUtils.isBlank(profile.getLink()))
                    ec2StateView.setHint(mContext.getString(R.string.ess_select_state));
                else if (ViewUtils.isBlank(getStateDescription(profile.getLink())))
                    ec2StateView.setHint(mContext.getString(R.string.ess_select_state));

            }
        } catch (Exception e) {
            EssLog.infoException(logTag, e);
        }
    }

    // ----------------------------------------------------------------------

    protected static void saveContactInfo() {
        // Writes the contact section into ProfileFragment.profileJson. For each value the widget
        // is used when its own visibility is VISIBLE, otherwise the profile's value, so hidden
        // fields go out unchanged. Extra profile values and the communication preference are added
        // at the end. An exception partway leaves profileJson with only the keys written before
        // it.
        try {
            // A new object is assigned first, so whatever profileJson held before is dropped even
            // if this method then fails.
            ProfileFragment.profileJson = new JSONObject();

            // org.json removes a key when put receives null, so a hidden field whose profile value
            // is null is left out instead of being sent as null.
            if (mobileCarrierView.getVisibility() == View.VISIBLE)
                ProfileFragment.profileJson.put("mobileCarrier", mobileCarrierView.getText().toString());
            else
                ProfileFragment.profileJson.put("mobileCarrier", profile.getMimeType());

            if (homePhoneField.getVisibility() == View.VISIBLE)
                ProfileFragment.profileJson.put("homePhone", homePhoneField.getText().toString());
            else
                ProfileFragment.profileJson.put("homePhone", profile.getPublisher());

            if (ec1NameField.getVisibility() == View.VISIBLE)
                ProfileFragment.profileJson.put("ec1Name", ec1NameField.getText().toString());
            else
                ProfileFragment.profileJson.put("ec1Name", profile.getVersion());

            if (ec2NameField.getVisibility() == View.VISIBLE)
                ProfileFragment.profileJson.put("ec2Name", ec2NameField.getText().toString());
            else
                ProfileFragment.profileJson.put("ec2Name", profile.getVolume());

            if (workPhoneField.getVisibility() == View.VISIBLE)
                ProfileFragment.profileJson.put("workPhone", workPhoneField.getText().toString());
            else
                ProfileFragment.profileJson.put("workPhone", profile.getLanguage());

            if (ec1WorkPhoneField.getVisibility() == View.VISIBLE)
                ProfileFragment.profileJson.put("ec1WorkPhone", ec1WorkPhoneField.getText().toString());
            else
                ProfileFragment.profileJson.put("ec1WorkPhone", profile.getDuration());

            if (ec2WorkPhoneField.getVisibility() == View.VISIBLE)
                ProfileFragment.profileJson.put("ec2WorkPhone", ec2WorkPhoneField.getText().toString());
            else
                ProfileFragment.profileJson.put("ec2WorkPhone", profile.getGenre());

            if (mobilePhoneField.getVisibility() == View.VISIBLE)
                ProfileFragment.profileJson.put("mobilePhone", mobilePhoneField.getText().toString());
            else
                ProfileFragment.profileJson.put("mobilePhone", profile.getAuthor());

            if (ec1MobilePhoneField.getVisibility() == View.VISIBLE)
                ProfileFragment.profileJson.put("ec1MobilePhone", ec1MobilePhoneField.getText().toString());
            else
                ProfileFragment.profileJson.put("ec1MobilePhone", profile.getRating());

            if (ec2MobilePhoneField.getVisibility() == View.VISIBLE)
                ProfileFragment.profileJson.put("ec2MobilePhone", ec2MobilePhoneField.getText().toString());
            else
                ProfileFragment.profileJson.put("ec2MobilePhone", profile.getSubject());

            if (officeEmailField.getVisibility() == View.VISIBLE)
                ProfileFragment.profileJson.put("emailId", officeEmailField.getText().toString());
            else
                ProfileFragment.profileJson.put("emailId", profile.getTitle());

            if (street1Field.getVisibility() == View.VISIBLE)
                ProfileFragment.profileJson.put("streetAdrs1", street1Field.getText().toString());
            else
                ProfileFragment.profileJson.put("streetAdrs1", profile.getCategory());

            if (street2Field.getVisibility() == View.VISIBLE)
                ProfileFragment.profileJson.put("streetAdrs2", street2Field.getText().toString());
            else
                ProfileFragment.profileJson.put("streetAdrs2", profile.getThumbnailUrl());

            if (ec1Street1Field.getVisibility() == View.VISIBLE)
                ProfileFragment.profileJson.put("ec1StreetAdrs1", ec1Street1Field.getText().toString());
            else
                ProfileFragment.profileJson.put("ec1StreetAdrs1", profile.getOwner());

            if (ec1Street2Field.getVisibility() == View.VISIBLE)
                ProfileFragment.profileJson.put("ec1StreetAdrs2", ec1Street2Field.getText().toString());
            else
                ProfileFragment.profileJson.put("ec1StreetAdrs2", profile.getLicense());

            if (ec2Street1Field.getVisibility() == View.VISIBLE)
                ProfileFragment.profileJson.put("ec2StreetAdrs1", ec2Street1Field.getText().toString());
            else
                ProfileFragment.profileJson.put("ec2StreetAdrs1", profile.getCopyright());

            if (ec2Street2Field.getVisibility() == View.VISIBLE)
                ProfileFragment.profileJson.put("ec2StreetAdrs2", ec2Street2Field.getText().toString());
            else
                ProfileFragment.profileJson.put("ec2StreetAdrs2", profile.getImprint());

            if (cityField.getVisibility() == View.VISIBLE)
                ProfileFragment.profileJson.put("city", cityField.getText().toString());
            else
                ProfileFragment.profileJson.put("city", profile.getCoverUrl());

            if (ec1CityField.getVisibility() == View.VISIBLE)
                ProfileFragment.profileJson.put("ec1City", ec1CityField.getText().toString());
            else
                ProfileFragment.profileJson.put("ec1City", profile.getSource());

            if (ec2CityField.getVisibility() == View.VISIBLE)
                ProfileFragment.profileJson.put("ec2City", ec2CityField.getText().toString());
            else
                ProfileFragment.profileJson.put("ec2City", profile.getRevision());

            if (zipCodeField.getVisibility() == View.VISIBLE)
                ProfileFragment.profileJson.put("zipCd", zipCodeField.getText().toString());
            else
                ProfileFragment.profileJson.put("zipCd", profile.getDetailUrl());

            if (ec1ZipCodeField.getVisibility() == View.VISIBLE) {
                ProfileFragment.profileJson.put("ec1ZipCd", ec1ZipCodeField.getText().toString());

                ec1ZipCodeField.setEnabled(false);
            } else
                ProfileFragment.profileJson.put("ec1ZipCd", profile.getSizeLabel());

            if (ec2ZipCodeField.getVisibility() == View.VISIBLE)
                ProfileFragment.profileJson.put("ec2ZipCd", ec2ZipCodeField.getText().toString());
            else
                ProfileFragment.profileJson.put("ec2ZipCd", profile.getNotes());

            if (ec1RelationField.getVisibility() == View.VISIBLE)
                ProfileFragment.profileJson.put("ec1Relationship", ec1RelationField.getText().toString());
            else
                ProfileFragment.profileJson.put("ec1Relationship", profile.getRegion());

            if (ec2RelationField.getVisibility() == View.VISIBLE)
                ProfileFragment.profileJson.put("ec2Relationship", ec2RelationField.getText().toString());
            else
                ProfileFragment.profileJson.put("ec2Relationship", profile.getChapter());

            // State keys carry the held code, not the description shown. That code comes from the
            // profile through populateViews or from a picker result.
            if (stateView.getVisibility() == View.VISIBLE)
                ProfileFragment.profileJson.put("stateCd", selectedStateCode);
            else
                ProfileFragment.profileJson.put("stateCd", profile.getDescription());

            if (ec1StateView.getVisibility() == View.VISIBLE)
                ProfileFragment.profileJson.put("ec1StateCd", selectedEc1StateCode);
            else
                ProfileFragment.profileJson.put("ec1StateCd", profile.getFormat());

            if (ec2StateView.getVisibility() == View.VISIBLE)
                ProfileFragment.profileJson.put("ec2StateCd", selectedEc2StateCode);
            else
                ProfileFragment.profileJson.put("ec2StateCd", profile.getLink());

            // The country code is found by matching the selected label against countryList
            // descriptions. The placeholder label matches nothing and yields an empty string. A
            // spinner with no adapter has no selected item, and the resulting exception ends the
            // method.
            if (countrySpinner.getVisibility() == View.VISIBLE)
                ProfileFragment.profileJson.put("countryCd", getCountryCode(countrySpinner.getSelectedItem().toString()));
            else
                ProfileFragment.profileJson.put("countryCd", profile.getFileName());

            if (ec1CountrySpinner.getVisibility() == View.VISIBLE)
                ProfileFragment.profileJson.put("ec1CountryCd",
                        getCountryCode(ec1CountrySpinner.getSelectedItem().toString()));
            else
                ProfileFragment.profileJson.put("ec1CountryCd", profile.getSeries());

            if (ec2CountrySpinner.getVisibility() == View.VISIBLE)
                ProfileFragment.profileJson.put("ec2CountryCd",
                        getCountryCode(ec2CountrySpinner.getSelectedItem().toString()));
            else
                ProfileFragment.profileJson.put("ec2CountryCd", profile.getCode());

            // These values are not edited on this page; they are copied from the profile so the
            // object carries them. personId and imId go through String.valueOf, so if those
            // getters return a null object the text null is sent.
            ProfileFragment.profileJson.put("personId", String.valueOf(profile.getSortOrder()));
            ProfileFragment.profileJson.put("altEmailId", profile.getChecksum());
            ProfileFragment.profileJson.put("imId", String.valueOf(profile.getPayload()));
            ProfileFragment.profileJson.put("pager", profile.getResult());
            ProfileFragment.profileJson.put("ec1Pager", profile.getThumbnailData());
            ProfileFragment.profileJson.put("ec2Pager", profile.getCover());
            ProfileFragment.profileJson.put("altPhone", profile.getSummary());
            ProfileFragment.profileJson.put("ec1AltPhone", profile.getEc1AltPhone());
            ProfileFragment.profileJson.put("ec2AltPhone", profile.getKeywords());

            // commPref is added only when AppState.associateDetails exists and holds a non-blank
            // notification preference; otherwise the key is absent.
            AssociateDetails form = AppState.associateDetails;

            if (form != null && !ViewUtils.isBlank(form.getNotificationPreference()))
                ProfileFragment.profileJson.put("commPref", form.getNotificationPreference());

        } catch (Exception e) {
            EssLog.infoException(logTag, e);
        }
    }

    // ----------------------------------------------------------------------

    private static String getCountryCode(String countryName) {
        // Returns the code of the first country whose description equals countryName, or an empty
        // string when none does. A null countryList throws on size(), which is caught and logged
        // and also gives the empty string. Example: with entries (AA, Alpha) and (BB, Beta), Beta
        // gives BB.
        String result = "";

        try {
            for (int i = 0; i < countryList.size(); i++) {
                CountryOption country = countryList.get(i);

                if (country.getDescription().equals(countryName)) {
                    return country.getCode();
                }
            }
        } catch (Exception e) {
            EssLog.infoException(logTag, e);
        }

        return result;
    }

    // ----------------------------------------------------------------------

    class CountryOption {
        /**
         * Plain holder that the fetch task fills directly, with code from codeValue and
         * description from codeDescription. It is an inner class, so each instance keeps a
         * reference to the fragment that created it.
         */
        String code;
        String description;

        public String getCode() {
            return code;
        }

        public String getDescription() {
            return description;
        }
    }

    // ----------------------------------------------------------------------

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles the two picker results. A carrier result sets mobileCarrier and the carrier
        // text, and a state result sets the held code and text of the state view named by
        // STATE_OPTION. Results other than RESULT_OK change nothing, and a null data intent throws
        // and is logged.
        super.onActivityResult(requestCode, resultCode, data);

        try {
            String result;

            // Any other request code matches no case and is left to the superclass call above.
            switch (requestCode) {

                case carrierRequestCode:

                    if (resultCode == Activity.RESULT_OK) {
                        Bundle args = data.getExtras();

                        // Without SEL_ITEM the previous mobileCarrier is kept, and the view is
                        // still reset to it.
                        if (args != null && args.containsKey("SEL_ITEM"))
                            mobileCarrier = args.getString("SEL_ITEM");

                        mobileCarrierView.setText(mobileCarrier);
                    }
                    break;

                case stateRequestCode:

                    if (resultCode == Activity.RESULT_OK) {

                        Bundle args = data.getExtras();

                        if (args != null) {
                            result = "";
                            // STATE_OPTION defaults to 0, so a result without it updates the
                            // person's own state.
                            int selectedOption = 0;

                            if (args.containsKey("STATE_VALUE"))
                                result = args.getString("STATE_VALUE");

                            if (args.containsKey("STATE_OPTION"))
                                selectedOption = args.getInt("STATE_OPTION");

                            // Options other than 0, 1 and 2 match no case, and the result is
                            // dropped.
                            switch (selectedOption) {
                                case 0:

                                    if (args.containsKey("STATE_CODE"))
                                        selectedStateCode = args.getString("STATE_CODE");

                                    // The view shows STATE_VALUE while the held code comes from
                                    // STATE_CODE. A result without STATE_VALUE shows an empty
                                    // string.
                                    stateView.setText(result);
                                    break;

                                case 1:

                                    if (args.containsKey("STATE_CODE"))
                                        selectedEc1StateCode = args.getString("STATE_CODE");

                                    ec1StateView.setText(result);
                                    break;

                                case 2:

                                    if (args.containsKey("STATE_CODE"))
                                        selectedEc2StateCode = args.getString("STATE_CODE");

                                    ec2StateView.setText(result);
                                    break;
                            }
                        }
                    }
                    break;
            }
        } catch (Exception e) {
            EssLog.infoException(logTag, e);
        }
    }

    // ----------------------------------------------------------------------
    //		 															AsyncTask
    // ----------------------------------------------------------------------

    private class FetchContactInfoTask extends AsyncTask<Void, Void, String> {

        /**
         * Shows the application's progress dialog before the requests start; displayResult hides
         * it.
         */
        @Override
        protected void onPreExecute() {

            if (isAdded() && getActivity() != null)
                essApp.showProgressDialog(getActivity());
        }

        @Override
        protected String doInBackground(Void... params) {
            // Both network requests run here on the background thread, and the returned body goes
            // to onPostExecute.
            return fetchContactData(params);
        }

        @Override
        protected void onPostExecute(String result) {
            // displayResult ignores the string and works from the static profile set during the
            // background work.
            displayResult(result);
        }

        // ------------------------------------------------------------------

        /**
         * Fetches the state, country and mobile carrier codes and then the contact information.
         */
        protected String fetchContactData(Void... params) {
            // Makes two GET requests in sequence: the code lists for the home unit, then the
            // contact record. A JSON error in the first is logged and the second still runs. Any
            // other exception from the first request reaches the outer catch and the contact
            // request is skipped. Returns the contact body once the profile has been built, or an
            // empty string.
            try {
                if (isAdded() && getActivity() != null) {
                    String response, url, contentType;

                    if (getActivity() != null && isAdded()) {
                        List<String> args = new ArrayList<String>();
                        String homeUnitId = "";

                        // homeUnitId comes from the cached associateBasicDetailsBO object. If the
                        // cache or the key is absent, it stays an empty string and still goes into
                        // the URL.
                        try {
                            if (AppState.jsonCache != null && AppState.jsonCache.has("associateBasicDetailsBO"))
                                homeUnitId = AppState.jsonCache.getJSONObject("associateBasicDetailsBO").getString("homeUnitId");
                        } catch (JSONException e) {
                            EssLog.warnException(logTag, e);
                        }

                        args.add(homeUnitId);
                        // formatString fills the roster_context resource with the argument list,
                        // here the single home unit id.
                        url = ResourceUtils.formatString(getActivity(), R.string.roster_context, args);
                        contentType = getActivity().getResources().getString(R.string.json);

                        response = RwsHttpClient.send(url, "", getActivity()
                                        .getResources().getString(R.string.GET), contentType,
                                getActivity());

                        // Parsing runs in the order states, countries, carrier options. A
                        // JSONException, such as an absent countryCodes array, stops it where it
                        // occurs. Lists already replaced keep their new content, and later ones
                        // keep what an earlier fetch left or stay null.
                        try {
                            JSONObject json = new JSONObject(response);

                            // Read States
                            JSONArray states = json.getJSONArray("stateCodes");
                            CodeValuePair stateObj;
                            JSONObject stateJson;
                            // A new list replaces the static one, so states from an earlier fetch
                            // are dropped once this array has been read.
                            stateList = new ArrayList<CodeValuePair>();

                            for (int i = 0; i < states.length(); i++) {
                                stateJson = states.getJSONObject(i);

                                // Entries lacking either key are skipped instead of failing the
                                // parse; three entries, one without codeDescription, give a list
                                // of two.
                                if (stateJson.has("codeValue") &&
                                        stateJson.has("codeDescription")) {
                                    stateObj = new CodeValuePair();

                                    stateObj.setName(stateJson.getString("codeValue"));
                                    stateObj.setValue(stateJson.getString("codeDescription"));

                                    stateList.add(stateObj);
                                }
                            }

                            // Read Countries
                            JSONArray countries = json.getJSONArray("countryCodes");
                            CountryOption country;
                            JSONObject countryJson;
                            countryList = new ArrayList<CountryOption>();

                            for (int i = 0; i < countries.length(); i++) {
                                countryJson = countries.getJSONObject(i);

                                if (countryJson.has("codeValue") &&
                                        countryJson.has("codeDescription")) {
                                    country = new CountryOption();

                                    country.code = countryJson.getString("codeValue");
                                    country.description = countryJson.getString("codeDescription");

                                    countryList.add(country);
                                }
                            }

                            // Read Mobile Carriers
                            mobileCarrierOptions = new HashMap<String, String>();

                            // Each key of the object becomes a map entry with its value as a
                            // string. The map was replaced just above, so an empty object leaves
                            // an empty map, and the carrier picker then receives no options.
                            JSONObject optionJson = json
                                    .getJSONObject("mobileCarrierOptions");
                            Iterator<?> keys = optionJson.keys();

                            while (keys.hasNext()) {
                                String key = (String) keys.next();
                                mobileCarrierOptions.put(key,
                                        optionJson.getString(key));
                            }

                        } catch (JSONException e) {
                            EssLog.warnException(logTag, e);
                        }
                    }

                    // The contact request is made even when the code lists failed to parse, as
                    // long as the fragment is still attached.
                    if (getActivity() != null && isAdded()) {
                        try {
                            List<String> args = new ArrayList<String>();
                            // The fetch_contact_info resource is formatted with an empty argument
                            // list.
                            url = ResourceUtils.formatString(getActivity(), R.string.fetch_contact_info, args);
                            contentType = getActivity().getResources().getString(R.string.json);

                            response = RwsHttpClient.send(url, "", getActivity()
                                            .getResources().getString(R.string.GET), contentType,
                                    getActivity());

                            // FieldFactorySelector turns the response into the object that is cast
                            // to ContentItem and stored in the static profile. If that throws, the
                            // catch logs it and profile keeps its previous value.
                            profile = (ContentItem) new FieldFactorySelector()
                                    .createField(response, 26,
                                            "JSON", getActivity());

                            // The body is returned only after the profile assignment has run, so a
                            // non-empty result means this fetch assigned the profile.
                            return response;

                        } catch (Exception e) {
                            EssLog.warnException(logTag, e);
                        }
                    }
                }
            } catch (Exception e) {
                EssLog.warnException(logTag, e);
            }

            // Reached when the fragment was detached or when the contact request failed.
            return "";
        }

        // ------------------------------------------------------------------

        protected void displayResult(String result) {
            // Views are filled only when a profile exists, so a failed first fetch leaves them as
            // laid out. hideProgress runs whenever the fragment is still attached, whether or not
            // the fetch succeeded.
            if (isAdded() && getActivity() != null) {
                // With a profile loaded, the same mode choice as setUserVisibleHint is made, so
                // the first display matches what the page shows when it is selected again later.
                try {
                    if (profile != null) {
                        if (ProfileFragment.isEditing)
                            applyEditPermissions(ProfileFragment.isEditing, getActivity());
                        else {
                            //Update the visibility of fields as per permission
                            updatePermissionViews();
                            populateViews(getActivity());
                        }
                    }

                    // The debug line is written even when profile is null and no view was filled.
                    EssLog.debug(logTag, getString(R.string.ess_data_displayed));
                } catch (Exception e) {
                    EssLog.infoException(logTag, e);
                }
                // Hiding the progress dialog sits outside the try, so a failure while filling
                // views still dismisses it.
                essApp.hideProgress();
            }
        }

    }

}
