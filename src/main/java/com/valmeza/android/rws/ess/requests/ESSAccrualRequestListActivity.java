/*
 * Hosts AccrualRequestBoardFragment in the slider layout's content frame. When the launching
 * intent has extras, it passes the week start date saved in AppPreferences and the FROM_MY_WORK
 * flag.
 */
package com.valmeza.android.rws.ess.requests;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.valmeza.android.rws.ess.core.BaseActivity;
import com.valmeza.android.rws.ess.helpers.EssLog;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.data.AppPreferences;

public class ESSAccrualRequestListActivity extends BaseActivity {

	private static final String		TAG	= "$" + ESSAccrualRequestListActivity.class.getSimpleName() + "$";

	@SuppressLint("ResourceType")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.ess_activity_slider);
			Bundle fragmentArguments = new Bundle();
			Bundle aBundle = getIntent().getExtras();
			if (aBundle != null) {
				// Both arguments are set only when extras exist; otherwise the fragment gets an
				// empty Bundle, and a missing FROM_MY_WORK extra reads as false.
				String selectedStartDate = AppPreferences.getInstance().getString("SCHEDULE_DATE_MYWORK");
				boolean isFromMyWork = aBundle.getBoolean("FROM_MY_WORK");
				fragmentArguments.putString("SEL_WEEK_START_DATE", selectedStartDate);
				fragmentArguments.putBoolean("FROM_MY_WORK",isFromMyWork);
			}
			// Runs only on first creation; after recreation the fragment manager restores the
			// existing fragment, and adding again would stack a second one.
			if (savedInstanceState == null) {
			Fragment fragment = new AccrualRequestBoardFragment();
			fragment.setArguments(fragmentArguments);
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction transaction = fragmentManager.beginTransaction();
			// Not added to the back stack. commitAllowingStateLoss avoids an exception when state is
			// already saved, but the transaction may then be lost on restore.
			transaction.replace(R.id.content_frame, fragment);
			transaction.commitAllowingStateLoss();
			}
		
		} catch (Exception oException) {
			// Any failure here is logged at debug level with an empty message.
			EssLog.debug(TAG, "");
		}
	}
}
