/*
 * Shows a LeaderCalendarFragment below a toolbar titled with the LEADER_CAL string. The fragment
 * is added only when there is no saved state; after recreation the fragment manager restores the
 * existing one, so adding again would stack a second copy.
 */
package com.valmeza.android.components.activities;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.WindowManager;

import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.project.calendar.fragments.LeaderCalendarFragment;

public class LeaderShipCalHolderActivity extends LogoutActivity {

    private static final String TAG = LeaderShipCalHolderActivity.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_leader_ship_cal_holder);
        initToolbar();

        if (savedInstanceState == null) showCalendarFragment();
    }

    private void initToolbar() {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setContentInsetsAbsolute(0, 0);
        setSupportActionBar(toolbar);
        setTitleText(getString(R.string.LEADER_CAL));
    }

    private void showCalendarFragment() {
        // replace() into the container id from the design support library's R, tagged with this
        // class's simple name.
        getSupportFragmentManager().beginTransaction().replace(android.support.design.R.id.container, LeaderCalendarFragment.newInstance(), TAG).commit();
    }
}
