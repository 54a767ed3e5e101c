/*
 * Drives the StorePulse calendar screens under Robolectric against the stub server. It covers the
 * fiscal weeks and limits the login stores in AppPreferences, the fiscal date picker, the
 * leadership calendar with its type switch, filter and period stepping, and the calendar tab at
 * phone and tablet sizes. Each test signs in through PulseTestSession, opens screens with open()
 * so that closeScreens can destroy them, and polls with PulseTestSession.waitFor, because replies
 * arrive from background threads. Results are read from AppPreferences keys, from the DataFactory
 * DAOs, or from the view tree through shows, dayCell and find. Tests that edit the server's shared
 * state restore it in finally.
 */
package com.valmeza.android.storepulse.project.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.Spinner;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valmeza.android.components.activities.CalendarListActivity;
import com.valmeza.android.components.activities.DatePickerActivity;
import com.valmeza.android.components.activities.FeedDetailsActivity;
import com.valmeza.android.components.activities.FilterActivity;
import com.valmeza.android.components.activities.LandingActivity;
import com.valmeza.android.components.activities.LSCFilterActivity;
import com.valmeza.android.components.activities.LeaderShipCalHolderActivity;
import com.valmeza.android.components.data.DataFactory;
import com.valmeza.android.storepulse.model2.LeadShipProject;
import com.valmeza.android.storepulse.model2.PulseFeed;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.Finger;
import com.valmeza.android.storepulse.PulseTestSession;
import com.valmeza.android.storepulse.data.AppPreferences;
import com.valmeza.android.storepulse.model.selection.FeedFilter;
import com.valmeza.android.storepulse.project.response.CalendarMap;
import com.valmeza.android.storepulse.project.response.WeekInfo;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Calendar: fiscal limits at login, the fiscal date picker, the calendar tab and the leadership calendar. */
@RunWith(RobolectricTestRunner.class)
public class CalendarJobsTest {

    /**
     * Controllers made by this class's open, which closeScreens destroys. Screens opened by
     * PulseTestSession, such as the login, are not in this list.
     */
    private final List<org.robolectric.android.controller.ActivityController<?>> opened = new ArrayList<>();

    /**
     * Runs before each test, because the filter cache is static and would otherwise carry over a
     * previous test's choices.
     */
    @org.junit.Before
    public void freshFilters() {
        FeedFilter.clearCache(); // as a logout leaves them; the statics outlive each test's app
    }

    /** Closes the screens a test opened, so that they leave the (static) event bus as on Back. */
    @org.junit.After
    public void closeScreens() throws Exception {
        // Screens are destroyed in the order they were opened, each passing through pause and stop
        // first so that its lifecycle callbacks run.
        for (org.robolectric.android.controller.ActivityController<?> c : opened) {
            c.pause().stop().destroy();
        }
        // The condition never holds, so waitFor runs the main looper in 20 ms steps for the whole
        // second and then returns false.
        PulseTestSession.waitFor(() -> false, 1000); // replies still under way land here, not in the next test
    }

    <T extends android.app.Activity> T open(Class<T> type, Intent intent) {
        // setup creates, starts and resumes the screen and makes it visible; the controller is
        // kept so that closeScreens can end it.
        org.robolectric.android.controller.ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        opened.add(c);
        return c.get();
    }

    /** Signs the manager in and, once the login has the fiscal calendar (as before any user could tap), opens the leadership calendar. */
    LeaderShipCalHolderActivity openLeadership() throws Exception {
        PulseTestSession.signIn(PulseTestSession.MANAGER, PulseTestSession.MANAGER_PASSWORD);
        // Both values are stored by the login's background calls; the wait allows up to 20 s
        // before the calendar is opened.
        assertTrue(PulseTestSession.waitFor(() -> savedWeeks() != null && savedLimits() != null, 20000));
        return open(LeaderShipCalHolderActivity.class, null);
    }

    static List<WeekInfo> savedWeeks() {
        // Key "74" holds the weeks as JSON, and the TypeToken gives Gson the WeekInfo element
        // type. Callers treat null as not yet stored.
        return AppPreferences.getInstance().getObject("74", new TypeToken<ArrayList<WeekInfo>>() {
        }.getType());
    }

    static CalendarMap savedLimits() {
        // Gson returns null for a null string, so this returns null until key "62" has been
        // written.
        return new Gson().fromJson(AppPreferences.getInstance().getString("62"), CalendarMap.class);
    }

    @Test
    public void loginLoadsTheFiscalCalendarAndTheWeeksOfToday() throws Exception {
        PulseTestSession.signIn();
        // Key "104" is read with a default of 0, so a nonzero value shows it has been written.
        assertTrue(PulseTestSession.waitFor(() -> savedWeeks() != null && AppPreferences.getInstance().getInt("104", 0) != 0, 20000));
        CalendarMap limits = savedLimits();
        List<WeekInfo> weeks = savedWeeks();
        // The year of the first stored week, as text, is the key into the limits' calendar map.
        String year = String.valueOf(weeks.get(0).getYear());
        // The limits hold three years, and the chosen year holds twelve periods.
        assertEquals(3, limits.getCalendarMap().size());
        assertEquals(12, limits.getCalendarMap().get(year).size());
        SimpleDateFormat f = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
        Date now = new Date();
        // The first week starts no later than now.
        assertTrue(!f.parse(weeks.get(0).getStartDate()).after(now));
        // End dates parse to midnight, so one day (86400000 ms) is added; the last week therefore
        // must not end before today.
        assertTrue(f.parse(weeks.get(weeks.size() - 1).getEndDate()).getTime() + 86400000L > now.getTime());
        // Key "104" holds the same year as the stored weeks.
        assertEquals(year, String.valueOf(AppPreferences.getInstance().getInt("104", 0)));
    }

    /**
     * Changes the picker's period, picks a week and checks both the dates returned and a reopened
     * picker.
     */
    @Test
    public void fiscalDatePickerFetchesTheWeeksOfAnotherPeriodAndReturnsOne() throws Exception {
        PulseTestSession.signIn();
        PulseTestSession.waitFor(() -> savedWeeks() != null, 20000);
        AppPreferences.getInstance().putBoolean("76", true); // the domain keeps a fiscal calendar
        Intent intent = DatePickerActivity.createIntent(RuntimeEnvironment.getApplication(), null, null, null, null, false, false)
                .putExtra("INTENT_KEY", "CAL_GNT_KEY");
        // Built directly rather than through open, so closeScreens does not end this picker.
        DatePickerActivity picker = Robolectric.buildActivity(DatePickerActivity.class, intent).setup().get();
        Spinner years = picker.findViewById(R.id.year_spinner);
        Spinner periods = picker.findViewById(R.id.month_spinner);
        Spinner weeks = picker.findViewById(R.id.week_spinner);
        // The spinners are filled from the stored limits and weeks.
        assertEquals(3, years.getCount());
        assertEquals(12, periods.getCount());
        int thisPeriodWeeks = weeks.getCount();
        assertEquals(savedWeeks().size() + 1, thisPeriodWeeks); // the whole period, then its weeks

        int other = savedWeeks().get(0).getMonthNo() == 3 ? 1 : 3; // a 5-week period, or a 4-week one
        // Week position 1 is chosen before the period changes, and idling delivers the selection
        // callback.
        weeks.setSelection(1);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Spinner positions are zero-based, so period 3 sits at position 2.
        periods.setSelection(other - 1);
        // The count is the period's weeks plus the whole-period entry: period 3 gives 5 + 1 = 6,
        // and period 1 gives 4 + 1 = 5. The new period's weeks are fetched, hence the wait.
        assertTrue(PulseTestSession.waitFor(() -> weeks.getCount() == (other == 3 ? 6 : 5), 20000));
        // Position 2 is the second week of the new period, since position 0 is the whole period.
        weeks.setSelection(2);
        picker.findViewById(R.id.btnDone).performClick();
        Intent result = shadowOf(picker).getResultIntent();
        Date from = (Date) result.getSerializableExtra("FROM_DATE");
        Date to = (Date) result.getSerializableExtra("TO_DATE");
        // One week runs from its first day to its last, six days apart; rounding absorbs a
        // daylight-saving hour.
        assertEquals(6L, Math.round((to.getTime() - from.getTime()) / 86400000.0));
        // The choice comes back as year_period_week, with a 1-based period and the week position,
        // for example year_3_2 when period 3 was picked.
        assertEquals(years.getSelectedItem() + "_" + other + "_2", result.getStringExtra("SEL_FISCAL_DATA_Y_P_W"));

        // opened again with that choice, as the calendar does, it shows the same period and week
        DatePickerActivity again = Robolectric.buildActivity(DatePickerActivity.class,
                intent.putExtra("SEL_FISCAL_DATA_Y_P_W", result.getStringExtra("SEL_FISCAL_DATA_Y_P_W"))).setup().get();
        Spinner againWeeks = again.findViewById(R.id.week_spinner);
        // The reopened picker fetches the chosen period's weeks again before it can select
        // position 2.
        assertTrue(PulseTestSession.waitFor(() -> againWeeks.getCount() == weeks.getCount(), 20000));
        assertEquals(other - 1, ((Spinner) again.findViewById(R.id.month_spinner)).getSelectedItemPosition());
        assertEquals(2, againWeeks.getSelectedItemPosition());
    }

    @Test
    public void leadershipCalendarShowsTheProjectsOfTheFiscalPeriod() throws Exception {
        LeaderShipCalHolderActivity a = openLeadership();
        TabLayout tabs = a.findViewById(R.id.tablayout);
        // The tab titles come from the server, so the test waits for the first one.
        assertTrue(PulseTestSession.waitFor(() -> "Weekly focus".equals(String.valueOf(tabs.getTabAt(0).getText())), 20000));
        assertEquals("Big ideas", String.valueOf(tabs.getTabAt(2).getText()));
        // Of the stored projects, only the Spring campaign falls on today.
        List<LeadShipProject> projects = projectsOfToday();
        assertEquals(1, projects.size());
        assertEquals("Spring campaign", projects.get(0).projectTitle);
        TextView month = a.findViewById(R.id.monthSelector);
        // The month label doubles as the failure message; a fiscal label starts with P.
        assertTrue(month.getText().toString(), month.getText().toString().startsWith("P"));
        // Waits up to 30 s for the text stored under SH_FLD_CRET_PRJ to hold a quoted Y.
        assertTrue(PulseTestSession.waitFor(() -> AppPreferences.getInstance().getString("SH_FLD_CRET_PRJ").contains("\"Y\""), 30000));
    }

    /** A project of the period that has no legend leaves the others listed. */
    @Test
    public void leadershipCalendarListsItsProjectsWhenOneHasNoLegend() throws Exception {
        // find returns the live JSON object from the stub server's state, so removing legendId
        // changes what the server sends. remove returns the old value, which the finally block
        // puts back.
        com.google.gson.JsonObject audit = com.valmeza.android.TestServer.get().state().find("sp_calendar", "leaderProjects", "projectId", "LP-2");
        com.google.gson.JsonElement legend = audit.remove("legendId");
        try {
            openLeadership();
            assertTrue(PulseTestSession.waitFor(() -> projectsOfToday().size() == 1, 20000));
            assertEquals("Spring campaign", projectsOfToday().get(0).projectTitle);
        } finally {
            // Restored even when the test fails, because every later test shares the server state.
            audit.add("legendId", legend);
        }
    }

    /** A project whose title holds a percent sign is listed with that title. */
    @Test
    public void leadershipCalendarListsAProjectWhoseTitleHoldsAPercentSign() throws Exception {
        com.google.gson.JsonObject spring = com.valmeza.android.TestServer.get().state().find("sp_calendar", "leaderProjects", "projectId", "LP-1");
        // Changed in place in the server state, then set back in finally for the tests that
        // follow.
        spring.addProperty("projectTitle", "Spring campaign: 20% off");
        try {
            openLeadership();
            // titles sorts the list and prints it, so the whole string must match, percent sign
            // included.
            assertTrue(PulseTestSession.waitFor(() -> titles(projectsOfToday()).equals("[Spring campaign: 20% off]"), 20000));
        } finally {
            spring.addProperty("projectTitle", "Spring campaign");
        }
    }

    @Test
    public void leadershipCalendarOpensFromHowDoAndListsEachTypesOwnItems() throws Exception {
        // The intent that signIn returns is the one the login started, so the landing screen opens
        // as it does in the app.
        LandingActivity landing = open(LandingActivity.class, PulseTestSession.signIn(PulseTestSession.MANAGER, PulseTestSession.MANAGER_PASSWORD));
        assertTrue(PulseTestSession.waitFor(() -> savedWeeks() != null && savedLimits() != null, 20000));
        // tv_2 shows the list whose adapter holds HelpConfig items; the wait allows for its load
        // from the server.
        landing.findViewById(R.id.tv_2).performClick();
        android.widget.ListView howDo = landing.findViewById(R.id.project_type_list_view);
        assertTrue(PulseTestSession.waitFor(() -> howDo.getAdapter() != null && howDo.getAdapter().getCount() > 0, 30000));
        // Every item with this message text is clicked, and the next LeaderShipCalHolderActivity
        // intent the landing screen starts is then opened.
        for (int i = 0; i < howDo.getAdapter().getCount(); i++) {
            if ("Open the leadership calendar".equals(((com.valmeza.android.storepulse.model.help.HelpConfig) howDo.getAdapter().getItem(i)).getMessageText())) {
                howDo.performItemClick(null, i, i);
            }
        }
        LeaderShipCalHolderActivity a = open(LeaderShipCalHolderActivity.class,
                PulseTestSession.nextStarted(landing, LeaderShipCalHolderActivity.class, 30000));
        // The default type lists only the Spring campaign.
        assertTrue(PulseTestSession.waitFor(() -> titles(projectsOfToday()).equals("[Spring campaign]"), 20000));

        chooseType(a, "Year at a Glance");
        // Year at a Glance adds a project of its own to today's projects, while Planning Guidance
        // shows text in the web view.
        assertTrue(PulseTestSession.waitFor(() -> titles(projectsOfToday()).contains("Year plan review"), 20000));
        chooseType(a, "Planning Guidance");
        android.webkit.WebView notes = a.findViewById(R.id.lscDataWebView);
        assertTrue(PulseTestSession.waitFor(() -> PulseTestSession.shows(notes, "Planning guidance: staff up for the holiday weekend."), 20000));
    }

    /**
     * Sorting removes any dependence on the order in which the DAO returns rows; List.toString
     * gives the "[a, b]" form.
     */
    static String titles(List<LeadShipProject> projects) {
        List<String> titles = new ArrayList<>();
        for (LeadShipProject p : projects) {
            titles.add(p.projectTitle);
        }
        java.util.Collections.sort(titles);
        return titles.toString();
    }

    /** Taps the calendar type switch and picks a type from the menu it drops down. */
    static void chooseType(LeaderShipCalHolderActivity a, String type) {
        android.view.View typeSwitch = a.findViewById(R.id.projectSwitch);
        // A hidden or disabled switch fails here rather than at the popup.
        assertTrue(typeSwitch.isShown() && typeSwitch.isEnabled());
        typeSwitch.performClick();
        // Idling runs the click's work so that the popup is showing before it is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        android.widget.PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        // The menu's ListView is searched for anywhere inside the popup's content.
        android.widget.ListView items = find(popup.getContentView(), android.widget.ListView.class);
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (type.equals(String.valueOf(((android.view.MenuItem) items.getAdapter().getItem(i)).getTitle()))) {
                // Each matching item is clicked with a view built from the adapter; idling
                // afterwards lets the type change run.
                items.performItemClick(items.getAdapter().getView(i, null, items), i, items.getAdapter().getItemId(i));
            }
        }
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    static <T extends android.view.View> T find(android.view.View v, Class<T> type) {
        // Searches depth-first, parent before children. The first match wins, and null comes back
        // when no view in the tree has the type.
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
            T found = find(((android.view.ViewGroup) v).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static List<String> calendarFeedTitles() {
        List<String> titles = new ArrayList<>();
        // Titles in the order the pulse DAO returns them from getFeeds(2).
        for (PulseFeed f : DataFactory.getInstance().getPulseDao().getFeeds(2)) {
            titles.add(f.getFeedTitle());
        }
        return titles;
    }

    /**
     * At phone size (320 by 640 dp), checks the calendar feeds, a feed's details opened from
     * today's list, and the list for another day picked on the month.
     */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w320dp-h640dp")
    public void calendarTabLoadsTheStoresCalendarFeeds() throws Exception {
        Intent landing = PulseTestSession.signIn();
        LandingActivity a = open(LandingActivity.class, landing);
        // The feed must reach the database first; "Uptown reset" must not be among the stored
        // feeds, and the list is printed on failure.
        assertTrue(PulseTestSession.waitFor(() -> calendarFeedTitles().contains("Holiday set up"), 20000));
        assertTrue(calendarFeedTitles().toString(), !calendarFeedTitles().contains("Uptown reset"));
        // Rows reach the screen after the database does, hence a second wait of up to 30 s.
        assertTrue(PulseTestSession.waitFor(() -> shows(a.getWindow().getDecorView(), "Holiday set up"), 30000));

        // A day picked on the month by finger lists that day's feeds under it: two days on (the inventory count), or,
        // at the month's end, yesterday (none); not today's price check.
        TabLayout tabs = a.findViewById(R.id.tabs);
        // Every tab whose custom view shows "Calendar" is tapped.
        for (int i = 0; i < tabs.getTabCount(); i++) {
            if (shows(tabs.getTabAt(i).getCustomView(), "Calendar")) {
                Finger.tap(tabs.getTabAt(i).getCustomView());
            }
        }
        Finger.frames(a.getWindow().getDecorView());
        // A finger on today's price check, listed under the month, opens its details with its own text.
        RecyclerView month = a.findViewById(R.id.dataList);
        // The day's feed list is the month's sibling at index 1 in their shared parent.
        RecyclerView dayFeeds = (RecyclerView) ((android.view.ViewGroup) month.getParent()).getChildAt(1);
        View row = null;
        // Keeps the last row that shows "Price check", or null when none does.
        for (int i = 0; i < dayFeeds.getChildCount(); i++) {
            row = shows(dayFeeds.getChildAt(i), "Price check") ? dayFeeds.getChildAt(i) : row;
        }
        View page = (View) month.getParent().getParent();
        Finger.drag(page, page.getHeight()); // the month and the day's feeds scroll as one page, under the bar at the foot
        Finger.tap(row);
        FeedDetailsActivity details = open(FeedDetailsActivity.class, PulseTestSession.nextStarted(a, FeedDetailsActivity.class, 30000));
        String updated = ((TextView) details.findViewById(R.id.splitSubTitle)).getText().toString();
        // The update time must read 08:00 AM, on a date in MM/dd/yyyy form.
        assertTrue(updated, updated.matches("Last updated on \\d\\d/\\d\\d/\\d{4} 08:00 AM"));
        android.webkit.WebView notes = details.findViewById(R.id.pulse_message_wv);
        assertTrue(PulseTestSession.waitFor(() -> PulseTestSession.shows(notes, "Check the shelf prices"), 10000));
        Finger.drag(page, -page.getHeight()); // back to the month

        // Picks two days on when that is still in this month, else yesterday. On the 30th of a
        // 31-day month, two days on is the 1st, which is not above 2, so stepping back 3 gives the
        // 29th.
        java.util.Calendar day = java.util.Calendar.getInstance();
        day.add(java.util.Calendar.DATE, 2);
        boolean twoDaysOn = day.get(java.util.Calendar.DAY_OF_MONTH) > 2;
        if (!twoDaysOn) {
            day.add(java.util.Calendar.DATE, -3);
        }
        int picked = day.get(java.util.Calendar.DAY_OF_MONTH);
        assertTrue(PulseTestSession.waitFor(() -> dayCell(a, picked) != null && dayCell(a, picked).hasOnClickListeners(), 10000)); // once its feeds are counted
        Finger.reachAndTap(dayCell(a, picked));
        // The tapped day's list no longer shows today's Price check, and Inventory count appears
        // exactly when the day picked is two days on.
        assertTrue(PulseTestSession.waitFor(() -> !shows(dayFeeds, "Price check") && shows(dayFeeds, "Inventory count") == twoDaysOn, 30000));
    }

    /**
     * At tablet size (800 by 1280 dp), checks that the whole month is laid out and that a feed
     * opens from a day's list.
     */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w800dp-h1280dp")
    public void calendarTabOnATabletShowsTheWholeMonthAndOpensAFeedsDetails() throws Exception {
        LandingActivity a = open(LandingActivity.class, PulseTestSession.signIn());
        assertTrue(PulseTestSession.waitFor(() -> calendarFeedTitles().contains("Price check"), 20000));
        TabLayout tabs = a.findViewById(R.id.tabs);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            if (shows(tabs.getTabAt(i).getCustomView(), "Calendar")) {
                Finger.tap(tabs.getTabAt(i).getCustomView());
            }
        }
        Finger.frames(a.getWindow().getDecorView());
        // the month's last day, in its last week, is laid out and reached on the screen
        int lastDay = java.util.Calendar.getInstance().getActualMaximum(java.util.Calendar.DAY_OF_MONTH);
        assertTrue("the month's last day is laid out", PulseTestSession.waitFor(() -> dayCell(a, lastDay) != null, 10000));
        Finger.reach(dayCell(a, lastDay));

        // today's cell lists its feeds; a tap on it lists the day, and a feed there opens with its details beside it
        int today = java.util.Calendar.getInstance().get(java.util.Calendar.DAY_OF_MONTH);
        // Retries until today's cell is clickable, which it becomes once its feeds are counted,
        // and lists Price check.
        assertTrue(PulseTestSession.waitFor(() -> dayCell(a, today).hasOnClickListeners() && shows(dayCell(a, today), "Price check"), 10000));
        // The tap lands on the day number inside the cell, and the CalendarListActivity it starts
        // is then opened.
        Finger.reachAndTap(dayCell(a, today).findViewById(R.id.day_text));
        CalendarListActivity day = open(CalendarListActivity.class, PulseTestSession.nextStarted(a, CalendarListActivity.class, 30000));
        RecyclerView feeds = day.findViewById(R.id.main_recyclerView);
        assertTrue(PulseTestSession.waitFor(() -> shows(feeds, "Price check"), 30000));
        // The feed row is tapped by finger, and the PulseClusterActivity intent is then taken from
        // the day list.
        for (int i = 0; i < feeds.getChildCount(); i++) {
            if (shows(feeds.getChildAt(i), "Price check")) {
                Finger.tap(feeds.getChildAt(i));
            }
        }
        android.app.Activity feed = open(com.valmeza.android.components.activities.PulseClusterActivity.class,
                PulseTestSession.nextStarted(day, com.valmeza.android.components.activities.PulseClusterActivity.class, 30000));
        // The message web view may not exist until the feed loads, so the wait checks for it
        // before reading it.
        assertTrue("the feed's details", PulseTestSession.waitFor(() -> feed.findViewById(R.id.pulse_message_wv) != null
                && PulseTestSession.shows((android.webkit.WebView) feed.findViewById(R.id.pulse_message_wv), "Check the shelf prices"), 30000));
    }

    /** The cell of a day of the calendar tab's month (not of the months around it), or null. */
    static View dayCell(LandingActivity a, int dayOfMonth) {
        RecyclerView month = a.findViewById(R.id.dataList);
        // The month list's second child holds the day grid. With fewer than two children no grid
        // is laid out, and null is returned.
        RecyclerView days = month == null || month.getChildCount() < 2 ? null : month.getChildAt(1).findViewById(R.id.grid_cal);
        View cell = null;
        for (int i = 0; days != null && i < days.getChildCount(); i++) {
            // A day number can appear twice, once for this month and once for a neighbouring
            // month. For days up to 15 the first match is kept, and for later days the last. In a
            // grid that opens with the previous month's 30 and 31, day 30 resolves to the later
            // cell.
            if (String.valueOf(dayOfMonth).contentEquals(((TextView) days.getChildAt(i).findViewById(R.id.day_text)).getText())
                    && (cell == null || dayOfMonth > 15)) {
                cell = days.getChildAt(i);
            }
        }
        return cell;
    }

    /**
     * Steps the calendar tab forward one month and checks that the stored feeds follow.
     */
    @Test
    public void calendarNextMonthLoadsThatMonthsFeeds() throws Exception {
        Intent landing = PulseTestSession.signIn();
        LandingActivity a = open(LandingActivity.class, landing);
        assertTrue(PulseTestSession.waitFor(() -> calendarFeedTitles().contains("Price check"), 20000));
        // Before the step, the next month's feed is absent.
        assertTrue(!calendarFeedTitles().contains("Inventory planning"));
        for (android.support.v4.app.Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f instanceof CalendarFragment2) {
                // next is clicked on each CalendarFragment2 among the screen's fragments.
                f.getView().findViewById(R.id.next).performClick();
            }
        }
        assertTrue(PulseTestSession.waitFor(() -> calendarFeedTitles().contains("Inventory planning"), 20000));
        // The new month's feeds replace the previous month's in the table rather than being added
        // to them.
        assertTrue(!calendarFeedTitles().contains("Price check"));
    }

    static void selectCalendarTab(LandingActivity a) {
        TabLayout tabs = a.findViewById(R.id.tabs);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            // The tab is selected through the TabLayout rather than by a finger tap; idling then
            // runs the tab switch.
            if (shows(tabs.getTabAt(i).getCustomView(), "Calendar")) {
                tabs.getTabAt(i).select();
            }
        }
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /**
     * At tablet landscape size (smallest width 720 dp), switches the calendar tab to its Gantt
     * view.
     */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "sw720dp-land")
    public void calendarGanttChartOnATabletShowsTheFeedsAsRows() throws Exception {
        Intent landing = PulseTestSession.signIn();
        LandingActivity a = open(LandingActivity.class, landing);
        assertTrue(PulseTestSession.waitFor(() -> calendarFeedTitles().contains("Price check"), 20000));
        selectCalendarTab(a);
        // The view switch is shown at this size.
        assertTrue(a.findViewById(R.id.calender_switch).isShown());
        for (android.support.v4.app.Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f instanceof CalendarFragment2) {
                ((CalendarFragment2) f).setViewType(3333); // the switch menu's Gantt item
            }
        }
        // The Gantt view is looked up by id inside the wait, since it may not exist until the
        // switch has run.
        assertTrue(PulseTestSession.waitFor(() -> a.findViewById(R.id.calender) != null
                && shows(a.findViewById(R.id.calender), "Price check") && shows(a.findViewById(R.id.calender), "Holiday set up"), 20000));
    }

    @Test
    public void calendarFilterByTitleReloadsTheFeedsFromTheServer() throws Exception {
        Intent landing = PulseTestSession.signIn();
        LandingActivity a = open(LandingActivity.class, landing);
        assertTrue(PulseTestSession.waitFor(() -> calendarFeedTitles().contains("Price check"), 20000));
        selectCalendarTab(a);
        a.findViewById(R.id.ibfilter).performClick();
        // The filter screen was started for a result, and its intent is used to build the
        // FilterActivity.
        org.robolectric.shadows.ShadowActivity.IntentForResult open = shadowOf(a).getNextStartedActivityForResult();
        FilterActivity filter = Robolectric.buildActivity(FilterActivity.class, open.intent).setup().get();
        ((android.widget.EditText) filter.findViewById(R.id.filterSearchEdit)).setText("holiday");
        filter.findViewById(R.id.apply_button).performClick();
        // Robolectric does not pass a result between screens on its own, so the filter's result
        // code and intent are handed to the landing screen here.
        shadowOf(a).receiveResult(open.intent, shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());
        // After the reload from the server, only the matching feed remains in the table.
        assertTrue(PulseTestSession.waitFor(() -> calendarFeedTitles().equals(java.util.Arrays.asList("Holiday set up")), 20000));
    }

    static boolean shows(android.view.View v, String text) {
        // A TextView matches when it is shown and its text contains the substring; groups are
        // searched depth-first.
        if (v instanceof TextView && v.isShown() && ((TextView) v).getText().toString().contains(text)) {
            return true;
        }
        for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
            if (shows(((android.view.ViewGroup) v).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void calendarDayListShowsTheFeedsOfTheDay() throws Exception {
        Intent landing = PulseTestSession.signIn();
        open(LandingActivity.class, landing);
        assertTrue(PulseTestSession.waitFor(() -> calendarFeedTitles().contains("Holiday set up"), 20000));
        // Today's date as yyyyMMdd goes under DATE, with feedTabSource set to "0".
        Intent day = new Intent(RuntimeEnvironment.getApplication(), CalendarListActivity.class)
                .putExtra("DATE", new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(new Date()))
                .putExtra("feedTabSource", "0");
        // Built without open, so closeScreens does not end it.
        CalendarListActivity list = Robolectric.buildActivity(CalendarListActivity.class, day).setup().get();
        assertTrue(PulseTestSession.waitFor(() -> shows(list.getWindow().getDecorView(), "Holiday set up"), 30000));
        assertTrue(shows(list.getWindow().getDecorView(), "(2)")); // with the price check
    }

    static List<LeadShipProject> projectsOfToday() {
        java.util.Calendar today = java.util.Calendar.getInstance();
        // clearTime sets the calendar to midnight today, and that value goes to getByDateSpan
        // along with "%".
        com.valmeza.android.storepulse.util.StorePulseUtils.clearTime(today);
        return DataFactory.getInstance().getProjectDao().getByDateSpan(today.getTimeInMillis(), "%");
    }

    @Test
    public void leadershipFilterByProjectTypeReloadsTheCalendar() throws Exception {
        LeaderShipCalHolderActivity a = openLeadership();
        assertTrue(PulseTestSession.waitFor(() -> projectsOfToday().size() == 1, 20000));
        a.findViewById(R.id.projectFilter).performClick();
        // The filter screen is built from the intent the calendar started.
        LSCFilterActivity filter = Robolectric.buildActivity(LSCFilterActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        filter.findViewById(R.id.viewProjectTypes).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        android.support.v7.widget.RecyclerView types = filter.findViewById(R.id.entityList);
        // The project types load from the server, and two are expected.
        assertTrue(PulseTestSession.waitFor(() -> types.getAdapter() != null && types.getAdapter().getItemCount() == 2, 20000));
        // Measuring and laying out the list creates its view holders; without them,
        // findViewHolderForAdapterPosition returns null.
        types.measure(0, 0);
        types.layout(0, 0, 1080, 2000);
        types.findViewHolderForAdapterPosition(1).itemView.performClick(); // Operations
        // entity_done confirms the type choice, and apply_button sends the filter back.
        filter.findViewById(R.id.entity_done).performClick();
        filter.findViewById(R.id.apply_button).performClick();
        assertTrue(PulseTestSession.waitFor(() -> projectsOfToday().isEmpty(), 20000)); // the spring campaign is Marketing
        // Applying the filter ends the filter screen.
        assertTrue(filter.isFinishing());
    }

    static android.support.v7.app.AlertDialog alert() {
        // Returns the first AppCompat AlertDialog that is still showing, or null; dialogs that
        // were shown and then dismissed are skipped.
        for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof android.support.v7.app.AlertDialog && d.isShowing()) {
                return (android.support.v7.app.AlertDialog) d;
            }
        }
        return null;
    }

    /**
     * Steps the leadership calendar forward period by period until the fiscal limits run out, then
     * checks that confirming the alert shows the last period.
     */
    @Test
    public void leadershipCalendarStepsByFiscalPeriodAndBackFromPastTheLimits() throws Exception {
        LeaderShipCalHolderActivity a = openLeadership();
        TextView month = a.findViewById(R.id.monthSelector);
        assertTrue(PulseTestSession.waitFor(() -> month.getText().toString().startsWith("P"), 20000));
        // The starting label is kept so that the first step can be seen to change it.
        String first = month.getText().toString();
        a.findViewById(R.id.next).performClick();
        assertTrue(PulseTestSession.waitFor(() -> !month.getText().toString().equals(first), 20000));
        int lastYear = 0;
        // The latest year among the fiscal limits' keys, parsed from text.
        for (String y : savedLimits().getCalendarMap().keySet()) {
            lastYear = Math.max(lastYear, Integer.parseInt(y));
        }
        // Steps forward until an alert appears or 30 steps have run; each wait ends on either a
        // label change or an alert.
        for (int i = 0; i < 30 && alert() == null; i++) {
            String shown = month.getText().toString();
            a.findViewById(R.id.next).performClick();
            PulseTestSession.waitFor(() -> alert() != null || !month.getText().toString().equals(shown), 20000);
        }
        android.support.v7.app.AlertDialog limit = alert();
        assertTrue(shows(limit.getWindow().getDecorView(), "Fiscal calendar limits could not be loaded."));
        // Confirming the dialog brings the calendar back to the last period within the limits.
        limit.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick(); // try again: the last period there is
        String last = "P12 Jan " + lastYear;
        // That period's label is "P12 Jan " followed by the latest year; the current label is
        // shown as the failure message.
        assertTrue(month.getText().toString(), PulseTestSession.waitFor(() -> month.getText().toString().equals(last), 20000));
    }
}
