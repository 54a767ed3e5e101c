/*
 * Shows a dialog for picking an hour (0–23) and, optionally, a quarter-hour minute, writes the
 * result into a target TextView as "HH:mm h" and reports it to the hosting BaseActivity through
 * onDurationPicked. The constructor parses the target's current text into a Calendar. onCreateView
 * inflates the layout and then calls setupViews, which wires submit, cancel and the AM/PM toggle,
 * and then setupSelection, which highlights the starting values and makes this fragment the click
 * listener of the 28 tagged cells. hourString and minuteString are shared by the label, the submit
 * button and onClick, which dismisses the dialog once an hour and a minute have both been tapped.
 */
package com.valmeza.android.rws.ess.util;

import android.annotation.SuppressLint;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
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

public class TimePickerFragment extends BaseDialogFragment implements View.OnClickListener {

    private static final String TAG = "$" + TimePickerFragment.class.getSimpleName() + "$";
    private View rootView;
    private LinearLayout hoursAmLayout;
    private LinearLayout hoursPmLayout;
    private TextView targetView = null;
    private Date selectedDate = null;
    private Calendar calendar = null;
    private TextView timeLabel = null;
    /**
     * Used when the target text contains a colon, so "14:30 h" parses to 14:30; hourFormat handles
     * hour-only text such as "09h".
     */
    private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm' h'",Locale.getDefault());
    private SimpleDateFormat hourFormat = new SimpleDateFormat("HH'h'",Locale.getDefault());
    /**
     * Stay empty until the user taps a cell, so onClick can tell whether both an hour and a minute
     * were actually chosen.
     */
    private String hourText ="";
    private String minuteText="";
    /**
     * Starts as a bare colon; setupSelection replaces it with one of ":00", ":15", ":30" or ":45"
     * before any use.
     */
    private String minuteString = ":";
    private String hourString ="";
    /**
     * When false, the minute cells are hidden and onClick commits with ":00" after only an hour is
     * tapped.
     */
    private boolean minutesEnabled = true;
    private boolean pmVisible = false;

    /**
     * Leaves targetView and calendar null, so onCreateView dismisses at once, as happens when the
     * system recreates the fragment through this constructor.
     */
    public TimePickerFragment(){
    }

    @SuppressLint("ValidFragment")
    public TimePickerFragment(TextView target){
        this.targetView = target;
        selectedDate = new Date();
        calendar = Calendar.getInstance();

        // Only hour and minute are read later, so the date part that parsing produces does not
        // matter.
        if(targetView!=null && !"".equals(targetView.getText().toString())) {
            try {
                if(targetView.getText().toString().contains(":")){
                    selectedDate = timeFormat.parse(targetView.getText()+"");
                }else {
                    selectedDate = hourFormat.parse(targetView.getText()+"");
                }

                calendar.setTime(selectedDate);
            } catch (Exception e) {
                // Unparseable text falls back to 00:00 instead of failing.
                EssLog.infoException(TAG, e);
                calendar.set(Calendar.HOUR_OF_DAY, 0);
                calendar.set(Calendar.MINUTE, 0);
            }
        }else{
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater,container,savedInstanceState);

        // Without a target there is nowhere to write the result, so the dialog closes before
        // inflating anything.
        if (targetView == null || calendar == null) {
            dismissAllowingStateLoss();
            return null;
        }

        rootView = inflater.inflate(R.layout.ess_duration_picker_new, container, false);

        setupViews();
        setupSelection();

        return rootView;
    }

    private void setupViews() {
        // A transparent window background lets the layout's own shape show instead of the default
        // dialog frame.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        timeLabel = (TextView) rootView.findViewById(R.id.tv_time);
        hoursAmLayout = (LinearLayout) rootView.findViewById(R.id.ll_hours_0_11);
        hoursPmLayout = (LinearLayout) rootView.findViewById(R.id.ll_hours_12_23);

        rootView.findViewById(R.id.iv_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Commits the current strings even if nothing was tapped, so the preselected time
                // from setupSelection is accepted as is.
                targetView.setText(hourString+minuteString+" h");
                ((BaseActivity) activity).onDurationPicked(targetView);
                dismissAllowingStateLoss();
            }
        });

        rootView.findViewById(R.id.iv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel clears the target and still notifies the activity, which receives an
                // empty value.
                targetView.setText("");
                ((BaseActivity) activity).onDurationPicked(targetView);
                dismissAllowingStateLoss();
            }
        });

        rootView.findViewById(R.id.iv_drop_down).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Swaps which half of the day's hour grid is visible; pmVisible tracks the half on
                // screen.
                if(!pmVisible){
                    hoursAmLayout.setVisibility(View.GONE);
                    hoursPmLayout.setVisibility(View.VISIBLE);
                    pmVisible = true;
                }else{
                    hoursAmLayout.setVisibility(View.VISIBLE);
                    hoursPmLayout.setVisibility(View.GONE);
                    pmVisible = false;
                }
            }
        });
    }

    // Views are tagged "0".."23" for hours and "24".."27" for the quarter-hour minutes
    private void setupSelection() {

        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);

        // Pads single-digit hours to two digits, so 7 becomes "07" and 14 stays "14".
        if(hour >= 0 && hour < 10){
            hourString = "0"+hour;
        }else{
            hourString = String.valueOf(hour);
        }

        int[] attrs = {R.attr.ess_blue_text};
        // Reads the themed highlight color; the TypedArray is recycled at the end of this method.
        TypedArray ta = activity.obtainStyledAttributes(attrs);


            ((TextView) rootView.findViewWithTag(""+hour)).setTextColor(ta.getColor(0,Color.BLUE));
            rootView.findViewWithTag(""+hour).setBackgroundResource(R.drawable.ess_time_selector);



        // Rounds the minute down to a quarter hour: 37 selects tag "26" and ":30", and 5 selects
        // tag "24" and ":00".
        if(minute < 15){
            ((TextView) rootView.findViewWithTag("24")).setTextColor(ta.getColor(0,Color.BLUE));
            rootView.findViewWithTag("24").setBackgroundResource(R.drawable.ess_time_selector);
            minuteString = ":00";
        }else if(minute < 30){
            ((TextView) rootView.findViewWithTag("25")).setTextColor(ta.getColor(0,Color.BLUE));
            rootView.findViewWithTag("25").setBackgroundResource(R.drawable.ess_time_selector);
            minuteString = ":15";
        }else if(minute < 45){
            ((TextView) rootView.findViewWithTag("26")).setTextColor(ta.getColor(0,Color.BLUE));
            rootView.findViewWithTag("26").setBackgroundResource(R.drawable.ess_time_selector);
            minuteString = ":30";
        }else if(minute < 60){
            ((TextView) rootView.findViewWithTag("27")).setTextColor(ta.getColor(0,Color.BLUE));
            rootView.findViewWithTag("27").setBackgroundResource(R.drawable.ess_time_selector);
            minuteString = ":45";
        }

        // Cells 0–27 share this fragment as their listener, and onClick tells them apart by tag.
        for (int i = 0; i <= 27; i++) {
            rootView.findViewWithTag(""+i).setOnClickListener(this);
        }

        if(!minutesEnabled){
            for (int i = 24; i <= 27; i++) {
                rootView.findViewWithTag("" + i).setVisibility(View.GONE);
            }
        }

        timeLabel.setText(hourString+minuteString+" h");

        // Shows the grid half that contains the initial hour, so 14 opens the 12–23 half.
        if(hour <= 11){
            hoursAmLayout.setVisibility(View.VISIBLE);
            hoursPmLayout.setVisibility(View.GONE);
            pmVisible = false;
        }else{
            hoursAmLayout.setVisibility(View.GONE);
            hoursPmLayout.setVisibility(View.VISIBLE);
            pmVisible = true;
        }

        ta.recycle();
    }

    @Override
    public void onClick(View v) {
        // Tags are numeric strings, so tags up to 23 mean an hour cell and 24–27 mean a minute
        // cell.
        int tag = Integer.parseInt((String) v.getTag());
        highlightSelected(tag);
        if(tag <= 23){
            hourText = ""+((TextView) v).getText();
            // Pads the tapped hour the same way setupSelection does, so "7" becomes "07".
            if(Integer.parseInt(hourText) >=0 && Integer.parseInt(hourText) < 10){
                hourString = "0"+hourText;
            }else{
                hourString = hourText;
            }
        }else if(tag <= 27){
            // The minute cell's text is used verbatim as the minute part, with nothing inserted
            // between it and the hour.
            minuteText = ""+((TextView) v).getText();
            minuteString = minuteText;
        }

        timeLabel.setText(hourString+minuteString+" h");

        // Auto-commits when an hour has been tapped and either a minute has also been tapped or
        // minutes are disabled; otherwise only the label updates and the dialog stays open.
        if(!"".equals(hourText) && ((!"".equals(minuteText)) & minutesEnabled ||(!minutesEnabled))){
            if(!minutesEnabled){
                // Forces ":00" so a preselected quarter hour does not leak into the result when
                // minutes are off.
                minuteString = ":00";
            }
            targetView.setText(hourString+minuteString+" h");
            ((BaseActivity) activity).onDurationPicked(targetView);
            dismissAllowingStateLoss();
        }
    }

    /**
     * Resets every cell in the tapped group to the default color and background, then highlights
     * only the tapped cell, so each group keeps exactly one visible selection.
     */
    private void highlightSelected(int tag) {

        // Index 0 is the default text color and index 1 is the highlight color, with black and
        // blue as fallbacks.
        int[] attrs = {R.attr.ess_def_text_color,R.attr.ess_blue_text};
        TypedArray ta = activity.obtainStyledAttributes(attrs);

        if(tag <= 23){
            for (int i = 0; i <= 23; i++) {
                ((TextView) rootView.findViewWithTag(""+i)).setTextColor(ta.getColor(0,Color.BLACK));//Black
                rootView.findViewWithTag(""+i).setBackgroundResource(R.drawable.ess_hour_box_bg);
            }
            ((TextView) rootView.findViewWithTag(""+tag)).setTextColor(ta.getColor(1,Color.BLUE));//Blue
            rootView.findViewWithTag(""+tag).setBackgroundResource(R.drawable.ess_time_selector);
        }else if(tag <= 27){
            for (int i = 24; i <=27; i++) {
                ((TextView) rootView.findViewWithTag(""+i)).setTextColor(ta.getColor(0,Color.BLACK));//Black
                rootView.findViewWithTag(""+i).setBackgroundResource(R.drawable.ess_hour_box_bg);
            }
            ((TextView) rootView.findViewWithTag(""+tag)).setTextColor(ta.getColor(1,Color.BLUE));//Blue
            rootView.findViewWithTag(""+tag).setBackgroundResource(R.drawable.ess_time_selector);
        }

        ta.recycle();
    }
}
