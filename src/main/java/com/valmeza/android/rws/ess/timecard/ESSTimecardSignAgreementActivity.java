/*
 * Shows a timecard agreement page in a WebView and lets the user accept or decline it. setupViews
 * reads the timecard id and week dates from the intent, loads the agreement URL with the session
 * auth token as a header, and wires the two buttons. Accepting runs AcceptAgreementTask, which
 * posts to a URL built from the person id and those values. On a success response it shows a
 * dialog whose OK button sets RESULT_OK and closes the screen. Declining closes the screen without
 * setting a result.
 */
package com.valmeza.android.rws.ess.timecard;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.valmeza.android.rws.ess.core.BaseActivity;
import com.valmeza.android.rws.ess.core.ESSApplication;
import com.valmeza.android.rws.ess.core.SessionKey;
import com.valmeza.android.rws.ess.helpers.EssLog;
import com.valmeza.android.rws.ess.model.LabeledResponse;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.rws.ess.util.AppState;
import com.valmeza.android.rws.ess.util.FieldFactorySelector;
import com.valmeza.android.rws.ess.util.ResourceUtils;
import com.valmeza.android.rws.ess.util.RwsHttpClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ESSTimecardSignAgreementActivity extends BaseActivity {
    private static final String logTag = "$" + ESSTimecardSignAgreementActivity.class.getSimpleName() + "$";

    private ESSApplication app;
    /**
     * These defaults stay when the extras lack the keys; all three values are filled into the
     * accept URL.
     */
    private int timeCardId = 0;
    private String weekStartDate = "";
    private String weekEndDate = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ess_timecard_sign_agreement);

        this.app = (ESSApplication) getApplicationContext();
        setupViews();
    }

    private void setupViews() {
        try {
            WebView webview = (WebView) findViewById(R.id.wv_sign_agreement);
            Button acceptButton = (Button) findViewById(R.id.BTN_accept);
            Button declineButton = (Button) findViewById(R.id.BTN_decline);
            final Bundle extras = getIntent().getExtras();
            if (extras != null) {
                timeCardId = extras.getInt("timeCardId");
                if (extras.containsKey("weekStartDate")) {
                    weekStartDate = extras.getString("weekStartDate");
                }
                if (extras.containsKey("weekEndDate")) {
                    weekEndDate = extras.getString("weekEndDate");
                }
            }
            final String url = RwsHttpClient.getRwsUrl(this) + getString(R.string.timecard_agreement_url);
            Map<String, String> headers = new HashMap<String, String>();
            // The auth token goes only with this page load, as a request header.
            headers.put("X-valmeza-csrf-token-X", (String) app.getSessionValue(SessionKey.AUTH_TOKEN));
            webview.loadUrl(url, headers);
            acceptButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    new AcceptAgreementTask().execute();
                }
            });
            declineButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // No result is set, so the caller receives the default RESULT_CANCELED.
                    finish();
                    onBackPressed();
                }
            });
            EssLog.debug(logTag, getString(R.string.ess_data_displayed));
        } catch (Exception e) {
            EssLog.infoException(logTag, e);
        }
    }

    private class AcceptAgreementTask extends AsyncTask<Void, Void, LabeledResponse> {

        @Override
        protected void onPreExecute() {
            // Any progress indicator already showing is hidden before a new dialog is opened.
            app.hideProgress();
            app.showProgressDialog(ESSTimecardSignAgreementActivity.this);
        }

        /**
         * Returns null when the server answer is "NC" or any step throws; otherwise parses the
         * answer into a LabeledResponse.
         */
        @Override
        protected LabeledResponse doInBackground(Void... arg){
            LabeledResponse responseData = null;
            final ArrayList<String> parameters = new ArrayList<String>();
            try {
                // The order must match the placeholders of timecard_sign_accept_url: person id,
                // timecard id, week start, week end.
                parameters.add(AppState.jsonCache.getJSONObject("associateBasicDetailsBO").getString("personId"));
                parameters.add(String.valueOf(timeCardId));
                parameters.add(weekStartDate);
                parameters.add(weekEndDate);

                String url = ResourceUtils.formatString(ESSTimecardSignAgreementActivity.this, R.string.timecard_sign_accept_url, parameters);
                String contentType = getString(R.string.json);
                // Sends a POST with an empty body.
                String mode = RwsHttpClient.send(url, "", getString(R.string.POST), contentType, ESSTimecardSignAgreementActivity.this);

                if (!"NC".equals(mode)) {
                    FieldFactorySelector fs = new FieldFactorySelector();
                    return (LabeledResponse) fs.createField(mode, 17, "JSON", ESSTimecardSignAgreementActivity.this);
                }
            }
            catch (Exception ex) {
                EssLog.warnException(logTag, ex);
            }
            return responseData;
        }

        @Override
        protected void onPostExecute(LabeledResponse response) {
            app.hideProgress();
            // Success means status code "1" or message "-1"; any other answer, or null, only hides
            // the progress and leaves the screen open with no message.
            if (response != null && ("1".equals(response.getStatusCode()) || "-1".equals(response.getMessage()))) {
                showMessage(getString(R.string.ess_accepted), response.getMessage());
            }
        }
    }

    /**
     * Shows a one-button dialog whose OK dismisses it and closes the screen with RESULT_OK.
     */
    private void showMessage(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(ESSTimecardSignAgreementActivity.this);
        AlertDialog venueDialog = builder.create();
        venueDialog.setTitle(title);
        venueDialog.setMessage(message);
        venueDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ess_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                onBack();
            }
        });
        venueDialog.show();
    }

    protected void onBack() {
        // The result must be set before finish so the caller receives RESULT_OK.
        setResult(Activity.RESULT_OK);
        finish();
    }
}
