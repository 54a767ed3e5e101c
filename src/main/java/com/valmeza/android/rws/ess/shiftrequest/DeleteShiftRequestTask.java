/*
 * Deletes or withdraws one shift request on the server in the background, then reports the outcome
 * in a dialog. onPreExecute shows a progress dialog that cannot be cancelled. doInBackground picks
 * a delete URL by request type code and sends a DELETE with a JSON content type. onPostExecute
 * passes the response text to showResult, which closes the progress dialog and, for status 1 or
 * -1, shows an alert whose OK button calls back into the hosting context. Each phase checks the
 * context first, so a task built without one does nothing and yields an empty response.
 */
package com.valmeza.android.rws.ess.shiftrequest;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.valmeza.android.common.ViewUtils;
import com.valmeza.android.rws.ess.helpers.EssLog;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.rws.ess.util.ResourceUtils;
import com.valmeza.android.rws.ess.util.RwsHttpClient;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class DeleteShiftRequestTask extends AsyncTask<Void,Void,String> {

	private Context context;
	private ProgressDialog progressDialog;
	private String requestId;
	private String requestType;
	@SuppressWarnings("unused")
	private static final String TAG = "$" + DeleteShiftRequestTask.class.getSimpleName() + "$";
	
	/**
	 * With no context, every phase skips its work: doInBackground returns an empty string and
	 * showResult shows nothing.
	 */
	public DeleteShiftRequestTask()
	{
		
	}
	
	public DeleteShiftRequestTask(Context context,String requestId,String requestType) 
	{
		this.context = context;
		this.requestId = requestId;
		this.requestType = requestType;
	}
	
	@Override
	protected void onPreExecute() {
		if(context != null){
			progressDialog = new ProgressDialog(context);
			progressDialog.show();
	        progressDialog.setMessage(context.getString(R.string.ess_please_wait));
	        progressDialog.setCancelable(false); // disable dismiss by tapping outside of the dialog
		}
		
	}

	@Override
	protected String doInBackground(Void... params) {
		try {
			if(context != null){
				String url = null;
				// The request id is passed as the argument list used to format whichever URL
				// resource the request type selects.
				ArrayList<String> requestIdList =  new ArrayList<>();
				requestIdList.add(requestId);
				if("AV".equals(requestType)){
					url = ResourceUtils.formatString(context, R.string.delete_avail_shift_request_url, requestIdList);
				}else if("AD".equals(requestType)){
					url = ResourceUtils.formatString(context, R.string.delete_advert_shift_request_url, requestIdList);
				}else if("EW".equals(requestType) || "MyEWO".equals(requestType) || "MySWO".equals(requestType)){
					url = ResourceUtils.formatString(context, R.string.delete_offered_shift_request_url, requestIdList);
				}else if("MyAD".equals(requestType)){
					url = ResourceUtils.formatString(context, R.string.delete_my_advertised_shift_request_url, requestIdList);
				}else if("MyEW".equals(requestType)){
					url = ResourceUtils.formatString(context, R.string.delete_extra_work_request_url, requestIdList);
				}else if("SW".equals(requestType)){
					url = ResourceUtils.formatString(context, R.string.withdraw_swap_shift_request, requestIdList);
				}else if("MySW".equals(requestType)){
					url = ResourceUtils.formatString(context, R.string.delete_my_swap_shift_request_url, requestIdList);
				}
	
				// Sends an empty body, with the method and content type read from string
				// resources; the raw response text goes on to onPostExecute.
				return RwsHttpClient.send(url, "", context.getString(R.string.ESS_DELETE), context.getString(R.string.json), context);
			}else
				return "";
	    } catch (Exception e) {
	    	// Any failure, including one inside the send, is logged and an empty string is
	    	// returned; showResult then fails to parse it as JSON and shows no alert.
	    	EssLog.warnException(TAG, e);
	    }

		return "";
	}

	@Override
	protected void onPostExecute(String result) {
		showResult(result);
	}
	
	protected void showResult(String response){
		if(context != null){
			if(progressDialog.isShowing()){
				progressDialog.dismiss();
			}
			
			int statusCode = 0;
			try {
				statusCode = new JSONObject(response).getInt("statusCode");
				// Only status 1 or -1 shows an alert; any other status, or a response that is not
				// JSON, just leaves the progress dialog dismissed.
				if (statusCode == 1 || statusCode == -1) {
					if(context != null){
						AlertDialog alert;
						alert = new AlertDialog.Builder(context).create();
						String message = new JSONObject(response).getString("message");
						// A non-blank server message takes priority; otherwise status 1 gets the
						// success text and -1 gets the unable text.
						if(!ViewUtils.isBlank(message)){
							alert.setMessage(message);
						}else if(new JSONObject(response).getInt("statusCode") == 1){
							alert.setMessage(context.getString(R.string.ess_withdraw_request_success));
						}else{
							alert.setMessage(context.getString(R.string.ess_withdraw_request_unable));
						}
						alert.setTitle(context.getString(R.string.ess_withdraw_request));
						// The host context must implement ShiftRequestCallback, or the cast throws
						// when OK is tapped.
						alert.setButton(AlertDialog.BUTTON_POSITIVE, context.getString(R.string.ess_ok), new DialogInterface.OnClickListener() {
			    	           @Override
			    	           public void onClick(DialogInterface dialog, int which) {
			    	        	   dialog.dismiss();
				    	        	((ShiftRequestCallback) context).onBack();
			    	           }
			    	       });
						// The alert cannot be cancelled, so the OK button and its onBack call are
						// the only way to leave it.
						alert.setCancelable(false);
						alert.show();
					}

				}
			} catch (JSONException e) {
				EssLog.warnException(TAG, e);
			}
			
		}
	}
	

}
