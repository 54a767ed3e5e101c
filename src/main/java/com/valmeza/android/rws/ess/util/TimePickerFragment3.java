/*
 * Shows a dialog for picking a time on a grid of 18 tagged boxes: tags 1 to 12 are hours, 13 to 16
 * are quarter-hour minutes, and 17 and 18 are AM and PM. The constructor parses the target
 * TextView's current text into a calendar. onCreateView then runs setupHours, which relabels the
 * hour boxes from a configured day start and wires submit and cancel, and setupCurrentTime, which
 * highlights the boxes matching that calendar. Taps update the shared hourText, minuteText and
 * amPmText fields and the summary line. Once hour, minute and AM/PM have all been tapped, the
 * result goes to the target view, the hosting BaseActivity is told through onDurationPicked, and
 * the dialog closes.
 */
package com.valmeza.android.rws.ess.util;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valmeza.android.common.ViewUtils;
import com.valmeza.android.rws.ess.core.BaseActivity;
import com.valmeza.android.rws.ess.core.BaseDialogFragment;
import com.valmeza.android.rws.ess.helpers.EssLog;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;

import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;

public class TimePickerFragment3 extends BaseDialogFragment implements View.OnClickListener {
	private static final String logTag = "$" + ViewUtils.class.getSimpleName() + "$";
	private TextView startView;
	private TextView durationView;
	private Date startTime;
	private TextView timeView = null;
	private Date selectedDate = null;
	private Calendar calendar = null;
	private TextView summaryView = null;
	private View rootView;
	private int dayStartMinutes;
	/**
	 * Used both to parse the target's text and on submit; the constructor swaps in lowercase am/pm
	 * symbols only when that text is non-empty.
	 */
	private SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm a", Locale.getDefault());
	private SimpleDateFormat durationFormat = new SimpleDateFormat("HH\\h mm\\m", Locale.getDefault());
	/**
	 * Each stays empty until the user taps a box in that group, and onClick treats empty as not
	 * yet chosen, so values preselected from the calendar do not count.
	 */
	private String selectedHour = "", selectedMinute = "", selectedAmPm = "";
	/**
	 * Pieces shown in the summary line: seeded by setupCurrentTime, then overwritten by taps.
	 */
	private String minuteText = ":", amPmText = "", hourText = "";
	/**
	 * When false, the minute boxes are hidden and the minute is written as ":00".
	 */
	private boolean minutesEnabled = true;

	public TimePickerFragment3() {

	}

	@SuppressLint("ValidFragment")
	public TimePickerFragment3(TextView timeView) {
		super();
		this.timeView = timeView;
		// Midnight is the fallback when the target is empty or its text fails to parse, since a
		// failed parse leaves selectedDate unassigned. Text "09:30 pm" gives HOUR 9, MINUTE 30,
		// PM.
		selectedDate = new Date();
		selectedDate.setHours(0);
		selectedDate.setMinutes(0);
		selectedDate.setSeconds(0);
		if ((this.timeView != null) && (!"".equals(this.timeView.getText().toString()))) {
			try {
				DateFormatSymbols sym = new DateFormatSymbols(Locale.getDefault());
				sym.setAmPmStrings(new String[] { "am", "pm" });
				timeFormat.setDateFormatSymbols(sym);
				selectedDate = timeFormat.parse(this.timeView.getText() + "");
			} catch (Exception e) {
				EssLog.infoException(logTag, e);
			}

		}
		calendar = Calendar.getInstance();
		calendar.setTime(selectedDate);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup settings, Bundle savedInstanceState) {

		super.onCreateView(inflater, settings, savedInstanceState);
		if (calendar == null) {
			// Recreated through the no-argument constructor: there is no target field to write to.
			dismissAllowingStateLoss();
			return null;
		}
		// setupHours must run first: it sets summaryView and retags the hour boxes so that
		// setupCurrentTime can find the current hour by its number.
		rootView = inflater.inflate(R.layout.ess_time_picker_new, settings, false);
		this.setupHours();
		this.setupCurrentTime();
		return rootView;
	}

	private void setupHours() {
		// The day start is the first key name under DAY_START_TIME in the cached JSON, read as
		// minutes. A zero or absent value and any JSON error fall back to 60, which labels the
		// first box 1.
		try {
			if (AppState.jsonCache != null) {
				JSONArray array = AppState.jsonCache.getJSONObject("codesetIdVsValueVsDescriptionMap").getJSONObject("DAY_START_TIME")
						.names();
				dayStartMinutes = Integer.parseInt(array.getString(0));
			}
			if (dayStartMinutes == 0) {
				dayStartMinutes = 60;
			}
		} catch (JSONException e) {
			EssLog.warnException(logTag, e);
			dayStartMinutes = 60;
		}

		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		summaryView = (TextView) rootView.findViewById(R.id.tv_time);
		rootView.findViewById(R.id.iv_submit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// With a start view, the chosen time is an end time checked against startTime;
				// without one, the text is written straight to the target.
				if (startView != null) {

					try {
						selectedDate = timeFormat.parse(hourText + minuteText);
					} catch (ParseException e) {
						EssLog.infoException(TimePickerFragment3.logTag, e);
					}
					if (selectedDate.after(startTime)) {
						timeView.setText(hourText + minuteText + " " + amPmText);
						// The duration is the millisecond gap between end and start, formatted as
						// a Date.
						durationView.setText(durationFormat.format(new Date(selectedDate.getTime() - startTime.getTime())));
						((BaseActivity) activity).onDurationPicked(timeView);
						dismissAllowingStateLoss();
					} else {
						AlertDialog alert = new AlertDialog.Builder(activity).create();
						alert.setTitle(getString(R.string.ess_error_title));
						alert.setMessage(getString(R.string.ess_end_grt_srt));

						// OK still reports to the activity and closes the picker, but leaves the
						// target text unchanged; Cancel only closes the alert so the user can pick
						// again. setCancelable(false) below blocks Back and outside taps.
						alert.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ess_ok),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										((BaseActivity) activity).onDurationPicked(timeView);
										dismissAllowingStateLoss();
									}
								});

						alert.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.ess_cancel),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
									}
								});

						alert.setCancelable(false);
						alert.show();
					}
				} else {
					timeView.setText(hourText + minuteText + " " + amPmText);
					((BaseActivity) activity).onDurationPicked(timeView);
					dismissAllowingStateLoss();
				}

			}
		});

		rootView.findViewById(R.id.iv_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Cancel clears the target and still notifies the activity, so the host sees an
				// empty value rather than no callback.
				timeView.setText("");
				((BaseActivity) activity).onDurationPicked(timeView);
				dismissAllowingStateLoss();
			}
		});

		// Boxes are collected by their layout tags 1 to 12 before the loop below retags them.
		ArrayList<TextView> hourList = new ArrayList<TextView>(12);
		for (int counter = 1; counter <= 12; counter++) {
			hourList.add((TextView) rootView.findViewWithTag(counter + ""));
		}
		for (int counter = 0; counter < hourList.size(); counter++) {
			// Rotates the labels so the first box shows the day-start hour: label = ((counter + 11
			// + h) % 12) + 1, with h = dayStartMinutes / 60. For h = 8, counters 0..4 show 8..12
			// and counter 5 shows 1. Values 1-59 give h = 0, and counter 0 then shows 12.
			hourList.get(counter).setText(((counter + 11 + dayStartMinutes / 60) % 12) + 1 + "");
			// Each box's tag is set equal to its new label, so later lookups by hour number, as in
			// setupCurrentTime, find the box showing that hour.
			hourList.get(counter).setTag(((counter + 11 + dayStartMinutes / 60) % 12) + 1 + "");
		}
	}

	private void setupCurrentTime() {
		// Calendar.HOUR runs 0 to 11, so 0 is shown as 12; hours below 10 get a leading zero,
		// giving "09" for 9.
		int hr = calendar.get(Calendar.HOUR);
		int min = calendar.get(Calendar.MINUTE);
		int amPm = calendar.get(Calendar.AM_PM);
		if (hr == 0) {
			hr = 12;
		}
		if (hr < 10) {
			hourText = "0" + hr;
		} else {
			hourText = hr + "";
		}
		final int[] attrs = new int[] { R.attr.ess_blue_text };
		TypedArray ta = activity.obtainStyledAttributes(attrs);
		TextView activeView = (TextView) rootView.findViewWithTag(hr + "");
		activeView.setTextColor(ta.getColor(0, Color.BLUE));

		rootView.findViewWithTag(hr + "").setBackgroundResource(R.drawable.ess_time_selector);
		if (amPm == Calendar.AM) {
			((TextView) rootView.findViewWithTag((12 + 5) + "")).setTextColor(ta.getColor(0, Color.BLUE));

			rootView.findViewWithTag((12 + 5) + "").setBackgroundResource(R.drawable.ess_time_selector);
			amPmText = (String) ((TextView) rootView.findViewWithTag((12 + 5) + "")).getText();
		}
		if (amPm == Calendar.PM) {
			((TextView) rootView.findViewWithTag((12 + 6) + "")).setTextColor(ta.getColor(0, Color.BLUE));
			rootView.findViewWithTag((12 + 6) + "").setBackgroundResource(R.drawable.ess_time_selector);
			amPmText = (String) ((TextView) rootView.findViewWithTag((12 + 6) + "")).getText();
		}
		// Minutes round down to a quarter: 37 falls in the 30 to 44 range, lighting tag 15 and
		// setting ":30".
		if (min < 15) {
			((TextView) rootView.findViewWithTag((12 + 1) + "")).setTextColor(ta.getColor(0, Color.BLUE));

			rootView.findViewWithTag((12 + 1) + "").setBackgroundResource(R.drawable.ess_time_selector);
			minuteText = ":00";
		} else if (min < 30) {
			((TextView) rootView.findViewWithTag((12 + 2) + "")).setTextColor(ta.getColor(0, Color.BLUE));
			rootView.findViewWithTag((12 + 2) + "").setBackgroundResource(R.drawable.ess_time_selector);
			minuteText = ":15";
		} else if (min < 45) {
			((TextView) rootView.findViewWithTag((12 + 3) + "")).setTextColor(ta.getColor(0, Color.BLUE));
			rootView.findViewWithTag((12 + 3) + "").setBackgroundResource(R.drawable.ess_time_selector);
			minuteText = ":30";
		} else if (min < 60) {
			((TextView) rootView.findViewWithTag((12 + 4) + "")).setTextColor(ta.getColor(0, Color.BLUE));
			rootView.findViewWithTag((12 + 4) + "").setBackgroundResource(R.drawable.ess_time_selector);
			minuteText = ":45";
		}

		for (int counter = 1; counter <= 18; counter++) {
			rootView.findViewWithTag(counter + "").setOnClickListener(this);
		}
		if (!minutesEnabled) {
			for (int counter = 13; counter <= 16; counter++) {
				rootView.findViewWithTag(counter + "").setVisibility(View.GONE);
			}
		}
		summaryView.setText(hourText + minuteText + " " + amPmText);

		ta.recycle();
	}

	@Override
	public void onClick(View view) {

		int tag = Integer.parseInt((String) view.getTag());
		highlightSelection(tag);
		if (tag <= 12) {

			selectedHour = ((TextView) view).getText() + "";
			// The hour comes from the box label, which matches its tag after setupHours; "8"
			// becomes "08" to line up with the "hh" pattern.
			if ((Integer.parseInt(selectedHour) >= 0) && (Integer.parseInt(selectedHour) < 10)) {
				hourText = "0" + selectedHour;
			} else {
				hourText = selectedHour;
			}
		} else if (tag <= 16) {
			selectedMinute = ((TextView) view).getText() + "";
			minuteText = selectedMinute;

		} else {
			selectedAmPm = ((TextView) view).getText() + "";
			amPmText = selectedAmPm;
		}
		summaryView.setText(hourText + minuteText + " " + amPmText);

		// The result is committed only after hour, AM/PM and, when minutes are enabled, a minute
		// have each been tapped in this dialog; until then, taps just update the summary.
		if ("".equals(selectedHour) || (("".equals(selectedMinute) & this.minutesEnabled) && this.minutesEnabled) || "".equals(selectedAmPm)) {

		} else {
			if (!minutesEnabled) {
				selectedMinute = ":00";
			}
			// The written minute is selectedMinute, the tapped value, not the seeded minuteText.
			timeView.setText(hourText + selectedMinute + " " + selectedAmPm);
			((BaseActivity) activity).onDurationPicked(timeView);
			dismissAllowingStateLoss();
		}
	}

	private void highlightSelection(int tag) {
		// Index 0 is the default text colour and index 1 the highlight colour, each with a
		// fallback when the theme lacks it.
		final int[] attrs = new int[] { R.attr.ess_def_text_color, R.attr.ess_blue_text };
		TypedArray ta = activity.obtainStyledAttributes(attrs);
		// Only the tapped box's group is reset to default styling before the tapped box is
		// highlighted, so selections in other groups stay lit. Hours and AM/PM share the hour box
		// background, while minutes use their own.
		if (tag <= 12) {

			for (int counter = 1; counter <= 12; counter++) {
				((TextView) rootView.findViewWithTag(counter + "")).setTextColor(ta.getColor(0, Color.BLACK));
				rootView.findViewWithTag(counter + "").setBackgroundResource(R.drawable.ess_hour_box_bg);
			}
			((TextView) rootView.findViewWithTag(tag + "")).setTextColor(ta.getColor(1, Color.BLUE));
			rootView.findViewWithTag(tag + "").setBackgroundResource(R.drawable.ess_time_selector);

		} else if (tag <= 16) {
			for (int counter = 13; counter <= 16; counter++) {
				((TextView) rootView.findViewWithTag(counter + "")).setTextColor(ta.getColor(0, Color.BLACK));
				rootView.findViewWithTag(counter + "").setBackgroundResource(R.drawable.ess_minute_box_bg);
			}
			((TextView) rootView.findViewWithTag(tag + "")).setTextColor(ta.getColor(1, Color.BLUE));
			rootView.findViewWithTag(tag + "").setBackgroundResource(R.drawable.ess_time_selector);

		} else if (tag <= 18) {
			for (int counter = 17; counter <= 18; counter++) {
				((TextView) rootView.findViewWithTag(counter + "")).setTextColor(ta.getColor(0, Color.BLACK));
				rootView.findViewWithTag(counter + "").setBackgroundResource(R.drawable.ess_hour_box_bg);
			}
			((TextView) rootView.findViewWithTag(tag + "")).setTextColor(ta.getColor(1, Color.BLUE));
			rootView.findViewWithTag(tag + "").setBackgroundResource(R.drawable.ess_time_selector);
		}

		ta.recycle();
	}
}
