/*
 * Downloads fiscal calendar data on worker threads and stores it in AppPreferences for other code
 * to read. fetchFiscalLimits requests the period limits, saves them through saveFiscalLimits, then
 * calls loadFiscalData to request and save the week list. refreshFiscalLimits does only the first
 * two steps. Both start a new Thread for the network calls and report back through
 * FiscalCallback.onComplete, which runs on that worker thread and not on the caller's.
 * findCurrentPeriodIndex is a static helper that finds which week entry contains a given date.
 */
package com.valmeza.android.storepulse.project.groups.fiscal;

import android.content.Context;

import com.google.gson.Gson;
import com.valmeza.android.components.dataservices.CalenderService;
import com.valmeza.android.storepulse.data.AppPreferences;
import com.valmeza.android.storepulse.network.ApiClient;
import com.valmeza.android.storepulse.project.response.CalendarMap;
import com.valmeza.android.storepulse.project.response.WeekInfo;
import com.valmeza.android.storepulse.project.response.WeekListResponse;
import com.valmeza.android.storepulse.util.AppLogger;
import com.valmeza.android.storepulse.util.Constants;
import com.valmeza.android.storepulse.util.StorePulseUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FiscalManager {

  private static final String TAG = FiscalManager.class.getSimpleName();

  // Download fiscal calendar info, and fiscal.
  public void fetchFiscalLimits(Context context,FiscalCallback callback) {

    // Catches only failures in creating or starting the thread; errors inside run are handled by
    // the inner catch.
    try {
      Thread thread = new Thread(new Runnable() {
        @Override
        public void run() {
          try {

            CalenderService calenderService =
                ApiClient.createStringService(context, CalenderService.class, StorePulseUtils.getServerUrl(context));

            // The login auth token is passed in three of the argument positions of this call.
            String response =
                calenderService.getFiscalCalLimits(StorePulseUtils.getDomainKey(context),
                    StorePulseUtils.getLoginAuthToken(), StorePulseUtils.getUserId(),
                    StorePulseUtils.getLoginAuthToken(), StorePulseUtils.getLangCode(),
                    StorePulseUtils.getLoginAuthToken());

            // Limits are saved before the week data is requested. Any exception runs the catch,
            // which still calls onComplete. If the week list comes back empty, onComplete is
            // still called.
            saveFiscalLimits(response,context);

            loadFiscalData(context,callback);


          } catch (Exception e) {
            AppLogger.error(TAG, e);
            if (callback != null){
              callback.onComplete();
            }
          }
        }
      });

      thread.start();

    } catch (Exception e) {
      AppLogger.error("FiscalManager", e);
    }

  }

  /**
   * Re-downloads and saves only the limits, without requesting the week list.
   */
  public void refreshFiscalLimits(Context context, FiscalCallback callback) {

        new Thread(new Runnable() {
      @Override
      public void run() {
        try {

          CalenderService calenderService =
              ApiClient.createStringService(context, CalenderService.class, StorePulseUtils.getServerUrl(context));

          String response =
              calenderService.getFiscalCalLimits(StorePulseUtils.getDomainKey(context),
                  StorePulseUtils.getLoginAuthToken(), StorePulseUtils.getUserId(),
                  StorePulseUtils.getLoginAuthToken(), StorePulseUtils.getLangCode(),
                  StorePulseUtils.getLoginAuthToken());

          saveFiscalLimits(response,context);
          // Unlike fetchFiscalLimits, callback must be non-null here. It is also called when
          // the request fails.
          callback.onComplete();

        } catch (Exception e) {
          AppLogger.error(TAG, e);
          if (callback != null) {
            callback.onComplete();
          }
        }
      }
    }).start();
  }

  /**
   * Expects a DATA object whose every key maps to an array of "left:right" strings, and stores a
   * CalendarMap from each key to an ordered left-to-right map. A JSON error, including a DATA
   * value that is not an array, is logged and nothing is stored, because putObject runs only after
   * every key has been parsed.
   */
  private void saveFiscalLimits(String response,Context context) {
    try {

      JSONObject fiscalObject = new JSONObject(response);
      if (fiscalObject.has("DATA")) {
        JSONObject dataObject = fiscalObject.getJSONObject("DATA");

        if (dataObject != null) {

          CalendarMap calendarMap = new CalendarMap();

          Iterator<String> iterator = dataObject.keys();

          while (iterator.hasNext()) {

            String key = iterator.next();
            LinkedHashMap<String, String> datesHashMap = new LinkedHashMap<>(0);
            JSONArray datesArray = dataObject.getJSONArray(key);

            for (int inner = 0; inner < datesArray.length(); inner++) {
              String dateElemnt = datesArray.getString(inner);

              String[] dateParts = dateElemnt.split(":");

              // Only entries with exactly one colon are kept: " A : B " becomes A mapped to B,
              // while "A:B:C" or "AB" is dropped. A repeated left part keeps its last right part.
              if (dateParts.length == 2) {
                datesHashMap.put(dateParts[0].trim(), dateParts[1].trim());
              }
            }

            calendarMap.getCalendarMap().put(key, datesHashMap);
          }

          AppPreferences.getInstance().putObject("62", calendarMap);
        }
      }
    } catch (JSONException e) {
      AppLogger.error(TAG, e);
    }
  }

  /**
   * Blocks on the week-list request, so it is called from the worker thread in fetchFiscalLimits.
   * Network or Gson exceptions propagate to that thread's catch.
   */
  private void loadFiscalData(Context context, FiscalCallback callback) {

    HashMap<String, String> mWeekListRequestBody = new HashMap<>();
    mWeekListRequestBody.put("monthFlag", "0");
    // The body uses getAuthToken(context), which is a different source from the getLoginAuthToken
    // values passed as header arguments.
    mWeekListRequestBody.put("authToken", StorePulseUtils.getAuthToken(context));

    CalenderService mWeekListService = ApiClient.createStringService(context,
        CalenderService.class, StorePulseUtils.getServerUrl(context));
    String mWeekListResponse =
        mWeekListService.getFiscalData(StorePulseUtils.getDomainKey(context),
            StorePulseUtils.getLoginAuthToken(), StorePulseUtils.getUserId(),
            StorePulseUtils.getLoginAuthToken(), StorePulseUtils.getLoginAuthToken(),
            StorePulseUtils.getLangCode(), mWeekListRequestBody);
    if (!StorePulseUtils.isEmptyString(mWeekListResponse)) {
      WeekListResponse mWeekList =
          new Gson().fromJson(mWeekListResponse, WeekListResponse.class);
      if (mWeekList != null) {
        ArrayList<WeekInfo> mWeeks = mWeekList.getData();
        if (!StorePulseUtils.isEmptyList(mWeeks)) {

          // Stores the whole week list and, separately, the year of its first entry. Nothing is
          // stored when the response is empty or has no weeks.
          AppPreferences.getInstance().putObject("74", mWeeks);
          AppPreferences.getInstance().putObject("104",mWeeks.get(0).getYear());

        }
      }
    }
    // Reached whether or not any data was stored.
    if (callback != null){
      callback.onComplete();
    }
  }

  /**
   * This method finds the index of Calendar Info list of current Period. It uses calendar
   * preference.
   *
   * @param calendarDates periods to search
   * @param deviceDate date to locate
   * @return index of the period containing the date, or -1 if none does
   */
  public static int findCurrentPeriodIndex(ArrayList<WeekInfo> calendarDates, Date deviceDate){
    int mNeedToLandPosition = -1;
    // The pattern is chosen once per call: the stored pattern if non-empty, else
    // Constants.DATE_FORMAT. Every start and end string must match it to parse.
    SimpleDateFormat dateFormat =
        StorePulseUtils.isEmptyString(AppPreferences.getInstance().getString("70")) ?
            new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault()) :
            new SimpleDateFormat(AppPreferences.getInstance().getString("70"),
                Locale.getDefault());

    for (int index = 0; index < calendarDates.size(); index++) {
      String startDate = null, endDate = null;

      WeekInfo mWeekInfo = calendarDates.get(index);

      // Entries with week number -1 are never matched, whatever their dates.
      if (mWeekInfo.getWeekNo() != -1) {

        try {
          startDate = mWeekInfo.getStartDate();
          endDate = mWeekInfo.getEndDate();

          Date startingDate = dateFormat.parse(startDate);
          Date endingDate = dateFormat.parse(endDate);
          Date deviceDay = dateFormat.parse(dateFormat.format(deviceDate));


          // The device date is truncated to the pattern's precision and both bounds are
          // inclusive. Entries that fail to parse are logged and skipped.
          if (!deviceDay.before(startingDate) && !deviceDay.after(endingDate)) {
            // The first containing entry wins, so overlapping ranges resolve to the lowest index.
            mNeedToLandPosition = index;
            break;
          }

        } catch (Exception exp) {
          AppLogger.error(TAG, exp);
        }
      }
    }
    return mNeedToLandPosition;
  }

  public interface FiscalCallback{
    void onComplete();
  }
}
