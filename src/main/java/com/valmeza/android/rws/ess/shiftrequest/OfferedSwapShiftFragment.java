/*
 * Shows a swap-shift offer read from ESSMainMyShiftRequest.swapShiftRequestsResponse: who it was
 * offered to, the shift date and time range, the role, the department and the task rows.
 * onCreateView binds the view fields and then calls populateDetails. populateDetails does nothing
 * when the response is null and otherwise fills the text views before passing the task rows to
 * ShiftRowInflater through bindTaskDetails. Exceptions are logged and the inflated view is still
 * returned.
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
import com.valmeza.android.rws.ess.shiftrequest.adapter.ShiftRowInflater;
import com.valmeza.android.rws.ess.util.AppState;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class OfferedSwapShiftFragment extends BaseFragment {

	private final static String logTag = "$" + OfferedSwapShiftFragment.class.getSimpleName() + "$";

	private TextView offeredToText;
	private TextView shiftDateText;
	private TextView shiftTimeText;
	private TextView roleText;
	private TextView deptText;
	private LinearLayout taskDetailsLayout;


	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, final ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.ess_fragment_offered_swap_shift, container, false);
		try {
			// When the fragment is not attached, the view is returned unfilled and the fields stay
			// null.
			if(this.isAdded() && getActivity() != null){
				
				TextView requestText = (TextView) view.findViewById(R.id.tv_request);
                offeredToText = (TextView) view.findViewById(R.id.tv_offered_to);
                shiftDateText = (TextView) view.findViewById(R.id.tv_shift_date);
                shiftTimeText = (TextView) view.findViewById(R.id.tv_shift_time);
                roleText = (TextView) view.findViewById(R.id.tv_role);
                deptText = (TextView) view.findViewById(R.id.tv_dept);
                taskDetailsLayout = (LinearLayout) view.findViewById(R.id.tv_task_details);
				populateDetails();
			}
			

		} catch (Exception e) {
			EssLog.warnException(logTag,e);
		}

		return view;
	}
	
	/**
	 * Depends on the static response being set before the view is created. An exception part way
	 * through leaves the remaining views with their layout text.
	 */
	private void populateDetails(){
        try {
        	if(this.isAdded() && getActivity() != null){
        		if(ESSMainMyShiftRequest.swapShiftRequestsResponse != null){
	        		if(!ViewUtils.isBlank(ESSMainMyShiftRequest.swapShiftRequestsResponse.getOfferedToName())){
	        			offeredToText.setText(ESSMainMyShiftRequest.swapShiftRequestsResponse.getOfferedToName());
	        		}
	        		SimpleDateFormat dateFormat = new SimpleDateFormat(AppState.dateFormatWeekdayMonthDay,Locale.getDefault());
	           	 	SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd",Locale.getDefault());
	           	 	// The shift date is a number in yyyyMMdd form, parsed from its digit string
	           	 	// and then reformatted.
	           	 	Date newDate = sdf.parse(ESSMainMyShiftRequest.swapShiftRequestsResponse.getShiftDate()+"");
	           	 	String dateString = dateFormat.format(newDate);
	        		shiftDateText.setText(dateString);
	        		
	        		// The end is start plus duration, wrapped past 1440, e.g. start 1380 plus 120
	        		// gives 1500, shown as 1380 to 60.
	        		int endMinutes = ESSMainMyShiftRequest.swapShiftRequestsResponse.getStartMinutes() + ESSMainMyShiftRequest.swapShiftRequestsResponse.getDurationMinutes();
	        		if(endMinutes > 1440){endMinutes = endMinutes - 1440;}
	        		shiftTimeText.setText(TimeUtils.formatTimeRange(ESSMainMyShiftRequest.swapShiftRequestsResponse.getStartMinutes(),endMinutes, getActivity()));
	        		
	        		// The role line joins the group name looked up by staffGroupCode with the
	        		// department looked up by staffGroupId, e.g. "<group>, <dept>". It drops the
	        		// department part when that lookup is blank.
	        		String deptName = ConfigParser.getDeptNameForStaffGroup(ESSMainMyShiftRequest.swapShiftRequestsResponse.getStaffGroupId());
	        		if(!ViewUtils.isBlank(deptName)){
	        			roleText.setText(ConfigParser.getStaffGroupName(ESSMainMyShiftRequest.swapShiftRequestsResponse.getStaffGroupCode())+ ", "+deptName );
	        		}else{
	        			roleText.setText(ConfigParser.getStaffGroupName(ESSMainMyShiftRequest.swapShiftRequestsResponse.getStaffGroupCode()));
	        		}
	        		
	        		// Uses getDepartmentName on staffGroupId, a different lookup from the
	        		// getDeptNameForStaffGroup call used for the role line.
	        		deptText.setText(ConfigParser.getDepartmentName(ESSMainMyShiftRequest.swapShiftRequestsResponse.getStaffGroupId()));
	        		bindTaskDetails();
	        	}
        	}
        } catch (Exception e) {
        	EssLog.infoException(logTag, e);
        }
    }

    /**
     * Called only after the null check in populateDetails. It passes the task list, the sum of
     * taskOffset and taskLength as one value, and the shared meetings map to ShiftRowInflater,
     * which adds rows into taskDetailsLayout.
     */
    private void bindTaskDetails() {
        ShiftRowInflater.addTaskRows(taskDetailsLayout,
                ESSMainMyShiftRequest.swapShiftRequestsResponse.getTaskList(),
                ESSMainMyShiftRequest.swapShiftRequestsResponse.getTaskOffset() + ESSMainMyShiftRequest.swapShiftRequestsResponse.getTaskLength(),
                ESSMainMyShiftRequest.meetingsDetailsMap, getContext());
    }

}
