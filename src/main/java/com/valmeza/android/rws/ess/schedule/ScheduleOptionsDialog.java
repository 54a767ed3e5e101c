/*
 * Shows a small top-right popup of schedule actions: send by email, send by SMS, print a summary
 * or detailed PDF, and sync shifts to the device calendar. onCreateView inflates the popup, and
 * setupViews reads the fragment arguments, config flags and cached JSON to decide which rows show,
 * routing every tap to onClick. Email and SMS start EmailSmsSendTask, which posts to a server URL
 * and shows the returned message. Print rows start PdfDownloadTask, which saves a PDF to the
 * external cache and offers a viewer. Calendar sync first obtains write and then read calendar
 * permission, then opens CalendarSyncFragment with the data given earlier through setScheduleData.
 */
package com.valmeza.android.rws.ess.schedule;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Patterns;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valmeza.android.common.ViewUtils;
import com.valmeza.android.rws.ess.core.BaseDialogFragment;
import com.valmeza.android.rws.ess.core.ESSApplication;
import com.valmeza.android.rws.ess.core.SessionKey;
import com.valmeza.android.rws.ess.helpers.ConfigParser;
import com.valmeza.android.rws.ess.helpers.EssLog;
import com.valmeza.android.rws.ess.model.MediaList;
import com.valmeza.android.rws.ess.model.UnitDetailsResponse;
import com.valmeza.android.rws.ess.model.ScheduleData2;
import com.valmeza.android.rws.ess.model.SliderConfigMap;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.rws.ess.util.AppState;
import com.valmeza.android.rws.ess.util.PermissionUtils;
import com.valmeza.android.rws.ess.util.ResourceUtils;
import com.valmeza.android.rws.ess.util.RwsHttpClient;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Click dispatch is keyed on view ids, so every clickable row in the popup layout routes through
 * this class's onClick.
 */
public class ScheduleOptionsDialog extends BaseDialogFragment implements View.OnClickListener{

    private static final String TAG = "$" + ScheduleOptionsDialog.class.getSimpleName() + "$";

    private View rootView;
    private EditText emailField;
    private LinearLayout popupLayout = null;
    /**
     * Holds "EMAIL " or "SMS " with the trailing space; EmailSmsSendTask tests for exactly "EMAIL
     * ", so any other value, including the empty default, is sent as SMS.
     */
    private String sendType = "";
    /**
     * Comes from the "genShiftId" argument and stays 0 when absent; it is the first URL value for
     * both email and SMS requests.
     */
    private int shiftId = 0;
    /**
     * Set by the print rows just before a download starts; true adds "Y" to the PDF URL and false
     * adds "N".
     */
    private boolean detailedPrint = false;

    /**
     * Filled from the "ess_sel_date" and "sel_end_date" arguments; the selected date goes into the
     * PDF URL and both dates are handed to the calendar sync dialog.
     */
    private String selectedDate;
    private String scheduleLayout;
    private String endDate;

    /**
     * These four stay null until setScheduleData runs and are passed as they are to
     * CalendarSyncFragment.
     */
    private MediaList weeklyShifts;
    private SliderConfigMap scheduleData;
    private UnitDetailsResponse scheduleConfig;
    private HashMap<Integer,ScheduleData2> itemMap;

    /**
     * Clears the view reference so the destroyed fragment no longer keeps the inflated popup
     * alive.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        rootView = null;
    }

    /**
     * Inflation and setup happen only while attached to an activity; otherwise nothing is inflated
     * and the current rootView is returned, which is null before the first inflation and after
     * onDestroy.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        if (isAdded() && getActivity() != null) {
            rootView = inflater.inflate(R.layout.ess_thm2_111_schmonth_popup, container, false);

            setupViews();
        }

        return rootView;
    }

    /**
     * Everything sits inside one try block, so a failure at any step is logged and leaves the rows
     * set up up to that point.
     */
    private void setupViews() {
        try {
            if (isAdded() && getActivity() != null) {
                if (getDialog() != null && getDialog().getWindow() != null) {
                    WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
                    // Pins the dialog window to the top-right corner; verticalMargin is a fraction
                    // of the screen height, so 0.11 on a 2000 px tall tablet screen pushes it down
                    // about 220 px, and 0.15 on phones about 300 px.
                    params.gravity = Gravity.TOP | Gravity.RIGHT;
                    if (this.getResources().getBoolean(R.bool.is_tablet)) {
                        params.verticalMargin = 0.11f;
                    } else {
                        params.verticalMargin = 0.15f;
                    }

                    getDialog().getWindow().setAttributes(params);
                }

                popupLayout = (LinearLayout) rootView.findViewById(R.id.RL_sch_popup);
                LinearLayout emailAddressLayout;
                LinearLayout emailLayoutView;
                LinearLayout smsLayoutView;
                LinearLayout printDetailedLayout;
                LinearLayout printSummaryLayout;
                LinearLayout syncScheduleLayout;
                TextView tvSendEmail;

                emailAddressLayout = (LinearLayout) rootView.findViewById(R.id.email_address_LL);
                emailLayoutView = (LinearLayout) rootView.findViewById(R.id.email_LL);
                smsLayoutView = (LinearLayout) rootView.findViewById(R.id.sms_LL);
                printDetailedLayout = (LinearLayout) rootView.findViewById(R.id.print_detailed_LL);
                printSummaryLayout = (LinearLayout) rootView.findViewById(R.id.print_summary_LL);
                syncScheduleLayout = (LinearLayout) rootView.findViewById(R.id.sync_schedule_LL);
                emailField = (EditText) rootView.findViewById(R.id.et_email_address);
                tvSendEmail = (TextView) rootView.findViewById(R.id.tv_send);

                // Each argument is read only when its key is present, so a missing key keeps the
                // field default: 0 for shiftId and null for the strings.
                Bundle data = this.getArguments();
                if(data != null){
                    boolean showEmailPopup = false;
                    if(data.containsKey("show_email")){
                        showEmailPopup = data.getBoolean("show_email");
                    }

                    if(data.containsKey("ess_sel_date")){
                        selectedDate = data.getString("ess_sel_date");
                    }

                    if(data.containsKey("schdLayout")){
                        scheduleLayout = data.getString("schdLayout");
                    }

                    if(data.containsKey("genShiftId")){
                        shiftId = data.getInt("genShiftId");
                    }

                    if(data.containsKey("sel_end_date")){
                        endDate = data.getString("sel_end_date");
                    }
                }

                // With no layout code passed in, the integer resource picks one: 1 gives "S", 2
                // gives "D", and any other value, such as 3, gives "M".
                if(ViewUtils.isBlank(scheduleLayout)){
                    String scheduleCode = String.valueOf(getResources().getInteger(R.integer.ESS_WK_SCHD_LAYOUT_CODE));

                    if("1".equals(scheduleCode)){
                        scheduleLayout = "S";
                    }else if("2".equals(scheduleCode)){
                        scheduleLayout = "D";
                    }else{
                        scheduleLayout = "M";
                    }
                }

                // All three config flags default to true, so a missing entry shows the email, text
                // and sync rows.
                boolean showEmailOption = ConfigParser.getUicBoolean("emailTextScheduleOptions", "showEmailOption", true);
                boolean showTextOption = ConfigParser.getUicBoolean("emailTextScheduleOptions", "showTextOption", true);
                boolean showSyncCalOption = ConfigParser.getUicBoolean("syncCalOption","showSyncCalOption", true);

                if(showEmailOption){
                    emailLayoutView.setVisibility(View.VISIBLE);
                    emailAddressLayout.setVisibility(View.VISIBLE);

                    // A null cache or a missing emailId leaves the field empty; the remaining
                    // rows are still set up.
                    String email = "";
                    try {
                        // The address prefills the field from the cached associate details.
                        email = AppState.jsonCache.getJSONObject("associateBasicDetailsBO").getString("emailId");
                    } catch (Exception e) {
                        EssLog.warnException(TAG, e);
                    }
                    if(!ViewUtils.isBlank(email)){
                        emailField.setText(email);
                    }

                    // The email row itself takes no taps; sending starts from the tv_send button,
                    // whose handler validates the typed address.
                    emailLayoutView.setClickable(false);

                    tvSendEmail.setOnClickListener(this);
                }else{
                    emailLayoutView.setVisibility(View.GONE);
                }

                if(showTextOption){
                    //smsLayout
                    smsLayoutView.setVisibility(View.VISIBLE);
                }else{
                    smsLayoutView.setVisibility(View.GONE);
                }

                // When the JSON cache is null both print rows keep their layout visibility; when
                // any key along the uicMap path is missing, the JSONException handler shows both.
                if (AppState.jsonCache != null) {
                    try {
                        boolean summaryReport = AppState.jsonCache.getJSONObject("uicMap").getJSONObject("printOptions")
                                .getJSONObject("PDF_REPORTS").getBoolean("weekplanScheduleSummaryPdfReport");
                        boolean detailedReport = AppState.jsonCache.getJSONObject("uicMap").getJSONObject("printOptions")
                                .getJSONObject("PDF_REPORTS").getBoolean("weekplanScheduleDetailPdfReport");

                        if (summaryReport) {
                            printSummaryLayout.setVisibility(View.VISIBLE);
                        } else {
                            printSummaryLayout.setVisibility(View.GONE);
                        }
                        if (detailedReport) {
                            printDetailedLayout.setVisibility(View.VISIBLE);
                        } else {
                            printDetailedLayout.setVisibility(View.GONE);
                        }
                    } catch (JSONException e) {
                        EssLog.warnException(TAG, e);
                        // set visible on default
                        printSummaryLayout.setVisibility(View.VISIBLE);
                        printDetailedLayout.setVisibility(View.VISIBLE);
                    }
                }

                android.content.SharedPreferences sharedPref = ESSApplication.getInstance().getPreferences();

                boolean sharedDevice;
                // The device is shared only when the preference exists and is true. When it is,
                // the calendar sync row is hidden.
                if (sharedPref.contains(getString(R.string.SHARED_DEV))) {
                    sharedDevice = sharedPref.getBoolean(getString(R.string.SHARED_DEV), false);
                } else {
                    sharedDevice = false;
                }

                // Sync is offered only when config allows it and the device is not marked shared.
                if (!showSyncCalOption || sharedDevice) {
                    syncScheduleLayout.setVisibility(View.GONE);
                } else {
                    syncScheduleLayout.setVisibility(View.VISIBLE);
                }

                // Listeners are attached even to hidden rows; views set to GONE cannot be tapped,
                // so only visible rows react.
                smsLayoutView.setOnClickListener(this);
                printSummaryLayout.setOnClickListener(this);
                printDetailedLayout.setOnClickListener(this);
                syncScheduleLayout.setOnClickListener(this);
            }
        }catch(Exception e){
            EssLog.warnException(TAG, e);
        }
    }

    /**
     * Runs on the main thread; each action hides popupLayout before starting work, so only the
     * progress dialog and then the result remain visible, and dismisses this dialog if starting
     * the work throws.
     */
    @Override
    public void onClick(final View v) {
        try {
            if (isAdded() && getActivity() != null) {
                //SMS
                if (v.getId() == R.id.sms_LL) {
                    try {
                        // An AsyncTask can execute only once, so every tap builds a new task.
                        EmailSmsSendTask task = new EmailSmsSendTask();
                        // The send type is set before execute so the background step reads the
                        // intended channel.
                        this.sendType = "SMS ";
                        popupLayout.setVisibility(View.GONE);
                        task.execute();
                    } catch (Exception e) {
                        EssLog.warnException(TAG, e);

                        dismissAllowingStateLoss();
                    }
                } else if (v.getId() == R.id.print_detailed_LL) {
                    try {
                        detailedPrint = true;
                        popupLayout.setVisibility(View.GONE);
                        // detailedPrint is written before the task starts so the background URL
                        // build sees the chosen variant.
                        PdfDownloadTask pdfTask = new PdfDownloadTask();
                        pdfTask.execute();
                    } catch (Exception e) {
                        EssLog.warnException(TAG, e);

                        dismissAllowingStateLoss();
                    }
                } else if (v.getId() == R.id.print_summary_LL) {
                    try {
                        detailedPrint = false;
                        popupLayout.setVisibility(View.GONE);
                        PdfDownloadTask pdfTask = new PdfDownloadTask();
                        pdfTask.execute();
                    } catch (Exception e) {
                        EssLog.warnException(TAG, e);

                        dismissAllowingStateLoss();
                    }
                } else if (v.getId() == R.id.sync_schedule_LL) {
                    onSyncScheduleClicked();
                } else if (v.getId() == R.id.tv_send) {
                    String email = emailField.getText().toString();

                    if(ViewUtils.isBlank(email)){
                        showErrorDialog(getString(R.string.ess_enter_email_id));
                    }else if(!Patterns.EMAIL_ADDRESS.matcher(email).matches()){
                        showErrorDialog(getString(R.string.ess_enter_email_id));
                    }else{
                        EmailSmsSendTask task = new EmailSmsSendTask();
                        this.sendType = "EMAIL ";
                        popupLayout.setVisibility(View.GONE);
                        task.execute();
                    }
                }
            }
        }catch (Exception e){
            EssLog.infoException(TAG, e);
        }
    }

    /**
     * The OK button closes only this alert, leaving the options popup open behind it.
     */
    private void showErrorDialog(String message){
        try {
            if (isAdded() && getActivity() != null) {
                AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
                alertDialog.setTitle(getString(R.string.ess_error_title));
                alertDialog.setMessage(message);
                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.ess_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                alertDialog.show();
            }
        }catch (Exception e){
            EssLog.infoException(TAG, e);
        }
    }

    /**
     * From Android M onward, held write and read calendar permissions go straight to the sync
     * dialog; otherwise an explanation is shown and the permission requests start when it is
     * dismissed.
     */
    private void onSyncScheduleClicked() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                final boolean hasWritePermission = PermissionUtils.hasWriteCalendarPermission(getActivity());
                final boolean hasReadPermission = PermissionUtils.hasReadCalendarPermission(getActivity());

                if(!(hasWritePermission && hasReadPermission)){
                    if (isAdded() && getActivity() != null) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setTitle(R.string.ess_permissions);
                        builder.setMessage(R.string.ess_permissions_calendar);
                        // The OK handler is empty because tapping it dismisses the dialog, and the
                        // dismiss listener below does the real work.
                        builder.setPositiveButton(getString(R.string.ess_ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                        // Write permission is requested first with code 114; when write is already
                        // held, only read is checked, with code 115 if it is still needed.
                        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                if(!hasWritePermission){
                                    requestPermissions(new String[] { Manifest.permission.WRITE_CALENDAR }, 114);
                                }else{
                                    requestReadCalendarPermission();
                                }
                            }
                        });
                        // Not cancelable, so back or an outside tap cannot close the explanation;
                        // OK is the way out.
                        builder.setCancelable(false);
                        builder.create().show();
                    }
                }else{
                    showScheduleDialog();
                }
            }
        }catch (Exception e){
            EssLog.warnException(TAG, e);
        }
    }

    /**
     * Requests read calendar access with code 115 when it is missing, or opens the sync dialog
     * when it is already held; this is the second step after write access.
     */
    private void requestReadCalendarPermission(){
        try{
            if(!PermissionUtils.hasReadCalendarPermission(getActivity())){
                requestPermissions(new String[] { Manifest.permission.READ_CALENDAR }, 115);
            }else{
                showScheduleDialog();
            }
        }catch (Exception e){
            EssLog.warnException(TAG, e);
        }
    }

    /**
     * Codes 114 and 115 match the requests in this class; each request asks for one permission, so
     * only the first grant result is checked.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        try{
            switch (requestCode){
                // write calendar request
                case 114:{
                    try{
                        // If request is cancelled, the result arrays are empty.
                        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                            // The Handler is built on the main thread, where this callback
                            // arrives, so the delayed read request runs on the main thread 3500 ms
                            // later.
                            final Handler handler = new Handler();

                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    requestReadCalendarPermission();
                                }
                            }, 3500);
                        } else {
                            Toast.makeText(getActivity(), "The app was not allowed calendar permission!", Toast.LENGTH_LONG).show();
                        }
                    }catch (Exception e){
                        EssLog.warnException(TAG, e);
                    }

                    break;
                }
                // read calendar request
                case 115:{
                    try{
                        // If request is cancelled, the result arrays are empty.
                        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                            // After read access is granted, the sync dialog opens 3000 ms later on
                            // the main thread; showScheduleDialog checks again that the fragment
                            // is still attached.
                            final Handler handler = new Handler();

                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    showScheduleDialog();
                                }
                            }, 3000);
                        } else {
                            Toast.makeText(getActivity(), "The app was not allowed calendar permission!", Toast.LENGTH_LONG).show();
                        }
                    }catch (Exception e){
                        EssLog.warnException(TAG, e);
                    }

                    break;
                }
                default:
                    break;
            }
        }catch (Exception e){
            EssLog.infoException(TAG, e);
        }
    }

    /**
     * Any fragment tagged "dialog" is removed in the same transaction that shows the new sync
     * dialog, so only one fragment holds that tag afterwards.
     */
    private void showScheduleDialog(){
        try {
            if (isAdded() && getActivity() != null) {
                FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                Fragment prev = getActivity().getSupportFragmentManager().findFragmentByTag("dialog");
                if (prev != null) {
                    ft.remove(prev);
                }

                DialogFragment syncCalDialog = new CalendarSyncFragment();
                ((CalendarSyncFragment)syncCalDialog).setData(this.weeklyShifts, this.scheduleData, this.scheduleConfig, this.itemMap, this.selectedDate, this.endDate);
                syncCalDialog.show(ft, "dialog");
            }
        }catch (Exception e){
            EssLog.warnException(TAG, e);
        }
    }

    /**
     * A progress dialog opens on the main thread, the PDF downloads in the background, and the
     * result is handled back on the main thread; the downloaded flag carries success from the
     * background step to onPostExecute.
     */
    private class PdfDownloadTask extends AsyncTask<Void, Void, Void> {

        private ProgressDialog progressDialog = null;
        private boolean downloaded = false;

        /**
         * Any exception in the download is logged and leaves downloaded false, because the flag is
         * set only after the whole copy has finished.
         */
        protected Void downloadPdf(Void... unused) {
            HttpURLConnection urlConnection = null;
            InputStream inputStream = null;
            OutputStream outputStream = null;
            try {
                if (isAdded() && getActivity() != null) {
                    // The URL values in order are personId, the selected date and "Y" or "N"; for
                    // example a detailed print fills in the person id, the date and "Y", and
                    // ResourceUtils formats them into the download_schedule_pdf resource after the
                    // base RWS URL.
                    ArrayList<String> valueList = new ArrayList<String>();
                    valueList.add(String.valueOf(AppState.jsonCache.getJSONObject("associateBasicDetailsBO").getString("personId")));
                    valueList.add(selectedDate);
                    if (detailedPrint) {
                        valueList.add("Y");
                    } else {
                        valueList.add("N");
                    }

                    String url = RwsHttpClient.getRwsUrl(getActivity()) + ResourceUtils.formatString(getActivity(), R.string.download_schedule_pdf, valueList);

                    ESSApplication application = (ESSApplication) getActivity().getApplicationContext();
                    String authToken = (String) application.getSessionValue(SessionKey.AUTH_TOKEN);
                    // The auth token is appended as a query parameter only when the session holds
                    // a non-blank one.
                    if (!ViewUtils.isBlank(authToken)) {
                        url += "&authToken=" + authToken;
                    }

                    // Only the JSESSIONID entry of the session cookie map is forwarded; for a map
                    // of JSESSIONID=abc and X=1 the header becomes "JSESSIONID=abc".
                    String cookiesHeader = "";
                    Map<String, String> cookieMap = (Map<String, String>) application.getSessionValue(SessionKey.COOKIE_MAP);

                    if(cookieMap != null && cookieMap.size() > 0){
                        Set<Map.Entry<String, String>> entrySet = cookieMap.entrySet();

                        for (Map.Entry<String,String> entry : entrySet) {
                            if(entry.getKey().equals("JSESSIONID")){
                                cookiesHeader = entry.getKey() + "=" + entry.getValue();
                                break;
                            }
                        }
                    }

                    // setDefault replaces the process-wide default cookie handler with a fresh,
                    // empty CookieManager on every download, which affects all HttpURLConnection
                    // use in the app.
                    CookieHandler.setDefault(new CookieManager());

                    URL pdfUrl = new URL(url);
                    urlConnection = (HttpURLConnection) pdfUrl.openConnection();

                    if(!ViewUtils.isBlank(cookiesHeader)){
                        urlConnection.addRequestProperty("Cookie", cookiesHeader);
                    }

                    // The Referer header is the request URL itself.
                    urlConnection.addRequestProperty("Referer", url);

                    urlConnection.setDoInput(true);
                    urlConnection.connect();

                    // HttpURLConnection.getInputStream throws on an HTTP error status, which lands
                    // in the catch block and counts as a failed download.
                    inputStream = new BufferedInputStream(urlConnection.getInputStream());

                    // Files whose names contain "ess_schedule" are removed from the ESS cache
                    // folder before writing, and the folder is created on first use.
                    File essDir = new File(getActivity().getApplicationContext().getExternalCacheDir() + "/ESS");
                    if(!essDir.exists()) {
                        essDir.mkdir();
                    } else if(essDir.isDirectory()) {
                        File[] files = essDir.listFiles();

                        if(files != null && files.length > 0) {
                            for (File file : files) {
                                if (file.getName().contains("ess_schedule")) {
                                    file.delete();
                                }
                            }
                        }
                    }

                    // The path is fixed, so each download replaces the previous PDF, and
                    // onDownloadFinished opens this same path.
                    File file = new File(getActivity().getApplicationContext().getExternalCacheDir() + "/ESS/ess_schedule.pdf");
                    file.createNewFile();

                    outputStream = new FileOutputStream(getActivity().getApplicationContext().getExternalCacheDir() + "/ESS/ess_schedule.pdf");

                    // Copies in 1 KB chunks until read returns -1 at end of stream; for a 2500
                    // byte body that means writes of 1024, 1024 and 452 bytes.
                    byte data[] = new byte[1024];
                    int count;
                    while ((count = inputStream.read(data)) != -1) {
                        outputStream.write(data, 0, count);
                    }

                    outputStream.flush();
                    outputStream.close();
                    inputStream.close();
                    // Set only after the full copy, flush and close, so a partial file is never
                    // reported as downloaded.
                    downloaded = true;
                }
            }catch (Exception e){
                EssLog.warnException(TAG, e);
            } finally {
                try {
                    if (outputStream != null) {
                        outputStream.close();
                    }
                } catch (Exception e) {
                    EssLog.warnException(TAG, e);
                }
                try {
                    if (inputStream != null) {
                        inputStream.close();
                    }
                } catch (Exception e) {
                    EssLog.warnException(TAG, e);
                }
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }

            // The result is always null; failures are logged and leave downloaded false, which
            // onDownloadFinished checks before opening the file.
            return null;
        }

        /**
         * Runs on the main thread and acts only while the fragment is attached; it dismisses the
         * progress dialog, then reports failure or offers a viewer for the saved PDF.
         */
        protected void onDownloadFinished(Void unused) {
            if (isAdded() && getActivity() != null) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }

                if (!downloaded) {
                    Toast.makeText(getActivity(), "File download failed", Toast.LENGTH_SHORT).show();
                    return;
                }

                try {
                    Toast.makeText(getActivity(), "File downloaded Successfully", Toast.LENGTH_SHORT).show();

                    File file = new File(getActivity().getApplicationContext().getExternalCacheDir() + "/ESS/ess_schedule.pdf");

                    Intent intent = new Intent(Intent.ACTION_VIEW);

                    Uri apkURI = Uri.fromFile(file);

                    intent.setDataAndType(apkURI, "application/pdf");
                    // NO_HISTORY keeps the viewer activity out of the back stack once the user
                    // leaves it.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

                    // The chooser lets the user pick a PDF app; when none can handle it, the
                    // ActivityNotFoundException is ignored and only the success toast has shown.
                    Intent chooserIntent = Intent.createChooser(intent, "Open File");
                    try {
                        startActivity(chooserIntent);
                    } catch (ActivityNotFoundException e) {
                    }

                } catch (Exception e) {
                    EssLog.warnException(TAG, e);
                }
            }
        }

        /**
         * Runs on the worker thread and delegates to downloadPdf, keeping the download logic apart
         * from the AsyncTask plumbing.
         */
        @Override
        protected Void doInBackground(Void... params) {
            return downloadPdf(params);
        }

        @Override
        protected void onPostExecute(Void result) {
            onDownloadFinished(result);
        }

        /**
         * The progress dialog is not cancelable, so the user cannot dismiss it while the download
         * runs.
         */
        @Override
        protected void onPreExecute() {
            if (isAdded() && getActivity() != null) {
                progressDialog = new ProgressDialog(getActivity());
                progressDialog.show();
                progressDialog.setMessage(getString(R.string.ess_please_wait));
                progressDialog.setCancelable(false);
            }
        }
    }

    /**
     * Posts the email or SMS request in the background and shows the server's message on
     * completion; the background step returns the response text, or "" when the fragment is
     * detached or the request throws.
     */
    private class EmailSmsSendTask extends AsyncTask<Void, Void, String> {

        private ProgressDialog progressDialog = null;

        @Override
        protected String doInBackground(Void... params) {
            try {
                if (isAdded() && getActivity() != null) {
                    String url = "";
                    ArrayList<String> valueList = new ArrayList<String>();

                    // For email the value list is shiftId then the address; a blank typed address
                    // falls back to the cached emailId, and a blank result is sent as an empty
                    // value.
                    if("EMAIL ".equals(sendType)){
                        String emailAddress = "";
                        try{
                            emailAddress = emailField.getText().toString();
                            if(ViewUtils.isBlank(emailAddress)){
                                emailAddress = AppState.jsonCache.getJSONObject("associateBasicDetailsBO").getString("emailId");
                            }
                        }catch (Exception e){
                            EssLog.infoException(TAG, e);
                        }

                        valueList.add(""+shiftId);
                        if(ViewUtils.isBlank(emailAddress) && "".equals("")){
                            valueList.add("");
                        }else{
                            valueList.add(emailAddress);
                        }

                        url = ResourceUtils.formatString(getActivity(), R.string.send_email_url, valueList);
                    }else{
                        // SMS sends only the shift id, so a shiftId of 42 gives the value list
                        // ["42"] for the send_sms_url resource.
                        valueList.add(""+shiftId);
                        url = ResourceUtils.formatString(getActivity(), R.string.send_sms_url, valueList);
                    }

                    // The request is a POST whose body is the text of the json string resource.
                    String json = getString(R.string.json);
                    return RwsHttpClient.send(url, "", getString(R.string.POST), json, getActivity());
                }
            }catch (Exception e){
                EssLog.infoException(TAG, e);
            }

            return "";
        }

        @Override
        protected void onPreExecute() {
            if (isAdded() && getActivity() != null) {
                progressDialog = new ProgressDialog(getActivity());
                progressDialog.show();
                progressDialog.setMessage(getString(R.string.ess_please_wait));
                progressDialog.setCancelable(false);
            }
        }

        @Override
        protected void onPostExecute(String result) {
            showSendResult(result);
        }

        /**
         * An empty or unparsable response becomes an empty JSON object; for {"message":"Sent"} the
         * alert shows "Sent", and with no message it shows the error title text.
         */
        protected void showSendResult(String result){
            if (isAdded() && getActivity() != null) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }

                try{
                    JSONObject jsonObj = new JSONObject();

                    try {
                        if (!ViewUtils.isBlank(result))
                            jsonObj = new JSONObject(result);
                    } catch (JSONException e) {
                        EssLog.infoException(TAG, e);
                    }

                    String message = "";

                    try {
                        if (jsonObj.length() > 0 && jsonObj.has("message")) {
                            message = jsonObj.getString("message");
                        }
                    } catch (JSONException e) {
                        EssLog.infoException(TAG, e);
                    }

                    if (ViewUtils.isBlank(message)) {
                        message = getString(R.string.ess_error_title);
                    }

                    if(!ViewUtils.isBlank(message)){
                        if (getActivity() != null) {
                            AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
                            alertDialog.setMessage(message);
                            // OK dismisses the whole options dialog, allowing state loss because
                            // the response can arrive after state has been saved.
                            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.ess_ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dismissAllowingStateLoss();
                                }
                            });
                            alertDialog.show();
                        }
                    }
                }catch(Exception e){
                    EssLog.warnException(TAG, e);
                }
            }
        }
    }

    /**
     * Must be called before the user taps sync, since showScheduleDialog passes these references
     * to CalendarSyncFragment; the fields hold the given references, not copies.
     */
    public void setScheduleData(MediaList weeklyShifts, SliderConfigMap scheduleData, UnitDetailsResponse scheduleConfig, HashMap<Integer,ScheduleData2> itemMap){
        try {
            this.weeklyShifts = weeklyShifts;
            this.scheduleData = scheduleData;
            this.scheduleConfig = scheduleConfig;
            this.itemMap = itemMap;
        }catch (Exception e){
            EssLog.warnException(TAG, e);
        }
    }
}
