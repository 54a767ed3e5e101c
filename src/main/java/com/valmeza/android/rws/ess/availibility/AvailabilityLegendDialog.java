/*
 * Shows the availability colour legend as a dialog fragment anchored to the top right of the
 * screen. The vertical margin is 5% of the screen height on tablets and 10% otherwise. Each legend
 * row is shown or removed from layout by a setting: the base, preferred and on-call rows follow
 * session flags held by the application, and the temporary row follows a configuration flag. Any
 * exception is logged, and the inflated view is still returned.
 */
package com.valmeza.android.rws.ess.availibility;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.valmeza.android.rws.ess.core.BaseDialogFragment;
import com.valmeza.android.rws.ess.core.ESSApplication;
import com.valmeza.android.rws.ess.core.SessionKey;
import com.valmeza.android.rws.ess.helpers.ConfigParser;
import com.valmeza.android.rws.ess.helpers.EssLog;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;

public class AvailabilityLegendDialog extends BaseDialogFragment {
	
	private static final String tag = "$"+ AvailabilityLegendDialog.class.getSimpleName()+"$";
	
	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.ess_thm2_111_availability_legend_popup, container, false);
		try {
			// Without an attached activity the application can't be reached, so the view is
			// returned with its rows as inflated.
			if (!isAdded() || getActivity() == null) return view;

			if (getDialog() != null) {
				if (getDialog().getWindow() != null) {
					WindowManager.LayoutParams wlmp = getDialog().getWindow().getAttributes();
					wlmp.gravity = Gravity.TOP | Gravity.RIGHT;
					if (getResources().getBoolean(R.bool.is_tablet))
						wlmp.verticalMargin = 0.05f;
					else
						wlmp.verticalMargin = 0.10f;
					getDialog().getWindow().setAttributes(wlmp);
				}
			}
			
			ESSApplication app = (ESSApplication) getActivity().getApplicationContext();
	    	
	    	LinearLayout ll_base_legend = (LinearLayout) view.findViewById(R.id.ll_base_legend);
			LinearLayout ll_preferred_legend = (LinearLayout) view.findViewById(R.id.ll_preferred_legend);
			LinearLayout ll_on_call_legend = (LinearLayout) view.findViewById(R.id.ll_on_call_legend);
			LinearLayout ll_temp_legend = (LinearLayout) view.findViewById(R.id.ll_temp_legend);
			
			// Session values are cast to Boolean, so a null value fails when unboxed. The failure
			// is logged and leaves the remaining rows as inflated.
			if ((Boolean)app.getValue(SessionKey.DISPLAY_BASE_AVAILABILITY)) {
	    		ll_base_legend.setVisibility(View.VISIBLE);
	    	} else {
	    		ll_base_legend.setVisibility(View.GONE);
	    	}
	    	if ((Boolean)app.getValue(SessionKey.DISPLAY_PREFERRED_AVAILABILITY)) { 
	    		ll_preferred_legend.setVisibility(View.VISIBLE);
	    	} else {
	    		ll_preferred_legend.setVisibility(View.GONE);
	    	}
	    	if ((Boolean)app.getValue(SessionKey.DISPLAY_ON_CALL_AVAILABILITY)) {
	    		ll_on_call_legend.setVisibility(View.VISIBLE);
	    	} else {
	    		ll_on_call_legend.setVisibility(View.GONE);
	    	}
	    	// Unlike the other three rows, this flag comes from the TEMPORARY entry of
	    	// availibilityPreferences in the UI configuration, with true passed as the default.
	    	boolean DISPLAY_TEMPORARY_AVAILABILITY = ConfigParser.getUicBoolean("availibilityPreferences", "TEMPORARY", true);
	    	if (DISPLAY_TEMPORARY_AVAILABILITY) {
	    		ll_temp_legend.setVisibility(View.VISIBLE);
	    	} else {
	    		ll_temp_legend.setVisibility(View.GONE);
	    	}
			
		} catch (Exception e){
			EssLog.infoException(tag, e);
		}
        return view;
	}
	
}
