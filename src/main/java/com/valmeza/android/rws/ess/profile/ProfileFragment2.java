/*
 * Shows the associate's profile details and lets the user replace or delete the profile photo.
 * onCreateView binds the views, shows or hides rows by ConfigParser READ flags, shows the camera
 * icon by the PROFILE_IMAGE EDIT flag, and starts FetchProfileTask. That task GETs the details
 * into the shared profile field and AppState.associateDetails, then bindProfile fills the text and
 * Glide loads the photo. A camera-icon click opens showPhotoOptions; a camera or gallery result
 * reaches onActivityResult, which compresses the file and starts UploadPhotoTask, while delete
 * goes through a confirm dialog to DeletePhotoTask. Upload and delete both refetch the profile on
 * status "1". Static views and appContext serve setEditableIndicators, which works only after
 * onCreateView has set them.
 */
package com.valmeza.android.rws.ess.profile;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.system.Os;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.valmeza.android.common.ViewUtils;
import com.valmeza.android.rws.ess.core.BaseFragment;
import com.valmeza.android.rws.ess.core.ESSApplication;
import com.valmeza.android.rws.ess.helpers.ConfigParser;
import com.valmeza.android.rws.ess.helpers.EssLog;
import com.valmeza.android.rws.ess.helpers.TimeUtils;
import com.valmeza.android.rws.ess.model.AssociateDetails;
import com.valmeza.android.rws.ess.model.AuthResponse;
import com.valmeza.android.rws.ess.model.CertificationDescription;
import com.valmeza.android.rws.ess.model.LabeledResponse;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.rws.ess.util.AppState;
import com.valmeza.android.rws.ess.util.FieldFactorySelector;
import com.valmeza.android.rws.ess.util.ImageCompressor;
import com.valmeza.android.rws.ess.util.PermissionUtils;
import com.valmeza.android.rws.ess.util.ResourceUtils;
import com.valmeza.android.rws.ess.util.RwsHttpClient;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;

/**
 * Profile screen: shows the associate's details and lets the user change the profile photo.
 */
public class ProfileFragment2 extends BaseFragment implements View.OnClickListener {
    /**
     * Wraps the simple class name in dollar signs, giving "$ProfileFragment2$", the tag passed to
     * every EssLog call in this class.
     */
    private static final String logTag = "$" + ProfileFragment2.class.getSimpleName() + "$";
    private ImageView photoView;
    private TextView deptView, daysPerWeekView, managerView, cameraIcon;
    /**
     * Static so the static setEditableIndicators can load resources. onCreateView sets it to the
     * hosting activity. Before that it is null, and setEditableIndicators then throws on its first
     * line, and its catch logs the error.
     */
    private static Context appContext;
    private ESSApplication app;
    /**
     * Static so setEditableIndicators can reach them without an instance. Each onCreateView
     * overwrites them with the views of the newest inflated layout.
     */
    private static EditText hireDateInput, birthDateInput;
    private static TextView nameView, dailyHoursView, weeklyHoursView, skillsView,
            staffGroupView, departmentView;
    /**
     * Set by FetchProfileTask.onPostExecute from the photo path and the Glide request.
     * showPhotoOptions offers the delete entry only while it is true.
     */
    private boolean hasPhoto;
    /**
     * Written on the background thread in FetchProfileTask.doInBackground and read on the UI
     * thread in onPostExecute and bindProfile.
     */
    private AssociateDetails profile;
    /**
     * The request codes 0 and 1 let onActivityResult tell a camera capture from a gallery pick.
     */
    private int takePhotoRequestCode = 0;
    private int pickRequestCode = 1;
    /**
     * Starts true and is replaced in onCreateView by PermissionUtils.hasCamera(). Below API 23 it
     * alone decides whether "take photo" is offered.
     */
    private boolean cameraAvailable = true;
    /**
     * Set just before the camera intent starts. onActivityResult reads it as the location of the
     * captured image.
     */
    private Uri photoUri;
    /**
     * Both flags are refreshed in onCreateView and onResume, but only while the PROFILE_IMAGE EDIT
     * flag is yes. Otherwise they keep their false defaults.
     */
    private boolean canTakePhoto;
    private boolean canChooseFromLibrary;
    private LinearLayout staffGroupRow, departmentRow, managerRow, dailyHoursRow, weeklyHoursRow, daysPerWeekRow, birthDateRow, hireDateRow, certificationsRow;
    private View rootView;


    /**
     * Inflates the layout, looks up every view, applies the config flags, then starts the profile
     * fetch. Each failure is caught and logged, so the inflated view is always returned.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.ess_fragment_profile_new, container, false);
        try {
            // If the fragment is not attached, the bare layout is returned with no fields bound
            // and no fetch started.
            if (isAdded() && getActivity() != null) {
                appContext = getActivity();
                nameView = (TextView) rootView.findViewById(R.id.tv_name);
                deptView = (TextView) rootView.findViewById(R.id.tv_dept);
                skillsView = (TextView) rootView.findViewById(R.id.tv_skills_cert);
                dailyHoursView = (TextView) rootView.findViewById(R.id.tv_hrs_day);
                weeklyHoursView = (TextView) rootView.findViewById(R.id.tv_hrs_week);
                daysPerWeekView = (TextView) rootView.findViewById(R.id.tv_days_week);
                photoView = (ImageView) rootView.findViewById(R.id.wv_dp);
                cameraIcon = (TextView) rootView.findViewById(R.id.cameraIcon);
                birthDateRow = (LinearLayout) rootView.findViewById(R.id.ll_date_of_birth);
                hireDateRow = (LinearLayout) rootView.findViewById(R.id.ll_date_of_hire);
                daysPerWeekRow = (LinearLayout) rootView.findViewById(R.id.ll_days_week);
                dailyHoursRow = (LinearLayout) rootView.findViewById(R.id.ll_hrs_day);
                weeklyHoursRow = (LinearLayout) rootView.findViewById(R.id.ll_hrs_week);
                staffGroupRow = (LinearLayout) rootView.findViewById(R.id.ll_home_staff_group);
                staffGroupView = (TextView) rootView.findViewById(R.id.tv_home_staff_group);
                departmentRow = (LinearLayout) rootView.findViewById(R.id.ll_home_department);
                departmentView = (TextView) rootView.findViewById(R.id.tv_home_department);
                managerRow = (LinearLayout) rootView.findViewById(R.id.ll_manager);
                managerView = (TextView) rootView.findViewById(R.id.tv_manager);

                hireDateInput = (EditText) rootView.findViewById(R.id.et_date_of_hire);
                birthDateInput = (EditText) rootView.findViewById(R.id.et_date_of_birth);

                // This local row holds the contract-hours details and is shown or hidden below by
                // the ESS_CNTR_HRS flag.
                LinearLayout fourthDetailRow = (LinearLayout) rootView.findViewById(R.id.ll_detail_row_4);

                certificationsRow = (LinearLayout) rootView.findViewById(R.id.ll_certifications);

                // A failure anywhere in config reading or view setup skips the remaining steps,
                // including the fetch, but still returns the layout.
                try {
                    app = (ESSApplication) getActivity().getApplicationContext();

                    cameraAvailable = PermissionUtils.hasCamera();

                    // The listener is attached even when the icon is hidden. A GONE view receives
                    // no clicks, so showPhotoOptions is reachable only when the EDIT flag is yes.
                    cameraIcon.setOnClickListener(this);

                    if(ConfigParser.hasYesFlag("PROFILE_IMAGE","EDIT")) {
                        cameraIcon.setVisibility(View.VISIBLE);
                        if(cameraAvailable) {
                            canTakePhoto = PermissionUtils.hasCameraPermission(getActivity());
                        }
                        canChooseFromLibrary = PermissionUtils.hasStoragePermission(getActivity());
                    }
                    else {
                        cameraIcon.setVisibility(View.GONE);
                    }

                    //reset the VM policy to a default one
                    StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                    // A builder with nothing enabled produces a VM policy with no detections. It
                    // replaces any VM policy already set in the process, for the rest of the
                    // process.
                    StrictMode.setVmPolicy(builder.build());

                    // Each READ flag switches only its own row. The hire-date row has no flag
                    // here, so it keeps the visibility given in the layout.
                    if (ConfigParser.hasYesFlag("ESS_DOB", "READ")) {
                        birthDateRow.setVisibility(View.VISIBLE);
                    }
                    else {
                        birthDateRow.setVisibility(View.GONE);
                    }
                    if (ConfigParser.hasYesFlag("ESS_DEPARTMENT", "READ")) {
                        departmentRow.setVisibility(View.VISIBLE);
                    }
                    else {
                        departmentRow.setVisibility(View.GONE);
                    }
                    if (ConfigParser.hasYesFlag("ESS_STAFF_GRP", "READ")) {
                        staffGroupRow.setVisibility(View.VISIBLE);
                    }
                    else {
                        staffGroupRow.setVisibility(View.GONE);
                    }
                    if (ConfigParser.hasYesFlag("ESS_MANAGER", "READ")) {
                        managerRow.setVisibility(View.VISIBLE);
                    }
                    else {
                        managerRow.setVisibility(View.GONE);
                    }
                    if (ConfigParser.hasYesFlag("ESS_CNTR_HRS", "READ")) {
                        fourthDetailRow.setVisibility(View.VISIBLE);
                    }
                    else {
                        fourthDetailRow.setVisibility(View.GONE);
                    }
                    if (ConfigParser.hasYesFlag("CERTIFICATIONS", "READ")) {
                        certificationsRow.setVisibility(View.VISIBLE);
                    }
                    else {
                        certificationsRow.setVisibility(View.GONE);
                    }

                    // The fetch is asynchronous, so the name line below runs first and shows the
                    // cached display name at once. bindProfile later overwrites it with the server
                    // name when that is non-blank.
                    new FetchProfileTask().execute();

                    try {
                        // A missing associateBasicDetailsBO object or displayName key throws
                        // JSONException, which is logged as a warning, and the name keeps its
                        // layout text.
                        nameView.setText(AppState.jsonCache.getJSONObject("associateBasicDetailsBO").getString("displayName"));
                    }
                    catch(JSONException e) {
                        EssLog.warnException(logTag, e);
                    }
                } catch (Exception e) {
                    EssLog.infoException(logTag, e);
                }
            }
        }
        catch (Exception e) {
            EssLog.infoException(logTag, e);
        }
        return rootView;
    }

    @Override
    public void onResume() {
        // Re-reading the permissions on every resume lets grants made while the fragment was
        // paused, for example in system settings, take effect at the next showPhotoOptions.
        super.onResume();
        try {
            if (isAdded() && getActivity() != null) {
                if(ConfigParser.hasYesFlag("PROFILE_IMAGE","EDIT")) {
                    if(cameraAvailable) {
                        canTakePhoto = PermissionUtils.hasCameraPermission(getActivity());
                    }
                    canChooseFromLibrary = PermissionUtils.hasStoragePermission(getActivity());
                }
            }
        }
        catch (Exception ex) {
            EssLog.infoException(logTag, ex);
        }
    }

    /**
     * With show true, each field gets the ess_arrow_down_blck drawable at its end and is enabled,
     * but only when ProfileFragment.editableFields maps its key to true and the field view is
     * visible. The keys are ESS_DOB, DATE_OF_HIRE, CONTRACT_HRS (weekly hours), DAILY_HRS,
     * STAFFGROUP, DEPARTMENT and CERTIFICATIONS. With show false, every visible field loses its
     * drawables and is disabled, whatever the map holds.
     */
    public static void setEditableIndicators(boolean show) {
        try {
            // The drawable is loaded in both modes. The false branch never uses it.
            Drawable pencil  = appContext.getResources().getDrawable(R.drawable.ess_arrow_down_blck);
            if (show) {
                // A null or empty map leaves every field in its current state when show is true.
                if(ProfileFragment.editableFields != null && ProfileFragment.editableFields.size() > 0) {
                    // containsKey comes first because get returns a Boolean, and unboxing a null
                    // value for an absent key would throw. The visibility test reads the field
                    // view's own flag, not its row's flag.
                    if (ProfileFragment.editableFields.containsKey("ESS_DOB") && ProfileFragment.editableFields.get("ESS_DOB") && birthDateInput.getVisibility() == View.VISIBLE) {
                        birthDateInput.setCompoundDrawablesWithIntrinsicBounds(null, null, pencil, null);
                        birthDateInput.setEnabled(true);
                    }
                    if (ProfileFragment.editableFields.containsKey("DATE_OF_HIRE") && ProfileFragment.editableFields.get("DATE_OF_HIRE") && hireDateInput.getVisibility() == View.VISIBLE) {
                        hireDateInput.setCompoundDrawablesWithIntrinsicBounds(null, null, pencil, null);
                        hireDateInput.setEnabled(true);
                    }
                    if (ProfileFragment.editableFields.containsKey("CONTRACT_HRS") && ProfileFragment.editableFields.get("CONTRACT_HRS") && weeklyHoursView.getVisibility() == View.VISIBLE) {
                        weeklyHoursView.setCompoundDrawablesWithIntrinsicBounds(null, null, pencil, null);
                        weeklyHoursView.setEnabled(true);
                    }
                    if (ProfileFragment.editableFields.containsKey("DAILY_HRS") && ProfileFragment.editableFields.get("DAILY_HRS") && dailyHoursView.getVisibility() == View.VISIBLE) {
                        dailyHoursView.setCompoundDrawablesWithIntrinsicBounds(null, null, pencil, null);
                        dailyHoursView.setEnabled(true);
                    }
                    if (ProfileFragment.editableFields.containsKey("STAFFGROUP") && ProfileFragment.editableFields.get("STAFFGROUP") && staffGroupView.getVisibility() == View.VISIBLE) {
                        staffGroupView.setCompoundDrawablesWithIntrinsicBounds(null, null, pencil, null);
                        staffGroupView.setEnabled(true);
                    }
                    if (ProfileFragment.editableFields.containsKey("DEPARTMENT") && ProfileFragment.editableFields.get("DEPARTMENT") && departmentView.getVisibility() == View.VISIBLE) {
                        departmentView.setCompoundDrawablesWithIntrinsicBounds(null, null, pencil, null);
                        departmentView.setEnabled(true);
                    }
                    if (ProfileFragment.editableFields.containsKey("CERTIFICATIONS") && ProfileFragment.editableFields.get("CERTIFICATIONS") && skillsView.getVisibility() == View.VISIBLE) {
                        skillsView.setCompoundDrawablesWithIntrinsicBounds(null, null, pencil, null);
                        skillsView.setEnabled(true);
                    }
                }
            }
            else {
                // Hidden fields are left untouched. Only visible ones lose the indicator and are
                // disabled.
                if(birthDateInput.getVisibility() == View.VISIBLE) {
                    birthDateInput.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                    birthDateInput.setEnabled(false);
                }
                if(hireDateInput.getVisibility() == View.VISIBLE) {
                    hireDateInput.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                    hireDateInput.setEnabled(false);
                }
                if(weeklyHoursView.getVisibility() == View.VISIBLE) {
                    weeklyHoursView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                    weeklyHoursView.setEnabled(false);
                }
                if(dailyHoursView.getVisibility() == View.VISIBLE) {
                    dailyHoursView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                    dailyHoursView.setEnabled(false);
                }
                if(staffGroupView.getVisibility() == View.VISIBLE) {
                    staffGroupView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                    staffGroupView.setEnabled(false);
                }
                if(departmentView.getVisibility() == View.VISIBLE) {
                    departmentView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                    departmentView.setEnabled(false);
                }
                if(skillsView.getVisibility() == View.VISIBLE) {
                    skillsView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                    skillsView.setEnabled(false);
                }
            }
        }
        catch (Exception e) {
            EssLog.infoException(logTag, e);
        }
    }

    /**
     * Binds profile details to the view
     *
     */
    private void bindProfile(AssociateDetails aDetails) {
        // A null aDetails binds nothing. Each field is written only when its source value is
        // non-blank, so blank values leave the layout's text in place. The first exception, such
        // as a non-numeric hours string, skips every later field.
        try {
            if (aDetails != null) {
                if (!ViewUtils.isBlank(aDetails.getName())) {
                    nameView.setText(aDetails.getName());
                }

                if (!ViewUtils.isBlank(aDetails.getEmployeeId())) {
                    // The employee id, after the ess_employee prefix string, goes into deptView,
                    // and the view is made visible only here.
                    deptView.setText(getString(R.string.ess_employee) + aDetails.getEmployeeId());
                    deptView.setVisibility(View.VISIBLE);
                }

                if (!ViewUtils.isBlank(aDetails.getMaxWorkingDays())) {
                    daysPerWeekView.setText(aDetails.getMaxWorkingDays() + getString(R.string.ess_day_unit));
                }

                // A value containing ".0" is parsed as a double and cast to int to drop the
                // fraction. For example, "8.0" gives 8.0, then "8". A value without ".0", such as
                // "7.5", is shown as it is. The same rule is repeated for the three other hour
                // bounds.
                String dailyMin = "";
                if (!ViewUtils.isBlank(aDetails.getMinDailyHours())) {
                    if (aDetails.getMinDailyHours().contains(".0")) {
                        double dailyLowerDBL = Double.parseDouble(aDetails.getMinDailyHours());
                        dailyMin = "" + (int) dailyLowerDBL;
                    }
                    else {
                        dailyMin = aDetails.getMinDailyHours();
                    }
                }

                String dailyMax = "";
                if (!ViewUtils.isBlank(aDetails.getMaxDailyHours())) {
                    if (aDetails.getMaxDailyHours().contains(".0")) {
                        double dailyUpper = Double.parseDouble(aDetails.getMaxDailyHours());
                        dailyMax = "" + (int) dailyUpper;
                    }
                    else {
                        dailyMax = aDetails.getMaxDailyHours();
                    }
                }

                String weeklyMin = "";
                if (!ViewUtils.isBlank(aDetails.getMinNormalHours())) {
                    if (aDetails.getMinNormalHours().contains(".0")) {
                        double wkHrsLowerDBL = Double.parseDouble(aDetails.getMinNormalHours());
                        weeklyMin = "" + (int) wkHrsLowerDBL;
                    }
                    else {
                        weeklyMin = aDetails.getMinNormalHours();
                    }
                }

                String weeklyMax = "";
                if (!ViewUtils.isBlank(aDetails.getMaxNormalHours())) {
                    if (aDetails.getMaxNormalHours().contains(".0")) {
                        double wkHrsUpper = Double.parseDouble(aDetails.getMaxNormalHours());
                        weeklyMax = "" + (int) wkHrsUpper;
                    }
                    else {
                        weeklyMax = aDetails.getMaxNormalHours();
                    }
                }

                // A range is shown only when both bounds are present. For example, "4" and "8"
                // give "4" + unit + " - " + "8" + unit. If either bound is missing, the view keeps
                // its previous text.
                if (!ViewUtils.isBlank(dailyMin) && !ViewUtils.isBlank(dailyMax)) {
                    dailyHoursView.setText(dailyMin + getString(R.string.ess_hour_unit) + " - " + dailyMax + getString(R.string.ess_hour_unit));
                }

                if (!ViewUtils.isBlank(weeklyMin) && !ViewUtils.isBlank(weeklyMax)) {
                    weeklyHoursView.setText(weeklyMin + getString(R.string.ess_hour_unit) + " - " + weeklyMax + getString(R.string.ess_hour_unit));
                }

                // If either date is null or 0, both date fields are cleared, so a valid hire date
                // is hidden when the birth date is missing. In the else branch both values are
                // non-zero, so both are parsed.
                try {
                    //this scenario means default values are present, so we should ideally hide this
                    if (aDetails.getDateOfHire() == null || aDetails.getDateOfHire() == 0 || aDetails.getDateOfBirth() == null || aDetails.getDateOfBirth() == 0) {
                        hireDateInput.setText("");
                        birthDateInput.setText("");
                    }
                    else {
                        //dates
                        Date hiredate = new Date(0);
                        Date birthdate = new Date(0);

                        // Dates arrive as longs whose decimal digits read yyyyMMdd. For example,
                        // 20190315 parses to 15 March 2019 and is then reformatted with
                        // AppState.dateFormatSlashed in the default locale.
                        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
                        if(aDetails.getDateOfHire() != 0l) {
                            hiredate = formatter.parse(aDetails.getDateOfHire() + "");
                        }

                        if(aDetails.getDateOfBirth() != 0l) {
                            birthdate = formatter.parse(aDetails.getDateOfBirth() + "");
                        }

                        SimpleDateFormat sdf = new SimpleDateFormat(AppState.dateFormatSlashed, Locale.getDefault());
                        hireDateInput.setText(sdf.format(hiredate));
                        birthDateInput.setText(sdf.format(birthdate));
                    }
                }
                catch (ParseException e) {
                    EssLog.infoException(logTag, e);
                }
                if(aDetails.getCertifications() != null && aDetails.getCertifications().length > 0) {
                    CertificationDescription[] certifications = aDetails.getCertifications();
                    StringBuilder certifText = new StringBuilder();
                    // Award types are joined with the platform line separator, so three
                    // certifications show as three lines. A null or empty array leaves the text
                    // unchanged.
                    for (int i = 0; i < certifications.length; i++) {
                        if(i!=0)
                            certifText.append(System.getProperty("line.separator"));
                        certifText.append(certifications[i].getAwardType());
                    }
                    skillsView.setText(certifText);
                }

                //get staff group from config
                if (!ViewUtils.isBlank(profile.getStaffGroupId())) {
                    // Staff group and department are read from the profile field, not the
                    // argument. The only caller passes profile itself, so they are the same
                    // object. The ids are turned into display names through ConfigParser.
                    staffGroupView.setText(ConfigParser.getStaffGroupName(profile.getStaffGroupId()));
                }
                //get department from config
                if (!ViewUtils.isBlank(profile.getDepartmentId())) {
                    departmentView.setText(ConfigParser.getDepartmentName(profile.getDepartmentId()));
                }
                // The manager name also requires the ESS_MANAGER READ flag, the same flag that
                // controls the manager row's visibility.
                if(profile.getManager() != null && ConfigParser.hasYesFlag("ESS_MANAGER","READ")) {
                    AuthResponse manager = profile.getManager();
                    if(!ViewUtils.isBlank(manager.getUserName())) {
                        managerView.setText(manager.getUserName());
                    }
                }
            }
        }
        catch (Exception e) {
            EssLog.infoException(logTag, e);
        }
    }

    /**
     * Show photo options (select photo, take photo, delete)
     */
    private void showPhotoOptions() {
        // Builds the option labels, shows them in a dialog, and routes the choice by its label.
        // From API 23 on, runtime permissions gate the camera and library entries. Below API 23,
        // permissions are granted at install, so only hasPhoto and camera presence matter.
        try {
            if (isAdded() && getActivity() != null) {
                List<String> optionsList = new ArrayList<String>();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (hasPhoto) {
                        optionsList.add(getString(R.string.ess_delete));
                    }
                    // From API 23 on, taking a photo needs a camera, the camera permission and
                    // canChooseFromLibrary together.
                    if (cameraAvailable && canTakePhoto && canChooseFromLibrary) {
                        optionsList.add(getString(R.string.ess_take_photo));
                    }
                    //only offer the library when external storage may be read
                    if (getActivity().checkCallingOrSelfPermission("android.permission.READ_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED) {
                        // The library entry checks READ_EXTERNAL_STORAGE directly instead of
                        // canChooseFromLibrary, so it reflects the permission at this moment.
                        optionsList.add(getString(R.string.ess_choose_from_library));
                    }
                }
                else {
                    if (hasPhoto) {
                        optionsList.add(getString(R.string.ess_delete));
                    }
                    if (cameraAvailable) {
                        optionsList.add(getString(R.string.ess_take_photo));
                    }
                    optionsList.add(getString(R.string.ess_choose_from_library));
                }

                // The list can be empty from API 23 on, with no photo and no permissions. The
                // dialog then shows only its title.
                final CharSequence[] items = new CharSequence[optionsList.size()];
                optionsList.toArray(items);

                if (isAdded() && getActivity() != null) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle(getString(R.string.ess_add_photo));
                    builder.setItems(items, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int item) {
                            // The choice is matched by comparing label text with the resource
                            // strings. The delete, take-photo and library strings must stay
                            // distinct, or the first matching branch wins.
                            if (items[item].equals(getString(R.string.ess_delete))) {
                                showConfirmDialog(getString(R.string.ess_delete_img_hdr), getString(R.string.ess_delete_img_msg));
                            }
                            else if (items[item].equals(getString(R.string.ess_take_photo))) {
                                // Every capture goes to the same pic.png at the root of external
                                // storage, overwriting the previous capture.
                                File photo = new File(Environment.getExternalStorageDirectory(), "pic.png");
                                Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                //we need to use a virtual path when API level is >= 24
                                if(Build.VERSION.SDK_INT > 23) {
                                    if (isAdded() && getActivity() != null) {
                                        photoUri = FileProvider.getUriForFile(getActivity(), "com.valmeza.android.rws.ess.quickcheck.quickchek.provider", photo);
                                        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                                        cameraIntent.putExtra(MediaStore.EXTRA_SCREEN_ORIENTATION, ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
                                        // setFlags replaces all the intent's flags with read
                                        // access to the Uri, for the app that handles the capture.
                                        cameraIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                        startActivityForResult(cameraIntent, takePhotoRequestCode);
                                    }
                                }
                                else{
                                    if (isAdded() && getActivity() != null) {
                                        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photo));
                                        cameraIntent.putExtra(MediaStore.EXTRA_SCREEN_ORIENTATION, ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
                                        cameraIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                                        // photoUri is stored because onActivityResult needs the
                                        // output location. With EXTRA_OUTPUT set, the camera's
                                        // result intent need not carry the Uri.
                                        photoUri = Uri.fromFile(photo);
                                        startActivityForResult(cameraIntent, takePhotoRequestCode);
                                    }
                                }
                            }
                            else if (items[item].equals(getString(R.string.ess_choose_from_library))) {
                                pickFromLibrary();
                            }
                        }
                    });
                    builder.show();
                }

            }
        }
        catch (Exception e) {
            EssLog.infoException(logTag, e);
        }
    }

    //pick from device storage
    private void pickFromLibrary() {
        try {
            if (isAdded() && getActivity() != null) {
                // The picked image's content Uri comes back as data.getData() in onActivityResult
                // under pickRequestCode.
                Intent libIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(libIntent, pickRequestCode);
            }
        }
        catch (Exception e) {
            EssLog.infoException(logTag, e);
        }
    }

    /**
     * Shows progress, GETs the profile details on a background thread and binds them on the UI
     * thread. Started from onCreateView and again after each successful upload or delete.
     */
    private class FetchProfileTask extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {
            if(isAdded() && getActivity() != null) {
                // app is set in onCreateView before this task is executed, so it is non-null
                // whenever this runs.
                app.showProgressDialog(getActivity());
            }
        }

        @Override
        protected String doInBackground(Void... params) {
            try {
                if(isAdded() && getActivity() != null) {
                    // The response is parsed into the profile field on the background thread. The
                    // raw string is still returned so onPostExecute can re-parse it as a
                    // LabeledResponse when no employee id arrives.
                    String profileUrl = ResourceUtils.loadString(getActivity(), R.string.profile_details_url);
                    String mediaType = getString(R.string.json);
                    String response = RwsHttpClient.send(profileUrl, "", getString(R.string.GET), mediaType, getActivity());
                    profile = (AssociateDetails) new FieldFactorySelector().createField(response, 11, "JSON", getContext());
                    return response;
                }
            }
            catch (Exception e) {
                EssLog.infoException(logTag, e);
            }
            // An empty result, on detachment or any exception, makes onPostExecute skip everything
            // except hiding the progress.
            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            if(isAdded() && getActivity() != null) {
                // hideProgress runs whenever the fragment is still attached, even when the fetch
                // returned nothing.
                app.hideProgress();
                if (!ViewUtils.isBlank(result)) {
                    try {
                        if (getActivity() != null) {
                            // AppState.associateDetails is replaced even when parsing produced null.
                            AppState.associateDetails = profile;

                            // A non-blank getEmployeeId() is treated as a successful fetch.
                            // Anything else is parsed as a LabeledResponse so the message from the
                            // service can be shown.
                            if (profile != null && !ViewUtils.isBlank(profile.getEmployeeId())) {
                                // Binding runs before the photo is loaded, so the text appears
                                // even if the image request fails.
                                bindProfile(profile);

                                if (!ViewUtils.isBlank(profile.getPhotoPath())) {
                                    hasPhoto = true;
                                    // The first character of getPhotoPath() is dropped before it
                                    // is appended to the RWS base URL. The blank check just above
                                    // guarantees getPhotoPath() is non-empty here.
                                    com.bumptech.glide.load.model.GlideUrl buildAuthenticatedRequest = TimeUtils.buildAuthenticatedRequest(RwsHttpClient.getRwsUrl(getActivity()) + profile.getPhotoPath().substring(1), getActivity());
                                    // A non-null request is loaded with both disk and memory
                                    // caching off. A refetch after an upload or delete therefore
                                    // never reuses a bitmap loaded earlier. A null request falls
                                    // back to the default avatar, and hasPhoto becomes false.
                                    if (buildAuthenticatedRequest != null) {
                                        //show profile pic as a circle
                                        Glide.with(getActivity())
                                                .load(buildAuthenticatedRequest)
                                                .asBitmap()
                                                .centerCrop()
                                                .diskCacheStrategy(DiskCacheStrategy.NONE)
                                                .skipMemoryCache(true)
                                                .into(new com.bumptech.glide.request.target.BitmapImageViewTarget(photoView) {
                                                    @Override
                                                    protected void setResource(Bitmap resource) {
                                                        // The load finishes asynchronously, so the activity
                                                        // check prevents using resources after the fragment
                                                        // has detached.
                                                        if(getActivity() != null) {
                                                            if (resource != null) {
                                                                // The view is cleared before the circular drawable
                                                                // is set, so no earlier avatar shows through.
                                                                photoView.setImageDrawable(null);
                                                                photoView.setImageResource(android.R.color.transparent);
                                                                RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(getActivity().getResources(), resource);
                                                                circularBitmapDrawable.setCircular(true);
                                                                photoView.setImageDrawable(circularBitmapDrawable);
                                                            }
                                                            else if ("F".equals(profile.getGender())) {
                                                                // Any gender other than exactly "F", including null,
                                                                // gets the male default image. The same rule is used
                                                                // in the two fallback branches below.
                                                                photoView.setImageResource(R.drawable.ess_default_profile_female);
                                                            }
                                                            else {
                                                                photoView.setImageResource(R.drawable.ess_default_profile_male);
                                                            }
                                                        }
                                                    }
                                                });
                                    }
                                    else {
                                        hasPhoto = false;
                                        if ("F".equals(profile.getGender())) {//gender
                                            photoView.setImageResource(R.drawable.ess_default_profile_female);
                                        }
                                        else {
                                            photoView.setImageResource(R.drawable.ess_default_profile_male);
                                        }
                                    }
                                }
                                else {
                                    hasPhoto = false;
                                    if ("F".equals(profile.getGender())) {//gender
                                        photoView.setImageResource(R.drawable.ess_default_profile_female);
                                    }
                                    else {
                                        photoView.setImageResource(R.drawable.ess_default_profile_male);
                                    }
                                }
                            }
                            else {
                                //take care of exception from service
                                LabeledResponse resp = (LabeledResponse) new FieldFactorySelector().createField(result, 17, "JSON", getContext());

                                // When parsing yields no LabeledResponse, the generic
                                // ess_error_fetching_profile message is shown instead.
                                if (getActivity() != null) {
                                    if (resp != null) {
                                        showMessage(getString(R.string.ess_profile), resp.getMessage());
                                    }
                                    else {
                                        showMessage(getString(R.string.ess_profile), getString(R.string.ess_error_fetching_profile));
                                    }
                                }
                            }
                        }
                        // Logged after both the success and the error-message paths, but not when
                        // an exception was caught.
                        EssLog.debug(logTag, getString(R.string.ess_data_displayed));
                    }
                    catch (Exception e) {
                        EssLog.infoException(logTag, e);
                    }
                }
            }
        }
    }

    /**
     * Uploads the given local image paths and then refetches the profile. During the upload the
     * photo is hidden and the camera icon is made unclickable, so a second upload cannot start.
     * onPostExecute restores both when the fragment is still attached.
     */
    private class UploadPhotoTask extends AsyncTask<String, Void, String> {
        List<String> paths;
        private ImageView preview;
        /**
         * paths holds the file paths to send, one entry from either onActivityResult branch. dp is
         * the photo view to hide.
         */
        UploadPhotoTask(List<String> paths, ImageView dp) {
            this.paths = paths;
            this.preview = dp;
        }

        @Override
        protected void onPreExecute() {
            if (isAdded() && getActivity() != null) {
                preview.setVisibility(View.GONE);

                if(cameraIcon.isClickable()) {
                    cameraIcon.setClickable(false);
                }
            }
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                if (isAdded() && getActivity() != null) {
                    String uploadUrl = ResourceUtils.loadString(getActivity(), R.string.upload_profile_pic_url);
                    String mediaType = getString(R.string.json);
                    // POSTs to the upload URL with the path list, using the RwsHttpClient overload
                    // that takes file paths.
                    return RwsHttpClient.send(uploadUrl, "", getString(R.string.POST), mediaType, getActivity(), false, true, paths);
                }
            }
            catch(Exception e) {
                EssLog.infoException(logTag, e);
            }
            // "NC" is returned on detachment or failure and is handed to the same LabeledResponse
            // parser in onPostExecute.
            return "NC";
        }

        @Override
        protected void onPostExecute(String result) {
            if (isAdded() && getActivity() != null) {
                try {
                    preview.setVisibility(View.VISIBLE);
                    cameraIcon.setClickable(true);

                    LabeledResponse resp = (LabeledResponse) new FieldFactorySelector().createField(result, 17, "JSON", getContext());

                    // Only getStatusCode() equal to "1" counts as success, and only then is the
                    // profile fetched again to show the new picture.
                    if ("1".equals(resp.getStatusCode())) {
                        // The refetch updates hasPhoto and the picture, so the delete option
                        // appears after the first upload.
                        showMessage(getString(R.string.ess_profile), resp.getMessage());
                        new FetchProfileTask().execute();
                    }
                    else {
                        //error occurred
                        showMessage(getString(R.string.ess_profile), resp.getMessage());
                    }
                }
                catch(Exception e) {
                    EssLog.infoException(logTag, e);
                }
            }
        }
    }

    /**
     * Deletes the photo for the personId cached in AppState.jsonCache, then refetches on status
     * "1". The personId is the single format argument of delete_profile_pic_url, and the request
     * uses the ESS_DELETE method string. A missing cache key is logged, and "NC" is returned.
     */
    private class DeletePhotoTask extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... params) {
            try {
                if (isAdded() && getActivity() != null) {
                    String personId = AppState.jsonCache.getJSONObject("associateBasicDetailsBO").getString("personId");
                    List<String> urlParams = new ArrayList<>();
                    urlParams.add(personId);

                    String deleteUrl = ResourceUtils.formatString(getActivity(), R.string.delete_profile_pic_url, urlParams);
                    String mediaType = getString(R.string.json);
                    return RwsHttpClient.send(deleteUrl, "", getString(R.string.ESS_DELETE), mediaType, getActivity());
                }
            }
            catch(JSONException e) {
                EssLog.warnException(logTag, e);
            }
            return "NC";
        }

        @Override
        protected void onPostExecute(String result) {
            if (isAdded() && getActivity() != null) {
                try {
                    LabeledResponse resp = (LabeledResponse) new FieldFactorySelector().createField(result, 17, "JSON", getContext());

                    // After a successful delete, the refetch normally finds a blank photo path,
                    // which sets hasPhoto false and shows the default avatar.
                    if ("1".equals(resp.getStatusCode())) {
                        showMessage(getString(R.string.ess_profile), resp.getMessage());
                        new FetchProfileTask().execute();
                    }
                    else {
                        //error occurred
                        showMessage(getString(R.string.ess_profile), resp.getMessage());
                    }
                }
                catch (Exception e) {
                    EssLog.infoException(logTag, e);
                }
            }
        }
    }

    //show a confirmation prompt
    private void showConfirmDialog(String title, String msg) {
        // Used only for the delete option. Yes starts DeletePhotoTask and No just dismisses.
        // Nothing is shown when the fragment is detached.
        try {
            if (isAdded() && getActivity() != null) {
                AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();

                alertDialog.setTitle(title);
                alertDialog.setMessage(msg);

                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.ess_yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        new DeletePhotoTask().execute();
                    }
                });
                alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.ess_no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
                alertDialog.show();
            }
        }
        catch (Exception e) {
            EssLog.infoException(logTag, e);
        }
    }

    /**
     * Shows a one-button alert for every server result on this screen. It does nothing when the
     * fragment is detached, so messages from tasks that finish after leaving the screen are
     * dropped.
     */
    public void showMessage(String title, String message) {
        try {
            if (isAdded() && getActivity() != null) {
                AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();

                alertDialog.setTitle(title);
                alertDialog.setMessage(message);

                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.ess_ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

                alertDialog.show();
            }
        }
        catch (Exception e) {
            EssLog.infoException(logTag, e);
        }
    }

    //activity listener - run this code after activity or camera finishes
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is handled. Cancelled camera or gallery activities change nothing.
        super.onActivityResult(requestCode, resultCode, data);
        try {
            if (isAdded() && getActivity() != null) {
                if (resultCode == Activity.RESULT_OK) {
                    if(requestCode == takePhotoRequestCode) {
                        //general picture path
                        final Uri imageUri = photoUri;

                        // From API 24 on, the path comes from opening the content Uri read-write
                        // and resolving /proc/self/fd/N with Os.readlink. For example, descriptor
                        // 57 gives "/proc/self/fd/57", whose link target is the real pic.png path.
                        // From API 23 down, the file Uri's path is used directly.
                        File file;
                        final String path;

                        if(Build.VERSION.SDK_INT > 23) {
                            ParcelFileDescriptor parcelFileDescriptor = getActivity().getContentResolver().openFileDescriptor(imageUri, "rw");
                            file = new File("/proc/self/fd/" + parcelFileDescriptor.getFd());
                            path = Os.readlink(file.getAbsolutePath());
                        }
                        else {
                            file = new File(imageUri.getPath());
                            // notifyChange tells observers registered on this Uri that its content
                            // changed.
                            getActivity().getContentResolver().notifyChange(imageUri, null);
                            path = imageUri.getPath();
                        }

                        try {
                            // Nothing is uploaded when the capture file does not exist. A
                            // compression or upload-start failure shows the ess_failed_to_load
                            // toast and is logged twice.
                            if (file.exists()) {
                                //compress image
                                ImageCompressor.compressImage(file, path, getActivity());

                                // The compressor gets the same path that is uploaded, so it works
                                // on the file in place.
                                List<String> paths = new ArrayList<>(1);
                                paths.add(path);

                                //upload to REST service, passing location of image
                                new UploadPhotoTask(paths, photoView).execute();
                            }
                        }
                        catch (Exception e) {
                            Toast.makeText(getActivity(), getString(R.string.ess_failed_to_load), Toast.LENGTH_SHORT).show();
                            Log.e("Camera", e.toString());
                            EssLog.infoException(logTag, e);
                        }
                    }
                    else if(requestCode == pickRequestCode) {
                        //select from gallery
                        Uri imageUri = data.getData();
                        // The DATA column of the first row gives the image's file path. A null
                        // cursor, an empty cursor or a missing column throws, and the outer catch
                        // logs it.
                        String[] selectedImage = {MediaStore.Images.Media.DATA};
                        Cursor c = getActivity().getContentResolver().query(imageUri, selectedImage, null, null, null);
                        c.moveToFirst();
                        int columnIndex = c.getColumnIndex(selectedImage[0]);
                        String imagePath = c.getString(columnIndex);
                        c.close();

                        File file = new File(imagePath);

                        //compress image
                        if(!ViewUtils.isBlank(imagePath) && file.exists()) {
                            // Compression is skipped for a blank path, but the upload below still
                            // runs whenever the file exists.
                            ImageCompressor.compressImage(file, imagePath, getActivity());
                        }

                        if(file.exists()) {
                            List<String> paths = new ArrayList<>(1);
                            paths.add(imagePath);

                            new UploadPhotoTask(paths, photoView).execute();
                        }
                    }
                }
            }
        }
        catch(Exception e) {
            EssLog.infoException(logTag, e);
        }
    }

    //listener to click events on view
    @Override
    public void onClick(View v) {
        // Only the camera icon has this listener in onCreateView, so the id check is the single
        // route to showPhotoOptions.
        if (v.getId() == R.id.cameraIcon) {
            try {
                showPhotoOptions();
            }
            catch (Exception e) {
                EssLog.infoException(logTag, e);
            }
        }
    }
}
