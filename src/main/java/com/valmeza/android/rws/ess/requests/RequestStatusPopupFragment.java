/*
 * Shows a popup dialog that inflates a fixed layout and moves its window to the top-right corner.
 * Positioning runs inside onCreateView, and any failure there is only logged, so the view is still
 * returned.
 */
package com.valmeza.android.rws.ess.requests;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.valmeza.android.rws.ess.core.BaseDialogFragment;
import com.valmeza.android.rws.ess.helpers.EssLog;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;

public class RequestStatusPopupFragment extends BaseDialogFragment {
	
	/**
	 * The tag is the simple class name wrapped in dollar signs and is passed to EssLog when
	 * positioning fails.
	 */
	private static final String logTag = "$" + RequestStatusPopupFragment.class.getSimpleName() + "$";
	private View popupView; 

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);
		
		View root = inflater.inflate(R.layout.ess_thm2_111_req_status_popup, container, false);
		popupView = root;
		try
		{
			// Window placement is wrapped so that a failure to read or apply window attributes
			// cannot stop the popup from being created.
			pinToTopRight();
		} catch (Exception ex)
		{
			EssLog.infoException(logTag, ex);
		}
		return root;
	}
	
	// Pins the popup to the top-right corner, slightly below the top edge.
	private void pinToTopRight()
	{
		// With no dialog or no window there is nothing to position, and the popup keeps the
		// default placement.
		if(getDialog() != null && getDialog().getWindow() != null)
		{
			WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
			params.gravity = Gravity.TOP | Gravity.RIGHT;
			// The margin is a fraction of the container height, so 0.1 sets the popup one tenth of
			// the height below the top edge.
			params.verticalMargin = .1f;
	
			getDialog().getWindow().setAttributes(params);		
		}
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		popupView = null;
	}
}
