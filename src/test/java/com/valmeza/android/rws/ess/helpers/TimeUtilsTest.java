/*
 * Tests TimeUtils' week and month boundaries, its minute-of-day and duration text, its date
 * reformatting and its geofence gating of features. All of these read static AppState fields,
 * which reset restores after each test. Input times are parsed in the default time zone so they
 * match the calendar the boundaries are computed in.
 */
package com.valmeza.android.rws.ess.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.rws.ess.util.AppState;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The week boundaries and time texts every ESS screen builds its pages and rows from. */
@RunWith(RobolectricTestRunner.class)
public class TimeUtilsTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The US locale keeps the weekday abbreviations English, whatever the default locale.
     */
    private final SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd EEE", Locale.US);

    @After
    public void reset() {
        AppState.dayStart = 1;
        // Removing the property returns formatting to the 12-hour default for the next test.
        AppState.properties.remove(context.getString(R.string.USE_24HR_FMT));
        AppState.mobileGeofencingEnabled = false;
        AppState.withinStore = false;
        AppState.storeSearchCompleted = false;
        AppState.jsonCache = null;
    }

    private Date at(String text) throws Exception {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).parse(text);
    }

    @Test
    public void weeksStartOnTheConfiguredDayAndSpanSevenDays() throws Exception {
        // 2026-12-13 is a Sunday, 2026-12-19 a Saturday.
        assertEquals("2026-12-13 Sun", day.format(TimeUtils.startOfWeek(at("2026-12-16 15:30"))));
        // With dayStart 1 the week runs Sunday to Saturday, so Wednesday the 16th ends on Saturday
        // the 19th.
        assertEquals("2026-12-19 Sat", day.format(TimeUtils.endOfWeek(at("2026-12-16 15:30"))));
        // With dayStart 2 weeks start on Monday. Sunday the 13th is the last day of the week begun
        // on the 7th, and midnight on Monday the 14th already starts a new week.
        AppState.dayStart = 2;
        assertEquals("2026-12-07 Mon", day.format(TimeUtils.startOfWeek(at("2026-12-13 10:00"))));
        assertEquals("2026-12-13 Sun", day.format(TimeUtils.endOfWeek(at("2026-12-13 10:00"))));
        assertEquals("2026-12-14 Mon", day.format(TimeUtils.startOfWeek(at("2026-12-14 00:00"))));
        // With dayStart 7 a Saturday is its own week start, and weekdayNames begins with Saturday.
        AppState.dayStart = 7;
        assertEquals("2026-12-19 Sat", day.format(TimeUtils.startOfWeek(at("2026-12-19 08:00"))));
        assertEquals(context.getString(R.string.ess_sat), TimeUtils.weekdayNames(context)[0]);

        assertEquals("2026-02-01", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(TimeUtils.startOfMonth(at("2026-02-17 09:00"))));
        // February 2026 has 28 days.
        assertEquals("2026-02-28", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(TimeUtils.endOfMonth(at("2026-02-17 09:00"))));
    }

    @Test
    public void minutesOfTheDayShowIn12Or24HourTimeAsConfigured() throws Exception {
        String am = context.getString(R.string.ess_am);
        String pm = context.getString(R.string.ess_pm);
        // 540 minutes is 09:00 and 1050 is 17:30, which shows as 05:30 pm. Midnight, 0, shows as
        // 12:00 am and noon, 720, as 12:00 pm.
        assertEquals("09:00 " + am + " - 05:30 " + pm, TimeUtils.formatTimeRange(540, 1050, context));
        assertEquals("12:00 " + am + " - 12:00 " + pm, TimeUtils.formatTimeRange(0, 720, context));
        // 1530 minutes passes a full day of 1440, and the remaining 90 shows as 01:30 am.
        assertEquals("01:30 " + am, TimeUtils.formatMinutes(1530, context));
        assertEquals("01:00 " + pm, TimeUtils.formatClockTime("780", context));

        AppState.properties.setProperty(context.getString(R.string.USE_24HR_FMT), "Y");
        // In 24-hour form, 1560 minus 1440 is 120 minutes, so the range ends at 02:00.
        assertEquals("22:00 - 02:00", TimeUtils.formatTimeRange(1320, 1560, context));
        assertEquals("13:00", TimeUtils.formatClockTime("780", context));
        // An empty clock string gives an empty text.
        assertEquals("", TimeUtils.formatClockTime("", context));

        // 135 minutes is 2 hours and 15 minutes, shown zero-padded. 480 minutes is 08:00 h.
        assertEquals("02h 15m", TimeUtils.formatDuration(135));
        assertEquals("08:00 h", TimeUtils.formatHoursMinutes(480));
    }

    @Test
    public void serverDatesAreReformattedAndUnreadableOnesGiveNothing() {
        assertEquals("12/16/2026", TimeUtils.reformatDate("20261216", "yyyyMMdd", AppState.dateFormatSlashed, context));
        assertEquals("09:05 pm", TimeUtils.reformatDate("2026-12-16 21:05", "yyyy-MM-dd HH:mm", "hh:mm a", context));
        // Input that fails to parse, whether a bare "0" or text in another pattern, gives an empty
        // string rather than an exception.
        assertEquals("", TimeUtils.reformatDate("0", "yyyyMMdd", AppState.dateFormatSlashed, context));
        assertEquals("", TimeUtils.reformatDate("Dec 16", "yyyyMMdd", AppState.dateFormatSlashed, context));
    }

    @Test
    public void withGeofencingFeaturesFollowTheirStoreOption() throws Exception {
        // With geofencing off, every feature is enabled.
        assertTrue(TimeUtils.isFeatureEnabled("TIMECLOCK"));
        AppState.mobileGeofencingEnabled = true;
        AppState.jsonCache = new JSONObject("{\"geoFenceMenuOptions\":{\"TIMECLOCK\":\"S\",\"SCHEDULE\":\"G\",\"SWAP\":\"OS\"}}");
        AppState.storeSearchCompleted = true;
        AppState.withinStore = true;
        // TIMECLOCK, coded S, is on only inside the store. SWAP, coded OS, is on only outside it.
        // PROFILE has no option and is off.
        assertTrue(TimeUtils.isFeatureEnabled("TIMECLOCK"));
        assertFalse(TimeUtils.isFeatureEnabled("SWAP"));
        assertFalse(TimeUtils.isFeatureEnabled("PROFILE"));
        AppState.withinStore = false;
        assertFalse(TimeUtils.isFeatureEnabled("TIMECLOCK"));
        assertTrue(TimeUtils.isFeatureEnabled("SWAP"));
        assertTrue(TimeUtils.isFeatureEnabled("SCHEDULE"));
        // Once the store search is no longer complete, SWAP is off even outside the store.
        AppState.storeSearchCompleted = false;
        assertFalse(TimeUtils.isFeatureEnabled("SWAP"));
    }
}
