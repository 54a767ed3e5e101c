/*
 * Sends edited notes for one request to the server on a background thread, showing a
 * non-cancelable progress dialog meanwhile. The requestId and notes fill the update_response_notes
 * URL template, and requestBody is posted as JSON. The reply's statusCode decides whether an alert
 * shows the server's message or a default text. A context is required: with the no-argument
 * constructor it stays null, and every step is skipped.
 */
package com.valmeza.android.rws.ess.shiftrequest;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.valmeza.android.common.ViewUtils;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.rws.ess.helpers.EssLog;
import com.valmeza.android.rws.ess.util.ResourceUtils;
import com.valmeza.android.rws.ess.util.RwsHttpClient;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateNotesTask extends AsyncTask<Void, Void, String> {

  private String requestId;

  private String notes;

  /**
   * Sent unchanged as the POST body; the notes themselves travel in the URL.
   */
  private String requestBody;

  private Context context;

    /**
     * Created only in onPreExecute and only when a context exists; showResult relies on the same
     * check before touching it.
     */
    private ProgressDialog progressDialog;
    private static final String TAG = "$" + UpdateNotesTask.class.getSimpleName() + "$";

    public UpdateNotesTask() {
	}

	public UpdateNotesTask(Context context, String requestId,
			String notes, String requestBody) {
		this.context = context;
		this.requestId = requestId;
		this.notes = notes;
		this.requestBody = requestBody;
	}

	@Override
	protected void onPreExecute() {
        if (context != null) {
            progressDialog = new ProgressDialog(context);

            // Shown before its message and cancel setting are applied, so both take effect on an
            // already visible dialog.
            progressDialog.show();
            progressDialog.setMessage(context.getString(R.string.ess_please_wait));
            progressDialog.setCancelable(false);
        }

	}

	protected String sendUpdate(Void... params) {
        // Stays "" when there is no context or the send throws; showResult then fails to parse it,
        // logs the error and shows no alert.
        String responseBuilder = "";
        try {
            if (context != null) {
                List<String> values = new ArrayList<>();
                values.add(requestId);
                values.add(notes);
                String url = ResourceUtils.formatString(context, R.string.update_response_notes, values);
                String method = context.getString(R.string.POST);
                responseBuilder = RwsHttpClient.send(url, requestBody, method, context.getString(R.string.json), context);
            }
        } catch (Exception e) {
            EssLog.warnException(TAG, e);
        }
		return responseBuilder;
	}

	@Override
	protected String doInBackground(Void... params) {
		return sendUpdate(params);
	}

	@Override
	protected void onPostExecute(String result) {
		showResult(result);
	}

	protected void showResult(String result) {
        if (context != null) {
            if (progressDialog.isShowing())
                progressDialog.dismiss();
            try {
                // Only statusCode 1 or -1 opens an alert, preferring the server's message and
                // otherwise using the success text for 1 or the "unable" text for -1. Other codes
                // close the progress dialog silently.
                if (new JSONObject(result).getInt("statusCode") == 1 || new JSONObject(result).getInt("statusCode") == -1) {

                    if (context != null) {
                        AlertDialog alertDialog = new AlertDialog.Builder(context)
                                .create();
                        String msg = new JSONObject(result).getString("message");

                        if (!ViewUtils.isBlank(msg)) {
                            alertDialog.setMessage(msg);
                        } else {
                            if (new JSONObject(result).getInt("statusCode") == 1) {
                                alertDialog.setMessage(context.getString(R.string.ess_update_notes_success));
                            } else {
                                alertDialog.setMessage(context.getString(R.string.ess_update_notes_unable));
                            }
                        }
                        alertDialog.setTitle(context.getString(R.string.ess_notes));

                        // OK only closes the alert; nothing navigates away, unlike the respond
                        // screen.
                        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, context.getString(R.string.ess_ok),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();

                                    }
                                });
                        alertDialog.setCancelable(false);
                        alertDialog.show();
                    }
                }
            } catch (JSONException e) {
                EssLog.warnException(TAG, e);
            }
        }
	}
}
