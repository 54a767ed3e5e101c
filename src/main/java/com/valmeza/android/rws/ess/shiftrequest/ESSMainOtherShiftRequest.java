/*
 * Shows one shift request with its responses in a tabbed screen. onCreate reads the request and
 * its flags from the launching intent into static fields, picks two or three tabs, then starts
 * DataLoadTask. That task runs a series of blocking HTTP calls off the main thread and parses each
 * reply into another static field. onPostExecute then fills the header (title, photo, date and
 * time) and builds the tabs through ShiftPagerAdapter, whose fragment and title choices read those
 * same static fields. Because that state is static, every instance shares it and onDestroy resets
 * part of it.
 */
package com.valmeza.android.rws.ess.shiftrequest;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.valmeza.android.rws.ess.helpers.TimeUtils;
import com.valmeza.android.rws.ess.helpers.EssLog;
import com.valmeza.android.rws.ess.core.BaseActivity;
import com.valmeza.android.rws.ess.core.ESSApplication;
import com.valmeza.android.rws.ess.model.AssociateDetails;
import com.valmeza.android.rws.ess.model.ChapterSection;
import com.valmeza.android.rws.ess.model.Employee;
import com.valmeza.android.rws.ess.model.ImageMetadata;
import com.valmeza.android.rws.ess.model.MediaList;
import com.valmeza.android.rws.ess.model.UnitDetailsResponse;
import com.valmeza.android.rws.ess.model.PersonsInfo;
import com.valmeza.android.rws.ess.model.ShiftRequest;
import com.valmeza.android.rws.ess.model.ShiftResponseList;
import com.valmeza.android.rws.ess.model.SliderConfigMap;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.rws.ess.util.AppState;
import com.valmeza.android.rws.ess.util.FieldFactorySelector;
import com.valmeza.android.rws.ess.util.RwsHttpClient;
import com.valmeza.android.rws.ess.util.ResourceUtils;
import com.valmeza.android.rws.ess.util.collections.CollectionUtils;
import com.valmeza.android.common.ViewUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Activity which shows the details of a shift request and its responses in tabs
 */
public class ESSMainOtherShiftRequest extends BaseActivity implements View.OnClickListener, ShiftRequestCallback {

  /**
   * Tag passed to every EssLog call in this class.
   */
  private static final String logTag = "$" + ESSMainOtherShiftRequest.class.getSimpleName() + "$";
  /**
   * Static, so ShiftPagerAdapter.getCount reads it directly. initialize sets it to 2 or 3 before
   * any adapter is built.
   */
  private static int tabCount = 3;
  private ESSApplication application;
  /**
   * Taken from the intent extras. Together with withdraw and the shift's sequence number, it
   * decides the second tab's title and fragment, and whether the response badge counts one less.
   */
  protected static boolean loggedInUserRequested;
  protected static boolean withdraw;
  private TextView titleText;
  private ImageView profileImage;
  private ViewPager viewPager;

  protected static SliderConfigMap cache;

  /**
   * Filled from the response endpoint by DataLoadTask. setupTabs shows its size on the last tab.
   */
  protected static ShiftResponseList responseData;

  /**
   * Basic info for everyone who responded plus the requester. onPostExecute searches it for the
   * requester's photo.
   */
  protected static PersonsInfo personsInfo;

  /**
   * Loaded only for SW or EW requests whose shift details carry a non-zero sequence number.
   */
  protected static ChapterSection offeredShiftRequest;

  /**
   * Set only for EW requests. It is reset to null for other types and when the reply cannot be
   * parsed as a JSON array.
   */
  protected static AssociateDetails associateDetails;

  /**
   * Read from the "shiftTask" extra. Its type code (AV, SW, EW, AD) drives the tab count, which
   * requests run, the header title and the fragments.
   */
  protected static ShiftRequest shiftTask;

  /**
   * Assigned only when the non-home store request returns a non-blank body.
   */
  protected static UnitDetailsResponse nonHomeStoreData;

  /** The signed-in employee's own shifts of the week, to answer a swap with one of them. */
  protected static MediaList ownShifts;

  /**
   * Changed only when the intent carries an "isSharable" extra.
   */
  protected static boolean isSharable;
  /**
   * Anchors the week whose start and end bound every date-ranged request. It falls back to the
   * current time when the extras lack this key.
   */
  private Date weekStartDate;
  private LinearLayout dateTimeLayout;
  private TextView shiftDateText, shiftTimeText;
  /**
   * The ShiftRequest's shift details, or null when no shiftTask extra was given. DataLoadTask uses
   * it to fetch the offered shift.
   */
  private ImageMetadata shiftDetails;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.ess_main_other_requests);
    try {
      // The cast assumes the manifest application class is ESSApplication. It is stored because
      // the progress dialog is shown and hidden through it.
      application = (ESSApplication) getApplicationContext();
      initialize();
    }catch(Exception e){
      EssLog.infoException(logTag, e);
    }
  }

  /*
   * On Click listener
   */
  @Override
  public void onClick(View v) {
    // Only the home button is handled; clicks on any other view do nothing.
    int id = v.getId();
    if (id == R.id.btn_home) {
      finish();
    }
  }

  /**
   * Initialize the screen layout and data
   */
  private void initialize() {

    try {
      // Stops here if the activity is already closing, so no views are bound and no load starts.
      if (isFinishing()) {
        return;
      }
      titleText = (TextView) findViewById(R.id.tv_title);
      profileImage = (ImageView) findViewById(R.id.profile_pic);
      ImageButton llHomeButton = (ImageButton) findViewById(R.id.btn_home);

      viewPager = (ViewPager) findViewById(R.id.swap_viewpager);
      dateTimeLayout = (LinearLayout) findViewById(R.id.ll_date_time);
      shiftDateText = (TextView) findViewById(R.id.tv_shift_date);
      shiftTimeText = (TextView) findViewById(R.id.tv_shift_time);


      // Without extras, the flags and shiftTask keep whatever static values they already hold.
      Bundle bundle = getIntent().getExtras();
      if (bundle != null) {
        loggedInUserRequested = bundle.getBoolean("loggedInUserRequested");
        withdraw = bundle.getBoolean("withdraw");

        if(bundle.containsKey("weekStartDate")){
          weekStartDate =  (Date) bundle.getSerializable("weekStartDate");
        }else{
          weekStartDate = new Date();
        }

        // shiftDetails is taken here, once, because DataLoadTask reads the instance field rather
        // than calling getShiftDetails again.
        if(bundle.containsKey("shiftTask")){
          shiftTask =  (ShiftRequest) bundle.getSerializable("shiftTask");
          if(shiftTask!=null)
            shiftDetails = shiftTask.getShiftDetails();
        }
        if(bundle.containsKey("isSharable")){
          isSharable =  bundle.getBoolean("isSharable");
        }
      }

      llHomeButton.setOnClickListener(this);

      // Open (AV) shifts that the viewer neither requested nor is withdrawing from, and that have
      // no concrete shift sequence, get only Details plus one response tab. For example, an AV
      // request with withdraw false, loggedInUserRequested false and shiftSeqNo 0 gives tabCount
      // 2. Every other case gives 3.
      if (shiftTask.getType().equals("AV")) {
        if (!withdraw && !loggedInUserRequested && (shiftTask.getShiftDetails() == null || shiftTask.getShiftDetails().getShiftSeqNo() == 0)){
          tabCount = 2;
        }else{
          tabCount = 3;
        }
      } else {
        tabCount = 3;
      }


      // The load must run after tabCount and shiftTask are set, because onPostExecute builds the
      // tabs from them.
      new DataLoadTask().execute();
    } catch (Exception e) {
      EssLog.infoException(logTag, e);
    }
  }

  /**
   * Runs every network call on a background thread and touches views only in onPostExecute. Each
   * failure is logged instead of rethrown.
   */
  private class DataLoadTask extends AsyncTask<Void, Void, Void> {

    @Override
    protected void onPreExecute() {
      try {
        // Showing a dialog on a finishing activity can fail, hence the check.
        if (!isFinishing())
          application.showProgressDialog(ESSMainOtherShiftRequest.this);
      } catch (Exception e) {
        EssLog.infoException(logTag, e);
      }
    }

    @Override
    protected Void doInBackground(Void... params) {
      try{
      // The check repeats here because the activity may have started finishing between scheduling
      // and running.
      if (isFinishing()) {
        return null;
      }
      String associateHomeUnitId = null, associatePersonId = null;

      try {
        // Both IDs come from the cached basic-details JSON. If either key is missing they stay
        // null, and null is then passed into the URL parameters below.
        associateHomeUnitId = AppState.jsonCache.getJSONObject("associateBasicDetailsBO").getString("homeUnitId");
        associatePersonId = AppState.jsonCache.getJSONObject("associateBasicDetailsBO").getString("personId");
      } catch (JSONException e1) {
        EssLog.infoException(logTag, e1);
      }

      //get weekly view start and end date
      Date startDate = TimeUtils.startOfWeek(weekStartDate);
      Date endDate = TimeUtils.endOfWeek(weekStartDate);
      // Both week bounds are rendered as compact yyyyMMdd strings with the US locale, so the
      // digits do not depend on the device locale.
      String formattedStartDate = new SimpleDateFormat("yyyyMMdd", Locale.US).format(startDate);
      String formattedEndDate = new SimpleDateFormat("yyyyMMdd", Locale.US).format(endDate);

      // Order matters: the string resource's placeholders are filled positionally with person ID,
      // week start, then week end.
      ArrayList<String> params1 = new ArrayList<>();
      params1.add(associatePersonId);
      params1.add(formattedStartDate);
      params1.add(formattedEndDate);

      String nonHomeFetchUrl = ResourceUtils.formatString(ESSMainOtherShiftRequest.this, R.string.fetch_non_home_store_url, params1);
      String resource = getString(R.string.json);
      String nonHomeDataString = RwsHttpClient.send(nonHomeFetchUrl, "", getString(R.string.GET), resource, ESSMainOtherShiftRequest.this);

      // A blank reply leaves nonHomeStoreData unchanged rather than clearing it.
      if (!ViewUtils.isBlank(nonHomeDataString)) {
        nonHomeStoreData = (UnitDetailsResponse) new FieldFactorySelector().createField(nonHomeDataString, 36, "JSON", ESSMainOtherShiftRequest.this);
      }

      // Only swap requests need the viewer's own weekly schedule, which reuses the same person and
      // week parameters.
      if ("SW".equals(shiftTask.getType())) {
        String ownShiftsUrl = ResourceUtils.formatString(ESSMainOtherShiftRequest.this, R.string.weekly_schedule_url, params1);
        ownShifts = (MediaList) new FieldFactorySelector().createField(RwsHttpClient.send(ownShiftsUrl, "", getString(R.string.GET), resource, ESSMainOtherShiftRequest.this), 16, "JSON", ESSMainOtherShiftRequest.this);
      }

      Set<Long> empIds;

      // For extra-work requests, the requesting associate's details are fetched by POSTing a
      // one-element ID set for the week.
      if ("EW".equals(shiftTask.getType())) {
        //fetch details of the associate the extra work shift belongs to
        ArrayList<String> params2 = new ArrayList<>();
        params2.add(formattedStartDate);
        params2.add(formattedEndDate);
        empIds = new HashSet<>();
        empIds.add(shiftTask.getPersonId());
        String url = ResourceUtils.formatString(ESSMainOtherShiftRequest.this, R.string.fetch_associate_details, params2);
        // The body is the Set's toString form, a bracketed, comma-separated list such as "[42]".
        String body = empIds.toString();
        String res = getString(R.string.json);
        String jsonResponse = RwsHttpClient.send(url, body, getString(R.string.POST), res, ESSMainOtherShiftRequest.this);

        try {
          // Only the first element of the returned array is parsed. An empty array throws here and
          // lands in the generic catch at the task's end.
          JSONArray array = new JSONArray(jsonResponse);
          associateDetails = (AssociateDetails) new FieldFactorySelector().createField(array.get(0).toString(), 11, "JSON", ESSMainOtherShiftRequest.this);
        } catch (JSONException e) {
          EssLog.infoException(logTag, e);
          associateDetails = null;
        }
      } else {
        associateDetails = null;
      }
      // Responses are fetched by the request ID alone, with no date range.
      ArrayList<String> responseParams = new ArrayList<>();
      responseParams.add(String.valueOf(shiftTask.getRequestId()));
      String url = ResourceUtils.formatString(ESSMainOtherShiftRequest.this, R.string.response_url, responseParams);
      String resource1 = getString(R.string.json);
      String jsonResponse = RwsHttpClient.send(url, "", getString(R.string.GET), resource1, ESSMainOtherShiftRequest.this);
      responseData = (ShiftResponseList) new FieldFactorySelector().createField(jsonResponse, 27, "JSON", ESSMainOtherShiftRequest.this);

      // empIds is reused: responders' IDs go in first, then the requester's. The HashSet drops
      // duplicates, so a requester who also responded is sent once.
      empIds = new HashSet<>();
      if (responseData != null && !ViewUtils.isEmptyList(responseData.getResponses())) {
        for (int i = 0; i < responseData.getResponses().size(); i++) {
          empIds.add(responseData.getResponses().get(i).getEmployeeId());
        }
      }

      // A person ID of 0 is treated as no requester and is left out.
      if (shiftTask != null && shiftTask.getPersonId() != 0) {
        empIds.add(shiftTask.getPersonId());
      }

      //fetch persons info
      if (!CollectionUtils.isEmptyCollection(empIds)) {
        // Persons info is requested only when at least one ID was collected. Otherwise personsInfo
        // keeps its earlier value.
        ArrayList<String> params3 = new ArrayList<>();
        params3.add(formattedStartDate);
        params3.add(formattedEndDate);

        url = ResourceUtils.formatString(ESSMainOtherShiftRequest.this, R.string.get_basic_persons_info, params3);
        String body = empIds.toString();
        resource = getString(R.string.json);
        String jsonResponseData = RwsHttpClient.send(url, body, getString(R.string.POST), resource, ESSMainOtherShiftRequest.this);
        personsInfo = (PersonsInfo) new FieldFactorySelector().createField(jsonResponseData, 30, "JSON", ESSMainOtherShiftRequest.this);
      }

      // The offered shift can only be looked up with a non-zero sequence number, and only SW and
      // EW requests use it.
      if (shiftDetails != null && ("SW".equals(shiftTask.getType()) || "EW".equals(shiftTask.getType())) && shiftDetails.getShiftSeqNo() != 0) {
        ArrayList<String> params5 = new ArrayList<>();
        // When the shift has no unit of its own, the associate's home unit from the cached JSON is
        // used.
        if (!ViewUtils.isBlank(shiftDetails.getUnitId())){
          params5.add(shiftDetails.getUnitId());
        }else {
          params5.add(associateHomeUnitId);
        }
        // The two values are joined as text with no separator. For example, weekInd 1 and
        // iterationType 2 give "12".
        params5.add(String.valueOf(shiftDetails.getWeekInd()) + String.valueOf(shiftDetails.getIterationType()));
        params5.add(String.valueOf(shiftDetails.getShiftSeqNo()));

        url = ResourceUtils.formatString(ESSMainOtherShiftRequest.this, R.string.get_offered_shift_request_url, params5);
        resource1 = getString(R.string.json);
        String jsonResponse2 = RwsHttpClient.send(url, "", getString(R.string.GET), resource1, ESSMainOtherShiftRequest.this);
        offeredShiftRequest = (ChapterSection) new FieldFactorySelector().createField(jsonResponse2, 14, "JSON", ESSMainOtherShiftRequest.this);
      }
      }catch(Exception e){
        EssLog.infoException(logTag, e);
      }
      return null;
    }

    @Override
    protected void onPostExecute(Void result) {
      try {
        // Views may no longer be attached once the activity is finishing, so nothing is updated.
        if (isFinishing()) {
          return;
        }


          // Open shifts have no single owner, so a fixed icon replaces the person photo.
          if ("AV".equals(shiftTask.getType())) {
            titleText.setText(getString(R.string.ess_available_shift));
            profileImage.setImageResource(R.drawable.ess_open_shifts);
          } else {
            // A blank Employee is the default when no entry matches the requester.
            Employee shiftEmployee = new Employee();
            if (personsInfo != null) {
              if (!ViewUtils.isEmptyList(personsInfo.getEmployees())) {
                for (int i = 0; i < personsInfo.getEmployees().size(); i++) {
                  // The first employee whose ID equals the request's person ID is taken as the
                  // shift owner.
                  if (shiftTask.getPersonId() == personsInfo.getEmployees().get(i).getId()) {
                    shiftEmployee = personsInfo.getEmployees().get(i);
                    break;
                  }
                }
                if (!ViewUtils.isBlank(shiftEmployee.getPhotoUrl())) {
                  // The photo path is appended to the service base URL and wrapped in an
                  // authenticated Glide request. A null result falls back to the placeholder.
                  com.bumptech.glide.load.model.GlideUrl source = TimeUtils.buildAuthenticatedRequest(RwsHttpClient.getRwsUrl(ESSMainOtherShiftRequest.this) + shiftEmployee.getPhotoUrl(), ESSMainOtherShiftRequest.this);
                        if (source != null) {
                          Glide.with(ESSMainOtherShiftRequest.this).load(source).asBitmap().centerCrop()
                          .into(new com.bumptech.glide.request.target.BitmapImageViewTarget(profileImage) {
                            @Override
                            protected void setResource(Bitmap bitmap) {
                              // Glide may deliver a null bitmap, which shows the circular
                              // placeholder instead.
                              if (bitmap != null) {
                                // The previous drawable is cleared before the rounded one is set.
                                profileImage.setImageDrawable(null);
                                profileImage.setImageResource(android.R.color.transparent);
                                RoundedBitmapDrawable circularBitmapDrawable =
                                RoundedBitmapDrawableFactory.create(getResources(), bitmap);
                                circularBitmapDrawable.setCircular(true);
                                profileImage.setImageDrawable(circularBitmapDrawable);
                              } else {
                                profileImage.setImageResource(R.drawable.ess_circular_image);
                              }
                            }
                          });
                        } else {
                          profileImage.setImageResource(R.drawable.ess_circular_image);
                        }
                } else {
                  profileImage.setImageResource(R.drawable.ess_circular_image);
                }
              } else {
                profileImage.setImageResource(R.drawable.ess_circular_image);
              }
            } else {
              profileImage.setImageResource(R.drawable.ess_circular_image);
            }
            // The image is made visible only on this non-AV path.
            profileImage.setVisibility(View.VISIBLE);
            // Types other than EW, SW and AD leave the title text as the layout defines it.
            if (shiftTask.getType().equals("EW"))
              titleText.setText(getString(R.string.ess_people_extra_work));
            else if (shiftTask.getType().equals("SW")) {
              titleText.setText(getString(R.string.ess_swapped_shift));
            }
            else if(shiftTask.getType().equals("AD")){
              titleText.setText(getString(R.string.ess_advertised_shift));
            }
          }

        try {
          dateTimeLayout.setVisibility(View.VISIBLE);
          // shiftDate is an int such as yyyyMMdd digits. It is parsed and reformatted with the
          // app's weekday-month-day pattern. A parse failure only skips the date and time, because
          // the inner catch still lets the tabs be built.
          shiftDateText.setText(new SimpleDateFormat(AppState.dateFormatWeekdayMonthDay, Locale.getDefault()).format(new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).parse(""+shiftTask.getShiftDate())));
          int endTime;
          // Times are minutes after midnight. EW stores its end directly; the other types add the
          // duration to the start. For example, start 1320 and duration 180 give 1500, which the
          // wrap below turns into 60. A value of exactly 1440 is not wrapped.
          if("EW".equals(shiftTask.getType())){
            endTime = shiftTask.getEndTime();
          }else{
            endTime = shiftTask.getStartTime()+shiftTask.getDuration();
          }
          // wrap end times that pass midnight
          endTime = endTime > 1440 ? endTime - 1440 : endTime ;
          String startTimeText = TimeUtils.formatMinutes(Integer.valueOf(shiftTask.getStartTime()).longValue(),ESSMainOtherShiftRequest.this);
          String endTimeText = TimeUtils.formatMinutes(Integer.valueOf(endTime).longValue(), ESSMainOtherShiftRequest.this);
          // Extra work is shown as a window ("between X and Y"). Other types show a formatted time
          // range.
          if ("EW".equals(shiftTask.getType())) {
            String shiftTime = getString(R.string.ess_between)+" "+startTimeText+" "+getString(R.string.ess_and)+" "+endTimeText;
            shiftTimeText.setText(shiftTime);

          }else{
            shiftTimeText.setText(TimeUtils.formatTimeRange(shiftTask.getStartTime(), endTime, ESSMainOtherShiftRequest.this));
          }
        } catch (Exception e) {
          EssLog.warnException(logTag, e);
        }

        // Tabs are built only after the data is loaded, since their titles and badge read
        // responseData and the flags.
        setupTabs();
        application.hideProgress();

      } catch (Exception e) {
        EssLog.infoException(logTag, e);
        // The outer catch still hides the progress dialog so it is not left on screen after a
        // failure.
        if(!isFinishing()) {
          application.hideProgress();
        }
      }

    }
  }

  /**
   * Setup the ESS related tabs
   */
  private void setupTabs() {
    try {
      // Tabs are not built for a closing activity.
      if (isFinishing()) {
        return;
      }
      // The adapter must be attached first, because setupWithViewPager creates one tab per page
      // using getPageTitle.
      setPagerAdapter(viewPager);
      TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
      tabLayout.setupWithViewPager(viewPager);

      // Each tab's default view is replaced by a custom layout holding a title, a response-count
      // badge and a divider.
      for (int i = 0; i < tabLayout.getTabCount(); i++) {
        TabLayout.Tab tab = tabLayout.getTabAt(i);
        View v = getLayoutInflater().inflate(R.layout.ess_other_requests_tab_layout, tabLayout, false);
        TextView title = (TextView) v.findViewById(R.id.tab_title);
        TextView rspCount = (TextView) v.findViewById(R.id.tv_responses_count);
        View verticalView = v.findViewById(R.id.vertical_view);
        title.setTextSize(16);
        if(tab!=null) {
          title.setText(tab.getText());
          // Only the last tab carries the response badge and has no trailing divider. Every
          // earlier tab shows the divider and no badge.
          if (i == tabLayout.getTabCount() - 1) {
            verticalView.setVisibility(View.GONE);
            if (responseData != null) {
              if (!ViewUtils.isEmptyList(responseData.getResponses())) {
                if (responseData.getResponses().size() > 0) {
                  rspCount.setVisibility(View.VISIBLE);
                  int responseCount = responseData.getResponses().size() ;
                  // Under the same condition that titles tab two "My response", one response is
                  // left out of the badge. For example, 3 responses show 2, and 1 response hides
                  // the badge.
                  if(withdraw || loggedInUserRequested || (shiftTask.getShiftDetails()!=null && shiftTask.getShiftDetails().getShiftSeqNo() != 0))
                    responseCount = responseCount - 1;
                  if(responseCount > 0)
                    rspCount.setText(String.valueOf(responseCount));
                  else
                    rspCount.setVisibility(View.GONE);
                } else
                  rspCount.setVisibility(View.GONE);
              } else {
                rspCount.setVisibility(View.GONE);
              }
            } else
              rspCount.setVisibility(View.GONE);
          } else {
            rspCount.setVisibility(View.GONE);
            verticalView.setVisibility(View.VISIBLE);
          }
          // Tabs that getTabAt returns as null keep their default view.
          tab.setCustomView(v);
        }
      }
    } catch (Exception e) {
      EssLog.infoException(logTag, e);
    }
  }

  /**
   * Set the pager adapter
   * @param viewPager the viewpager
   */
  private void setPagerAdapter(ViewPager viewPager) {
    try {
      // The adapter reads its data from the static fields, so it needs no arguments beyond the
      // fragment manager.
      ShiftPagerAdapter adapter = new ShiftPagerAdapter(getSupportFragmentManager());
      viewPager.setAdapter(adapter);
    } catch (Exception e) {
      EssLog.infoException(logTag, e);
    }
  }

  /**
   * Adapter class for handling fragment display corresponding to tabs
   */
  public class ShiftPagerAdapter extends FragmentStatePagerAdapter {

    ShiftPagerAdapter(FragmentManager fm) {
      super(fm);
    }

    @Override
    public int getCount() {
      // The page count is 2 or 3, as set in initialize.
      return tabCount;
    }

    @Override
    public Fragment getItem(int position) {

      Fragment fragment = null;
      // Positions map to Details, the viewer's response or respond page, and other responses. With
      // tabCount 2, only positions 0 and 1 are requested.
      switch (position) {
        case 0:
          try {
            // Extra-work requests have their own details fragment.
            if (shiftTask.getType().equals("EW")) {
              fragment = new OtherExtraWorkShiftDetailsFragment();
            } else
              fragment = new OtherShiftRequestDetailsFragment();
            break;
          }catch (Exception e){
            EssLog.infoException(logTag, e);
          }
          // on failure the response tab fragment is used instead
        case 1:
          try {
            // For SW and EW requests, the requester or a withdrawing user sees their swap
            // response; anyone else gets the respond page.
            if (shiftTask.getType().equals("SW") || shiftTask.getType().equals("EW")) {
              if(loggedInUserRequested||withdraw)
                fragment = new ESSOtherSwapShiftMyResponseFragment();
              else
                fragment = new ShiftRespondFragment();
            } else {
              // For other types, the requester or a withdrawing user sees their own response. AV
              // viewers get the other-responses list, and the remaining types get the respond
              // page.
              if(loggedInUserRequested||withdraw)
                fragment = new ESSOtherShiftMyResponseFragment();
              else if(shiftTask.getType().equals("AV"))
                fragment = new OtherResponseFragment();
              else
                fragment = new ShiftRespondFragment();
            }
          }catch (Exception e){
            EssLog.infoException(logTag, e);
            try {
              fragment = new OtherResponseFragment();
            }catch (Exception f){
              EssLog.infoException(logTag, f);
            }
          }
          break;
        // The third tab always lists the other responses.
        case 2:
          try {
            fragment = new OtherResponseFragment();
          }catch (Exception e){
            EssLog.infoException(logTag, e);
          }
          break;
        // Positions beyond 2 return null.
        default:
          break;
      }
      return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
      String title = "";
      // Titles must line up with getItem, since setupTabs copies them into the custom tab views.
      if (position == 0) {
        title = getResources().getString(R.string.ess_details);
      } else if (position == 1) {
        // This is the same test that reduces the badge count. When it holds, tab two is the
        // viewer's response; otherwise AV shows other responses and other types show Respond.
        if (withdraw || loggedInUserRequested || (shiftTask.getShiftDetails()!=null && shiftTask.getShiftDetails().getShiftSeqNo() != 0))
          title = getResources().getString(R.string.ess_my_response);
        else
          if(shiftTask.getType().equals("AV"))
            title = getResources().getString(R.string.ess_other_responses);
          else
            title = getResources().getString(R.string.ess_respond);
      } else if (position == 2) {
        title = getResources().getString(R.string.ess_other_responses);
      }
      return title;
    }
  }

  /*
   * Respond to back event
   */
  @Override
  public void onBack() {
    // finish is called after onBackPressed so the activity closes whatever the back handling does.
    onBackPressed();
    finish();
  }

  /*
   * On activity destroyed
   */
  @Override
  protected void onDestroy() {
    super.onDestroy();
    try{
      // The static results, the withdraw and isSharable flags and shiftTask are reset when any
      // instance is destroyed, because they are shared by all instances.
      cache = new SliderConfigMap();
      responseData = new ShiftResponseList();
      personsInfo = new PersonsInfo();
      withdraw=false;
      offeredShiftRequest = null;
      associateDetails = null;
      shiftTask = null;
      isSharable = false;
    }catch(Exception e){
      EssLog.infoException(logTag, e);
    }
  }


}
