/*
 * Fills a read-only details screen for an extra work shift request. onCreateView inflates the
 * layout, binds the text and layout views to fields, then calls populateDetails, which writes to
 * those fields. The data comes from static state on ESSMainOtherShiftRequest (shiftTask, with
 * associateDetails as a fallback), ConfigParser lookups and AppState caches and properties.
 * Exceptions are logged and swallowed, so a failure leaves the remaining fields as the layout
 * defined them.
 */
package com.valmeza.android.rws.ess.shiftrequest;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valmeza.android.common.ViewUtils;
import com.valmeza.android.rws.ess.core.BaseFragment;
import com.valmeza.android.rws.ess.helpers.ConfigParser;
import com.valmeza.android.rws.ess.helpers.EssLog;
import com.valmeza.android.rws.ess.helpers.TimeUtils;
import com.valmeza.android.rws.ess.model.AddressRecord;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.rws.ess.util.AppState;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Manages display of other extra work shift details.
 */
public class OtherExtraWorkShiftDetailsFragment extends BaseFragment {

	/**
	 * Log tag: the simple class name wrapped in dollar signs, used for every EssLog call here.
	 */
	private static final String TAG = "$" + OtherExtraWorkShiftDetailsFragment.class.getSimpleName() + "$";

	/**
	 * These view fields are assigned only in onCreateView while the fragment is attached, and stay
	 * null otherwise.
	 */
	private TextView mDatetTimeTV;

	private TextView mDepartmentTV;

	private TextView mRoleTV;

	private TextView mRequestedByTV;

	private TextView mRequestedOnTV;

	private TextView mLocationTV;

	private TextView mNotesTV;

	private TextView mLengthTV;
	
	/**
	 * Rows whose visibility populateDetails toggles, so that notes and location can be hidden as a
	 * whole.
	 */
	private LinearLayout mLocationLayout;

	private LinearLayout mNotesLayout;


	/**
	 * Uses LayoutInflater to inflate the fragment layout and initialize the
	 * objects
	 */
	@Override
	public View onCreateView(@NonNull final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		// attachToRoot is false because the fragment framework adds the returned view to the
		// container itself.
		final View view = inflater.inflate(R.layout.ess_fragment_other_extra_work_shift_details, container, false);

		// A failure while binding or populating is logged as a warning, but the view is still
		// returned, so the screen shows whatever was filled before the failure.
		try {
			if (isAdded() && getActivity() != null) {
				// Initialize the View objects
				mDatetTimeTV = (TextView) view.findViewById(R.id.tv_shift_date_time);
				mDepartmentTV = (TextView) view.findViewById(R.id.tv_dept);
				mRoleTV = (TextView) view.findViewById(R.id.tv_role);
				mRequestedByTV = (TextView) view.findViewById(R.id.tv_requested_by);
				mRequestedOnTV = (TextView) view.findViewById(R.id.tv_requested_on);
				mLocationTV = (TextView) view.findViewById(R.id.tv_shift_location);
				mNotesTV = (TextView) view.findViewById(R.id.tv_shift_notes);
				mLengthTV = (TextView) view.findViewById(R.id.tv_shift_length);
				mLocationLayout = (LinearLayout) view.findViewById(R.id.ll_shift_location);
				mNotesLayout = (LinearLayout) view.findViewById(R.id.ll_shift_notes);
				// Must run after the views are bound, since it writes straight into these fields.
				populateDetails();
			}
		} catch (final Exception exc) {
			EssLog.warnException(TAG, exc);
		}
		// Logged even when populating failed or was skipped.
		EssLog.debug(TAG, getString(R.string.ess_details_data_displayed));
		return view;
	}


	/**
	 * Populate the details in the pages.
	 */
	private void populateDetails() {
		// Each section writes to its view as soon as it runs, so an exception stops the later
		// sections and leaves them unfilled; it is only logged at info level.
		try {
			if (isAdded() && getActivity() != null) {
				// Populate requested by
				if (ESSMainOtherShiftRequest.shiftTask != null) {
					mRequestedByTV.setText(ESSMainOtherShiftRequest.shiftTask.getRequestedBy());
				}

				// Populate role and department
				if (ESSMainOtherShiftRequest.shiftTask != null && !ViewUtils.isBlank(ESSMainOtherShiftRequest.shiftTask.getStaffGroupId())) {
					final String department = ConfigParser.getDeptNameForStaffGroup(ESSMainOtherShiftRequest.shiftTask.getStaffGroupId());
					if (!ViewUtils.isBlank(department)) {
						mRoleTV.setText(ConfigParser.getStaffGroupName(ESSMainOtherShiftRequest.shiftTask.getStaffGroupId()) + 
								", " + department);
					} else {
						mRoleTV.setText(ConfigParser.getStaffGroupName(ESSMainOtherShiftRequest.shiftTask.getStaffGroupId()));
					}
	
					mDepartmentTV.setText(ConfigParser.getDeptNameForStaffGroup(ESSMainOtherShiftRequest.shiftTask.getStaffGroupId()));
				} else if (ESSMainOtherShiftRequest.associateDetails != null) {
					final String department = ConfigParser.getDeptNameForStaffGroup(ESSMainOtherShiftRequest.associateDetails.getStaffGroupId());
					if (!ViewUtils.isBlank(department)) {
						mRoleTV.setText(ConfigParser.getStaffGroupName(ESSMainOtherShiftRequest.associateDetails.getStaffGroupId()) + 
								", " + department);
					} else {
						mRoleTV.setText(ConfigParser.getStaffGroupName(ESSMainOtherShiftRequest.associateDetails.getStaffGroupId()));
					}
	
					mDepartmentTV.setText(ConfigParser.getDeptNameForStaffGroup(ESSMainOtherShiftRequest.associateDetails.getStaffGroupId()));
				}
	
				// Populate the notes
				if (ConfigParser.isFlagEnabledIfSupported("XTRASHIFT_COMMENTS", "READ")) {
					if(!ViewUtils.isBlank(ESSMainOtherShiftRequest.shiftTask.getComments())) {
						String notes = ESSMainOtherShiftRequest.shiftTask.getComments();
						// The first pattern matches real newline characters. The next line matches
						// the two-character text backslash-n. Both become the platform line
						// separator.
						notes = notes.replaceAll("\\n", System.getProperty("line.separator"));
						notes = notes.replaceAll("\\\\n", System.getProperty("line.separator"));
						mNotesTV.setText(notes);
						mNotesLayout.setVisibility(View.VISIBLE);
					}
				} else {
					mNotesLayout.setVisibility(View.GONE);
				}
				
				// Populate the location
				final String unitId = AppState.jsonCache.getJSONObject("associateBasicDetailsBO").getString("homeUnitId");
				// The location label uses the unit name, falling back to the unit id when the name
				// is blank. It is filled only when the shift's unit is the home unit.
				if (!ViewUtils.isBlank(ESSMainOtherShiftRequest.shiftTask.getUnitId())) {
					mLocationLayout.setVisibility(View.VISIBLE);
					if (unitId.equals(ESSMainOtherShiftRequest.shiftTask.getUnitId())) {
						final AddressRecord addressRecord = ConfigParser.getUnitBasicDetails();

						if (!ViewUtils.isBlank(addressRecord.getUnitName())) {
							mLocationTV.setText(addressRecord.getUnitName());
						} else {
							mLocationTV.setText(addressRecord.getUnitId());
						}
					}
				} else {
					mLocationLayout.setVisibility(View.GONE);
				}
				// Hides the row again whenever the shift's unit differs from the home unit. As a
				// result, only home-unit shifts show a location.
				if (!unitId.equals(ESSMainOtherShiftRequest.shiftTask.getUnitId())) {
					mLocationLayout.setVisibility(View.GONE);
				}
	
				// Populate the date and time
				final String startTimeFmt = TimeUtils.formatMinutes(Integer.valueOf(ESSMainOtherShiftRequest.shiftTask.getStartTime()).longValue(), getActivity());
				String endTimeFmt = null;
				if(ESSMainOtherShiftRequest.shiftTask.getEndTime() > 1440) {
					endTimeFmt = TimeUtils.formatMinutes(Integer.valueOf(ESSMainOtherShiftRequest.shiftTask.getEndTime() - 1440).longValue(), getActivity()); 
				} else {
					endTimeFmt = TimeUtils.formatMinutes(Integer.valueOf(ESSMainOtherShiftRequest.shiftTask.getEndTime()).longValue(), getActivity());
				}
				// Start and end times are joined by the localized "and" string.
				mDatetTimeTV.setText(startTimeFmt + " " + getString(R.string.ess_and) + " " + endTimeFmt);
	
				// Populate the length
				mLengthTV.setText(TimeUtils.formatHoursMinutes(Integer.valueOf(ESSMainOtherShiftRequest.shiftTask.getLength()).longValue()));
	
				// Populate requested on
				if(ESSMainOtherShiftRequest.shiftTask.getRequestedOn() != null && ESSMainOtherShiftRequest.shiftTask.getRequestedOn() != 0) {
					final Date requested = new Date();
					requested.setTime(ESSMainOtherShiftRequest.shiftTask.getRequestedOn());
					// The date part uses the app-wide weekday-month-day pattern in the default
					// locale.
					final SimpleDateFormat weekdayDateFormat = new SimpleDateFormat(AppState.dateFormatWeekdayMonthDay, Locale.getDefault());
					String requestedOnFmt  = weekdayDateFormat.format(requested);
					
					String requestedTimeFmt = null;
					// A USE_24HR_FMT property of "Y" gives HH:mm. Any other value gives 12-hour
					// time, with the locale's AM/PM markers replaced by lowercase am and pm.
					if ("Y".equals(AppState.properties.getProperty(getString(R.string.USE_24HR_FMT)))) {
						final SimpleDateFormat format24Hr = new SimpleDateFormat("HH:mm", Locale.getDefault());
						requestedTimeFmt = format24Hr.format(requested);
					} else {
						final SimpleDateFormat format12Hr = new SimpleDateFormat("hh:mm a", Locale.getDefault());
						final DateFormatSymbols dfs = new DateFormatSymbols(Locale.getDefault());
						dfs.setAmPmStrings(new String[] {"am", "pm"});
						format12Hr.setDateFormatSymbols(dfs);
						requestedTimeFmt = format12Hr.format(requested);
					}
					// The final text is the date, the localized "at" string, then the time.
					requestedOnFmt = requestedOnFmt + " " + getString(R.string.ess_at) + " " + requestedTimeFmt;
					mRequestedOnTV.setText(requestedOnFmt);
				}
			}
		} catch (final Exception exc) {
			EssLog.infoException(TAG, exc);
		}
	}
}
