/*
 * Builds a per-day schedule map from three response types. The map is keyed by the day number
 * written as a decimal string. Each static method takes the map, adds PagedQuery entries to it and
 * returns the same map, so callers can run them one after another on one map. startDate and
 * endDate bound an inclusive window, and a day's list is only put into the map when its key parses
 * to a number inside it. addPeriodEntries replaces each touched day's list with a fresh copy,
 * while addDetailEntries and addSlotEntries append to a day's existing list in place.
 */
package com.valmeza.android.rws.ess.events;

import com.valmeza.android.common.ViewUtils;
import com.valmeza.android.rws.ess.model.ProductInfo;
import com.valmeza.android.rws.ess.model.PagedQuery;
import com.valmeza.android.rws.ess.model.SliderConfig;
import com.valmeza.android.rws.ess.model.SliderConfigMap;
import com.valmeza.android.rws.ess.model.KeyValue;
import com.valmeza.android.rws.ess.model.KeyValueMap;
import com.valmeza.android.rws.ess.model.NestedMapResponse;
import com.valmeza.android.rws.ess.model.VacationSlot;
import com.valmeza.android.rws.ess.model.SlotResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class ScheduleBuilder {

    /**
     * Expands each slot's inclusive day range getStartDateKey()..getEndDateKey() into one entry
     * per day. A slot whose getCategory() is in productInfoMap is filtered by typeValue against
     * isBlackout(); any other slot is added only when getCategory() equals typeValue. startDate and
     * endDate must parse as int. detailsMap is updated in place and returned.
     */
    public static Map<String, ArrayList<PagedQuery>> addPeriodEntries(SlotResponse slotResponse, String typeValue, Map<String, ArrayList<PagedQuery>> detailsMap, String startDate, String endDate, HashMap<String, ProductInfo> productInfoMap)  {
        // vacationSlot is reassigned on each iteration, and every element of getSlots() is cast to
        // VacationSlot, so any other element type throws ClassCastException.
        VacationSlot vacationSlot;
        for(int i=0; i < slotResponse.getSlots().size(); i++) {
            vacationSlot = (VacationSlot) slotResponse.getSlots().get(i);

            // productInfoMap decides the branch. A null or empty map, or a category it lacks,
            // sends the slot to the typeValue-equals-category branch below, so the "A"/"B"
            // blackout filter applies only to categories that have a ProductInfo.
            if(productInfoMap != null && productInfoMap.size() > 0 && productInfoMap.containsKey(vacationSlot.getCategory())) {
                ProductInfo productInfo = productInfoMap.get(vacationSlot.getCategory());
                // A one-day slot gets the same single entry the range loop below would produce
                // with tempRange 0, with startDay and endDay both set to that day.
                if(vacationSlot.getStartDateKey() == vacationSlot.getEndDateKey()) {
                    ArrayList<PagedQuery> detailsModelList = new ArrayList<PagedQuery>();
                    ArrayList<PagedQuery> tempDetailsModelList = new ArrayList<PagedQuery>();

                    // Each entry is enabled and tagged with the slot category; label and blackout
                    // are left unset when the product's fields are blank.
                    PagedQuery details = new PagedQuery();
                    details.setTag(vacationSlot.getCategory());
                    details.setStartDay(vacationSlot.getStartDateKey());
                    details.setEndDay(vacationSlot.getEndDateKey());
                    details.setEnabled(true);
                    if(!ViewUtils.isBlank(productInfo.getDescription())) {
                        details.setLabel(productInfo.getDescription());
                    }
                    if(!ViewUtils.isBlank(productInfo.getBlackOut())) {
                        // True only when the product's getBlackOut() reads "Y" in either case.
                        details.setBlackout(productInfo.getBlackOut().toUpperCase(Locale.getDefault()).equals("Y"));
                    }
                    // Day keys are the int day written as a decimal string, so day 15 looks up
                    // "15". A missing key leaves detailsModelList as the empty list created above.
                    if (detailsMap != null && detailsMap.containsKey(vacationSlot.getStartDateKey() + ""))
                        detailsModelList = detailsMap.get("" + vacationSlot.getStartDateKey());

                    // The existing list is copied rather than appended to, so the list object
                    // already in detailsMap for this day is left unchanged and is replaced by the
                    // copy at the put below.
                    tempDetailsModelList.addAll(detailsModelList);

                    // With "B" only entries whose isBlackout() is true are added, with "A" only
                    // those whose isBlackout() is false; any other typeValue adds nothing but still
                    // stores the copied list.
                    if("B".equals(typeValue)) {
                        if(details.isBlackout())
                            tempDetailsModelList.add(details);
                    } else if("A".equals(typeValue)) {
                        if(!details.isBlackout())
                            tempDetailsModelList.add(details);
                    }

                    // Inclusive window check that parses both bounds on every test. With window
                    // 10..20, an entry for day 21 is built but never stored, and a non-numeric
                    // bound throws NumberFormatException.
                    if(vacationSlot.getStartDateKey()>= Integer.parseInt(startDate) && vacationSlot.getStartDateKey()<= Integer.parseInt(endDate))
                        detailsMap.put("" + vacationSlot.getStartDateKey(), tempDetailsModelList);
                } else {
                    // The range is inclusive: getStartDateKey() 10 and getEndDateKey() 12 give
                    // tempRange 2 and days 10, 11 and 12. When getEndDateKey() is below
                    // getStartDateKey() the loop runs zero times.
                    int tempRange = vacationSlot.getEndDateKey() - vacationSlot.getStartDateKey();


                    for(int j=0; j <= tempRange; j++) {

                        ArrayList<PagedQuery> detailsModelList = new ArrayList<PagedQuery>();
                        ArrayList<PagedQuery> tempDetailsModelList = new ArrayList<PagedQuery>();
                        PagedQuery details = new PagedQuery();
                        details.setTag(vacationSlot.getCategory());
                        // Each day's entry is one day long: for slot 10..12, j 1 gives startDay
                        // and endDay 11.
                        details.setStartDay(vacationSlot.getStartDateKey() + j);
                        details.setEndDay(vacationSlot.getStartDateKey() + j);
                        details.setEnabled(true);


                        if(!ViewUtils.isBlank(productInfo.getDescription())) {
                            details.setLabel(productInfo.getDescription());
                        }
                        if(!ViewUtils.isBlank(productInfo.getBlackOut())) {
                            details.setBlackout(productInfo.getBlackOut().toUpperCase(Locale.getDefault()).equals("Y"));
                        }
                        if (detailsMap != null && detailsMap.containsKey((vacationSlot.getStartDateKey() + j) + ""))
                            detailsModelList = detailsMap.get((vacationSlot.getStartDateKey() + j) + "");


                        tempDetailsModelList.addAll(detailsModelList);

                        if("B".equals(typeValue)) {
                            if(details.isBlackout())
                                tempDetailsModelList.add(details);
                        } else if("A".equals(typeValue)) {
                            if(!details.isBlackout())
                                tempDetailsModelList.add(details);
                        }

                        // Each day is checked against the window on its own, so slot 8..12 with
                        // window 10..20 stores days 10, 11 and 12 and drops 8 and 9.
                        if((vacationSlot.getStartDateKey() + j) >= Integer.parseInt(startDate) && (vacationSlot.getStartDateKey() + j)<= Integer.parseInt(endDate))
                            detailsMap.put("" + (vacationSlot.getStartDateKey() + j), tempDetailsModelList);
                    }
                }
            } else {
                // Without a ProductInfo, the slot is used only when its category equals typeValue
                // itself, and its entry gets no label or blackout value.
                if (typeValue.equals(vacationSlot.getCategory())) {
                    if (vacationSlot.getStartDateKey() == vacationSlot.getEndDateKey()) {
                        ArrayList<PagedQuery> detailsModelList = new ArrayList<PagedQuery>();
                        ArrayList<PagedQuery> tempDetailsModelList = new ArrayList<PagedQuery>();

                        PagedQuery details = new PagedQuery();
                        details.setTag(vacationSlot.getCategory());
                        details.setStartDay(vacationSlot.getStartDateKey());
                        details.setEndDay(vacationSlot.getEndDateKey());
                        details.setEnabled(true);

                        if (detailsMap != null && detailsMap.containsKey("" + vacationSlot.getStartDateKey()))
                            detailsModelList = detailsMap.get("" + vacationSlot.getStartDateKey());

                        // This is again a copy: the stored list is new and holds the day's earlier
                        // entries followed by this one.
                        tempDetailsModelList.addAll(detailsModelList);
                        // No isBlackout() filter here; every matching slot is added.
                        tempDetailsModelList.add(details);
                        if(vacationSlot.getStartDateKey()>= Integer.parseInt(startDate) && vacationSlot.getStartDateKey()<= Integer.parseInt(endDate))
                            detailsMap.put("" + vacationSlot.getStartDateKey(), tempDetailsModelList);
                    } else {
                        int tempRange = vacationSlot.getEndDateKey() - vacationSlot.getStartDateKey();

                        // Same inclusive per-day expansion and window check as the ProductInfo
                        // branch, without the label, blackout and filter steps.
                        for (int j = 0; j <= tempRange; j++) {

                            ArrayList<PagedQuery> detailsModelList = new ArrayList<PagedQuery>();
                            ArrayList<PagedQuery> tempDetailsModelList = new ArrayList<PagedQuery>();
                            PagedQuery details = new PagedQuery();
                            details.setTag(vacationSlot.getCategory());
                            details.setStartDay(vacationSlot.getStartDateKey() + j);
                            details.setEndDay(vacationSlot.getStartDateKey() + j);
                            details.setEnabled(true);

                            if (detailsMap != null && detailsMap.containsKey((vacationSlot.getStartDateKey() + j) + ""))
                                detailsModelList = detailsMap.get((vacationSlot.getStartDateKey() + j) + "");


                            tempDetailsModelList.addAll(detailsModelList);
                            tempDetailsModelList.add(details);
                            if((vacationSlot.getStartDateKey() + j) >= Integer.parseInt(startDate) && (vacationSlot.getStartDateKey() + j)<= Integer.parseInt(endDate))
                                detailsMap.put((vacationSlot.getStartDateKey() + j) + "", tempDetailsModelList);
                        }
                    }
                }
            }
        }

        return detailsMap;
    }

    /**
     * Turns a two-level map into "E" entries. The outer key of getGroups() becomes each entry's
     * description, and the inner key of getEntries() is the day key, which must parse as int.
     * count and offset come from the KeyValue's getStartTime() and getDuration(). A null inner map
     * is skipped.
     */
    public static Map<String, ArrayList<PagedQuery>> addDetailEntries(NestedMapResponse response, Map<String, ArrayList<PagedQuery>> detailsMap, String startDate, String endDate)  {

        for (Map.Entry<String, KeyValueMap> entry : response.getGroups().entrySet()) {
           String date = entry.getKey();
            KeyValueMap mp = entry.getValue();
            if(mp != null) {
                for (Map.Entry<String, KeyValue> entryInner : mp.getEntries().entrySet()) {
                    ArrayList<PagedQuery> detailsList = new ArrayList<PagedQuery>();
                    String dayPartType = entryInner.getKey();
                    KeyValue keyValue = entryInner.getValue();
                    PagedQuery tmpDetails = new PagedQuery();
                    tmpDetails.setActive(true);
                    tmpDetails.setCount(keyValue.getStartTime());
                    tmpDetails.setOffset(keyValue.getDuration());
                    tmpDetails.setTag("E");
                    tmpDetails.setDescription(date);
                    tmpDetails.setActive(true);

                    // The if guards only this assignment, so the ST01/RX01 test below runs for
                    // every entry. When the day already exists, its list is appended to in place,
                    // so the map's list changes even if the day lies outside the window.
                    if (detailsMap.containsKey(dayPartType))
                        detailsList = detailsMap.get(dayPartType);

                        // Only entries whose getDescription() reads "ST01" or "RX01" are kept.
                        if("ST01".equals(tmpDetails.getDescription()) || "RX01".equals(tmpDetails.getDescription()))
                            detailsList.add(tmpDetails);

                    // The put runs whether or not an entry was added. For outer key "X" and a new
                    // day "12" inside window 10..20, "12" is stored with an empty list.
                    if(Integer.parseInt(dayPartType) >= Integer.parseInt(startDate) && Integer.parseInt(dayPartType)<=Integer.parseInt(endDate))
                        detailsMap.put(dayPartType, detailsList);
                }
            }
        }
        return detailsMap;
    }

    /**
     * Keeps only configs whose getEffDate()..getEndDate() either covers the whole window or lies
     * inside it; getFrequency() then picks how many entries are added and on which days.
     */
    public static Map<String, ArrayList<PagedQuery>> addSlotEntries(SliderConfigMap response, Map<String, ArrayList<PagedQuery>> detailsMap, String startDate, String endDate)  {

        // Configs are visited in the iteration order of getConfigs(). Each config that passes the
        // date test adds entries on days counted from startDate, not from its own getEffDate().
        for (Map.Entry<String, SliderConfig> entry : response.getConfigs().entrySet()) {
            SliderConfig objSliderConfigModel = entry.getValue();

            // Worked cases for window 10..16: config 8..20 passes the first test and 11..14 passes
            // the second. Config 8..12, which only overlaps the start, passes neither and adds
            // nothing. Both tests are inclusive, so 10..16 passes both.
            if( (objSliderConfigModel.getEffDate() <= Integer.parseInt(startDate) && Integer.parseInt(endDate)<= objSliderConfigModel.getEndDate() )
            || (objSliderConfigModel.getEffDate() >= Integer.parseInt(startDate) && Integer.parseInt(endDate)>= objSliderConfigModel.getEndDate() ) ){
            // range starts at 7; for a config lying inside the window it becomes getEndDate() minus
            // getEffDate(), so 11..14 gives 3.
            if (objSliderConfigModel.getFrequency()  == 7) {
                int range = 7;

                if( (objSliderConfigModel.getEffDate() >= Integer.parseInt(startDate) && Integer.parseInt(endDate)>= objSliderConfigModel.getEndDate() ) ) {
                    range = objSliderConfigModel.getEndDate() - objSliderConfigModel.getEffDate();
                }

                // Keys run from startDate+0 to startDate+range-1. For inside config 11..14 (range
                // 3) and window 10..16, the entries land on 10, 11 and 12, not on the config's own
                // days.
                for (int i = 0; i < range; i++) {

                    ArrayList<PagedQuery> detailsList = new ArrayList<PagedQuery>();
                    // Each day gets its own PagedQuery tagged "M" and locked. count, offset, name
                    // and rowIndex come from the config's start time, duration, label and
                    // assignment id.
                    PagedQuery tmpDetails = new PagedQuery();
                    tmpDetails.setActive(true);
                    tmpDetails.setCount(objSliderConfigModel.getStartTime());
                    tmpDetails.setOffset(objSliderConfigModel.getDuration());
                    tmpDetails.setName(objSliderConfigModel.getLabel());
                    tmpDetails.setRowIndex(objSliderConfigModel.getAssignmentId());
                    tmpDetails.setTag("M");
                    tmpDetails.setLocked(true);

                    // The key is startDate plus i: with startDate 10 and range 7 the days are 10
                    // to 16, which the check below stores when they lie inside the window.
                    String dayPartType = (Integer.parseInt(startDate) +  i) + "";

                    if (detailsMap.containsKey(dayPartType))
                        detailsList = detailsMap.get(dayPartType);


                    // The entry is appended before the window test, so a day already in the map
                    // gets it even when that day is outside the window, while a new list for such
                    // a day is dropped. With window 10..12 and range 7, days 13 to 16 receive
                    // entries only if they already had lists.
                    detailsList.add(tmpDetails);
                    if( Integer.parseInt(dayPartType) >= Integer.parseInt(startDate) && Integer.parseInt(dayPartType) <= Integer.parseInt(endDate) )
                        detailsMap.put(dayPartType, detailsList);
                }
            } else if(objSliderConfigModel.getFrequency() == 8) {
                // Adds five entries, keyed startDate plus 1 through startDate plus 5.
                for (int i = 1; i <= 5; i++) {

                    ArrayList<PagedQuery> detailsList = new ArrayList<PagedQuery>();
                    PagedQuery tmpDetails = new PagedQuery();
                    tmpDetails.setActive(true);
                    tmpDetails.setCount(objSliderConfigModel.getStartTime());
                    tmpDetails.setOffset(objSliderConfigModel.getDuration());
                    tmpDetails.setName(objSliderConfigModel.getLabel());
                    tmpDetails.setRowIndex(objSliderConfigModel.getAssignmentId());
                    tmpDetails.setTag("M");
                    tmpDetails.setLocked(true);

                    // startDate 10 gives days 11 to 15, and a window shorter than six days drops
                    // the later ones unless they already have lists.
                    String dayPartType = (Integer.parseInt(startDate) +  i)  + "";
                    if (detailsMap.containsKey(dayPartType))
                        detailsList = detailsMap.get(dayPartType);


                    detailsList.add(tmpDetails);
                    if( Integer.parseInt(dayPartType) >= Integer.parseInt(startDate) && Integer.parseInt(dayPartType) <= Integer.parseInt(endDate) )
                        detailsMap.put(dayPartType, detailsList);
                }
            } else if(objSliderConfigModel.getFrequency() == 9) {
                // Adds one entry on startDate and one on startDate plus 6, such as 10 and 16;
                // unlike the 7 and 8 cases, neither gets setLocked(true).
                ArrayList<PagedQuery> detailsList = new ArrayList<PagedQuery>();
                PagedQuery tmpDetails = new PagedQuery();
                tmpDetails.setActive(true);
                tmpDetails.setCount(objSliderConfigModel.getStartTime());
                tmpDetails.setOffset(objSliderConfigModel.getDuration());
                tmpDetails.setName(objSliderConfigModel.getLabel());
                tmpDetails.setRowIndex(objSliderConfigModel.getAssignmentId());
                tmpDetails.setTag("M");

                String dayPartType = (Integer.parseInt(startDate) +  0) + "";
                if (detailsMap.containsKey(dayPartType))
                    detailsList = detailsMap.get(dayPartType);


                detailsList.add(tmpDetails);
                if( Integer.parseInt(dayPartType) >= Integer.parseInt(startDate) && Integer.parseInt(dayPartType) <= Integer.parseInt(endDate) )
                    detailsMap.put(dayPartType, detailsList);


                ArrayList<PagedQuery> detailsList1 = new ArrayList<PagedQuery>();
                PagedQuery tmpDetails1 = new PagedQuery();
                tmpDetails1.setActive(true);
                tmpDetails1.setCount(objSliderConfigModel.getStartTime());
                tmpDetails1.setOffset(objSliderConfigModel.getDuration());
                tmpDetails1.setName(objSliderConfigModel.getLabel());
                tmpDetails1.setRowIndex(objSliderConfigModel.getAssignmentId());
                tmpDetails1.setTag("M");

                // With window 10..14, day 16 falls outside, so this second entry is kept only when
                // "16" already has a list, which it is then appended to in place.
                String dayPartType1 = (Integer.parseInt(startDate) +  6) + "";
                if (detailsMap.containsKey(dayPartType1))
                    detailsList1 = detailsMap.get(dayPartType1);


                detailsList1.add(tmpDetails1);
                if( Integer.parseInt(dayPartType1) >= Integer.parseInt(startDate) && Integer.parseInt(dayPartType1) <= Integer.parseInt(endDate) )
                    detailsMap.put(dayPartType1, detailsList1);
            } else {

                // Any other getFrequency() adds a single entry on startDate plus getFrequency(),
                // also without setLocked(true).
                ArrayList<PagedQuery> detailsList = new ArrayList<PagedQuery>();
                PagedQuery tmpDetails = new PagedQuery();
                tmpDetails.setActive(true);
                tmpDetails.setCount(objSliderConfigModel.getStartTime());
                tmpDetails.setOffset(objSliderConfigModel.getDuration());
                tmpDetails.setName(objSliderConfigModel.getLabel());
                tmpDetails.setRowIndex(objSliderConfigModel.getAssignmentId());
                tmpDetails.setTag("M");

                // Frequency 3 with startDate 10 gives key "13", and frequency 0 gives startDate
                // itself. A key outside the window is dropped by the test below unless it already
                // has a list.
                String dayPartType = (Integer.parseInt(startDate) + objSliderConfigModel.getFrequency()) + "";

                if (detailsMap.containsKey(dayPartType))
                    detailsList = detailsMap.get(dayPartType);


                detailsList.add(tmpDetails);
                if( Integer.parseInt(dayPartType) >= Integer.parseInt(startDate) && Integer.parseInt(dayPartType) <= Integer.parseInt(endDate) )
                    detailsMap.put(dayPartType, detailsList);

            }
            }
        }
        // Returns the same map object that was passed in, now updated; nothing is copied.
        return  detailsMap;

    }
}
