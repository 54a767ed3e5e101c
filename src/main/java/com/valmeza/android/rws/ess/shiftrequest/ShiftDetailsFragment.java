/*
 * Shows the details of one selected shift request and lets the user withdraw it or edit and submit
 * its notes. onCreateView looks up every view and then calls bindShift. bindShift reads the
 * request, shift, day plans, notes and unit data from static fields of ESSMainMyShiftRequest and
 * AppState, so those must be filled before the view is created. bindShift builds the request card
 * through inflateDetails, which also assigns myNotesText; openNotesEditor, onActivityResult and
 * submitUpdate then all read or write that one text view. Clicks go through onClick to the notes
 * editor, the notes update task or a withdraw confirmation dialog.
 */
package com.valmeza.android.rws.ess.shiftrequest;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.valmeza.android.common.ViewUtils;
import com.valmeza.android.rws.ess.core.BaseFragment;
import com.valmeza.android.rws.ess.helpers.ConfigParser;
import com.valmeza.android.rws.ess.helpers.EssLog;
import com.valmeza.android.rws.ess.helpers.TimeUtils;
import com.valmeza.android.rws.ess.model.AddressRecord;
import com.valmeza.android.rws.ess.model.ChapterSection;
import com.valmeza.android.rws.ess.model.LocationInfo;
import com.valmeza.android.rws.ess.model.PagedQuery;
import com.valmeza.android.rws.ess.model.ShiftNote;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.rws.ess.shiftrequest.adapter.ShiftRowInflater;
import com.valmeza.android.rws.ess.util.AppState;

import org.json.JSONObject;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The fragment is its own click listener for the update and withdraw buttons, while the map link
 * gets its own anonymous listener in bindShift.
 */
public class ShiftDetailsFragment extends BaseFragment implements View.OnClickListener{

    /**
     * Tag passed to every EssLog call in this class: the simple class name with a dollar sign on
     * each side.
     */
    private final static String LOG_TAG = "$"+ShiftDetailsFragment.class.getSimpleName()+"$";

	/**
	 * Shared by openNotesEditor and onActivityResult; an editor result is applied only when this
	 * code matches and the result is RESULT_OK.
	 */
	private static final int EDITOR_REQUEST_CODE = 1;

    /**
     * Taken from ESSMainMyShiftRequest.selectedShift at the start of bindShift. inflateDetails and
     * showSchedule both read it, so it must be assigned before either runs.
     */
    private ChapterSection shift;
    private TextView shiftDateText,shiftTimeText, deptText, roleText, requestedByText, requestedOnText, locationText, mapItText;
    private LinearLayout shiftDetailsLayout, locationLayout,requestedLayout, myShiftDetailsLayout, storeHoursLayout, specialEventsLayout, blackoutLayout;
    private LinearLayout shiftNotesLayout, notesLayout,timeOffLayout,releasedToLayout;
    /**
     * myNotesText is not found in onCreateView; inflateDetails assigns it from the request card,
     * which is only built for advanced requests.
     */
    private TextView specialEventsText, storeHoursText, storeHoursValueText,blackoutText,myNotesText,timeOffText,releasedToText,releasedToLabelText;
    private Button updateButton, withdrawButton;
    /**
     * Computed in onCreateView before bindShift, which reads it when it builds the request card.
     */
    private boolean hideHeader=false;

    /**
     * Inflates the fragment layout, finds each view and fills it through bindShift. Exceptions are
     * only logged, so the inflated view is returned even if lookup or binding fails part way.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v   =   inflater.inflate(R.layout.ess_fragment_my_shift_details, container, false);
        try{
            // Every field lookup happens before bindShift because bindShift writes to these fields
            // directly and does not look them up again.
            if(isAdded() && getActivity()!=null){
				ScrollView scrollView=(ScrollView)v.findViewById(R.id.my_shift_details_scroll_view);
                shiftDateText = (TextView)v.findViewById(R.id.tv_shift_date);
                shiftTimeText = (TextView)v.findViewById(R.id.tv_shift_time);
                deptText = (TextView)v.findViewById(R.id.tv_dept);
                roleText = (TextView)v.findViewById(R.id.tv_role);
                requestedByText = (TextView)v.findViewById(R.id.tv_requested_by);
                requestedOnText = (TextView)v.findViewById(R.id.tv_requested_on);
                locationText = (TextView)v.findViewById(R.id.tv_shift_location);
                mapItText = (TextView)v.findViewById(R.id.tv_map_it);
                shiftDetailsLayout = (LinearLayout) v.findViewById(R.id.tv_shift_details);
                locationLayout = (LinearLayout)v.findViewById(R.id.ll_loc);
                updateButton = (Button)v.findViewById(R.id.BTN_update);
                withdrawButton = (Button)v.findViewById(R.id.BTN_withdraw);
                requestedLayout = (LinearLayout)v.findViewById(R.id.ll_requested);
                myShiftDetailsLayout = (LinearLayout)v.findViewById(R.id.ll_my_shift_details);
                storeHoursLayout = (LinearLayout)v.findViewById(R.id.ll_store_hours);
                specialEventsLayout = (LinearLayout)v.findViewById(R.id.ll_special_events);
                blackoutLayout = (LinearLayout)v.findViewById(R.id.ll_blackout);
                shiftNotesLayout = (LinearLayout)v.findViewById(R.id.ll_shift_notes);
                notesLayout = (LinearLayout)v.findViewById(R.id.ll_notes);
                specialEventsText = (TextView)v.findViewById(R.id.tv_special_events);
                storeHoursText = (TextView)v.findViewById(R.id.tv_store_hours);
                storeHoursValueText = (TextView) v.findViewById(R.id.tv_store_hours_text);
                blackoutText = (TextView)v.findViewById(R.id.tv_blackout);
                timeOffLayout = (LinearLayout)v.findViewById(R.id.ll_time_off);
                timeOffText= (TextView)v.findViewById(R.id.tv_time_off);
				releasedToLayout=(LinearLayout)v.findViewById(R.id.ll_released_to);
				releasedToText=(TextView)v.findViewById(R.id.tv_released_to);
				releasedToLabelText=(TextView)v.findViewById(R.id.tv_released_to_label);
                // True only for the MySWO and MyEWO request types. It has to be set before the
                // bindShift call below, which uses it to hide the request card header.
                hideHeader = "MySWO".equals(ESSMainMyShiftRequest.requestType) || "MyEWO".equals(ESSMainMyShiftRequest.requestType);

                updateButton.setOnClickListener(this);
                withdrawButton.setOnClickListener(this);
                bindShift();
            }
        }catch(Exception e){
            EssLog.warnException(LOG_TAG,e);
        }
        return v;
    }

    /**
     * Fills every section from static request state. It runs in this order: the request card and
     * buttons, date and time, role, requested-on text, special events, store hours, blackout, time
     * off, released-to stores, shift notes, task rows and finally location. Each section shows or
     * hides its own layout, based on whether it has data.
     */
    private void bindShift(){
        try{
            if(isAdded() && getActivity()!=null){
                // The shift is read from static state at bind time. Later changes to
                // ESSMainMyShiftRequest are not shown until the view is created again.
                shift = ESSMainMyShiftRequest.selectedShift;

                // Only advanced requests get the request card and the withdraw button. The update
                // button is set to GONE in every branch of this method.
                if(ESSMainMyShiftRequest.isShiftAdv){
                    View view1 = inflateDetails(R.layout.ess_my_shift_request_details);
                    if(hideHeader)
                        view1.findViewById(R.id.header).setVisibility(View.GONE);
                    myShiftDetailsLayout.addView(view1);

                    // A past-date request shows no buttons at all. A future one shows only
                    // withdraw.
                    if(ESSMainMyShiftRequest.isPastDateShift){
                        withdrawButton.setVisibility(View.GONE);
                        updateButton.setVisibility(View.GONE);
                    }else{
                        withdrawButton.setVisibility(View.VISIBLE);
                        updateButton.setVisibility(View.GONE);
                    }
                }else{
                    updateButton.setVisibility(View.GONE);
                    withdrawButton.setVisibility(View.GONE);
                }
                // Inner try: an exception at any step stops the remaining sections, location
                // included, and is logged at info level. Views set before the failure keep their
                // values.
                try {
                    // getStartPage is used as an integer in yyyyMMdd form. It is turned into a
                    // string, parsed and then reformatted with the app's weekday-month-day
                    // pattern.
                    shiftDateText.setText(new SimpleDateFormat(AppState.dateFormatWeekdayMonthDay, Locale.getDefault()).format(
                            new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).parse(shift.getStartPage() + "")));
                    // end minute wraps past midnight (1440 minutes in a day)
                    int endIndex = (shift.getEndPage() + shift.getLineCount())>1440?(shift.getEndPage() + shift.getLineCount())-1440: (shift.getEndPage() + shift.getLineCount());
                    shiftTimeText.setText(TimeUtils.formatTimeRange(shift.getEndPage(),endIndex, getActivity()));
                    // The role reads "group name, department name" when the department lookup is
                    // non-blank. Otherwise it is only the group name. deptText always gets the
                    // department name, even when blank.
                    if (!ViewUtils.isBlank(ConfigParser.getDeptNameForStaffGroup(shift.getTitle())))
                        roleText.setText(ConfigParser.getStaffGroupName(shift.getTitle()) + ", " + ConfigParser.getDeptNameForStaffGroup(shift.getTitle()));
                    else
                        roleText.setText(ConfigParser.getStaffGroupName(shift.getTitle()));
                    deptText.setText(ConfigParser.getDeptNameForStaffGroup(shift.getTitle()));

                    // requestedLayout is set to GONE whether or not swap data exists, but the
                    // requested-by and requested-on texts are still filled when it does.
                    if(ESSMainMyShiftRequest.swapShiftRequests!=null){
                        requestedLayout.setVisibility(View.GONE);
                    if(!ViewUtils.isBlank(ESSMainMyShiftRequest.swapShiftRequests.getReason())){
                        requestedByText.setText(ESSMainMyShiftRequest.swapShiftRequests.getReason());
                    }
                        // getLastUpdate is used as epoch milliseconds through Date.setTime. A null
                        // or zero value clears the requested-on text instead.
                        if(ESSMainMyShiftRequest.swapShiftRequests.getLastUpdate()!=null && ESSMainMyShiftRequest.swapShiftRequests.getLastUpdate()!=0){
                            Date ssdRequestDate = new Date();
                            ssdRequestDate.setTime(ESSMainMyShiftRequest.swapShiftRequests.getLastUpdate());
                            String dateValue = new SimpleDateFormat(AppState.dateFormatWeekdayMonthDay, Locale.getDefault()).format(ssdRequestDate);
                            String timeValue="";
                            // A USE_24HR_FMT property of "Y" gives a 24-hour time such as 14:05.
                            // Any other value gives 12-hour time with lowercase markers, so 14:05
                            // becomes "02:05 pm".
                            if("Y".equals(AppState.properties.getProperty(getString(R.string.USE_24HR_FMT))))timeValue = new SimpleDateFormat("HH:mm", Locale.getDefault()).format(ssdRequestDate);
                            else{
                                SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a",Locale.getDefault());
                                DateFormatSymbols symbols = new DateFormatSymbols(Locale.getDefault());
                                symbols.setAmPmStrings(new String[] { "am", "pm" });
                                sdf.setDateFormatSymbols(symbols);
                                timeValue=sdf.format(ssdRequestDate);
                            }

                            // Produces the date, the localized ess_at word and the time, each
                            // joined by single spaces.
                            requestedOnText.setText(dateValue + " " + getString(R.string.ess_at) + " " + timeValue);
                        }else{
                            requestedOnText.setText("");
                        }

                    }else{
                        requestedLayout.setVisibility(View.GONE);
                    }


                    // Day plans are keyed by the string form of ESSMainMyShiftRequest.date. With
                    // no entry for that key, all three day sections are hidden in the else branch.
                    if(ESSMainMyShiftRequest.shiftsByDate!=null && ESSMainMyShiftRequest.shiftsByDate.containsKey(String.valueOf(ESSMainMyShiftRequest.date))) {
                        ArrayList<PagedQuery> dayPlans = ESSMainMyShiftRequest.shiftsByDate.get(String.valueOf(ESSMainMyShiftRequest.date));

                        // A plan tagged "A" sets the text and stops the loop. An untagged plan
                        // that is enabled and not locked sets the text but the loop goes on, so
                        // the last such plan wins unless an "A" plan comes later. A blank label
                        // falls back to ess_special_day.
                        boolean areSplEventsFound = false;
                        for (int i = 0; i < dayPlans.size(); i++) {
                            PagedQuery pagedQuery = dayPlans.get(i);

                            if (pagedQuery.getTag().equals("A")) {
                                if (!ViewUtils.isBlank(pagedQuery.getLabel()))
                                    specialEventsText.setText(pagedQuery.getLabel());
                                else
                                    specialEventsText.setText(getString(R.string.ess_special_day));
                                specialEventsLayout.setVisibility(View.VISIBLE);
                                areSplEventsFound = true;
                                break;
                            } else {
                                if (pagedQuery.isEnabled() && !pagedQuery.isLocked()) {
                                    if (!ViewUtils.isBlank(pagedQuery.getLabel()))
                                        specialEventsText.setText(pagedQuery.getLabel());
                                    else
                                        specialEventsText.setText(getString(R.string.ess_special_day));
                                    specialEventsLayout.setVisibility(View.VISIBLE);
                                    areSplEventsFound = true;
                                }
                            }
                        }
                        if (!areSplEventsFound) {
                            specialEventsLayout.setVisibility(View.GONE);
                        }
                        // Every plan tagged "E" is sorted by description: "ST01" becomes the store
                        // hours object and any other description the pharmacy hours object. When
                        // several match, the later one overwrites the earlier one.
                        boolean areStoreHoursFound = false;
                        PagedQuery storeHoursObj = null, pharmacyHoursObj = null;
                        for (int i = 0; i < dayPlans.size(); i++) {
                            PagedQuery pagedQuery = dayPlans.get(i);
                            if (pagedQuery.getTag().equals("E")) {
                                if ("ST01".equals(pagedQuery.getDescription())) {
                                    storeHoursObj = pagedQuery;
                                    areStoreHoursFound = true;
                                } else {
                                    pharmacyHoursObj = pagedQuery;
                                    areStoreHoursFound = true;
                                }
                            }
                        }
                        // Store hours take priority. Pharmacy hours are shown only when the store
                        // object is missing, or when it has exactly one of the two all-day markers
                        // (count 0, or count plus offset 1440).
                        if (areStoreHoursFound) {
                            if (storeHoursObj == null && pharmacyHoursObj == null)
                                storeHoursLayout.setVisibility(View.GONE);
                            else {
                                storeHoursLayout.setVisibility(View.VISIBLE);
                                if (storeHoursObj != null) {
                                    // Count 0 with count plus offset 1440 means a range from
                                    // minute 0 lasting the whole day. That case shows the fixed
                                    // ess_store_hours_text string in place of a time range.
                                    if (storeHoursObj.getCount() == 0 && (storeHoursObj.getCount() + storeHoursObj.getOffset() == 1440)) {
                                        storeHoursText.setText(getString(R.string.ess_store_hours_text));
                                        storeHoursValueText.setText(getString(R.string.ess_store_hours));
                                    } else if (storeHoursObj.getCount() == 0 || (storeHoursObj.getCount() + storeHoursObj.getOffset() == 1440)) {
                                        if (pharmacyHoursObj != null) {
                                            if (pharmacyHoursObj.getCount() == 0 && (pharmacyHoursObj.getCount() + pharmacyHoursObj.getOffset() == 1440)) {
                                                storeHoursText.setText(getString(R.string.ess_all_day));
                                                storeHoursValueText.setText(getString(R.string.ess_pharmacy_hours));
                                            } else if (pharmacyHoursObj.getCount() == 0 || (pharmacyHoursObj.getCount() + pharmacyHoursObj.getOffset() == 1440)) {
                                                // The pharmacy object also has exactly one marker,
                                                // so no hours are shown.
                                                storeHoursLayout.setVisibility(View.GONE);
                                            } else {
                                                // Count is the start minute and count plus offset
                                                // the end, wrapped past 1440. For example, 480 plus
                                                // 1080 gives 1560, shown as a range ending at 120.
                                                int storeHoursValue = pharmacyHoursObj.getCount() + pharmacyHoursObj.getOffset();
                                                storeHoursValue = storeHoursValue>1440?storeHoursValue-1440:storeHoursValue;
                                                storeHoursText.setText(TimeUtils.formatTimeRange(pharmacyHoursObj.getCount(), storeHoursValue, getActivity()));
                                                storeHoursValueText.setText(getString(R.string.ess_pharmacy_hours));
                                            }
                                        }
                                    } else {
                                        // Same wrap as for pharmacy hours, applied to the store
                                        // object when neither all-day marker holds.
                                        int storeHoursValue = storeHoursObj.getCount() + storeHoursObj.getOffset();
                                        storeHoursValue = storeHoursValue>1440?storeHoursValue-1440:storeHoursValue;
                                        storeHoursText.setText(TimeUtils.formatTimeRange(storeHoursObj.getCount(), storeHoursValue, getActivity()));
                                        storeHoursValueText.setText(getString(R.string.ess_store_hours));
                                    }
                                }else if(pharmacyHoursObj != null){
                                    if (pharmacyHoursObj.getCount() == 0 && (pharmacyHoursObj.getCount() + pharmacyHoursObj.getOffset() == 1440)) {
                                        storeHoursText.setText(getString(R.string.ess_all_day));
                                        storeHoursValueText.setText(getString(R.string.ess_pharmacy_hours));
                                    } else if (pharmacyHoursObj.getCount() != 0 && (pharmacyHoursObj.getCount() + pharmacyHoursObj.getOffset() != 1440)) {
                                        int storeHoursValue = pharmacyHoursObj.getCount() + pharmacyHoursObj.getOffset();
                                        storeHoursValue = storeHoursValue>1440?storeHoursValue-1440:storeHoursValue;
                                        storeHoursText.setText(TimeUtils.formatTimeRange(pharmacyHoursObj.getCount(), storeHoursValue, getActivity()));
                                        storeHoursValueText.setText(getString(R.string.ess_pharmacy_hours));
                                    } else {
                                        storeHoursLayout.setVisibility(View.GONE);
                                    }
                                }
                            }
                        } else {
                            storeHoursLayout.setVisibility(View.GONE);
                        }

                        // A plan tagged "B", or any plan that is enabled and locked, shows the
                        // blackout text and stops the loop, so the first match wins. A blank label
                        // falls back to ess_holiday.
                        boolean isBlackOutFound = false;
						for (int i = 0; i < dayPlans.size(); i++) {
							PagedQuery pagedQuery = dayPlans.get(i);
							if (pagedQuery.getTag().equals("B")) {
								blackoutLayout.setVisibility(View.VISIBLE);
								if (!ViewUtils.isBlank(pagedQuery.getLabel())) {
									blackoutText.setText(pagedQuery.getLabel());
								} else {
									blackoutText.setText(getString(R.string.ess_holiday));
								}
								isBlackOutFound = true;
								break;
							} else {
								if (pagedQuery.isEnabled() && pagedQuery.isLocked()) {
									blackoutLayout.setVisibility(View.VISIBLE);
									if (!ViewUtils.isBlank(pagedQuery.getLabel())) {
										blackoutText.setText(pagedQuery.getLabel());
									} else {
										blackoutText.setText(getString(R.string.ess_holiday));
									}
									isBlackOutFound = true;
									break;
								}
							}
						}

						if (!isBlackOutFound) {
							blackoutLayout.setVisibility(View.GONE);
						}
                    }else{
                        // Used when there are no day plans for this date.
                        specialEventsLayout.setVisibility(View.GONE);
                        storeHoursLayout.setVisibility(View.GONE);
                        blackoutLayout.setVisibility(View.GONE);
                    }


                                            // The time-off section is shown only for a non-blank
                                            // ESSMainMyShiftRequest.timeOff string.
                                            if (!ViewUtils.isBlank(ESSMainMyShiftRequest.timeOff)){
                                                timeOffText.setText(ESSMainMyShiftRequest.timeOff);
                                                timeOffLayout.setVisibility(View.VISIBLE);
                                            }else{
                                                timeOffLayout.setVisibility(View.GONE);
                                            }

					// Only the keys of releasedToStores are joined, separated by ", ", in the map's
					// iteration order. The values are not shown.
					if(AppState.releasedToStores!=null && AppState.releasedToStores.size()>0){
							String releasedTo="";
						for(Map.Entry<String, ?> entry : AppState.releasedToStores.entrySet()) {

							String value = entry.getKey();
							if(ViewUtils.isBlank(releasedTo))releasedTo=value;
							else releasedTo=releasedTo+", "+value;

						}

							if(!ViewUtils.isBlank(releasedTo)){
								releasedToLayout.setVisibility(View.VISIBLE);
								releasedToText.setText(releasedTo);
							}else{
								releasedToLayout.setVisibility(View.GONE);
							}

					}else{
							// With no released-to stores, a non-blank transferredToStore is shown
							// instead. The label is switched to ess_transfered_to_store only in
							// this branch.
							if(!ViewUtils.isBlank(AppState.transferredToStore)){
								releasedToLayout.setVisibility(View.VISIBLE);
								releasedToText.setText(AppState.transferredToStore);
								releasedToLabelText.setText(getString(R.string.ess_transfered_to_store));
							} else{
								releasedToLayout.setVisibility(View.GONE);
							}
					}
                    // Notes are shown only when the NOTES READ flag is enabled and the shared
                    // notes list is not empty.
                    if (ConfigParser.isFlagEnabled("NOTES", "READ") && !ViewUtils.isEmptyList(ESSMainMyShiftRequest.shiftNotes)){
                        shiftNotesLayout.setVisibility(View.VISIBLE);
                        for (int i = 0; i < ESSMainMyShiftRequest.shiftNotes.size(); i++) {
                            // A note belongs to this shift when its note date equals
                            // shift.getStartPage(), the same yyyyMMdd integer used for the date
                            // text. Each match adds one inflated note row.
                            if(ESSMainMyShiftRequest.shiftNotes.get(i).getNoteDate()==shift.getStartPage()){
                                View view = inflateNote(R.layout.ess_sch_details_note_item, ESSMainMyShiftRequest.shiftNotes.get(i));
                                notesLayout.addView(view);
                                shiftNotesLayout.setVisibility(View.VISIBLE);
                            }else{
                                // A non-matching note hides the section only while no row has been
                                // added yet. For notes [other, match], the first hides it and the
                                // second adds a row and shows it again. Once a row exists, the
                                // section stays visible.
                                if(notesLayout.getChildCount()==0)
                                    shiftNotesLayout.setVisibility(View.GONE);
                            }

                        }
                    }else{
                        shiftNotesLayout.setVisibility(View.GONE);
                    }
                    // Task rows are added before the location lookup, so a failure while reading
                    // the cached JSON below does not stop them.
                    showSchedule();
                    // org.json getJSONObject and getString throw JSONException for a missing key.
                    // That lands in the inner catch and leaves the location section as the layout
                    // defined it.
                    JSONObject baseDetailsObj = AppState.jsonCache.getJSONObject("associateBasicDetailsBO");
                    String homeUnitId = baseDetailsObj.getString("homeUnitId");
                    // ESSMainMyShiftRequest.shiftUnitId takes priority. shift.getSourceUrl() is
                    // used only when shiftUnitId is blank, and the two branches otherwise repeat
                    // the same steps.
                    if(!ViewUtils.isBlank(ESSMainMyShiftRequest.shiftUnitId)){
                        if(homeUnitId.equals(ESSMainMyShiftRequest.shiftUnitId)){
                            // For the home unit, the unit's basic address is shown: its state if
                            // non-blank, else its street, with no map link.
                            AddressRecord addressRecord = ConfigParser.getUnitBasicDetails();
                            if(!ViewUtils.isBlank(addressRecord.getState()))locationText.setText(addressRecord.getState());
                            else locationText.setText(addressRecord.getStreet());
                            mapItText.setVisibility(View.GONE);
                        }else{
                            // For another unit, the text is "unit id - unit name" from the
                            // schedule's work units map. If the response, the map or the key is
                            // missing, the raw unit id is shown instead.
                            if(ESSMainMyShiftRequest.scheduleResponse != null && ESSMainMyShiftRequest.scheduleResponse.getWorkUnitDetails()!=null){
                                HashMap<String, LocationInfo> workUnitsMap = ESSMainMyShiftRequest.scheduleResponse.getWorkUnitDetails().getWorkUnits();
                                if(workUnitsMap!=null && workUnitsMap.size()>0 && workUnitsMap.containsKey(ESSMainMyShiftRequest.shiftUnitId)){
                                    final LocationInfo locationInfo= workUnitsMap.get(ESSMainMyShiftRequest.shiftUnitId);
                                    locationText.setText(locationInfo.getUnitId()+" - "+locationInfo.getUnitName());
                                    // The map link appears only when both Play Services and a maps
                                    // app are reported available. Otherwise it is hidden.
                                    if(ViewUtils.isPlayServicesAvailable(getActivity()))
                                        if(ViewUtils.isMapsInstalled(getActivity())){
                                            mapItText.setVisibility(View.VISIBLE);
                                            mapItText.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    // Locale.ENGLISH keeps a decimal point in the URI,
                                                    // and %f gives six decimals, for example
                                                    // "geo:12.500000,-3.250000". The coordinates pass
                                                    // through float before formatting.
                                                    float latitude = ((float) locationInfo.getLatitude());
                                                    float longitude = ((float)locationInfo.getLongitude());
                                                    String map = String.format(Locale.ENGLISH, "geo:%f,%f", latitude,longitude);
                                                    Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                                                            Uri.parse(map));
                                                    getActivity().startActivity(intent);
                                                }
                                            });
                                        }else{
                                            mapItText.setVisibility(View.GONE);
                                        }
                                    else{

                                        mapItText.setVisibility(View.GONE);
                                    }

                                }else{
                                    // Used when the work units map has no entry for this unit id.
                                    locationText.setText(ESSMainMyShiftRequest.shiftUnitId);
                                    mapItText.setVisibility(View.GONE);
                                }
                            }else{
                                locationText.setText(ESSMainMyShiftRequest.shiftUnitId);
                                mapItText.setVisibility(View.GONE);
                            }
                        }
                    }else if ((!ViewUtils.isBlank(shift.getSourceUrl()))) {
                        if(homeUnitId.equals(shift.getSourceUrl())){
                            AddressRecord addressRecord = ConfigParser.getUnitBasicDetails();
                            if(!ViewUtils.isBlank(addressRecord.getState()))locationText.setText(addressRecord.getState());
                            else locationText.setText(addressRecord.getStreet());
                            mapItText.setVisibility(View.GONE);
                        }else{
                            if(ESSMainMyShiftRequest.scheduleResponse != null && ESSMainMyShiftRequest.scheduleResponse.getWorkUnitDetails()!=null){
                                HashMap<String, LocationInfo> workUnitsMap = ESSMainMyShiftRequest.scheduleResponse.getWorkUnitDetails().getWorkUnits();
                                if(workUnitsMap!=null && workUnitsMap.size()>0 && workUnitsMap.containsKey(shift.getSourceUrl())){
                                    final LocationInfo locationInfo= workUnitsMap.get(shift.getSourceUrl());
                                    locationText.setText(locationInfo.getUnitId()+" - "+locationInfo.getUnitName());
                                    if(ViewUtils.isPlayServicesAvailable(getActivity()))
                                        if(ViewUtils.isMapsInstalled(getActivity())){
                                            mapItText.setVisibility(View.VISIBLE);
                                            mapItText.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    float latitude = ((float) locationInfo.getLatitude());
                                                    float longitude = ((float)locationInfo.getLongitude());
                                                    String map = String.format(Locale.ENGLISH, "geo:%f,%f", latitude,longitude);
                                                    Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                                                            Uri.parse(map));
                                                    getActivity().startActivity(intent);
                                                }
                                            });
                                        }else{
                                            mapItText.setVisibility(View.GONE);
                                        }
                                    else{

                                        mapItText.setVisibility(View.GONE);
                                    }

                                }else{
                                    locationText.setText(shift.getSourceUrl());
                                    mapItText.setVisibility(View.GONE);
                                }
                            }else{
                                locationText.setText(shift.getSourceUrl());
                                mapItText.setVisibility(View.GONE);
                            }
                        }
                    }else{
                        // With neither id available, the whole location row is hidden.
                        locationLayout.setVisibility(View.GONE);
                    }



                }catch(Exception e){
                    EssLog.infoException(LOG_TAG, e);
                }
            }
        }catch(Exception e){
            // Outer catch, logged at warn level. It covers failures outside the inner try, such as
            // isAdded or the request card inflation.
            EssLog.warnException(LOG_TAG, e);
        }
    }



    /**
     * Inflates one note row. The text is set only when the note and its text are non-blank, so a
     * null or blank note leaves the layout's own text in place.
     */
    private View inflateNote(int noteLayoutResId, ShiftNote item)	{
        View newLayout;
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        newLayout = (LinearLayout) inflater.inflate(noteLayoutResId, null, false);
        try {
            TextView noteValue = (TextView) newLayout.findViewById(R.id.TV_note);

            if(item!=null && !ViewUtils.isBlank(item.getNoteText())) {
                // The first replaceAll matches real newline characters and the second matches the
                // two-character sequence backslash n. Both become the system line separator, so
                // notes stored with either form break into lines.
                noteValue.setText(item.getNoteText().replaceAll("\\n", System.getProperty("line.separator")).replaceAll("\\\\n", System.getProperty("line.separator")));
            }
        }catch(Exception e){
            EssLog.warnException(LOG_TAG, e);
        }

        return newLayout;
    }

    /**
     * Adds task rows under the shift details. It passes the unwrapped end minute, for example 1500
     * rather than the 60 shown in the time text.
     */
    private void showSchedule() {
        ShiftRowInflater.addTaskRows(shiftDetailsLayout, shift.getParagraphs(), shift.getEndPage()+shift.getLineCount(), ESSMainMyShiftRequest.meetingsDetailsMap,getContext());
    }

    /**
     * Builds the request card. It fills the other associate's shift or the preference details for
     * "SW" requests, and it sets whether the notes section is visible. It also assigns the shared
     * myNotesText field that the notes editor flow later reads and writes.
     */
    private View inflateDetails(int cardLayoutResId) {
        View newLayout;
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        newLayout = (LinearLayout) inflater.inflate(cardLayoutResId, null, false);
        LinearLayout requestedDetailsLayout, myNotesLayout, otherPersonShiftsLayout,multipleAssociateLayout;
        TextView otherPersonName, otherPersonShift, otherPersonDept,otherPersonRole, otherPersonPreferredShift,otherPersonPreferredLength, otherPersonPreferredDays;


        try {
            requestedDetailsLayout = (LinearLayout) newLayout.findViewById(R.id.ll_request_details);
            myNotesText = (TextView)newLayout.findViewById(R.id.tv_my_notes);
            myNotesLayout = (LinearLayout)newLayout.findViewById(R.id.ll_my_notes);


            otherPersonShiftsLayout = (LinearLayout)newLayout.findViewById(R.id.ll_associate_specific_details);
            multipleAssociateLayout = (LinearLayout)newLayout.findViewById(R.id.ll_multiple_associate_details);
            LinearLayout tv_other_person_shift_details = (LinearLayout)newLayout.findViewById(R.id.tv_other_person_shift_details);
            otherPersonName = (TextView)newLayout.findViewById(R.id.tv_other_person_name);
            otherPersonShift = (TextView)newLayout.findViewById(R.id.tv_other_person_shift);
            otherPersonDept = (TextView)newLayout.findViewById(R.id.tv_other_person_dept);
            otherPersonRole = (TextView)newLayout.findViewById(R.id.tv_other_person_role);
            otherPersonPreferredShift = (TextView)newLayout.findViewById(R.id.tv_other_person_preferred_shift);
            otherPersonPreferredLength = (TextView)newLayout.findViewById(R.id.tv_other_person_preferred_length);
            otherPersonPreferredDays = (TextView)newLayout.findViewById(R.id.tv_other_person_preferred_days);

            try {
            // Without swap request data, the associate, preference and notes sections are all
            // hidden, and so is the whole request details block below.
            if(ESSMainMyShiftRequest.swapShiftRequests!=null){
                // Only slot type "SW" shows associate details. A non-zero getMaxUnits selects the
                // specific-associate view, and zero selects the preference view.
                if("SW".equals(ESSMainMyShiftRequest.swapShiftRequests.getSlotType())){
                    if(ESSMainMyShiftRequest.swapShiftRequests.getMaxUnits()!=0) {
                        otherPersonShiftsLayout.setVisibility(View.VISIBLE);
                        multipleAssociateLayout.setVisibility(View.GONE);
                        // getAwardCode is shown as the associate's name, and getComment is passed
                        // to the department name lookup.
                        otherPersonName.setText(ESSMainMyShiftRequest.swapShiftRequests.getAwardCode());
                        if (!ViewUtils.isBlank(ConfigParser.getDeptNameForStaffGroup(shift.getTitle())))
                            otherPersonRole.setText(ConfigParser.getStaffGroupName(shift.getTitle()) + ", " + ConfigParser.getDeptNameForStaffGroup(shift.getTitle()));
                        else
                            otherPersonRole.setText(ConfigParser.getStaffGroupName(shift.getTitle()));
                        otherPersonDept.setText(ConfigParser.getDepartmentName(ESSMainMyShiftRequest.swapShiftRequests.getComment()));
                        // getOwnerId is used as a yyyyMMdd integer, handled the same way as the
                        // shift date in bindShift.
                        String dateValue
                                = new SimpleDateFormat(AppState.dateFormatWeekdayMonthDay, Locale.getDefault()).format(
                                new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).parse(ESSMainMyShiftRequest.swapShiftRequests.getOwnerId() + ""));
                        // getPlanYear is the start minute and getSlotCount the length. For
                        // example, 1200 plus 480 gives 1680, so the end becomes 240.
                        int endIndex = ESSMainMyShiftRequest.swapShiftRequests.getPlanYear() + ESSMainMyShiftRequest.swapShiftRequests.getSlotCount();
                        endIndex = endIndex > 1440 ? endIndex - 1440 : endIndex;
                        otherPersonShift.setText(dateValue + " " + TimeUtils.formatTimeRange(ESSMainMyShiftRequest.swapShiftRequests.getPlanYear(), endIndex, getActivity()));
                        // Unlike showSchedule, this call passes the wrapped end minute.
                        ShiftRowInflater.addTaskRows(tv_other_person_shift_details, ESSMainMyShiftRequest.swapShiftRequests.getDayPlans(), endIndex, ESSMainMyShiftRequest.meetingsDetailsMap,getContext());

                    }else{
                        otherPersonShiftsLayout.setVisibility(View.GONE);
                        multipleAssociateLayout.setVisibility(View.VISIBLE);
                        // Shows the preferred range from getEndSkey to getPersonId after the
                        // ess_between word.
                        String endTime = TimeUtils.formatTimeRange(ESSMainMyShiftRequest.swapShiftRequests.getEndSkey(),ESSMainMyShiftRequest.swapShiftRequests.getPersonId(),getActivity());
                        otherPersonPreferredShift.setText(getString(R.string.ess_between)+" "+endTime);

                        // The preferred length is given as a minimum from getWeekStart and a
                        // maximum from getStartSkey, both formatted as hours and minutes.
                        String minLength = TimeUtils.formatHoursMinutes(ESSMainMyShiftRequest.swapShiftRequests.getWeekStart());

                        String maxLength = TimeUtils.formatHoursMinutes(ESSMainMyShiftRequest.swapShiftRequests.getStartSkey());
                        otherPersonPreferredLength.setText(getString(R.string.ess_between) +" "+minLength+" "+getString(R.string.ess_and)+" "+maxLength);

                        otherPersonPreferredDays.setText(ConfigParser.formatWorkDays(ESSMainMyShiftRequest.swapShiftRequests.getClientName()));
                    }
                }else{
                    otherPersonShiftsLayout.setVisibility(View.GONE);
                    multipleAssociateLayout.setVisibility(View.GONE);
                }
                // The status string is shown as the notes, with the same newline handling as
                // inflateNote. A blank status leaves the text unset.
                if(!ViewUtils.isBlank(ESSMainMyShiftRequest.swapShiftRequests.getStatus())) {
                    String comment = ESSMainMyShiftRequest.swapShiftRequests.getStatus().replaceAll("\\n", System.getProperty("line.separator")).replaceAll("\\\\n", System.getProperty("line.separator"));
                    myNotesText.setText(comment);
                }
                // The notes section is visible only when the request type's matching comments READ
                // flag is on: MySWO or MySW for swap, MyEWO for extra shifts and MyAD for
                // advanced. Every other case hides it.
                if(("MySWO".equals(ESSMainMyShiftRequest.requestType) || "MySW".equals(ESSMainMyShiftRequest.requestType))&& ConfigParser.isFlagEnabledIfSupported("SWAPSHIFT_COMMENTS", "READ"))myNotesLayout.setVisibility(View.VISIBLE);
                else if(("MyEWO".equals(ESSMainMyShiftRequest.requestType)) && ConfigParser.isFlagEnabledIfSupported("XTRASHIFT_COMMENTS", "READ"))myNotesLayout.setVisibility(View.VISIBLE);
                else if(("MyAD".equals(ESSMainMyShiftRequest.requestType)) && ConfigParser.isFlagEnabledIfSupported("ADVSHIFT_COMMENTS", "READ"))myNotesLayout.setVisibility(View.VISIBLE);
                else myNotesLayout.setVisibility(View.GONE);
            }else{
                otherPersonShiftsLayout.setVisibility(View.GONE);
                multipleAssociateLayout.setVisibility(View.GONE);
                myNotesLayout.setVisibility(View.GONE);
            }
            // The request details block is shown only if at least one of its three sections ended
            // up visible.
            if(otherPersonShiftsLayout.getVisibility()==View.VISIBLE||multipleAssociateLayout.getVisibility()==View.VISIBLE||myNotesLayout.getVisibility()==View.VISIBLE)requestedDetailsLayout.setVisibility(View.VISIBLE);
            else requestedDetailsLayout.setVisibility(View.GONE);
            } catch (Exception e) {
                // A failure in this part leaves the card inflated and returned, with only some
                // sections set.
                EssLog.infoException(LOG_TAG, e);
            }
        } catch (Exception e) {
            EssLog.warnException(LOG_TAG, e);
        }
        return newLayout;
    }

    /**
     * Dispatches by view id. This class registers only the update and withdraw buttons.
     */
    @Override
    public void onClick(View v){
        try {
            switch (v.getId()) {
                case R.id.tv_shift_notes: {
                    openNotesEditor();
                }
                break;
                case R.id.BTN_update: {
                    submitUpdate();
                }
                break;
                case R.id.BTN_withdraw: {
                    confirmWithdraw();
                }
                break;
            }
        }catch(Exception e){
            EssLog.infoException(LOG_TAG, e);
        }
    }

    /**
     * Copies the edited notes back into myNotesText. A result without the MY_NOTES extra clears
     * the text to an empty string.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == EDITOR_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            try {
                Bundle extras = data.getExtras();
                String notes = "";
                if(extras != null && extras.containsKey("MY_NOTES")) {
                    notes = extras.getString("MY_NOTES");
                }
                myNotesText.setText(notes);
            } catch(Exception e) {
                try {
                    // Logging is itself wrapped, so a failure while logging is logged again at
                    // info level rather than thrown.
                    EssLog.warnException(LOG_TAG, e);
                } catch (Exception e1) {
                    EssLog.infoException(LOG_TAG, e1);
                }
            }
        }

    }

    /**
     * Starts the notes update task with the request number, a fixed "0" and the current notes
     * text. The text comes from myNotesText, so inflateDetails must have run first.
     */
    private void submitUpdate(){
        try {

            UpdateNotesTask task = new UpdateNotesTask(getActivity(), ESSMainMyShiftRequest.requestNo, String.valueOf(0), myNotesText.getText().toString());
            task.execute();
        }catch (Exception e){
            EssLog.warnException(LOG_TAG, e);
        }
    }



    /**
     * Opens the notes editor with the current notes and the request type. The edited text comes
     * back through onActivityResult.
     */
    private void openNotesEditor(){
        try{
            if(isAdded() && getActivity()!=null) {
                Intent intent = new Intent(getActivity(), ESSAddMyNotes.class);
                intent.putExtra("MY_NOTES", myNotesText.getText().toString());
                intent.putExtra("REQUEST_TYPE", ESSMainMyShiftRequest.requestType);
                // Called on the fragment rather than the activity, so the result is delivered to
                // this fragment's onActivityResult with EDITOR_REQUEST_CODE.
                startActivityForResult(intent, EDITOR_REQUEST_CODE);
                getActivity().overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
            }
        }catch (Exception e){
            EssLog.warnException(LOG_TAG, e);
        }
    }

    /**
     * Asks for confirmation before withdrawing. Only the positive button starts the delete task;
     * the negative button only closes the dialog.
     */
    private void confirmWithdraw() {
        try {
            if(isAdded() && getActivity()!=null) {
                AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
                alertDialog.setTitle(getString(R.string.ess_withdraw));
                alertDialog.setMessage(getString(R.string.ess_request_withdraw_msg));
                alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ess_yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The delete task receives the request number and request type straight
                        // from the static request state when the user confirms.
                        final DeleteShiftRequestTask task = new DeleteShiftRequestTask(getActivity(), ESSMainMyShiftRequest.requestNo, ESSMainMyShiftRequest.requestType);
                        task.execute();
                    }
                });
                alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.ess_no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                alertDialog.show();
            }
        }catch(Exception e){
            EssLog.warnException(LOG_TAG, e);
        }
    }

}
