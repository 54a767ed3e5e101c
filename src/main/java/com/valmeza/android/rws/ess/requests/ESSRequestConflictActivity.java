/*
 * Displays the conflicts returned for a request as two stacked tables, availability conflicts and
 * schedule conflicts, built row by row from lists passed in the launching intent. onCreate reads
 * the extras into fields and calls showConflicts once. showConflicts hides empty sections, fills
 * the others through showAvpConflicts and showScheduleConflicts, and may raise an alert after a
 * submit. Both section builders append a title, a column header and data rows made by
 * createConflictRow into their LinearLayout.
 */
package com.valmeza.android.rws.ess.requests;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valmeza.android.common.ViewUtils;
import com.valmeza.android.rws.ess.core.BaseActivity;
import com.valmeza.android.rws.ess.helpers.EssLog;
import com.valmeza.android.rws.ess.helpers.TimeUtils;
import com.valmeza.android.rws.ess.model.RangeRecord;
import com.valmeza.android.rws.ess.model.TextPair;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.rws.ess.util.AppState;

import java.util.ArrayList;

public class ESSRequestConflictActivity extends BaseActivity {

	private static final String TAG =
			"$" + ESSRequestConflictActivity.class.getSimpleName() + "$";

	private LinearLayout shiftConflictLayout,avpConflictLayout;
	private ImageButton homeButton;
	private ArrayList<RangeRecord> shiftConflicts;
	private ArrayList<TextPair> avpConflicts;
	/**
	 * False unless the intent says the request was submitted; it drives the red border and the
	 * alert.
	 */
	private boolean isSubmitClicked = false ;
	/**
	 * D and T pick the alert title, and a blank value uses the generic error title.
	 */
	private String requestType;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ess_request_conflict_activity);
		try {
			shiftConflictLayout = findViewById(R.id.ll_shift_conflict_details);
			avpConflictLayout = findViewById(R.id.ll_avp_conflict_details);
			homeButton = findViewById(R.id.btn_home);

			Bundle aBundle = getIntent().getExtras();
			if(aBundle!=null) {
				if(aBundle.containsKey("SHIFT_CONFLICT_DATA")) {
					// A value that is not an ArrayList throws ClassCastException, which is caught
					// below, and showConflicts is then skipped.
					shiftConflicts = (ArrayList<RangeRecord>) aBundle.getSerializable("SHIFT_CONFLICT_DATA");
				}
				if(aBundle.containsKey("AVP_CONFLICT_DATA")){
					avpConflicts = (ArrayList<TextPair>) aBundle.getSerializable("AVP_CONFLICT_DATA");
				}
				if(aBundle.containsKey("IS_SUBMIT_CLICKED")){
					isSubmitClicked = aBundle.getBoolean("IS_SUBMIT_CLICKED");
				}
				if(aBundle.containsKey("REQUEST_TYPE")){
					requestType = aBundle.getString("REQUEST_TYPE");
				}
			}
			showConflicts();
		} catch (Exception oException) {
			EssLog.infoException(TAG, oException);
		}
	}

	private void showConflicts(){
		try{
			homeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onBackPressed();
				}
			});
			// Each section is hidden on its own when ViewUtils.isEmptyList reports its list empty,
			// so one table can show without the other.
			if(ViewUtils.isEmptyList(avpConflicts)&&
				   ViewUtils.isEmptyList(shiftConflicts)){
				avpConflictLayout.setVisibility(View.GONE);
				shiftConflictLayout.setVisibility(View.GONE);
			}else{
				if(!ViewUtils.isEmptyList(avpConflicts)) {
					showAvpConflicts();
				}else{
					avpConflictLayout.setVisibility(View.GONE);
				}
				if (!ViewUtils.isEmptyList(shiftConflicts)) {
					showScheduleConflicts();
				}else{
					shiftConflictLayout.setVisibility(View.GONE);
				}
			}
			// The alert appears only after a submit with availability conflicts; schedule
			// conflicts alone never raise it, and a non-blank type other than D or T shows none.
			if(!ViewUtils.isEmptyList(avpConflicts)&&isSubmitClicked){
				if(ViewUtils.isBlank(requestType)){
					showAlert(getString(R.string.ess_error_title),getString(R.string.ess_highlighted_request_error));
				}else if("D".equals(requestType)){
					showAlert(getString(R.string.ess_day_off_hdr1),getString(R.string.ess_highlighted_request_error));
				}else if("T".equals(requestType)){
					showAlert(getString(R.string.ess_time_off_hdr),getString(R.string.ess_highlighted_request_error));
				}
			}
		}catch(Exception e) {
			EssLog.infoException(TAG, e);
		}
	}


	private void showAvpConflicts(){
		try{
			if(!ViewUtils.isEmptyList(avpConflicts)){
				avpConflictLayout.setVisibility(View.VISIBLE);
				// Rows are appended, so a second call would repeat them; showConflicts calls each
				// builder at most once.
				View hdrView = LayoutInflater.from(this).inflate(R.layout.ess_hdr_layout,null,false);
				TextView  hdrName = hdrView.findViewById(R.id.tv_hdr);
				hdrName.setText(getString(R.string.ess_avp_conflicts));
				avpConflictLayout.addView(hdrView);
				// The column header reuses the data-row layout with the Date and Conflict labels
				// and differs only by its sub-header background colour.
				View headerView = createConflictRow(R.layout.ess_accrual_conflict_details_item,getString(R.string.ess_date),getString(R.string.ess_conflict));
				if(headerView!=null){
					headerView.setBackgroundColor(getResources().getColor(R.color.ess_sub_header_color));
					avpConflictLayout.addView(headerView);
				}
				for(int i = 0; i < avpConflicts.size();i++){
					TextPair aEntry = avpConflicts.get(i);
					// Entries may hold HTML markup; Html.fromHtml parses it and String.valueOf
					// keeps only the text, dropping styling.
					View contentView = createConflictRow(R.layout.ess_accrual_conflict_details_item,String.valueOf(Html.fromHtml(aEntry.getFirst())),String.valueOf(Html.fromHtml(aEntry.getSecond())));
					if(contentView!=null){
						avpConflictLayout.addView(contentView);
					}
				}
				if(isSubmitClicked){
					avpConflictLayout.setBackgroundResource(R.drawable.ess_red_border);
					// The 1-pixel padding keeps child rows from covering the red border drawable;
					// clearing both gives a plain section.
					avpConflictLayout.setPadding(1,1,1,1);
				}else{
					avpConflictLayout.setBackgroundResource(0);
					avpConflictLayout.setPadding(0,0,0,0);
				}

			}
		}catch(Exception e) {
			EssLog.infoException(TAG, e);
		}
	}
	private void showScheduleConflicts(){
		try{
			if(!ViewUtils.isEmptyList(shiftConflicts)){
				shiftConflictLayout.setVisibility(View.VISIBLE);
				View hdrView = LayoutInflater.from(this).inflate(R.layout.ess_hdr_layout,null,false);
				TextView  hdrName = hdrView.findViewById(R.id.tv_hdr);
				hdrName.setText(getString(R.string.ess_schedule_conflicts));
				shiftConflictLayout.addView(hdrView);
				View headerView = createConflictRow(R.layout.ess_accrual_conflict_details_item,getString(R.string.ess_date),getString(R.string.ess_conflict));
				headerView.setBackgroundColor(getResources().getColor(R.color.ess_sub_header_color));
				shiftConflictLayout.addView(headerView);
				for(int i = 0; i < shiftConflicts.size();i++){
					RangeRecord aEntry = shiftConflicts.get(i);
					// The timestamp is read as yyyyMMdd and reformatted to
					// AppState.dateFormatSlashed. The range end is minValue + maxValue, so
					// maxValue is added to the start as a length: minValue 540 and maxValue 480
					// pass 540 and 1020.
					View contentView = createConflictRow(R.layout.ess_accrual_conflict_details_item,TimeUtils.reformatDate(String.valueOf(aEntry.getTimestamp()),"yyyyMMdd",AppState.dateFormatSlashed,this),TimeUtils.formatTimeRange(aEntry.getMinValue(),aEntry.getMinValue()+aEntry.getMaxValue(),this));
					if(contentView!=null){
						shiftConflictLayout.addView(contentView);
					}
				}
			}
		}catch(Exception e) {
			EssLog.infoException(TAG, e);
		}
	}
	private View createConflictRow(int layoutId,String date,String shift){
		// Inflated without a parent, so the root's XML layout parameters are dropped and the
		// caller's addView applies LinearLayout defaults. If setting the text fails, the failure
		// is logged and the row is still returned.
		LinearLayout hdrLayout = (LinearLayout) LayoutInflater.from(this).inflate(layoutId,null,false);
		try{
			TextView tvDate = hdrLayout.findViewById(R.id.tv_date);
			TextView tvShift = hdrLayout.findViewById(R.id.tv_shift);
			tvDate.setText(date);
			tvShift.setText(shift);
		}catch(Exception e){
			EssLog.infoException(TAG,e);
		}
		return hdrLayout;
	}

}
