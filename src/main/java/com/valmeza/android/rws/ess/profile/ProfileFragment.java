/*
 * Hosts a three-tab profile screen (profile, contact info, notification preferences) and runs the
 * edit-and-save cycle for the contact tab at position 1. onCreateView builds the editable-field
 * map from configuration, then setupTabs and setupPager wire a ViewPager and TabLayout whose
 * listeners show the edit button only on tab 1 and hold the user there while editing. The edit,
 * cancel and save buttons flip the static isEditing flag and call static methods on
 * ContactInfoFragment and ProfileFragment2, so these classes share state through static fields
 * rather than instances. Saving has ContactInfoFragment take over on-screen values, checks the
 * email, then SaveProfileTask posts profileJson in the background and reports the server result in
 * a dialog whose OK button ends editing and rebuilds the tabs.
 */
package com.valmeza.android.rws.ess.profile;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valmeza.android.common.NavigationListener;
import com.valmeza.android.common.ViewUtils;
import com.valmeza.android.rws.ess.core.BaseFragment;
import com.valmeza.android.rws.ess.core.ESSApplication;
import com.valmeza.android.rws.ess.helpers.ConfigParser;
import com.valmeza.android.rws.ess.helpers.EssLog;
import com.valmeza.android.rws.ess.model.LabeledResponse;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.rws.ess.util.AppState;
import com.valmeza.android.rws.ess.util.FieldFactorySelector;
import com.valmeza.android.rws.ess.util.RwsHttpClient;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Simple class name wrapped in dollar signs, giving "$ProfileFragment$"; passed to every
     * EssLog call in this class.
     */
    private static final String logTag = "$" + ProfileFragment.class.getSimpleName() + "$";
    private View rootView;
    /**
     * Static, so the pager listener, the tab listener and other classes all see one flag; being
     * static it also outlives this instance, so a new ProfileFragment starts with whatever value
     * the previous one left.
     */
    protected static boolean isEditing = false;
    private ViewPager viewPager;
    private Button editButton;
    private LinearLayout actionButtons;
    LayoutInflater inflater;
    private TabLayout tabLayout;
    private ESSApplication app;
    /**
     * True only when loadEditableFields returned at least one entry; decides whether tab 1 shows
     * the edit button at all.
     */
    private boolean hasEditableFields = false;
    /**
     * Last read-only tab (0 or 2) the user selected, starting at 0; the leave-while-editing dialog
     * in setupPager returns here on OK.
     */
    private int lastTabPosition = 0;
    /**
     * Sent by SaveProfileTask and read by validateEmail; this class reads it but never assigns it,
     * and validateEmail returns false while it is null, so save does nothing until it is set.
     */
    protected static JSONObject profileJson;
    /**
     * Editable flags keyed by field name, rebuilt on each onCreateView and static so the tab
     * fragments can consult the same map.
     */
    protected static Map<String, Boolean> editableFields;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated before the isAdded check, so a view is always returned even when the setup
        // below is skipped.
        rootView = inflater.inflate(R.layout.ess_fragment_my_profile, container, false);

        // Kept because setupTabs inflates a custom view per tab, and setupTabs runs again later
        // from showMessageWithRefresh, long after this method returns.
        this.inflater = inflater;
        try {
            // getActivity is null once the fragment is detached; the cast to ESSApplication and
            // the findViewById casts below rely on an attached activity and the expected layout.
            if (this.isAdded() && getActivity() != null) {
                editButton = (Button) rootView.findViewById(R.id.btn_edit);
                ImageView navigationButton = (ImageView) rootView.findViewById(R.id.ib_nav_lines);
                Button cancelButton = (Button) rootView.findViewById(R.id.btn_cancel);
                Button saveButton = (Button) rootView.findViewById(R.id.btn_save);

                viewPager = (ViewPager) rootView.findViewById(R.id.profileViewPager);
                actionButtons = (LinearLayout) rootView.findViewById(R.id.action_buttons);
                // The application object owns the progress dialog that SaveProfileTask shows and
                // hides.
                app = (ESSApplication) ( getActivity().getApplicationContext() );

                navigationButton.setOnClickListener(this);
                editButton.setOnClickListener(this);
                cancelButton.setOnClickListener(this);
                saveButton.setOnClickListener(this);


                // Must run before hasEditableFields is computed and before setupTabs, because the
                // tab listener reads that flag.
                editableFields = loadEditableFields();
                // Starts in the non-editing layout: pager weight 10 and the action row gone.
                hideActionButtons();
                try {
                    // Inner try so a failure while building tabs is logged on its own and rootView
                    // is still returned.
                    hasEditableFields = !ViewUtils.isEmptyMap(editableFields) && editableFields.size() > 0;
                    setupTabs();
                } catch (Exception e) {
                    EssLog.infoException(logTag, e);
                }
            }
        } catch (Exception ex) {
            EssLog.infoException(logTag, ex);
        }

        return rootView;
    }


    /**
     * Setup Tabs
     */
    private void setupTabs() {
        // Order matters: the pager needs its adapter before setupWithViewPager, which creates one
        // tab per page and takes each title from getPageTitle.
        try {
            setupPager(viewPager);
            tabLayout = (TabLayout) rootView.findViewById(R.id.tabs);
            tabLayout.setTabMode(TabLayout.MODE_FIXED);
            // showMessageWithRefresh calls setupTabs again on the same TabLayout; clearing first
            // keeps each refresh from stacking another copy of the listener added below.
            tabLayout.clearOnTabSelectedListeners();
            tabLayout.setupWithViewPager(viewPager);
            // Replaces each tab's default view with ess_timecard_tab_layout, copying the title set
            // by setupWithViewPager and fixing its text size at 16.
            for (int i = 0; i < tabLayout.getTabCount(); i++) {
                TabLayout.Tab tab = tabLayout.getTabAt(i);
                if (tab != null) {
                    View customView = inflater.inflate(R.layout.ess_timecard_tab_layout, tabLayout, false);
                    TextView tabTextView = (TextView) customView.findViewById(R.id.tab_title);
                    tabTextView.setTextSize(16);
                    tabTextView.setText(tab.getText());
                    tab.setCustomView(customView);
                }
            }
            tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    // Tabs 0 and 2 never allow editing, and only these positions update
                    // lastTabPosition, so it always names a read-only tab.
                    if (tab.getPosition() == 2 || tab.getPosition() == 0) { //Tab Notification Preferences & Profile
                        editButton.setVisibility(View.INVISIBLE);
                        hideActionButtons();
                        lastTabPosition = tab.getPosition();
                    } else {
                        // Tab 1 has three outcomes: no editable fields hides the button with GONE;
                        // editing in progress swaps the button for the action row; otherwise the
                        // button shows and the row stays hidden.
                        if (hasEditableFields) {
                            editButton.setVisibility(View.VISIBLE);
                            if (isEditing) {
                                editButton.setVisibility(View.INVISIBLE);
                                showActionButtons();
                            } else {
                                editButton.setVisibility(View.VISIBLE);
                                hideActionButtons();
                            }
                        } else {
                            editButton.setVisibility(View.GONE);
                            hideActionButtons();
                        }
                    }
                }

                // Unselect and reselect need no handling; visibility depends only on the newly
                // selected tab.
                @Override
                public void onTabUnselected(TabLayout.Tab tab) {

                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {

                }
            });

        } catch (Exception e) {
            EssLog.infoException(logTag, e);
        }
    }

    /**
     * Handles clicks on the navigation, edit, cancel and save buttons of this Fragment.
     *
     * @param view - View for which onClick is applied.
     */
    @Override
    public void onClick(View view) {
        // A view has one id, so at most one branch below runs; all are skipped when the fragment
        // is detached.
        try {
            if (this.isAdded() && getActivity() != null) {
                // The host activity must implement NavigationListener; if it does not, the
                // ClassCastException is caught and logged below.
                if (view.getId() == R.id.ib_nav_lines) {
                    ((NavigationListener) getActivity()).toggleDrawer(view);
                }
                if (view.getId() == R.id.btn_edit) {
                    // Pressing edit while already editing keeps the state but still reapplies the
                    // indicator and permission calls below.
                    if (!isEditing) {
                        isEditing = true;
                        showActionButtons();
                        editButton.setVisibility(View.INVISIBLE);
                    }
                    // isEditing is already true by this point, so applyEditPermissions receives
                    // true.
                    ProfileFragment2.setEditableIndicators(false);
                    ContactInfoFragment.applyEditPermissions(isEditing, getContext());
                }
                if (view.getId() == R.id.btn_cancel) {
                    // Nothing is reset here; state changes only if the user confirms in the
                    // dialog.
                    confirmDiscardEdits();
                }
                if (view.getId() == R.id.btn_save) {
                    // validateEmail throws JSONException when profileJson has no "emailId"; that
                    // case is logged as a warning and nothing is sent.
                    try {
                        // Takes over the values shown on screen before validating and sending them.
                        ContactInfoFragment.saveContactInfo();

                        // False covers both an invalid email, which shows a message, and a null
                        // profileJson, which fails silently; either way no upload starts.
                        if (validateEmail()) {
                            SaveProfileTask saveProfileTask = new SaveProfileTask();
                            saveProfileTask.execute();
                        }
                    } catch (JSONException e) {
                        EssLog.warnException(logTag, e);
                    }

                }


            }

        } catch (Exception ex) {
            EssLog.infoException(logTag, ex);
        }
    }

    /**
     * OK dismisses and calls cancelEdit; the negative button only dismisses, leaving editing on
     * and the action row visible.
     */
    private void confirmDiscardEdits() {
        try {
            if (this.isAdded() && getActivity() != null) {
                AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
                alertDialog.setTitle(getString(R.string.ess_profile_edit));
                alertDialog.setMessage(getString(R.string.ess_profile_edit_data_loss_msg));
                alertDialog.setButton(android.app.AlertDialog.BUTTON_POSITIVE, getString(R.string.ess_ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        cancelEdit();
                    }
                });
                alertDialog.setButton(android.app.AlertDialog.BUTTON_NEGATIVE, getString(R.string.ess_cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                    }
                });
                alertDialog.show();
            }
        } catch (Exception e) {
            EssLog.infoException(logTag, e);
        }
    }

    private void cancelEdit() {
        try {
            // Cleared before applyEditPermissions so that call receives false.
            isEditing = false;
            editButton.setVisibility(View.VISIBLE);
            hideActionButtons();
            ProfileFragment2.setEditableIndicators(false);
            ContactInfoFragment.applyEditPermissions(isEditing, getContext());
            // Refills the contact views from ContactInfoFragment.profile so they show stored
            // values instead of unsaved input; skipped when that profile is null.
            if (ContactInfoFragment.profile != null) {
                ContactInfoFragment.populateViews(getContext());
            }
        } catch (Exception e) {
            EssLog.infoException(logTag, e);
        }
    }

    /**
     * A blank email counts as valid; a non-blank one must match Patterns.EMAIL_ADDRESS, so a value
     * with no @ fails and shows the enter-valid-email dialog. A null profileJson returns false
     * with no message.
     */
    private boolean validateEmail() throws Exception {
        boolean isValidEmail = true;
        if (profileJson != null) {
            String eMailId = profileJson.getString("emailId");
            if (!ViewUtils.isBlank(eMailId) && !android.util.Patterns.EMAIL_ADDRESS.matcher(eMailId).matches()) {
                showMessage( getResources().getString(R.string.ess_enter_valid_email_id));
                isValidEmail = false;
            }
            return isValidEmail;
        }
        return false;

    }


    /**
     * One-button dialog titled with the profile-edit string; OK only dismisses and changes no
     * state.
     */
    public void showMessage(String message) {
        try {
            if (this.isAdded() && getActivity() != null) {
                AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
                alertDialog.setTitle(getString(R.string.ess_profile_edit));
                alertDialog.setMessage(message);
                alertDialog.setButton(android.app.AlertDialog.BUTTON_POSITIVE, getString(R.string.ess_ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                alertDialog.show();
            }
        } catch (Exception e) {
            EssLog.infoException(logTag, e);
        }
    }

    /**
     * Used for every save outcome; OK ends editing through cancelEdit and then runs setupTabs,
     * which installs a fresh pager adapter and rebuilds the tab views.
     */
    public void showMessageWithRefresh(String title, String message) {
        try {
            if (this.isAdded() && getActivity() != null) {
                AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
                alertDialog.setTitle(title);
                alertDialog.setMessage(message);
                alertDialog.setButton(android.app.AlertDialog.BUTTON_POSITIVE, getString(R.string.ess_ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        cancelEdit();
                        setupTabs();
                    }
                });
                alertDialog.show();
            }
        } catch (Exception e) {
            EssLog.infoException(logTag, e);
        }
    }

    /**
     * Fixed three pages whose positions must match the tab logic above, which treats 1 as the only
     * editable page; each getItem call builds a new fragment instance.
     */
    public class ProfilePagerAdapter extends FragmentStatePagerAdapter {

        ProfilePagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }


        @Override
        public CharSequence getPageTitle(int position) {

            if (position == 0) {
                return getResources().getString(R.string.ess_profile);
            } else if (position == 1) {
                return getResources().getString(R.string.ess_contact_info);
            } else if (position == 2) {
                return getResources().getString(R.string.ess_opt_notification);
            }
            // Fallback for positions outside 0 to 2, which the pager does not request while
            // getCount is 3.
            return "";
        }

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public Fragment getItem(int position) {

            switch (position) {
                case 0:
                    return new ProfileFragment2();
                case 1:
                    return new ContactInfoFragment();
                case 2:
                    return new NotificationPreferenceFragment();
                default:
                    // Reached only for positions beyond getCount, which the pager does not
                    // request.
                    return null;
            }

        }

    }

    /**
     * Dropping the pager weight from 10 to 9 gives the now-visible action row room in the
     * LinearLayout; hideActionButtons reverses both changes.
     */
    private void showActionButtons() {
        try {
            // Cast assumes the pager's parent is a LinearLayout; any exception here is logged and
            // the layout is left unchanged.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) viewPager.getLayoutParams();
            params.weight = (float) 9;
            viewPager.setLayoutParams(params);
            actionButtons.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            EssLog.infoException(logTag, e);
        }
    }

    private void hideActionButtons() {
        try {
            // Weight 10 with the row GONE lets the pager take back the space used by the action
            // row.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) viewPager.getLayoutParams();
            params.weight = (float) 10;
            viewPager.setLayoutParams(params);
            actionButtons.setVisibility(View.GONE);
        } catch (Exception e) {
            EssLog.infoException(logTag, e);
        }
    }

    private void setupPager(final ViewPager pager) {
        try {

            if (this.isAdded() && getActivity() != null) {
                // Each call installs a new adapter, so fragments come from a fresh
                // ProfilePagerAdapter after every refresh.
                pager.setAdapter(new ProfilePagerAdapter(getActivity().getSupportFragmentManager()));

                // Cleared for the same reason as the tab listeners: repeated calls from setupTabs
                // would otherwise stack listeners.
                pager.clearOnPageChangeListeners();
                pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                        // While editing, any scroll away from page 1 snaps the pager back, so a
                        // swipe cannot leave the contact page.
                        if (isEditing) {
                            if (position != 1)
                                pager.setCurrentItem(1);
                        }
                    }

                    @Override
                    public void onPageSelected(int position) {
                        // Selecting another page while editing asks first. OK ends the edit and
                        // moves to lastTabPosition, not the tapped page: editing after coming from
                        // tab 0 and tapping tab 2 lands on tab 0. Cancel returns to tab 1 with
                        // editing still on.
                        if (isEditing) {
                            if (position != 1) {
                                if (ProfileFragment.this.isAdded() && getActivity() != null) {
                                    AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
                                    alertDialog.setTitle(getString(R.string.ess_profile_edit));
                                    alertDialog.setMessage(getString(R.string.ess_profile_edit_data_loss_msg));
                                    alertDialog.setButton(android.app.AlertDialog.BUTTON_POSITIVE, getString(R.string.ess_ok), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            cancelEdit();
                                            tabLayout.getTabAt(lastTabPosition).select();
                                            pager.setCurrentItem(lastTabPosition);
                                        }
                                    });
                                    alertDialog.setButton(android.app.AlertDialog.BUTTON_NEGATIVE, getString(R.string.ess_cancel), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            tabLayout.getTabAt(1).select();
                                            pager.setCurrentItem(1);
                                        }
                                    });
                                    alertDialog.show();
                                }
                            }
                        }

                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {

                    }
                });
            }
        } catch (Exception e) {
            EssLog.infoException(logTag, e);
        }
    }


    /**
     * This method  maintains the map of editable fields for permission of edit of fields
     */
    public static Map<String, Boolean> loadEditableFields() {
        // An entry is added only when ConfigParser.hasYesFlag(key, "EDIT") holds; its value is
        // whether the upper-cased EDIT string in AppState.jsonConfig contains Y, so "yes" becomes
        // "YES" and gives true. Keys not flagged are left out, so an empty map means nothing is
        // editable.
        Map<String, Boolean> editableFields = new HashMap<>();
        try {
            try {
                // The carrier flag is stored under MOBILE_CARRIER; every other entry keeps its
                // configuration key name.
                if (ConfigParser.hasYesFlag("ESS_MOBILE_CARRIER", "EDIT")) {
                    editableFields.put("MOBILE_CARRIER", (AppState.jsonConfig.getJSONObject("ESS_MOBILE_CARRIER").getString("EDIT").toUpperCase(Locale.getDefault())).contains("Y"));
                }
                if (ConfigParser.hasYesFlag("ESS_EC1_NAME", "EDIT") ) {
                    editableFields.put("ESS_EC1_NAME", (AppState.jsonConfig.getJSONObject("ESS_EC1_NAME").getString("EDIT").toUpperCase(Locale.getDefault())).contains("Y"));
                }

                if (ConfigParser.hasYesFlag("ESS_EC2_NAME", "EDIT")) {
                    editableFields.put("ESS_EC2_NAME", (AppState.jsonConfig.getJSONObject("ESS_EC2_NAME").getString("EDIT").toUpperCase(Locale.getDefault())).contains("Y"));
                }

                if (ConfigParser.hasYesFlag("ESS_HOME_PHONE", "EDIT") ) {
                    editableFields.put("ESS_HOME_PHONE", (AppState.jsonConfig.getJSONObject("ESS_HOME_PHONE").getString("EDIT").toUpperCase(Locale.getDefault())).contains("Y"));
                }

                if (ConfigParser.hasYesFlag("EC1_HOME_PHONE", "EDIT")) {
                    editableFields.put("EC1_HOME_PHONE", (AppState.jsonConfig.getJSONObject("EC1_HOME_PHONE").getString("EDIT").toUpperCase(Locale.getDefault())).contains("Y"));
                }

                if (ConfigParser.hasYesFlag("EC2_HOME_PHONE", "EDIT")) {
                    editableFields.put("EC2_HOME_PHONE", (AppState.jsonConfig.getJSONObject("EC2_HOME_PHONE").getString("EDIT").toUpperCase(Locale.getDefault())).contains("Y"));
                }

                if (ConfigParser.hasYesFlag("ESS_MOBILE_PHONE", "EDIT")) {
                    editableFields.put("ESS_MOBILE_PHONE", (AppState.jsonConfig.getJSONObject("ESS_MOBILE_PHONE").getString("EDIT").toUpperCase(Locale.getDefault())).contains("Y"));
                }

                if (ConfigParser.hasYesFlag("ESS_EC1_MOBILE_PHONE", "EDIT")) {
                    editableFields.put("ESS_EC1_MOBILE_PHONE", (AppState.jsonConfig.getJSONObject("ESS_EC1_MOBILE_PHONE").getString("EDIT").toUpperCase(Locale.getDefault())).contains("Y"));
                }

                if (ConfigParser.hasYesFlag("ESS_EC2_MOBILE_PHONE", "EDIT")) {
                    editableFields.put("ESS_EC2_MOBILE_PHONE", (AppState.jsonConfig.getJSONObject("ESS_EC2_MOBILE_PHONE").getString("EDIT").toUpperCase(Locale.getDefault())).contains("Y"));
                }

                if (ConfigParser.hasYesFlag("ESS_EMAIL_ID", "EDIT")) {
                    editableFields.put("ESS_EMAIL_ID", (AppState.jsonConfig.getJSONObject("ESS_EMAIL_ID").getString("EDIT").toUpperCase(Locale.getDefault())).contains("Y"));
                }

                if (ConfigParser.hasYesFlag("ESS_WORK_PHONE", "EDIT")) {
                    editableFields.put("ESS_WORK_PHONE", (AppState.jsonConfig.getJSONObject("ESS_WORK_PHONE").getString("EDIT").toUpperCase(Locale.getDefault())).contains("Y"));
                }

                if (ConfigParser.hasYesFlag("ESS_EC1_WORK_PHONE", "EDIT")) {
                    editableFields.put("ESS_EC1_WORK_PHONE", (AppState.jsonConfig.getJSONObject("ESS_EC1_WORK_PHONE").getString("EDIT").toUpperCase(Locale.getDefault())).contains("Y"));
                }

                if (ConfigParser.hasYesFlag("ESS_EC2_WORK_PHONE", "EDIT")) {
                    editableFields.put("ESS_EC2_WORK_PHONE", (AppState.jsonConfig.getJSONObject("ESS_EC2_WORK_PHONE").getString("EDIT").toUpperCase(Locale.getDefault())).contains("Y"));
                }

                if (ConfigParser.hasYesFlag("ESS_STREET_ADDR", "EDIT")) {
                    editableFields.put("ESS_STREET_ADDR", (AppState.jsonConfig.getJSONObject("ESS_STREET_ADDR").getString("EDIT").toUpperCase(Locale.getDefault())).contains("Y"));
                }

                if (ConfigParser.hasYesFlag("ESS_EC1_STREET_ADDR", "EDIT")) {
                    editableFields.put("ESS_EC1_STREET_ADDR", (AppState.jsonConfig.getJSONObject("ESS_EC1_STREET_ADDR").getString("EDIT").toUpperCase(Locale.getDefault())).contains("Y"));
                }

                if (ConfigParser.hasYesFlag("ESS_EC2_STREET_ADDR", "EDIT")) {
                    editableFields.put("ESS_EC2_STREET_ADDR", (AppState.jsonConfig.getJSONObject("ESS_EC2_STREET_ADDR").getString("EDIT").toUpperCase(Locale.getDefault())).contains("Y"));
                }

                if (ConfigParser.hasYesFlag("ESS_EC1_RELATION", "EDIT")) {
                    editableFields.put("ESS_EC1_RELATION", (AppState.jsonConfig.getJSONObject("ESS_EC1_RELATION").getString("EDIT").toUpperCase(Locale.getDefault())).contains("Y"));
                }

                if (ConfigParser.hasYesFlag("ESS_EC2_RELATION", "EDIT")) {
                    editableFields.put("ESS_EC2_RELATION", (AppState.jsonConfig.getJSONObject("ESS_EC2_RELATION").getString("EDIT").toUpperCase(Locale.getDefault())).contains("Y"));
                }
            } catch (JSONException e) {
                EssLog.warnException(logTag, e);
            }
        } catch (Exception e) {
            EssLog.infoException(logTag, e);
        }
        return editableFields;
    }

    /**
     * onPreExecute and onPostExecute run on the UI thread and doInBackground on a worker thread,
     * so uploadProfile runs off the UI thread while showSaveResult runs back on it.
     */
    private class SaveProfileTask extends AsyncTask<Void, Void, LabeledResponse> {

        @Override
        protected void onPreExecute() {
            // Any earlier progress indicator is hidden before the dialog for this upload is shown.
            if (ProfileFragment.this.isAdded() && getActivity() != null) {
                app.hideProgress();
                app.showProgressDialog(ProfileFragment.this.getActivity());
            }
        }


        @Override
        protected LabeledResponse doInBackground(Void... params) {
            return uploadProfile(params);
        }

        @Override
        protected void onPostExecute(LabeledResponse responsePO) {
            showSaveResult(responsePO);
        }

        protected LabeledResponse uploadProfile(Void... params) {
            LabeledResponse responsePO = null;
            try {
                // When the fragment is detached nothing is sent and null is returned, which
                // showSaveResult would report as an error if it ran.
                if (ProfileFragment.this.isAdded() && getActivity() != null) {
                    // profileJson is non-null here because the task starts only after
                    // validateEmail returned true, which requires it.
                    String json = profileJson.toString();
                    String urlInfo = getString(R.string.update_contact_info);
                    String typeInfo = getString(R.string.POST);
                    String contentType = getString(R.string.json);
                    String returnValue = RwsHttpClient.send(urlInfo, json, typeInfo, contentType,
                            ProfileFragment.this.getActivity(), false);
                    // An "NC" reply yields null, which showSaveResult turns into the generic
                    // update-error dialog.
                    if ("NC".equals(returnValue)) {

                        return null;

                    } else {
                        // The reply is parsed by FieldFactorySelector with type 17 and the "JSON"
                        // format and cast to LabeledResponse; a parse failure or a wrong result
                        // type is caught and leaves null.
                        responsePO = (LabeledResponse) ( new FieldFactorySelector().createField(returnValue, 17,
                                "JSON", ProfileFragment.this.getActivity()) );

                    }
                }
            } catch (Exception ex) {
                EssLog.infoException(logTag, ex);
            }
            return responsePO;
        }


        /**
         * Purpose: This method displays the message retrieved from upload Response method indicating the save result.
         */
        protected void showSaveResult(LabeledResponse responsePO) {
            // When the fragment is no longer attached, the whole method is skipped, including
            // hiding the progress dialog.
            if (ProfileFragment.this.isAdded() && getActivity() != null) {
                app.hideProgress();
                try {
                    if (responsePO != null) {
                        // checks success or failure
                        if ("1".equals(responsePO.getStatusCode()) || "-1".equals(responsePO.getStatusCode())) {
                            // if message was returned display the custom message
                            if (!ViewUtils.isBlank(responsePO.getMessage())) {
                                // A non-blank server message wins for status "1" or "-1"; for
                                // example status "-1" with a message shows that message, while
                                // status "-1" with a blank message shows the generic error.
                                showMessageWithRefresh(getString(R.string.ess_profile_update), responsePO.getMessage());
                            } else if ("1".equals(responsePO.getStatusCode())) {
                                // otherwise display the default success message.
                                showMessageWithRefresh(getString(R.string.ess_profile_update),
                                        getString(R.string.ess_profile_update_success));
                            } else {
                                // or the default error message if the update failed on the server.
                                showMessageWithRefresh(getString(R.string.ess_profile_update),
                                        getString(R.string.ess_profile_update_error));
                            }
                        } else {
                            // Any status other than "1" or "-1" gets the generic error; every
                            // branch ends in showMessageWithRefresh, so OK always resets editing
                            // and rebuilds the tabs.
                            showMessageWithRefresh(getString(R.string.ess_profile_update),
                                    getString(R.string.ess_profile_update_error));
                        }
                    } else {
                        // or the default error message if the response returns null.
                        showMessageWithRefresh(getString(R.string.ess_profile_update),
                                getString(R.string.ess_profile_update_error));
                    }
                } catch (Exception ex) {
                    // An exception while building the dialog is logged, and editing stays on
                    // because cancelEdit never runs.
                    EssLog.infoException(logTag, ex);
                }
            }
        }
    }


}
