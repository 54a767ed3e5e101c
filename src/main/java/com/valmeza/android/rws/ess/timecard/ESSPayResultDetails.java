/*
 * Shows one pay result, passed as a serialized TimecardSummary in the "payResultsData" extra.
 * onCreate binds the views, reads the extra and calls populateViews. populateViews turns the pay,
 * job and activity codes into descriptions from AppState.jsonCache and formats the duration and
 * date. All of populateViews sits in one try, so the first failing lookup or parse leaves every
 * field after it unset.
 */
package com.valmeza.android.rws.ess.timecard;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.valmeza.android.common.ViewUtils;
import com.valmeza.android.rws.ess.helpers.EssLog;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.rws.ess.timecard.model.TimecardSummary;
import com.valmeza.android.rws.ess.util.AppState;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * class to load pay result details
 *
 */
public class ESSPayResultDetails extends FragmentActivity {

    private static final String LOG_TAG = "$" + ESSPayResultDetails.class.getSimpleName() + "$";
    private TextView resultDescription;
    private TextView duration;
    private TextView date;
    private TextView store;
    private TextView department;
    private TextView activity;
    private TextView jobCode;
    /**
     * Null when the intent has no extras; populateViews then logs a null dereference at its first
     * lookup and fills nothing.
     */
    private TimecardSummary payResult;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.ess_pay_result_details);

            ImageButton backButton = (ImageButton) findViewById(R.id.btn_back_tcd);
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });

            resultDescription = (TextView) findViewById(R.id.TV_Pay_Result_Description);
            duration = (TextView) findViewById(R.id.TV_Pay_Result_Duration);
            date = (TextView) findViewById(R.id.TV_Pay_Result_Date);
            store = (TextView) findViewById(R.id.TV_Pay_Result_Store);
            department = (TextView) findViewById(R.id.TV_Pay_Result_Department);
            activity = (TextView) findViewById(R.id.TV_Pay_Result_Activity);
            jobCode = (TextView) findViewById(R.id.TV_Pay_Result_JobCode);
            Bundle bundle = this.getIntent().getExtras();
            if (bundle != null) {
                payResult = (TimecardSummary) bundle.getSerializable("payResultsData");
            }
            populateViews();
        } catch (Exception e) {
            EssLog.infoException(LOG_TAG, e);
        }
    }

    /**
     * method to populate pay result details
     */
    public void populateViews() {
        try {

            // This lookup comes first, so an unknown pay code throws and skips duration, date,
            // store, job code, department and activity.
            resultDescription.setText(AppState.jsonCache.getJSONObject("payCategoryDescriptionMap")
                    .getString(payResult.getPayCode()));

            // set duration
            String unitValue = "";
            // A duration of zero or less leaves the duration view as the layout set it.
            if (payResult.getDuration() > 0) {
                String durationValue = String.format("%.2f", payResult.getDuration());
                // Examples: 7.5 formats to "7.50" and is padded to "07.50", while 12.25 stays
                // "12.25". "%.2f" uses the default locale, so the decimal separator may be a
                // comma.
                if (payResult.getDuration() < 10) {

                    durationValue = "0" + durationValue;// we need to pad a
                                                        // ZERO before the
                                                        // string
                }
                // The summary's own unit wins, lowercased, so "HOURS" becomes "hours". Otherwise
                // payCodes is scanned for the first entry with the same payCode, and its unitUsage
                // is used. With no match the unit is empty and the text ends in a space.
                if (!ViewUtils.isBlank(payResult.getUnit())) {
                    unitValue = payResult.getUnit().toLowerCase(Locale.getDefault());
                } else if (AppState.jsonCache.getJSONArray("payCodes").length() != 0) {

                    for (int i = 0; i < AppState.jsonCache.getJSONArray("payCodes").length(); i++) {
                        if (payResult.getPayCode().equals(
                                (AppState.jsonCache.getJSONArray("payCodes").getJSONObject(i))
                                        .getString("payCode"))) {
                            unitValue = (AppState.jsonCache.getJSONArray("payCodes").getJSONObject(i))
                                    .getString("unitUsage").toLowerCase(Locale.getDefault());
                            break;
                        }
                    }
                }
                duration.setText(durationValue + " " + unitValue);
            }
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH);
            // The segment date is read as yyyyMMdd digits and shown with dateFormatSlashed.
            Date convertedDate = dateFormat.parse(String.valueOf(payResult.getDate()));
            // The output format is built with the device's default locale, while parsing above
            // uses English.
            dateFormat = new SimpleDateFormat(AppState.dateFormatSlashed);
            date.setText(dateFormat.format(convertedDate));
            // The store name always comes from unitBasicDetailsBO, whatever unit id the result
            // carries, for example "0412 - North".
            String storeValue = payResult.getUnitId()
                    + " - "
                    + AppState.jsonCache.getJSONObject("unitBasicDetailsBO").getString(
                            "unitName");
            store.setText(storeValue);
            // Example: code "JC1" mapped to "Cashier" shows "JC1 - Cashier". An unmapped code
            // throws and skips department and activity.
            jobCode.setText(payResult.getJobCode()
                    + " - "
                    + AppState.jsonCache.getJSONObject("jobCodesDescriptionMap").getString(
                            payResult.getJobCode()));

            department.setText(payResult.getDeptId());
            // A blank activity code leaves the activity view unchanged.
            if (!ViewUtils.isBlank(payResult.getActivityCode())) {
                activity.setText(AppState.jsonCache.getJSONObject("activityCodes").getString(
                        payResult.getActivityCode()));
            }

        } catch (Exception e) {
            // Any lookup, parse or null failure is logged, and the fields set before it stay on
            // screen.
            EssLog.infoException(LOG_TAG, e);
        }
    }

}
