/*
 * Shows the details of one timecard warning handed over as a serialized intent extra. onCreate
 * binds the views and reads the warning, then calls populateViews, which needs those fields
 * already set. populateViews looks up display text in the shared AppState JSON cache for the error
 * code, transaction type and review reason. It turns compact yyyyMMddHHmmss numbers into 12- or
 * 24-hour text based on a stored property, and searches the static timecard data held by
 * TimecardFragment2 for the related punch to show its actual and scheduled times. Failures are
 * logged and swallowed, so a bad lookup leaves labels unset instead of closing the screen.
 */
package com.valmeza.android.rws.ess.timecard;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.valmeza.android.rws.ess.helpers.EssLog;
import com.valmeza.android.rws.ess.helpers.TimeUtils;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.rws.ess.timecard.model.TimecardPunchGroup;
import com.valmeza.android.rws.ess.timecard.model.TimecardWarning;
import com.valmeza.android.rws.ess.util.AppState;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;

public class ESSWarningsDetails extends FragmentActivity {

	private static final String TAG = "$" + ESSWarningsDetails.class.getSimpleName() + "$";
	private TextView warningTimeView, reasonView, reviewedByView, reviewedOnView,
			descriptionView, detailsView, errorDateView, actualTimeView,
			scheduledTimeView;
	private ImageView statusImage;
	/**
	 * Stays null when the intent has no extras or no "warningsData" entry; populateViews then
	 * fails on its first use, the outer catch logs it, and every label keeps its layout text.
	 */
	private TimecardWarning warning;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Any exception during setup, such as a view id missing from the layout, is logged at info
		// level and the activity stays open with whatever had been bound.
		try {
			setContentView(R.layout.ess_warning_details);

			ImageButton backBtn = (ImageButton) findViewById(R.id.btn_back_tcd);
			backBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					onBackPressed();
				}
			});
			statusImage = (ImageView) findViewById(R.id.IV_tc_weekly_status);
			actualTimeView = (TextView) findViewById(R.id.warning_actualTime);
			scheduledTimeView = (TextView) findViewById(R.id.warning_scheduledTime);
			errorDateView = (TextView) findViewById(R.id.TV_warnings_ErrorDate);
			warningTimeView = (TextView)findViewById(R.id.TV_warning_Details_warningTime);
			reasonView = (TextView) findViewById(R.id.TV_warning_Details_Reason);
			reviewedByView = (TextView) findViewById(R.id.TV_warning_Details_ReviewedBy);
			reviewedOnView = (TextView) findViewById(R.id.TV_warning_Details_ReviewedOn);
			detailsView = (TextView) findViewById(R.id.warning_Details_Description);
			descriptionView = (TextView) findViewById(R.id.TV_warning_Description);
			Bundle bundle = getIntent().getExtras();
			if (bundle != null) {
				warning = (TimecardWarning) bundle.getSerializable("warningsData");
			}
			populateViews();

		} catch (Exception e) {
			EssLog.infoException(TAG, e);
		}

	}

	public void populateViews() {
		try {
			// Only the exact value "Y" selects 24-hour output; an absent property or any other
			// value gives 12-hour text everywhere below.
			boolean use24Hr = "Y".equals(AppState.properties.getProperty(getString(R.string.USE_24HR_FMT)));
			String transactionName = "";
			try {
				// A missing error code key throws JSONException, which also skips the icon and
				// transaction description below, since they share this try block.
				detailsView.setText(AppState.jsonCache.getJSONObject("errorCodeDescriptionMap").getString(warning.getErrorCode()));
				// A txnTypeId of 0 skips the lookup, so transactionName stays "" and the description
				// view is set to empty text.
				if (warning.getTxnTypeId() != 0) {
					transactionName = AppState.jsonCache.getJSONObject("transactionTypeDescriptionMap").getString(String.valueOf(warning.getTxnTypeId()));
					// The icon is chosen by exact English name; a name matching none of these
					// leaves the layout's default image.
					if (transactionName.equals("Break Start")) {
						statusImage.setImageResource(R.drawable.ess_break_start);
					} else if (transactionName.equals("Break End")) {
						statusImage.setImageResource(R.drawable.ess_break_end);
					} else if (transactionName.equals("Clock In")) {
						statusImage.setImageResource(R.drawable.ess_start_white);
					} else if (transactionName.equals("Clock Out")) {
						statusImage.setImageResource(R.drawable.ess_stop_white);
					} else if (transactionName.equals("Meal Start")) {
						statusImage.setImageResource(R.drawable.ess_meal_start);
					} else if (transactionName.equals("Meal End")) {
						statusImage.setImageResource(R.drawable.ess_meal_end);
					} else if (transactionName.equals("Labor Transfer")) {
						statusImage.setImageResource(R.drawable.ess_borrowed_employee);
					} else if (transactionName.equals("On Schedule")) {
						statusImage.setImageResource(R.drawable.ess_on_schedule);
					}
				}
				// Clock In and Clock Out are shown through string resources, while every other
				// transaction shows its raw cached name.
				if (transactionName.equals("Clock In")) {
					descriptionView.setText(getString(R.string.ess_shift_start));
				} else if (transactionName.equals("Clock Out")) {
					descriptionView.setText(getString(R.string.ess_shift_end));
				} else {
					descriptionView.setText(transactionName);
				}
			} catch (JSONException e) {
				EssLog.warnException(TAG, e);
			}
			try {
				SimpleDateFormat originalFormat = new SimpleDateFormat(
						"yyyyMMdd", Locale.ENGLISH);
				// The error date's decimal digits must read as yyyyMMdd; anything else fails parsing
				// and leaves the error date view empty.
				Date date = originalFormat.parse(String.valueOf(warning.getErrorDate()));
				// The target pattern has no explicit locale, so the month abbreviation follows the
				// device's default locale, giving a short month name and a two-digit day.
				SimpleDateFormat targetFormat = new SimpleDateFormat("MMM dd");
				String formattedDate = targetFormat.format(date);
				errorDateView.setText(formattedDate);

			} catch (Exception e) {
				EssLog.infoException(TAG, e);
			}

			// Every punch in every group is scanned. A non-zero adjPunchId matches by id with no
			// early exit, so the last matching punch sets the times. A zero id matches by date
			// instead.
			if (TimecardFragment2.timecardData != null && TimecardFragment2.timecardData.getGroups() != null && TimecardFragment2.timecardData.getGroups().size() > 0) {
				for (int j = 0; j < TimecardFragment2.timecardData.getGroups().size(); j++) {
					TimecardPunchGroup group = TimecardFragment2.timecardData.getGroups().get(j);

					if (group.getPunches().size() > 0) {
						for (int i = 0; i < group.getPunches().size(); i++) {
							if (warning.getAdjPunchId() != 0 && warning.getAdjPunchId() == group.getPunches().get(i).getAdjPunchId()) {
								// A null or zero actual time leaves the view's current text in
								// place; unlike the scheduled time, this text is not lower-cased.
								if (group.getPunches().get(i).getActualTime() != null && group.getPunches().get(i).getActualTime() > 0) {
									if (use24Hr) {
										actualTimeView.setText(TimeUtils.reformatDate("" + group.getPunches().get(i).getActualTime(), "yyyyMMddHHmmss", "HH:mm", this));
									} else {
										actualTimeView.setText(TimeUtils.reformatDate("" + group.getPunches().get(i).getActualTime(), "yyyyMMddHHmmss", "hh:mm a", this));
									}

								}
								if (group.getPunches().get(i).getScheduleTime() != null && group.getPunches().get(i).getScheduleTime() > 0) {
									if (use24Hr) {
										// Lower-casing turns the 12-hour marker into "am"/"pm" so
										// the scheduled time reads differently from the actual
										// time.
										scheduledTimeView.setText(TimeUtils.reformatDate("" + group.getPunches().get(i).getScheduleTime(), "yyyyMMddHHmmss", "HH:mm", this).toLowerCase());
									} else {
										scheduledTimeView.setText(TimeUtils.reformatDate("" + group.getPunches().get(i).getScheduleTime(), "yyyyMMddHHmmss",
												"hh:mm a", this).toLowerCase());
									}
								}
							} else if (warning.getAdjPunchId() == 0 ) {
								// With no punch id, only the scheduled time is shown, taken from a
								// punch on the same date as the error.
								if( warning.getErrorDate() == group.getPunches().get(i).getPunchDate()) {
								
								if (group.getPunches().get(i).getScheduleTime() != null && group.getPunches().get(i).getScheduleTime() > 0) {
										if (use24Hr) {
											scheduledTimeView.setText(TimeUtils.reformatDate("" + group.getPunches().get(i).getScheduleTime(), "yyyyMMddHHmmss", "HH:mm", this).toLowerCase());
										} else {
											scheduledTimeView.setText(TimeUtils.reformatDate("" + group.getPunches().get(i).getScheduleTime(), "yyyyMMddHHmmss",
													"hh:mm a", this).toLowerCase());
									}
								}
									
									// This break ends only the punch loop of the current group, so
									// a matching punch in a later group can still overwrite the
									// scheduled time.
									break;
								}
								
							}
						};
					}
				}
			}
			
			
			
			// The warning time uses the shared date-time formats from AppState, so it includes a
			// date, unlike the time-only punch fields.
			if (use24Hr)
				warningTimeView.setText(TimeUtils.reformatDate(""+warning.getErrorTime(),
						"yyyyMMddHHmmss",
						AppState.dateTimeFormat24,this));
			else
				warningTimeView.setText(TimeUtils.reformatDate(""+warning.getErrorTime(),
						"yyyyMMddHHmmss", AppState.dateTimeFormat12,this));

			// The reason lookup has its own catch, so a missing reason key does not stop the
			// reviewer fields below from being filled.
			if(warning.getReviewReason()!=null && warning.getReviewReason().length()>0){
				try {				
					reasonView.setText(AppState.jsonCache.getJSONObject("reviewWarningReasonCodeDescriptionMap").getString(warning.getReviewReason()));

				} catch (JSONException e) {
					EssLog.warnException(TAG, e);
				}
			}
			if(warning.getReviewerName()!=null && warning.getReviewerName().length() >0)
			reviewedByView.setText(warning.getReviewerName());
			// A review time of zero or less means no review time is shown, and the view keeps its
			// layout text.
			if(warning.getReviewTime()>0)
				if(use24Hr)
					reviewedOnView.setText(TimeUtils.reformatDate(""+warning.getReviewTime(),
							"yyyyMMddHHmmss", AppState.dateTimeFormat24,this));
				else
					reviewedOnView.setText(TimeUtils.reformatDate(""+warning.getReviewTime(),
							"yyyyMMddHHmmss", AppState.dateTimeFormat12,this));
		} catch (Exception ex) {
			EssLog.infoException(TAG, ex);
		}
	}

}
