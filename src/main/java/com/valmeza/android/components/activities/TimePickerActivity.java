/*
 * Lets the user pick a time on a 12-hour picker, preset from the "HOURS" and "MINUTES" extras. It
 * returns the choice under the same keys with RESULT_OK. API 23 and later use getHour/setHour;
 * older versions use the deprecated current-hour calls.
 */
package com.valmeza.android.components.activities;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TimePicker;

import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.util.StorePulseUtils;

public class TimePickerActivity extends BaseActivity implements View.OnClickListener
{
    TimePicker timePicker;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setLayoutWithToolbar(R.layout.activity_time_picker, StorePulseUtils.isTablet(this));
        ImageButton applyButton = (ImageButton) findViewById(R.id.btn_apply);
        applyButton.setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_IN);
        applyButton.setOnClickListener(this);
        timePicker = (TimePicker) findViewById(R.id.timePicker);
        timePicker.setIs24HourView(false);
        Bundle bundle = getIntent().getExtras();

        if (bundle != null)
        {
            // getInt returns 0 for a missing key, so a bundle without these keys starts at 12:00
            // AM.
            int hour = bundle.getInt("HOURS");
            int minute = bundle.getInt("MINUTES");

            if (Build.VERSION.SDK_INT >= 23)
            {
                timePicker.setHour(hour);
                timePicker.setMinute(minute);
            }
            else
            {
                //noinspection deprecation
                timePicker.setCurrentHour(hour);
                //noinspection deprecation
                timePicker.setCurrentMinute(minute);
            }
        }
    }

    @Override
    public void onBackPressed()
    {
        finish();
    }

    @Override
    public void onClick(View view)
    {
        // Only a click on a view with id activity_main cancels; every other clicked view, such as
        // the apply button, returns the picked time.
        if (view.getId() == R.id.activity_main)
        {
            setResult(RESULT_CANCELED);
        }
        else
        {
            Intent intent = new Intent();

            int hour, minute;

            if (Build.VERSION.SDK_INT >= 23)
            {
                // The hour is 0–23 even though the picker shows 12-hour time: 3:30 PM returns
                // HOURS 15 and MINUTES 30.
                hour = timePicker.getHour();
                minute = timePicker.getMinute();
            }
            else
            {
                //noinspection deprecation
                hour = timePicker.getCurrentHour();
                //noinspection deprecation
                minute = timePicker.getCurrentMinute();
            }

            intent.putExtra("HOURS", hour);
            intent.putExtra("MINUTES", minute);
            setResult(RESULT_OK, intent);
        }

        // Both paths finish through onBackPressed, which keeps the result set just above.
        onBackPressed();
    }
}
