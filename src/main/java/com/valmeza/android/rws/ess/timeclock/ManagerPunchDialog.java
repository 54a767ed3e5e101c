/*
 * Collects a manager's id and password, checks that both are filled and that location services are
 * on, then sends a manager punch in the background and reports the outcome to the target fragment.
 * newInstance stores the location under "LOCATION", and onCreateView reads it back. PunchTask
 * builds the request from that location and the two fields' text. Both the location-off path and
 * the success path dismiss the dialog and call the target fragment's onActivityResult with result
 * code 1111; only the former adds isLocationEnabled=false to the activity's intent. Failures keep
 * the dialog open and show an alert.
 */
package com.valmeza.android.rws.ess.timeclock;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.valmeza.android.common.ViewUtils;
import com.valmeza.android.rws.ess.core.BaseDialogFragment;
import com.valmeza.android.rws.ess.core.ESSApplication;
import com.valmeza.android.rws.ess.helpers.EssLog;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.rws.ess.util.AppState;
import com.valmeza.android.rws.ess.util.PermissionUtils;
import com.valmeza.android.rws.ess.util.ResourceUtils;
import com.valmeza.android.rws.ess.util.RwsHttpClient;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class ManagerPunchDialog extends BaseDialogFragment
{
	private View rootView;
	private static final String TAG = "$" + ManagerPunchDialog.class.getSimpleName() + "$";
	private EditText managerIdField;
	private EditText managerPasswordField;
	private Button cancelButton;
	private Button okButton;
	/**
	 * Location sent with the punch; it stays null unless the arguments carried a "LOCATION"
	 * parcelable.
	 */
	private Location location;
	private ESSApplication app;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
	{
		rootView = inflater.inflate(R.layout.ess_manager_punch_popup, container, false);

		try
		{
			cancelButton = (Button) rootView.findViewById(R.id.btn_punch_cancel);
			okButton = (Button) rootView.findViewById(R.id.btn_punch_ok);
			managerIdField = (EditText) rootView.findViewById(R.id.et_manager_id);
			managerPasswordField = (EditText) rootView.findViewById(R.id.et_manager_password);

			// Centers the dialog window; FLAG_NOT_TOUCH_MODAL lets touches outside the window pass
			// to the windows behind it instead of being consumed by the dialog.
			WindowManager.LayoutParams layoutParams = getDialog().getWindow().getAttributes();
			layoutParams.gravity = Gravity.CENTER;
			getDialog().getWindow().setAttributes(layoutParams);
			getDialog().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);

			app = (ESSApplication) getContext().getApplicationContext();

			// Arguments are optional; without them location stays null, and submitPunch then fails
			// and reports the generic error.
			Bundle b = getArguments();
			if (b != null)
			{
				if (b.containsKey("LOCATION"))
				{
					location = (Location) b.getParcelable("LOCATION");
				}
			}

			cancelButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					dismiss();
				}
			});

			okButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					String managerId = managerIdField.getText().toString();
					String managerPassword = managerPasswordField.getText().toString();
					// The checks run in this order so that when both fields are blank, one
					// combined message is shown instead of only the id error.
					if (ViewUtils.isBlank(managerId) && ViewUtils.isBlank(managerPassword))
					{
						showError(getString(R.string.ess_err_manager_id_password));
					}
					else if (ViewUtils.isBlank(managerId))
					{
						showError(getString(R.string.ess_err_manager_id));
					}
					else if (ViewUtils.isBlank(managerPassword))
					{
						showError(getString(R.string.ess_err_manager_password));
					}
					else
					{
						// With location services off no request is sent; the dialog closes and the
						// target fragment gets result code 1111. The caller must have set a target
						// fragment for this call to work.
						if (!PermissionUtils.isLocationEnabled(getContext()))
						{
							dismiss();

							Intent i = getActivity().getIntent();
							i.putExtra("isLocationEnabled", false);

							getTargetFragment().onActivityResult(getTargetRequestCode(), 1111, i);
						}
						else
						{
							// PunchTask's field initializers read the id and password here, on the
							// UI thread, when the task is created.
							PunchTask pt = new PunchTask();
							pt.execute(new Void[0]);
						}
					}
				}
			});

		}
		catch (Exception e)
		{
			// A failure while wiring the views is only logged; the inflated view is still
			// returned.
			EssLog.infoException(TAG, e);
		}
		return rootView;
	}

	public void showError(String errorMsg)
	{
		try
		{
			AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();

			alertDialog.setTitle(getString(R.string.ess_badge_error));
			alertDialog.setMessage(errorMsg);
			// The listener does nothing; the alert still closes, because AlertDialog buttons
			// dismiss it by default.
			alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.ess_ok), new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
				}
			});

			alertDialog.show();
		}
		catch (Exception e)
		{
			EssLog.infoException(TAG, e);
		}
	}

	/**
	 * Parses text of the form key=value&key=value. Blank segments are skipped, and a later
	 * duplicate key replaces an earlier one. Text after a second '=' in a segment is dropped. A
	 * segment with no value, such as "k=" or "k", maps to "". A null input gives an empty map.
	 */
	private HashMap<String, String> parseParams(String params)
	{
		HashMap<String, String> map = new HashMap();

		try
		{
			String stringMap[] = params.split("&");
			for (int i = 0; i < stringMap.length; i++)
			{
				if (!ViewUtils.isBlank(stringMap[i]))
				{
					String splitArr[] = stringMap[i].split("=");
					map.put(splitArr[0], splitArr.length > 1 ? splitArr[1] : "");
				}
			}
		}
		catch (Exception e)
		{
			EssLog.infoException(TAG, e);
		}

		return map;
	}

	private class PunchTask extends AsyncTask
	{
		/**
		 * One formatter serves both timestamps, so both use the device's default time zone; the
		 * GMT value is shifted before formatting rather than by changing the zone.
		 */
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		/**
		 * Read when the task is constructed, so later edits do not reach the request;
		 * handleResponse stores this same managerId on success.
		 */
		String managerId = managerIdField.getText().toString();
		String managerPassword = managerPasswordField.getText().toString();

		@Override
		protected void onPreExecute()
		{
			app.hideProgress();
			app.showProgressDialog(getActivity());
		}

		protected String submitPunch(Void... v)
		{
			try
			{
				String machineId = Build.ID;

				Calendar deviceCal = Calendar.getInstance();
				Date now = deviceCal.getTime();
				String deviceTime = sdf.format(now);

				Calendar calGMT = Calendar.getInstance();
				// The full offset at this instant is subtracted, including any daylight-saving
				// shift.
				int offset = calGMT.getTimeZone().getOffset(calGMT.getTimeInMillis());
				// Example: in a zone at UTC+2, a device time of 14:00:00 gives an offset of
				// 7,200,000 ms, so gmt formats as 12:00:00 on the same day.
				Date gmt = new Date(calGMT.getTimeInMillis() - offset);
				String gmtTime = sdf.format(gmt);
				// The index value is the build id followed directly by the 14-digit GMT timestamp,
				// with no separator.
				String indexFormat = machineId + gmtTime;
				String intfid = "1";

				StringBuilder txn = new StringBuilder();
				// Example: manager id m1 and password p give "1|m1|p|" before conversion; the
				// trailing bar becomes a separator too, and any dash in the id or password is
				// converted as well.
				txn.append(intfid).append("|").append(managerId).append("|").append(managerPassword).append("|");

				// field separators and dashes are sent as control characters 0x05 and 0x06
				final String fs = String.valueOf((char) 5), rs = String.valueOf((char) 6);
				String record = txn.toString();
				String finalbuffer = record.replace("|", fs).replace("-", rs);

				// Order matters: formatString fills the $$ placeholders of R.string.record_punch
				// left to right, so each item's position must match the template. The fifth item
				// is an empty string.
				List<String> lineItems = new ArrayList();
				lineItems.add(machineId);
				lineItems.add("V");
				lineItems.add(deviceTime);
				lineItems.add(indexFormat);
				lineItems.add("");
				// A null location throws here; the exception is caught below and null is returned,
				// which handleResponse treats as a failure.
				lineItems.add(String.valueOf(location.getLatitude()));
				lineItems.add(String.valueOf(location.getLongitude()));
				lineItems.add(finalbuffer);

				String response = RwsHttpClient.sendSimple(ResourceUtils.formatString(getActivity(), R.string.record_punch, lineItems),
						"", getString(R.string.POST), "", getActivity(), false);
				return response;
			}
			catch (Exception e)
			{
				EssLog.infoException(TAG, e);
			}
			return null;
		}

		@Override
		protected Object doInBackground(Object[] params)
		{
			// execute is called with a Void[] array, so the raw Object[] parameter can be cast
			// back to Void[].
			return submitPunch((Void[]) params);

		}

		protected void handleResponse(String response)
		{
			app.hideProgress();
			// A blank result or the literal "NC" gets the generic message without being parsed.
			if (ViewUtils.isBlank(response) || response.equals("NC"))
			{
				showMessage(getString(R.string.ess_error_title), getString(R.string.ess_action_unable));
			}
			else
			{
				try
				{
					// The response is read as key=value pairs. Key "1001" equal to "0" means
					// success, and key "1002" holds the message shown otherwise. Example: "1001=0"
					// succeeds, while "1001=5&1002=Invalid id" shows "Invalid id".
					HashMap resMap = parseParams(response);
					String errMsg = (String) resMap.get("1002");
					String status = (String) resMap.get("1001");

					if (!ViewUtils.isBlank(status) && status.equals("0"))
					{
						// Stores the manager id in shared AppState before the dialog is dismissed
						// and the target fragment is told.
						AppState.punchManagerId = managerId;

						dismiss();

						Intent i = getActivity().getIntent();
						getTargetFragment().onActivityResult(getTargetRequestCode(), 1111, i);
					}
					else
					{
						// If key 1002 is missing, errMsg is null and the alert shows no message
						// text.
						showMessage(getString(R.string.ess_time_clock), errMsg);
					}
				}
				catch (Exception e)
				{
					showMessage(getString(R.string.ess_error_title), getString(R.string.ess_action_unable));
					EssLog.infoException(TAG, e);
				}
			}
		}

		@Override
		protected void onPostExecute(Object o)
		{
			// doInBackground returns submitPunch's String or null, so this cast holds.
			String response = (String) o;
			handleResponse(response);
		}

	}

	/**
	 * An instance method, so an existing dialog is needed to call it. It returns a separate new
	 * dialog whose arguments carry the location that onCreateView reads.
	 */
	public ManagerPunchDialog newInstance(Location location)
	{
		ManagerPunchDialog punchDialog = new ManagerPunchDialog();
		Bundle bundle = new Bundle();
		bundle.putParcelable("LOCATION", location);
		punchDialog.setArguments(bundle);
		return punchDialog;
	}

	public void showMessage(String title, String errorMsg)
	{
		try
		{
			AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();

			alertDialog.setTitle(title);
			alertDialog.setMessage(errorMsg);
			alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.ess_ok), new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					// Closes only this alert; the punch dialog stays open for another try.
					dialog.dismiss();
				}
			});
			alertDialog.show();
		}
		catch (Exception e)
		{
			EssLog.infoException(TAG, e);
		}
	}
}
