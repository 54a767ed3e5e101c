/*
 * Shows a dialog for picking a time of day as an hour from 0 to 23 plus one of four quarter-hour
 * minutes. It writes the choice as text into a caller's TextView and reports it to the host
 * activity. The constructor parses the TextView's current "HH:mm" text into a Calendar.
 * onCreateView inflates the layout; setupViews wires the submit, cancel and group-toggle buttons;
 * initSelection highlights the starting hour and minute and registers the fragment as click
 * listener on every tagged choice view. The hourString and minuteSuffix fields are shared by the
 * buttons and onClick, which commits as soon as the needed taps have been made.
 */
package com.valmeza.android.rws.ess.util;

import android.annotation.SuppressLint;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valmeza.android.rws.ess.core.BaseActivity;
import com.valmeza.android.rws.ess.core.BaseDialogFragment;
import com.valmeza.android.rws.ess.helpers.EssLog;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Choice views are found by string tags: "0" to "23" are the hours and "24" to "27" the four
 * minute choices.
 */
public class TimePickerFragment2 extends BaseDialogFragment implements OnClickListener {

    private static final String TAG = "$" + TimePickerFragment2.class.getSimpleName() + "$";
    private View rootView;
    private TextView textView = null;
    private Date date = null;
    private Calendar calendar = null;
    private TextView timeView = null;
    private LinearLayout hoursAmLayout, hoursPmLayout;
    /**
     * A field initializer, so it is ready before the constructor body parses with it. HH reads
     * hours 0 to 23.
     */
    private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
    /**
     * Set only by taps in onClick, never by initSelection, so the preselected time on its own
     * never triggers the automatic commit.
     */
    private String hourText = "", minuteText = "";
    /**
     * Appended directly after the hour string. Starts as a bare separator, and initSelection
     * replaces it with one of :00, :15, :30 or :45.
     */
    private String minuteSuffix = ":";
    private String hourString = "";
    /**
     * When false, the minute views are hidden, and a tapped hour commits at once with :00.
     */
    private boolean minutesVisible = true;
    /**
     * True while the hour group for 12 to 23 is visible. initSelection and the drop-down toggle
     * keep it in step with the two layouts.
     */
    private boolean pmShown = false;

    /**
     * Leaves textView and calendar null; onCreateView closes the dialog in that case.
     */
    public TimePickerFragment2() {
    }

    @SuppressLint("ValidFragment")
    public TimePickerFragment2(TextView textViewItem) {
        textView = textViewItem;

        // Starts from midnight of the current day, so an empty or unparsable text preselects
        // 00:00.
        date = new Date();
        date.setHours(0);
        date.setMinutes(0);
        date.setSeconds(0);
        if (textView != null && !("".equals(textView.getText().toString()))) {
            try {
                // Example: text "09:40" parses to hour 9 and minute 40, which initSelection shows
                // as 09:30. Only hour and minute are read later, so the day in the parsed Date
                // plays no part.
                date = timeFormat.parse("" + textView.getText());
            } catch (Exception e) {
                // A parse failure is logged, and the midnight default stays in place.
                EssLog.infoException(TAG, e);
            }
        }
        calendar = Calendar.getInstance();
        calendar.setTime(date);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        if (calendar == null) {
            // Recreated through the no-argument constructor: there is no target field to write to.
            dismissAllowingStateLoss();
            return null;
        }
        // Inflate first. setupViews then looks up the views, and initSelection needs timeView and
        // both hour layouts from it.
        rootView = inflater.inflate(R.layout.ess_time_picker_24_new, container, false);
        setupViews();
        initSelection();
        return rootView;
    }

    private void setupViews() {
        // Clears the window background so only the inflated layout's own drawing shows.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        timeView = (TextView) rootView.findViewById(R.id.tv_time);
        hoursAmLayout = (LinearLayout) rootView.findViewById(R.id.ll_hours_0_11);
        hoursPmLayout = (LinearLayout) rootView.findViewById(R.id.ll_hours_12_23);

        rootView.findViewById(R.id.iv_submit).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Commits whatever is selected now, including the values preselected by
                // initSelection, so the user can accept the starting time without tapping a
                // choice.
                textView.setText(hourString + minuteSuffix);
                ((BaseActivity) activity).onDurationPicked(textView);
                dismissAllowingStateLoss();
            }
        });
        rootView.findViewById(R.id.iv_cancel).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel clears the field and still notifies the host, which then sees empty text.
                // Here and on submit, the host must be a BaseActivity, or the cast throws
                // ClassCastException.
                textView.setText("");
                ((BaseActivity) activity).onDurationPicked(textView);
                dismissAllowingStateLoss();
            }
        });
        rootView.findViewById(R.id.iv_drop_down).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows one hour group at a time and flips pmShown to match.
                if (!pmShown) {
                    hoursAmLayout.setVisibility(View.GONE);
                    hoursPmLayout.setVisibility(View.VISIBLE);
                    pmShown = true;
                } else {
                    hoursAmLayout.setVisibility(View.VISIBLE);
                    hoursPmLayout.setVisibility(View.GONE);
                    pmShown = false;
                }
            }
        });

    }

    private void initSelection() {
        // hour selection
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        // Pads single-digit hours: hour 7 gives "07", while hour 14 stays "14".
        if (hour < 10) {
            hourString = "0" + hour;
        } else {
            hourString = "" + hour;
        }

        // Reads the theme's ess_blue_text colour; getColor falls back to Color.BLUE if the
        // attribute yields none.
        int attr_array[] = new int[]{R.attr.ess_blue_text};
        TypedArray typedArray_attr = activity.obtainStyledAttributes(attr_array);

        ((TextView) rootView.findViewWithTag("" + hour)).setTextColor(typedArray_attr.getColor(0, Color.BLUE));
        rootView.findViewWithTag("" + hour).setBackgroundResource(R.drawable.ess_time_selector);

        // minute selection
        if (minute < 15) {
            ((TextView) rootView.findViewWithTag("24")).setTextColor(typedArray_attr.getColor(0, Color.BLUE));
            rootView.findViewWithTag("24").setBackgroundResource(R.drawable.ess_time_selector);
            minuteSuffix = ":00";
        } else if (minute < 30) {
            ((TextView) rootView.findViewWithTag("25")).setTextColor(typedArray_attr.getColor(0, Color.BLUE));
            rootView.findViewWithTag("25").setBackgroundResource(R.drawable.ess_time_selector);
            minuteSuffix = ":15";
        } else if (minute < 45) {
            ((TextView) rootView.findViewWithTag("26")).setTextColor(typedArray_attr.getColor(0, Color.BLUE));
            rootView.findViewWithTag("26").setBackgroundResource(R.drawable.ess_time_selector);
            minuteSuffix = ":30";
        } else if (minute < 60) {
            ((TextView) rootView.findViewWithTag("27")).setTextColor(typedArray_attr.getColor(0, Color.BLUE));
            rootView.findViewWithTag("27").setBackgroundResource(R.drawable.ess_time_selector);
            minuteSuffix = ":45";
        }

        // Registers this fragment on all 28 choice views. The layout must contain a view for each
        // tag from "0" to "27", or findViewWithTag returns null and the call throws.
        for (int div = 0; div <= 27; div++) {
            rootView.findViewWithTag("" + div).setOnClickListener(this);
        }

        if (!minutesVisible) {
            for (int div = 24; div <= 27; div++) {
                rootView.findViewWithTag("" + div).setVisibility(View.GONE);
            }
        }

        // Shows the preselected time, for example 09:30, before any tap.
        timeView.setText(hourString + minuteSuffix);
        // Hours up to and including 11 open on the first group. Hours 12 and later open on the
        // second.
        if (hour < 12) {
            hoursAmLayout.setVisibility(View.VISIBLE);
            hoursPmLayout.setVisibility(View.GONE);
            pmShown = false;
        } else {
            hoursAmLayout.setVisibility(View.GONE);
            hoursPmLayout.setVisibility(View.VISIBLE);
            pmShown = true;
        }

        // Releases the TypedArray; it must not be read after this.
        typedArray_attr.recycle();
    }

    @Override
    public void onClick(View v) {
        // Every registered view carries a numeric string tag, so parseInt succeeds.
        String tag = (String) v.getTag();
        int selectedTag = Integer.parseInt(tag);
        // Repaints only the tapped group, so choosing a minute keeps the hour highlight.
        highlightHour(selectedTag);
        if (selectedTag <= 23) {
            // The hour is taken from the view's text, not its tag; text "7" becomes "07".
            hourText = "" + ((TextView) v).getText();
            if (Integer.parseInt(hourText) >= 0 && Integer.parseInt(hourText) < 10) {
                hourString = "0" + hourText;
            } else {
                hourString = hourText;
            }
        } else if (selectedTag <= 27) {
            minuteText = "" + ((TextView) v).getText();
            // The minute view's text replaces the suffix as it is and is appended directly after
            // the hour digits.
            minuteSuffix = minuteText;
        }

        timeView.setText(hourString + minuteSuffix);

        // Commits once an hour has been tapped and, while minutes are visible, a minute too, in
        // either order. Example: tapping hour 9 only updates timeView and keeps the dialog open;
        // tapping a minute afterwards writes the field, notifies the host and dismisses.
        if (!("".equals(hourText)) && ((!("".equals(minuteText)) & minutesVisible) || !minutesVisible)) {
            if (!minutesVisible) {
                // With minutes hidden, the committed time is always a whole hour.
                minuteSuffix = ":00";
            }
            textView.setText(hourString + minuteSuffix);
            ((BaseActivity) activity).onDurationPicked(textView);
            dismissAllowingStateLoss();
        }
    }

    /**
     * Takes any tag value: 0 to 23 repaint the hour group, and 24 to 27 the minute group. Every
     * view in that group gets the default colour and box background first, then the tapped one
     * gets the blue colour and the selector background.
     */
    private void highlightHour(int hour) {
        // Index 0 is the default text colour and index 1 the blue, matching the getColor calls
        // below.
        TypedArray typedArray_attr = activity.obtainStyledAttributes(new int[]{R.attr.ess_def_text_color, R.attr.ess_blue_text});
        if (hour <= 23) {
            for (int div = 0; div <= 23; div++) {
                ((TextView) rootView.findViewWithTag("" + div)).setTextColor(typedArray_attr.getColor(0, Color.BLACK));
                rootView.findViewWithTag("" + div).setBackgroundResource(R.drawable.ess_hour_box_bg);
            }
            ((TextView) rootView.findViewWithTag("" + hour)).setTextColor(typedArray_attr.getColor(1, Color.BLUE));
            rootView.findViewWithTag("" + hour).setBackgroundResource(R.drawable.ess_time_selector);
        } else if (hour <= 27) {
            for (int div = 24; div <= 27; div++) {
                ((TextView) rootView.findViewWithTag("" + div)).setTextColor(typedArray_attr.getColor(0, Color.BLACK));
                rootView.findViewWithTag("" + div).setBackgroundResource(R.drawable.ess_hour_box_bg);
            }
            ((TextView) rootView.findViewWithTag("" + hour)).setTextColor(typedArray_attr.getColor(1, Color.BLUE));
            rootView.findViewWithTag("" + hour).setBackgroundResource(R.drawable.ess_time_selector);
        }
        typedArray_attr.recycle();
    }
}
