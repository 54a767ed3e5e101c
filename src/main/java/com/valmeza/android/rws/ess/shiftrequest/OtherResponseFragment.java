/*
 * Shows other employees' responses to a shift request as a list split into home-store and
 * other-store sections. onCreateView reads the responses, the request and the responder list from
 * static fields on ESSMainOtherShiftRequest. It calls buildItems to turn the sorted responses into
 * row maps in listItems, then hands that same list to ResponseListAdapter. Each row map carries
 * IS_HEADER and IS_HOME_STORE flags, and item rows also carry the ShiftResponse and the request
 * type; the adapter reads these back to pick and fill a header or a response layout. When no row
 * survives filtering, the empty text view is shown in place of the list.
 */
package com.valmeza.android.rws.ess.shiftrequest;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.valmeza.android.common.ViewUtils;
import com.valmeza.android.rws.ess.core.BaseFragment;
import com.valmeza.android.rws.ess.core.ESSApplication;
import com.valmeza.android.rws.ess.core.SessionKey;
import com.valmeza.android.rws.ess.helpers.ConfigParser;
import com.valmeza.android.rws.ess.helpers.DividerItemDecoration;
import com.valmeza.android.rws.ess.helpers.EssLog;
import com.valmeza.android.rws.ess.helpers.TimeUtils;
import com.valmeza.android.rws.ess.model.AddressRecord;
import com.valmeza.android.rws.ess.model.Employee;
import com.valmeza.android.rws.ess.model.ShiftResponse;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.rws.ess.util.AppState;
import com.valmeza.android.rws.ess.util.RwsHttpClient;

import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class OtherResponseFragment extends BaseFragment {

    private static final String LOG_TAG = "$" + OtherResponseFragment.class.getSimpleName() + "$";

    /**
     * Row maps built by buildItems. The adapter receives this same list object, so clearing or
     * refilling it changes what the adapter reports and shows.
     */
    private List<Map<String, Object>> listItems = new ArrayList<>();
    /**
     * Session flag read in onCreateView before buildItems runs; buildItems uses it to decide
     * whether other-store rows and the home-store header appear.
     */
    private Boolean crossSiteEnabled = false;
    /**
     * Inflates the layout and picks between the list and the empty text, but only while attached
     * to an activity. Any exception is logged and the bare inflated layout is still returned, so a
     * failure shows neither state explicitly.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        View layoutView = inflater.inflate(R.layout.ess_fragment_other_response,container,false);
        try {
            if (isAdded() && getActivity() != null) {
                ESSApplication app = (ESSApplication) getActivity().getApplicationContext();
                // The session value is cast to Boolean; a value of another type throws
                // ClassCastException, which the catch below logs.
                crossSiteEnabled = (Boolean) app.getSessionValue(SessionKey.ENABLE_CROSS_SITE);

                LinearLayout responseListMainRL = (LinearLayout) layoutView.findViewById(R.id.LL_resp_list);

                RecyclerView responseList = (RecyclerView) layoutView.findViewById(R.id.lv_response_list);
                TextView tv_empty = (TextView) layoutView.findViewById(android.R.id.empty);
                LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
                responseList.setLayoutManager(layoutManager);
                responseList.setItemAnimator(new DefaultItemAnimator());
                //Get Other Responses From ESSMainOtherShiftRequest
                if (ESSMainOtherShiftRequest.responseData != null) {

                    // The list section is shown only when there is at least one response; a null
                    // or empty response list falls to the empty text.
                    if (!ViewUtils.isEmptyList(ESSMainOtherShiftRequest.responseData.getResponses()) && ESSMainOtherShiftRequest.responseData.getResponses().size() > 0) {
                        tv_empty.setVisibility(View.GONE);
                        responseListMainRL.setVisibility(View.VISIBLE);
                        buildItems();
                        // Filtering in buildItems can still leave no rows, for example when every
                        // response is the viewer's own or comes from another unit with cross-site
                        // off, so the empty text is shown in that case too.
                        if (listItems != null && listItems.size() > 0) {
                            ResponseListAdapter adapter;
                            // Without a loaded responder list the adapter gets an empty list, so
                            // no row finds responder details by person id.
                            if (ESSMainOtherShiftRequest.personsInfo != null) {
                                adapter = new ResponseListAdapter(getActivity(), listItems,
                                        ESSMainOtherShiftRequest.personsInfo.getEmployees());
                            } else {
                                adapter = new ResponseListAdapter(getActivity(), listItems,
                                        new ArrayList<Employee>());
                            }
                            responseList.addItemDecoration(new DividerItemDecoration(getActivity(),
                                    LinearLayoutManager.VERTICAL));
                            responseList.setAdapter(adapter);
                        } else {
                            tv_empty.setVisibility(View.VISIBLE);
                            responseListMainRL.setVisibility(View.GONE);
                        }
                    } else {
                        tv_empty.setVisibility(View.VISIBLE);
                        responseListMainRL.setVisibility(View.GONE);
                    }
                } else {
                    tv_empty.setVisibility(View.VISIBLE);
                    responseListMainRL.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            EssLog.infoException(LOG_TAG,e);
        }
        return layoutView;
    }

    /**
     * Builds the list rows: home store responses first, then responses from other stores.
     */
    private void buildItems() {
        // Cleared first so a repeated call rebuilds the rows instead of appending duplicates.
        listItems.clear();

        try {
            if (isAdded() && getActivity() != null) {
                // The home unit key and the viewer's person id come from the cached JSON. A
                // missing key throws JSONException, caught at the end, which leaves listItems with
                // only the rows built so far.
                JSONObject _cUnitBasicDetailsBO = AppState.jsonCache.getJSONObject("unitBasicDetailsBO");
                int unitSkey = _cUnitBasicDetailsBO.getInt("unitSkey");
                JSONObject _associateBasicDetailsBO =  AppState.jsonCache.getJSONObject("associateBasicDetailsBO");
                String personid = _associateBasicDetailsBO.getString("personId");
                if (null != ESSMainOtherShiftRequest.responseData && null != ESSMainOtherShiftRequest.responseData.getResponses()) {
                    ArrayList<ShiftResponse> _cResponses = ESSMainOtherShiftRequest.responseData.getResponses();
                    //Sort responses by status, then by response time
                    ResponseComparator comparator = new ResponseComparator();
                    // Sorted in place with ResponseComparator, so both passes below keep
                    // status-then-time order within each section.
                    Collections.sort(_cResponses, comparator);

                    // Set once a section header has been added, so each pass adds at most one
                    // header.
                    boolean home = false;
                    for (int i = 0; i < _cResponses.size(); i++) {
                        ShiftResponse _cResponse = _cResponses.get(i);
                        // Skips the viewer's own response and responses whose unit key is 0. A
                        // non-numeric personId throws NumberFormatException, which is not a
                        // JSONException and passes up to the catch in onCreateView.
                        if ((Integer.parseInt(personid) != _cResponse.getPersonId()) && Integer.valueOf(_cResponse.getUnitSkey()) != null && _cResponse.getUnitSkey() != 0) {
                            // First pass: only responses from the viewer's own unit.
                            if (unitSkey == _cResponse.getUnitSkey()) {
                                // The home-store header is added only when cross-site is enabled
                                // and the request is sharable; otherwise home rows are listed with
                                // no header above them.
                                if (crossSiteEnabled && ESSMainOtherShiftRequest.isSharable) {
                                    if (!home) {
                                        Map<String, Object> header = new TreeMap<>();
                                        header.put("IS_HEADER", true);
                                        header.put("IS_HOME_STORE",true);
                                        listItems.add(header);
                                        home = true;
                                    }
                                }
                                Map<String, Object> _cMapReponseData = new TreeMap<>();
                                _cMapReponseData.put("IS_HEADER", false);
                                _cMapReponseData.put("IS_HOME_STORE", true);
                                _cMapReponseData.put("RESPONSE_DATA", _cResponse);
                                // shiftTask must be set by this point; its request type later
                                // tells the adapter whether to show the shift date and time.
                                _cMapReponseData.put("REQUEST_TYPE", ESSMainOtherShiftRequest.shiftTask.getRequestType());
                                listItems.add(_cMapReponseData);
                            }
                        }
                    }
                    // Reset so the second pass adds its own header.
                    home = false;
                    for (int i = 0; i < _cResponses.size(); i++) {
                        ShiftResponse _cResponse = _cResponses.get(i);
                        if ((Integer.parseInt(personid) != _cResponse.getPersonId()) && Integer.valueOf(_cResponse.getUnitSkey()) != null && _cResponse.getUnitSkey() != 0) {
                            // Second pass: responses from any other non-zero unit, taken whenever
                            // cross-site is enabled, whatever isSharable holds.
                            if ((unitSkey != _cResponse.getUnitSkey() && crossSiteEnabled) || (unitSkey != _cResponse.getUnitSkey() && crossSiteEnabled && ESSMainOtherShiftRequest.isSharable)) {
                                // Unlike the home section, this header is added whenever the
                                // section gets at least one row.
                                if (!home) {
                                    Map<String, Object> header = new TreeMap<>();
                                    header.put("IS_HEADER", true);
                                    header.put("IS_HOME_STORE",false);
                                    listItems.add(header);
                                    home = true;
                                }
                                Map<String, Object> _cMapReponseData = new TreeMap<>();
                                _cMapReponseData.put("IS_HEADER", false);
                                _cMapReponseData.put("IS_HOME_STORE", false);
                                _cMapReponseData.put("RESPONSE_DATA", _cResponse);
                                _cMapReponseData.put("REQUEST_TYPE", ESSMainOtherShiftRequest.shiftTask.getRequestType());
                                listItems.add(_cMapReponseData);
                            }

                        }
                    }
                }
            }
        } catch (JSONException e) {
            EssLog.warnException(LOG_TAG,e);
        }
    }

    /**
     * Orders responses by status in reverse string order, then by responded-on time, earliest
     * first.
     */
    private class ResponseComparator implements Comparator {


        @Override
        public int compare(Object left, Object right) {
            return compareResponses((ShiftResponse) left, (ShiftResponse) right);
        }

        public int compareResponses(ShiftResponse left, ShiftResponse right) {
            // Arguments are swapped to sort status descending: with left "A" and right "D" the
            // result is positive, so the "D" row comes first.
            int result = right.getStatus().compareTo(left.getStatus());
            if (result != 0) return result;
            // respondedOn holds digits in yyyyMMddHHmmss form, as parsed in onBindViewHolder, so
            // numeric order matches time order.
            if (left.getRespondedOn() < right.getRespondedOn()) return -1;
            if (left.getRespondedOn() > right.getRespondedOn()) return 1;
            if (left.getRespondedOn() == right.getRespondedOn()) return 0;
            return result;
        }
    }

    /**
     * Binds the row maps from buildItems to views; view type 0 is a section header and 1 a
     * response row.
     */
    class ResponseListAdapter extends RecyclerView.Adapter {

        private List<Map<String, Object>> items;
        private LayoutInflater inflater;
        private Context context;
        private ArrayList<Employee> responders;
        /**
         * Home unit code and name, read once at construction and used to spell out the unit when a
         * responder belongs to it.
         */
        private AddressRecord homeUnitDetails;

        private ResponseListAdapter(Context context, List<Map<String, Object>> items,
                                    ArrayList<Employee> responders) {

            this.context = context;
            this.items = items;
            // Responders are matched to responses by person id in onBindViewHolder.
            this.responders = responders;
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            homeUnitDetails = ConfigParser.getUnitBasicDetails();
        }

        @Override
        @NonNull
        public ResponseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            Object _cView = null;
            // Type 0 inflates the section header and type 1 the response row, matching what
            // getItemViewType returns. Views are inflated without a parent.
            switch (viewType) {
                case 0:
                    _cView = inflater.inflate(R.layout.ess_store_schedule_hdr, null);
                    break;
                case 1:
                    _cView = inflater.inflate(R.layout.ess_other_responses_list_item, null);
                    break;
            }
            return new ResponseViewHolder((View)_cView);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            final ResponseViewHolder _cViewHolder = (ResponseViewHolder) holder;
            try {
                int viewType = getItemViewType(position);
                Map<String, Object> _cViewDataMap = items.get(position);
                switch (viewType) {
                    case 0:
                        // Header rows choose the home or other-store title from the IS_HOME_STORE
                        // flag set in buildItems.
                        if ((boolean) _cViewDataMap.get("IS_HOME_STORE")) {
                            _cViewHolder.deptText.setText(context.getString(R.string.ess_home_store1));
                        } else {
                            _cViewHolder.deptText.setText(context.getString(R.string.ess_non_home_store1));
                        }
                        break;

                    case 1:
                        _cViewHolder.response = (ShiftResponse) _cViewDataMap.get("RESPONSE_DATA");
                        _cViewHolder.requestType = (String) _cViewDataMap.get("REQUEST_TYPE");
                        try {
                            String _cTimeInterval;
                            // For request type "AD" the row shows no shift date or time.
                            if (!"AD".equals(_cViewHolder.requestType)) {

                                // The end time wraps past 1440, the minutes in a day: start 1320
                                // plus duration 180 gives 1500, which becomes 60.
                                int _iEndTime = _cViewHolder.response.getStartTime() + _cViewHolder.response.getDuration();
                                if (_iEndTime > 1440)
                                    _iEndTime -= 1440;
                                _cTimeInterval = TimeUtils.formatTimeRange(_cViewHolder.response.getStartTime(), _iEndTime, getActivity());
                                SimpleDateFormat _cDataParser = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
                                SimpleDateFormat _cDateFormat = new SimpleDateFormat(AppState.dateFormatWeekdayMonthDay, Locale.getDefault());
                                // The shift date is an integer in yyyyMMdd form, turned into a
                                // string for parsing. A bad value throws ParseException, caught
                                // below, which leaves the rest of this row unbound.
                                String _date = _cDateFormat.format(_cDataParser.parse(_cViewHolder.response.getShiftDate() + ""));
                                _cViewHolder.shiftDateTimeText.setText(_date + " " + _cTimeInterval);
                                _cViewHolder.shiftDateTimeText.setVisibility(View.VISIBLE);
                            } else {
                                _cViewHolder.shiftDateTimeText.setVisibility(View.GONE);
                            }
                            // Only declined responses, status "D", show a status label.
                            if ("D".equals(_cViewHolder.response.getStatus())) {
                                _cViewHolder.statusText.setVisibility(View.VISIBLE);
                                _cViewHolder.statusText.setText(context.getString(R.string.ess_declined));
                            } else {
                                _cViewHolder.statusText.setVisibility(View.GONE);
                            }
                            // Starts as an empty Employee so the code below still runs when no
                            // responder matches. When several responders share the person id, the
                            // last match wins.
                            Employee _cEmp = new Employee();
                            if (!ViewUtils.isEmptyList(responders)) {
                                for (int i = 0; i < responders.size(); i++) {
                                    if (_cViewHolder.response.getPersonId() == responders.get(i).getPersonId()) {
                                        // This name is replaced further down by the response's own
                                        // responder name.
                                        _cViewHolder.responderNameText.setText(responders.get(i).getName());
                                        _cEmp = responders.get(i);
                                    }
                                }
                            }

                            if (_cEmp == null || ViewUtils.isBlank(_cEmp.getUnitCode())) {
                                _cViewHolder.unitText.setVisibility(View.GONE);
                            } else {
                                _cViewHolder.unitText.setVisibility(View.VISIBLE);
                                // A responder in the home unit shows code and name, for example
                                // "101 - Main". Any other unit shows only its code.
                                if (homeUnitDetails != null && _cEmp.getUnitCode().equals(homeUnitDetails.getUnitCode())) {
                                    String _cHomeAddr = homeUnitDetails.getUnitCode();
                                    String _cStoreName = homeUnitDetails.getUnitName();
                                    if (!ViewUtils.isBlank(_cStoreName))
                                        _cHomeAddr += " - " + _cStoreName;

                                    _cViewHolder.unitText.setText(_cHomeAddr);
                                } else {
                                    _cViewHolder.unitText.setText(_cEmp.getUnitCode());
                                }
                            }

                            _cViewHolder.responderNameText.setText(String.valueOf(_cViewHolder.response.getResponderName()));
                            // Clears any pending load on this recycled view so a previous row's
                            // picture cannot land here.
                            Glide.clear(_cViewHolder.profileImage);
                            final ImageView _cImageView = _cViewHolder.profileImage;
                            if (_cEmp != null) {
                                if (!ViewUtils.isBlank(_cEmp.getImagePath())) {
                                    StringBuilder imageUrl = new StringBuilder();
                                    String rwsUrl = RwsHttpClient.getRwsUrl(context);
                                    // substring(1) drops the path's first character, so "/a/b.png"
                                    // becomes the RWS base URL followed by "a/b.png".
                                    imageUrl.append(rwsUrl).append(_cEmp.getImagePath().substring(1));
                                    // The request carries the activity's authentication headers. A
                                    // null result means no request was built, and the gender
                                    // default is used instead.
                                    GlideUrl fullImageUrlWithHeaders = TimeUtils.buildAuthenticatedRequest(imageUrl.toString(),
                                            OtherResponseFragment.this.getActivity());

                                    if (fullImageUrlWithHeaders != null) {
                                        final Employee _cFinalEmployee = _cEmp;
                                        Glide.with(context)
                                                .load(fullImageUrlWithHeaders)
                                                .asBitmap()
                                                .centerCrop()
                                                .into(new BitmapImageViewTarget(_cImageView) {
                                                    @Override
                                                    protected void setResource(Bitmap resource) {
                                                        // A loaded bitmap is shown cropped to a circle,
                                                        // after the view has been reset to transparent.
                                                        if (resource != null) {

                                                            _cImageView.setImageDrawable(null);
                                                            _cImageView.setImageResource(android.R.color.transparent);


                                                            RoundedBitmapDrawable circularBitmapDrawable =
                                                                    RoundedBitmapDrawableFactory.create(context.getResources(), resource);
                                                            circularBitmapDrawable.setCircular(true);
                                                            _cImageView.setImageDrawable(circularBitmapDrawable);
                                                        } else {
                                                            // Without a bitmap, gender "M" or "F" picks a
                                                            // default portrait, and anything else a plain
                                                            // circular image; the same choice is repeated in the
                                                            // two branches below.
                                                            if ("M".equals(_cFinalEmployee.getGender())) {
                                                                _cImageView.setImageResource(R.drawable.ess_default_profile_male);
                                                            } else if ("F".equals(_cFinalEmployee.getGender())) {
                                                                _cImageView.setImageResource(R.drawable.ess_default_profile_female);
                                                            } else {
                                                                _cImageView.setImageResource(R.drawable.ess_circular_image);
                                                            }
                                                        }
                                                    }
                                                });
                                    } else {
                                        if ("M".equals(_cEmp.getGender())) {
                                            _cViewHolder.profileImage.setImageResource(R.drawable.ess_default_profile_male);
                                        } else if ("F".equals(_cEmp.getGender())) {
                                            _cViewHolder.profileImage.setImageResource(R.drawable.ess_default_profile_female);
                                        } else {
                                            _cViewHolder.profileImage.setImageResource(R.drawable.ess_circular_image);
                                        }
                                    }
                                } else {
                                    if ("M".equals(_cEmp.getGender())) {
                                        _cViewHolder.profileImage.setImageResource(R.drawable.ess_default_profile_male);
                                    } else if ("F".equals(_cEmp.getGender())) {
                                        _cViewHolder.profileImage.setImageResource(R.drawable.ess_default_profile_female);
                                    } else {
                                        _cViewHolder.profileImage.setImageResource(R.drawable.ess_circular_image);
                                    }
                                }
                            } else {
                                _cViewHolder.profileImage.setImageResource(R.drawable.ess_circular_image);
                            }

                            // The responded-on time is shown with lowercase "am" and "pm" in place
                            // of the locale's markers.
                            SimpleDateFormat _cFormatter = new SimpleDateFormat(AppState.dateTimeFormat12Alt, Locale.getDefault());
                            DateFormatSymbols symbols = new DateFormatSymbols(Locale.getDefault());
                            String[] amPmStrings = {"am", "pm"};
                            symbols.setAmPmStrings(amPmStrings);
                            _cFormatter.setDateFormatSymbols(symbols);
                            SimpleDateFormat _cParse = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
                            // respondedOn is read as a digit string in yyyyMMddHHmmss form; a
                            // value of another length or shape throws ParseException.
                            Date _cDate = _cParse.parse(_cViewHolder.response.getRespondedOn() + "");
                            _cViewHolder.respondedOnText.setText(_cFormatter.format(_cDate));
                        } catch (ParseException e) {
                            EssLog.infoException(LOG_TAG,e);
                        }
                        break;

                }

            } catch (Exception e) {
                EssLog.infoException(LOG_TAG,e);
            }

        }

        @Override
        public int getItemCount() {
            // items and listItems are the same list here, since onCreateView passes listItems in.
            return listItems.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Rows flagged IS_HEADER are type 0 and all others type 1. Every row map must carry
            // the flag, because a missing value fails when unboxed.
            if (!(boolean) items.get(position).get("IS_HEADER")) {
                if ((boolean) items.get(position).get("IS_HEADER")) {
                    return 0;
                } else {
                    return 1;
                }

            } else {
                return 0;
            }

        }



        /**
         * Holds views for both layouts. Ids missing from the inflated layout stay null, so only
         * the fields that match that layout are usable.
         */
        class ResponseViewHolder extends RecyclerView.ViewHolder {

            /**
             * Response and request type of the bound row, set in onBindViewHolder.
             */
            ShiftResponse response;
            TextView deptText, shiftDateTimeText, responderNameText, unitText, respondedOnText, statusText;
            String requestType;
            ImageView profileImage;

             ResponseViewHolder(View view) {
                super(view);
                try {

                    deptText = (TextView) view
                            .findViewById(R.id.TV_dept);
                    shiftDateTimeText = (TextView) view
                            .findViewById(R.id.tv_shift_date_time);
                    responderNameText = (TextView) view
                            .findViewById(R.id.tv_responder_name);
                    unitText = (TextView) view
                            .findViewById(R.id.tv_unit);
                    respondedOnText = (TextView) view
                            .findViewById(R.id.tv_responded_on);
                    statusText = (TextView) view
                            .findViewById(R.id.tv_status);
                    profileImage = (ImageView) view.findViewById(R.id.profile_image);
                } catch (Exception e1) {
                    EssLog.infoException(LOG_TAG,e1);
                }
            }
        }
    }

}
