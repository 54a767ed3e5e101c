/*
 * Runs the app's main screen: a side drawer listing the screens this user may open, and a content
 * frame showing the fragment for the chosen entry. onCreate calls buildNavItems, which filters the
 * drawer titles and icons from resources by feature flags, permission flags and cached config.
 * Each kept entry gets the next consecutive rank, and addNavItem and setPositionFor record that
 * rank in the matching static position field. selectItem highlights the chosen row at once and,
 * after a 300 ms delay, asks createFragment to map the position back to a screen by comparing it
 * with those fields. The static fields are shared by every instance, reset by clearPositions
 * before each rebuild and on logout.
 */
package com.valmeza.android.rws.ess.dashboard;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.valmeza.android.common.NavigationListener;
import com.valmeza.android.common.ViewUtils;
import com.valmeza.android.session.SessionTimer;
import com.valmeza.android.rws.ess.availibility.ESSWeekAvailDetialsActivity;
import com.valmeza.android.rws.ess.absence.AbsenceCalendarFragment;
import com.valmeza.android.rws.ess.alternateworklocation.AlternateWorkLocationFragment;
import com.valmeza.android.rws.ess.availibility.AvailabilityMonthFragment;
import com.valmeza.android.rws.ess.advancetimecard.AdvanceTimecardFragment;
import com.valmeza.android.rws.ess.delegation.DelegationFragment;
import com.valmeza.android.rws.ess.events.EventsFragment;
import com.valmeza.android.rws.ess.helpers.ConfigParser;
import com.valmeza.android.rws.ess.helpers.EssLog;
import com.valmeza.android.rws.ess.helpers.TimeUtils;
import com.valmeza.android.rws.ess.core.BaseActivity;
import com.valmeza.android.rws.ess.core.ESSApplication;
import com.valmeza.android.rws.ess.core.SessionKey;
import com.valmeza.android.rws.ess.incoming.IncomingHolderFragment;
import com.valmeza.android.rws.ess.leave.LeaveBalanceFragment;
import com.valmeza.android.rws.ess.model.LeaveRequest;
import com.valmeza.android.rws.ess.model2.PlanInfo;
import com.valmeza.android.rws.ess.profile.ProfileFragment;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.rws.ess.requests.ESSAccrualRequestDetailsActivity;
import com.valmeza.android.rws.ess.requests.AccrualRequestBoardFragment;
import com.valmeza.android.rws.ess.requests.RequestListFragment;
import com.valmeza.android.rws.ess.schedule.WeekScheduleFragment;
import com.valmeza.android.rws.ess.settings.AboutFragment;
import com.valmeza.android.rws.ess.settings.SettingsFragment;
import com.valmeza.android.rws.ess.shiftrequest.ShiftTradeBoardFragment;
import com.valmeza.android.rws.ess.storeschedule.StoreScheduleFragment;
import com.valmeza.android.rws.ess.timeclock.TimeClockFragment;
import com.valmeza.android.rws.ess.timecard.TimecardFragment2;
import com.valmeza.android.rws.ess.util.AppState;
import com.valmeza.android.rws.ess.util.PermissionUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ESSSliderActivity extends BaseActivity implements NavigationListener {

	/**
	 * Drawer position of each screen, equal to its row index in navItems; -1 means the screen is
	 * not in the drawer this session, so no clicked row (always 0 or more) can match it.
	 */
	protected static int incomingPosition=-1;
	protected static int dashboardPosition=-1;
	protected static int schedulePosition=-1;
	protected  static int requestsPosition=-1;
	protected  static int tradeBoardPosition=-1;
	protected  static int leaveBalancePosition=-1;
	protected  static int timecardPosition=-1;
	protected  static int availabilityPosition=-1;
	protected  static int eventsPosition=-1;
	protected static int timeClockPosition=-1;
    protected  static int profilePosition=-1;
	protected  static int aboutPosition=-1;
	protected static int absenceCalendarPosition=-1;
	protected  static int mainSettingsPosition=-1;
	protected static int delegationPosition=-1;
	protected static int storeSchedulePosition=-1;
    protected static int alternateWorkLocationsPosition=-1;
	protected static int logoutPosition=-1;

    private static final String logTag = "$" + ESSSliderActivity.class.getSimpleName() +"$";
	public static boolean sliderEnabled;
	
	/**
	 * Drawer views and toggle, created once in onCreate; the methods below assume onCreate got
	 * past the jsonCache check.
	 */
	private DrawerLayout drawerLayout;
	private ListView drawerList;
	private ActionBarDrawerToggle drawerToggle;
	/**
	 * Rows shown in the drawer; index 0 is an empty header row, so real entries start at 1 and a
	 * row's index equals its rank.
	 */
	private ArrayList<PlanInfo> navItems;
	private  FragmentManager fragmentManager;
	private Fragment currentFragment;
	/**
	 * Position of the screen now shown; starts from the def_sel_position resource or the
	 * dashboard_extra intent extra.
	 */
	private int selectedPosition;
	/**
	 * Pixels the content frame is shifted while the drawer slides.
	 */
	private float drawerOffset;
    private FrameLayout contentFrame;
	private ESSApplication app;
	private NavDrawerAdapter drawerAdapter;
	/**
	 * Selection that was current before the last selectItem ran; the logout dialog's No button
	 * restores the highlight to it.
	 */
	private int pendingPosition = 1;
	/**
	 * Access-control list parsed from the session attribute, or null when that text contains an
	 * HTML page.
	 */
	private JSONObject authJson;
	/**
	 * Set by the NavDrawerAdapter constructor to the list it was given; selectItem toggles
	 * highlight flags through it, so an adapter must exist before selectItem is called.
	 */
	ArrayList<PlanInfo> navItemList;
	/**
	 * Read from uicMap.essMobileContext in onCreate before buildNavItems runs, because
	 * buildNavItems uses the first flag to decide whether the incoming entry is added.
	 */
	Boolean myWorkIntegrationEnabled = false;
	Boolean incomingLandingEnabled = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ess_activity_slider);
		try {
			ViewUtils.applyTheme(this);
			fragmentManager = getSupportFragmentManager();
			// Without cached config, setup stops here: no drawer, no adapter and no session timer.
			if (AppState.jsonCache == null) {
				return;
			}
			app = ((ESSApplication) getApplicationContext());
			app.applyLanguage();

			contentFrame = (FrameLayout) findViewById(R.id.content_frame);
			drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
			drawerList = (ListView) findViewById(R.id.left_drawer);
			drawerLayout.setDrawerShadow(R.drawable.ess_drawer_shadow, GravityCompat.START);
			drawerLayout.setScrimColor(Color.TRANSPARENT);
			// Unboxing throws if the attribute is missing; the outer catch then logs it and skips
			// the rest of setup.
			boolean allowMyWork=(Boolean)app.getAttribute(SessionKey.ALLOW_MY_WORK_INTEGRATION);

			// Both keys must exist once essMobileContext is present, since getBoolean throws on a
			// missing key.
			if (AppState.jsonCache.getJSONObject("uicMap").has("essMobileContext")){
				myWorkIntegrationEnabled = AppState.jsonCache.getJSONObject("uicMap").getJSONObject("essMobileContext").getBoolean("ENABLE_MYWORK_INTEGRATION");
				incomingLandingEnabled = AppState.jsonCache.getJSONObject("uicMap").getJSONObject("essMobileContext").getBoolean("ENABLE_INCOMING_LANDING");
			}
			navItems = buildNavItems();
			// With the integration on and incoming landing off, rows 1 and 2 are exchanged and
			// their ranks rewritten so rank still equals row index; the position fields are set to
			// match, with the dashboard at 1 and incoming at 2.
			if (myWorkIntegrationEnabled && allowMyWork && !incomingLandingEnabled) {
					incomingPosition = 2;
					dashboardPosition = 1;
					Collections.swap(navItems, 2, 1);

					navItems.get(1).setPlanRank(1);
					navItems.get(2).setPlanRank(2);

			}
			drawerAdapter = new NavDrawerAdapter(ESSSliderActivity.this, R.layout.ess_navdrawer_list_item, navItems);
			drawerList.setAdapter(drawerAdapter);
			drawerList.setOnItemClickListener(new DrawerItemClickListener());
			drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.drawable.ess_ic_drawer, R.string.ess_drawer_open, R.string.ess_drawer_closed) {
				@Override
				public void onDrawerSlide(View drawerView, float slideOffset) {
					// Moves the content along with the drawer; for example, a 300 px drawer at
					// slide offset 0.5 shifts the frame by 150 px.
					drawerOffset = drawerList.getWidth() * slideOffset;
					contentFrame.setTranslationX(drawerOffset);
				}
			};

			selectedPosition =getResources().getInteger(R.integer.def_sel_position);

			drawerLayout.setDrawerListener(drawerToggle);
			//ensure that we show the appropriate fragment based upon the intent extras
			if(getIntent().getExtras()!=null){
			    Bundle b= getIntent().getExtras();
                if(b.containsKey("dashboard_extra")){
                    selectedPosition=b.getInt("dashboard_extra");
                }
            }

			selectItem(selectedPosition, false);

			// The timer is kept as an application attribute, so only the first activity instance
			// creates and starts it; later instances reuse it.
			SessionTimer timer = (SessionTimer) ((ESSApplication)getApplication()).getAttribute(SessionKey.WAITER_THREAD);
			if (timer == null)
			{
				timer = new SessionTimer(this);
				timer.setLastActivity(new Date().getTime());
				timer.start();
				((ESSApplication)getApplication()).setAttribute(SessionKey.WAITER_THREAD, timer);
			}
		} catch (Exception e) {
			EssLog.infoException(logTag, e);
		}
	}
	
	/**
	 * Returns the drawer rows for this session and, as a side effect, fills the static position
	 * fields. Titles come from nav_drawer_names and icons from nav_drawer_icons at the same index,
	 * so the two arrays must stay aligned. An exception inside the main loop is logged, and the
	 * rows added up to that point are returned.
	 */
	private ArrayList<PlanInfo> buildNavItems(){
		TypedArray navMenuIds= getResources().obtainTypedArray(R.array.nav_drawer_icons);
		String[] navMenuTitles= getResources().getStringArray(R.array.nav_drawer_names);
		// Clears positions first so a screen dropped in this build cannot keep a stale position
		// from an earlier one.
		clearPositions();
        ArrayList<PlanInfo> navItems=new ArrayList<PlanInfo>();
		PlanInfo hdrItem = new PlanInfo();
		navItems.add(hdrItem);
		int navIndex = 1;

        // The trade board is hidden while the current period is before the week start
        boolean pdsNotBegun = ConfigParser.getHomeAddress().getCurrentPeriod() < AppState.weekStart;
		boolean geofenceOverride = false;
		try {
			// The map is used only when its key exists and its text is neither blank nor the
			// literal "null" that a JSON null prints as.
			if (AppState.jsonCache != null && AppState.jsonCache.has("empAttr2EmpAttrDetailsMap") &&
					!ViewUtils.isBlank(String.valueOf(AppState.jsonCache.get("empAttr2EmpAttrDetailsMap"))) &&
					!String.valueOf(AppState.jsonCache.get("empAttr2EmpAttrDetailsMap")).equals("null")) {
				if (AppState.jsonCache.getJSONObject("empAttr2EmpAttrDetailsMap").has("OVERRIDE_GEO_FENCE")) {
					JSONArray geoFenceAttrArr = AppState.jsonCache.getJSONObject("empAttr2EmpAttrDetailsMap").getJSONArray("OVERRIDE_GEO_FENCE");
					if (geoFenceAttrArr != null && geoFenceAttrArr.length() > 0) {
						JSONObject geoFenceAttrObj = geoFenceAttrArr.getJSONObject(0);
						if (geoFenceAttrObj.has("third")) {
							// An OVERRIDE_GEO_FENCE attribute whose first entry has "Y" in its
							// third field lets the time clock appear even when the ESS_CLOCK
							// feature is off.
							geofenceOverride = "Y".equals(geoFenceAttrObj.getString("third"));
						}
					}
				}
			}
		} catch (JSONException e) {
			// On a parse failure the override stays false and the build continues.
			EssLog.warnException(logTag, e);
		}

		String aclData = (String) app.getAttribute(SessionKey.AUTHORIZATION_RESOURCE_CONTROL_LIST);
		try {
			authJson = null;
			// Only non-HTML text is parsed; if the attribute is null, this call throws and the
			// catch below returns just the header row.
			if(!aclData.contains("<html")){
				authJson = new JSONObject(aclData);
			}
			Boolean sharedDevice = false;
			SharedPreferences prefs = ESSApplication.getInstance().getPreferences();
			// A shared device, as set in the settings, hides the time clock.
			if(prefs.contains(getString(R.string.SHARED_DEV))){
				sharedDevice = prefs.getBoolean(getString(R.string.SHARED_DEV), false);
			}

			boolean allowMyWork=(Boolean)app.getAttribute(SessionKey.ALLOW_MY_WORK_INTEGRATION);
			boolean crossSiteFlag=(Boolean)app.getAttribute(SessionKey.ENABLE_CROSS_SITE);

        	// Output order follows the resource array order, and navIndex advances only when a row
        	// is added, so ranks stay contiguous. For example, with Dashboard, Schedule and
        	// Timecard in the array and Schedule disabled, Dashboard gets 1 and Timecard 2. Titles
        	// are matched against localized strings, so a resource title must equal its string
        	// exactly.
        	for (int i = 0; i < navMenuTitles.length; i++) {
				if(navMenuTitles[i].equals(getString(R.string.ess_tab_incoming)) && myWorkIntegrationEnabled && allowMyWork){
					addNavItem(navIndex, navMenuIds.getResourceId(i, -1), navMenuTitles[i], navItems);
					navIndex++;
				}
				else if(navMenuTitles[i].equals(getString(R.string.ess_dashboard))){
                    addNavItem(navIndex, navMenuIds.getResourceId(i, -1), navMenuTitles[i], navItems);
                    navIndex++;
        		}
        		else if(navMenuTitles[i].equals(getString(R.string.ess_leave_bal))
						&& ConfigParser.hasYesFlag("ESS_ACCRUAL_BALANCES","READ")
						&& TimeUtils.isFeatureEnabled("ESS_ACCRUAL_BALANCES")){
                    addNavItem(navIndex, navMenuIds.getResourceId(i, -1), navMenuTitles[i], navItems);
                    navIndex++;
        		}
        		else if (navMenuTitles[i].equals(getString(R.string.ess_timecard))
						&& ConfigParser.hasYesFlag("ESS_TIMECARD","READ")
						&& TimeUtils.isFeatureEnabled("ESS_TIMECARD")) {
                    addNavItem(navIndex, navMenuIds.getResourceId(i, -1), navMenuTitles[i], navItems);
                    navIndex++;
        		}
        		else if (navMenuTitles[i].equals(getString(R.string.ess_availability))
						&& ConfigParser.hasYesFlag("ESSAVAIL","READ")
						&& TimeUtils.isFeatureEnabled("ESSAVAIL")) {
                    addNavItem(navIndex, navMenuIds.getResourceId(i, -1), navMenuTitles[i], navItems);
                    navIndex++;
        		}
        		else if (navMenuTitles[i].equals(getString(R.string.ess_absence_calendar))) {
                    addNavItem(navIndex, navMenuIds.getResourceId(i, -1), navMenuTitles[i], navItems);
                    navIndex++;
        		}
        		else if (navMenuTitles[i].equals(getString(R.string.ess_profile))
						&& ConfigParser.hasYesFlag("ESS_PROFILE","READ")
						&& TimeUtils.isFeatureEnabled("ESS_PROFILE")) {
                    addNavItem(navIndex, navMenuIds.getResourceId(i, -1), navMenuTitles[i], navItems);
                    navIndex++;
        		}
        		else if (navMenuTitles[i].equals(getString(R.string.ess_time_clock))
						&& (TimeUtils.isFeatureEnabled("ESS_CLOCK") || geofenceOverride) && !sharedDevice && AppState.mobileClockEnabled) {
                    addNavItem(navIndex, navMenuIds.getResourceId(i, -1), navMenuTitles[i], navItems);
                    navIndex++;
        		}
        		else if (navMenuTitles[i].equals(getString(R.string.ess_main_setting_hdr))) {
                    addNavItem(navIndex, navMenuIds.getResourceId(i, -1), navMenuTitles[i], navItems);
                    navIndex++;
        		}
        		else if (navMenuTitles[i].equals(getString(R.string.ess_about_hdr))) {
                    addNavItem(navIndex, navMenuIds.getResourceId(i, -1), navMenuTitles[i], navItems);
                    navIndex++;
        		}
        		else if (navMenuTitles[i].equals(getString(R.string.ess_events))) {
                    addNavItem(navIndex, navMenuIds.getResourceId(i, -1), navMenuTitles[i], navItems);
                    navIndex++;
        		}
				else if (navMenuTitles[i].equals(getString(R.string.ess_delegation))
						&& ConfigParser.hasYesFlag("ASSOCIATE_DELEGATION","READ")
						&&  (!AppState.jsonCache.getJSONObject("productFeatures").has("ENABLE_REPORTING_HIERARCHY") ||
						!AppState.jsonCache.getJSONObject("productFeatures").getString("ENABLE_REPORTING_HIERARCHY").equals("N"))
						&& TimeUtils.isFeatureEnabled("ASSOCIATE_DELEGATION")) {
					addNavItem(navIndex, navMenuIds.getResourceId(i, -1), navMenuTitles[i], navItems);
					navIndex++;
				}
				else if (navMenuTitles[i].equals(getString(R.string.ess_logout_header))) {
                    addNavItem(navIndex, navMenuIds.getResourceId(i, -1), navMenuTitles[i], navItems);
                    navIndex++;
				}
        		else if(navMenuTitles[i].equals(getString(R.string.ess_schedule))
						&& ConfigParser.hasYesFlag("ESS_SCHEDULEWEEKLY","READ")
						&& TimeUtils.isFeatureEnabled("ESS_SCHEDULEWEEKLY")){
                    addNavItem(navIndex, navMenuIds.getResourceId(i, -1), navMenuTitles[i], navItems);
                    navIndex++;
        		}
        		else if(navMenuTitles[i].equals(getString(R.string.ess_requests))
						&& ConfigParser.hasYesFlag("ESS_STAFF_REQ_CALR","READ")
						&& TimeUtils.isFeatureEnabled("ESS_STAFF_REQ_CALR")){
                    addNavItem(navIndex, navMenuIds.getResourceId(i, -1), navMenuTitles[i], navItems);
                    navIndex++;
        		}
        		else if(navMenuTitles[i].equals(getString(R.string.ess_trade_board))
						&& ConfigParser.hasYesFlag("ESS_SHIFTBIDDING","READ")
						&& TimeUtils.isFeatureEnabled("ESS_SHIFTBIDDING") && !pdsNotBegun){
                    addNavItem(navIndex, navMenuIds.getResourceId(i, -1), navMenuTitles[i], navItems);
                    navIndex++;
        		}
				else if (navMenuTitles[i].equals(getString(R.string.ess_store_schedule))
						&& ConfigParser.hasYesFlag("ESS_STORE_SCHEULE_WEEKLY","READ")
						&& TimeUtils.isFeatureEnabled("ESS_STORE_SCHEULE_WEEKLY")) {
					addNavItem(navIndex, navMenuIds.getResourceId(i, -1), navMenuTitles[i], navItems);
					navIndex++;
				}
				else if (navMenuTitles[i].equals(getString(R.string.ess_alternate_work_locations))
						&& crossSiteFlag
						&& ConfigParser.hasYesFlag("EMP_SHARE_ESS","READ")
						&& TimeUtils.isFeatureEnabled("ESS_EMP_SHARE_ESS")) {
					addNavItem(navIndex, navMenuIds.getResourceId(i, -1), navMenuTitles[i], navItems);
					navIndex++;
				}
        	}
    		navMenuIds.recycle();
		}
		catch (Exception ex){
			EssLog.infoException(logTag, ex);
		}
        return navItems;
    }
	
	/**
	 * Builds one row, storing the icon resource in planId, the title in planName, an empty
	 * planCode (shown as the row's message line) and the row index as its rank. Rows start with
	 * highlighting off.
	 */
	private void addNavItem(int i, int id, String title, ArrayList<PlanInfo> navItems) {
		try {
			setPositionFor(title, i);
			PlanInfo item = new PlanInfo();
			item.setPlanId(id);
			item.setPlanName(title);
			item.setPlanCode("");
			item.setPlanRank(i);
			item.setEnabled(false);
			navItems.add(item);
		}
		catch (Exception ex){
			EssLog.infoException(logTag, ex);
		}
    }
	
	/**
	 * Only the first matching title is recorded; a title that matches no branch changes no field.
	 */
	private void setPositionFor(String title, int i){
		if(title.equals(getResources().getString(R.string.ess_tab_incoming))){
			incomingPosition=i;
		}
		else if(title.equals(getResources().getString(R.string.ess_dashboard))){
			dashboardPosition=i;
		}
		else if(title.equals(getResources().getString(R.string.ess_schedule))){
			schedulePosition=i;
		}	
		else if(title.equals(getResources().getString(R.string.ess_requests))){			
			requestsPosition=i;
		}
		else if(title.equals(getResources().getString(R.string.ess_trade_board))){
			tradeBoardPosition=i;
		}
		else if(title.equals(getResources().getString(R.string.ess_leave_bal))){
			leaveBalancePosition=i;
		}
		else if(title.equals(getResources().getString(R.string.ess_timecard))){
			timecardPosition=i;
		}
		else if(title.equals(getResources().getString(R.string.ess_availability))){
			availabilityPosition=i;
		}
		else if(title.equals(getResources().getString(R.string.ess_absence_calendar))){
			absenceCalendarPosition=i;
		}
		else if(title.equals(getResources().getString(R.string.ess_profile))){
			profilePosition=i;
		}
		else if(title.equals(getResources().getString(R.string.ess_time_clock))){
			timeClockPosition=i;
		}
		else if(title.equals(getResources().getString(R.string.ess_events))){
			eventsPosition=i;
		}

		  else if(title.equals(getResources().getString(R.string.ess_main_setting_hdr))){
			mainSettingsPosition=i;
		}
		  else if(title.equals(getResources().getString(R.string.ess_about_hdr))){
			  aboutPosition =i;
		}
		 else if (title.equals(getResources().getString(R.string.ess_delegation))) {
				delegationPosition = i;
			}
		 else if (title.equals(getResources().getString(R.string.ess_store_schedule))) {
				storeSchedulePosition = i;
			}
        else if (title.equals(getResources().getString(R.string.ess_alternate_work_locations))) {
            alternateWorkLocationsPosition = i;
        }
		 else if(title.equals(getResources().getString(R.string.ess_logout_header))){
			logoutPosition=i;
		}
	}

	/**
	 * Updates the highlight and closes the drawer right away, then swaps the fragment after 300 ms
	 * on the calling thread's looper. Position 0 (the header) and calls with ignore set only
	 * refresh the highlight. The logout position opens the confirm dialog and leaves
	 * selectedPosition unchanged.
	 */
	private void selectItem(final int position, final boolean ignore) {
		final Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				try {
					// Runs before selectedPosition changes, so pendingPosition holds the previous
					// screen when the logout dialog is shown.
					pendingPosition = selectedPosition;

					if (position == 0)
						return;

					if (ignore)
						return;

					if (position == logoutPosition) {
						showLogoutDialog();
						return;
					}

					selectedPosition = position;
					currentFragment = createFragment(position);

					//Prevent calling fragmentmanager transactions after onsaveinstancestate method
					if (currentFragment != null && ! fragmentManager.isDestroyed() && !isFinishing()) {
						fragmentManager
								.beginTransaction()
								.replace(R.id.content_frame, currentFragment)
								.commitAllowingStateLoss();
					}
				}catch (Exception ex){
					EssLog.infoException(logTag, ex);
				}

			}
		}, 300L); // 300ms delay

		// Header clicks keep the current highlight; otherwise only the row whose rank equals the
		// position is flagged. For example, clicking row 3 enables the rank-3 item and disables
		// all others.
		if(position!=0) { // if item selected on drawer
			for (int index = 0; index < navItemList.size(); index++) {
				if (navItemList.get(index).getPlanRank() == position) {
					navItemList.get(index).setEnabled(true);
				}
				else {
					navItemList.get(index).setEnabled(false);
				}
			}
		}

		// A fresh adapter forces every row to be redrawn with the new flags.
		drawerAdapter = new NavDrawerAdapter(ESSSliderActivity.this, R.layout.ess_navdrawer_list_item, navItems);
		drawerList.setAdapter(drawerAdapter);
		drawerList.setItemChecked(position, true);
		drawerLayout.closeDrawer(drawerList);
	}
	
	/**
	 * Each absent screen has position -1, so a clicked row, which is 0 or more, can only match a
	 * screen that is present. If nothing matches, the method returns whatever currentFragment
	 * already held. Exceptions are logged and give null, which selectItem skips.
	 */
	private Fragment createFragment(int position){
		try {
			if (position==incomingPosition) {
				currentFragment = new IncomingHolderFragment();
			} else if (position == dashboardPosition) {
				currentFragment = new DashboardFragment();
			} else if (position == schedulePosition) {
				currentFragment = new WeekScheduleFragment();
			} else if (position== requestsPosition){
				if (AppState.accrualRequestsEnabled) {
					currentFragment = new AccrualRequestBoardFragment();
				} else {
					currentFragment = new RequestListFragment();
				}
			} else if (position==tradeBoardPosition) {
				currentFragment = new ShiftTradeBoardFragment();
			} else if (position==leaveBalancePosition) {
				currentFragment = new LeaveBalanceFragment();
			} else if (position==timecardPosition) {
				// Users with the TC_SELF_EDIT yes flag get the editable timecard.
				if (ConfigParser.hasYesFlag("TIMECARD","TC_SELF_EDIT")) {
					currentFragment = new AdvanceTimecardFragment();
				} else {
					currentFragment = new TimecardFragment2();
				}
			} else if (position==availabilityPosition) {
				currentFragment = new AvailabilityMonthFragment();
			} else if (position==profilePosition) {
				// On API 23 and later, a missing camera permission (when the device has a camera)
				// or a missing storage permission shows an explanation dialog. The profile screen
				// opens either way.
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
					final boolean hasCamera = PermissionUtils.hasCamera();
					final boolean hasCameraPerm = PermissionUtils.hasCameraPermission(this);
					final boolean hasWritePerm = PermissionUtils.hasStoragePermission(this);
					if ((hasCamera && !hasCameraPerm) || !hasWritePerm) {
						if (! isFinishing()) {
							AlertDialog.Builder builder = new AlertDialog.Builder(this);
							builder.setTitle(R.string.ess_permissions);
							builder.setMessage(R.string.ess_permissions_profile_body);
							builder.setPositiveButton(getString(R.string.ess_ok), new
									DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
										}
									});
							// The OK button only dismisses the dialog; the request runs on
							// dismissal and asks only for what is missing. The checks mirror the
							// condition that showed the dialog, so perms is never null here; the
							// result comes back under request code 113.
							builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
								@Override
								public void onDismiss(DialogInterface dialog) {
									String[] perms = null;
									if (!hasCameraPerm && hasCamera) {
										if (!hasWritePerm) {
											perms = new String[]{
													Manifest.permission.CAMERA,
													Manifest.permission.WRITE_EXTERNAL_STORAGE
											};
										} else {
											perms = new String[]{
													Manifest.permission.CAMERA
											};
										}
									} else if (!hasWritePerm) {
										perms = new String[]{
												Manifest.permission.WRITE_EXTERNAL_STORAGE
										};
									}
									ActivityCompat.requestPermissions(ESSSliderActivity.this, perms, 113);
								}
							});
							builder.create().show();
						}
					}
				}
				currentFragment = new ProfileFragment();
			} else if (position==timeClockPosition) {
				currentFragment = new TimeClockFragment();
			} else if(position==eventsPosition){
				currentFragment = new EventsFragment();
			} else if(position==mainSettingsPosition){
				currentFragment = new SettingsFragment();
			} else if(position==aboutPosition){
				currentFragment = AboutFragment.newInstance(true);
			} else if(position==delegationPosition){
				currentFragment = new DelegationFragment();
			}
			else if(position==storeSchedulePosition) {
				currentFragment = new StoreScheduleFragment();
			} else if(position==absenceCalendarPosition) {
				currentFragment = new AbsenceCalendarFragment();
			} else if (position == alternateWorkLocationsPosition) {
                currentFragment = new AlternateWorkLocationFragment();
            }

			return currentFragment;
		}
		catch (Exception ex){
			EssLog.infoException(logTag, ex);
		}
		return null;
	}
	
    /**
     * Lets hosted screens open or close the drawer through NavigationListener.
     */
    @Override
    public void toggleDrawer(View caller){
		try {
			if (drawerLayout.isDrawerOpen(drawerList)) {
				drawerLayout.closeDrawer(drawerList);
			} else {
				drawerLayout.openDrawer(drawerList);
			}
		}
		catch(Exception ex){
			EssLog.infoException(logTag, ex);
		}
    }
    
    /**
     * A row already marked selected ignores clicks; the adapter rebuild in selectItem inflates
     * fresh, unselected views.
     */
    private class DrawerItemClickListener implements ListView.OnItemClickListener {

        @Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        	if (!view.isSelected()) {
    			view.setSelected(true);
        		selectItem(position, false);
        	}
        }
    }

    /**
     * Renders rows from planId (icon), planName (title) and planCode (message), inflating a new
     * view for every call.
     */
    private class NavDrawerAdapter extends ArrayAdapter<PlanInfo> {
		public NavDrawerAdapter(Context context, int resource, ArrayList<PlanInfo> navItems) {
			super(context, resource, navItems);
			// Points the activity's navItemList at this adapter's list, so highlight changes in
			// selectItem apply to the rows being drawn.
			navItemList = navItems;
		}

		@NonNull
		@Override
		public View getView(int position, View contentView, @NonNull ViewGroup parent) {
			View view = getLayoutInflater().inflate(R.layout.ess_navdrawer_list_item, parent, false);
			try {
				if (position == 0) {
					// The header row shows no underline indicator and no content.
					view.findViewById(R.id.itemIndicator).setVisibility(View.GONE);
					return view;
				}

				TextView tvNavItem = (TextView) view.findViewById(R.id.tv_nav_list_hdr);
				TextView tvNavMessage = (TextView) view.findViewById(R.id.tv_nav_msg);
				ImageView ivNavItem = (ImageView) view.findViewById(R.id.iv_nav_list_img);
				View itemIndicator = view.findViewById(R.id.itemIndicator);
				PlanInfo item = navItemList.get(position);
				tvNavItem.setText(item.getPlanName());
				tvNavItem.setTag(position);
				ivNavItem.setImageDrawable(getResources().getDrawable(item.getPlanId()));
				tvNavMessage.setText(item.getPlanCode());
				LinearLayout.LayoutParams parm = (LinearLayout.LayoutParams) itemIndicator.getLayoutParams();
				// Measuring with 0, 0 uses an unspecified spec, giving the text's natural width,
				// which becomes the underline width.
				tvNavItem.measure(0, 0);
				parm.width = tvNavItem.getMeasuredWidth();
				itemIndicator.setLayoutParams(parm);

				// The underline shows only on the row flagged by selectItem.
				if (item.getPlanRank() > 0) {
					if (item.isEnabled()) {
						itemIndicator.setVisibility(View.VISIBLE);
					} else {
						itemIndicator.setVisibility(View.GONE);
					}
				}
			}
			catch (Exception ex) {
				EssLog.infoException(logTag, ex);
			}
			return view;
		}

	};

	/**
	 * Opens the details of AppState.selectedRequest; a null request throws, is logged, and nothing
	 * opens.
	 */
	@Override
	public void onRequestClick(View view, int position,int totalSize) {
		try {
			Intent intent=null;
			LeaveRequest selectedRequest=AppState.selectedRequest;
			if("A".equals(selectedRequest.getRequestType())){// "A" marks an availability request
				intent=new Intent(this,ESSWeekAvailDetialsActivity.class);
				intent.putExtra("isRequest",true);
				intent.putExtra("RequestedOn",selectedRequest.getRequestedOn());
			}else{
				// Other request types go to accrual details, with the clicked index and list size
				// passed so that screen knows where it is in the list.
				intent=new Intent(this,ESSAccrualRequestDetailsActivity.class);
				intent.putExtra("leaveOffset",position);
				intent.putExtra("availSize",totalSize);
			}

			startActivity(intent);
			overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
		}catch ( Exception ex){
			EssLog.infoException(logTag, ex);
		}
	}
    @Override
	public void onBackPressed() {
		try {
			// Back on the dashboard sends the task to the background instead of finishing; on any
			// other screen it returns to the dashboard.
			if (selectedPosition == dashboardPosition) {
				moveTaskToBack(true);
			} else {
				selectItem(dashboardPosition, false);
			}
		}catch  ( Exception ex){
			EssLog.infoException(logTag, ex);
		}

	}

	@Override
	public void onSelect(int itemId) {
		try {
			// A screen that is not in the drawer has position -1, as other absent screens do: it opens nothing.
			if (itemId >= 0)
				selectItem(itemId, false);
		}
		catch (Exception ex) {
			EssLog.infoException(logTag, ex);
		}
	}

	@Override
	public void showLogoutDialog() {
		try {
			if (! isFinishing()) {
				AlertDialog alertDialog = new AlertDialog.Builder(this).create();
				alertDialog.setTitle(getString(R.string.ess_logout_header));
				alertDialog.setMessage(getString(R.string.ess_logout_msg));
				alertDialog.setIcon(null);
				alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.ess_yes), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Positions are reset before logout starts, so no later selection matches
						// a screen from this session.
						clearPositions();
						new LogoutTask(ESSSliderActivity.this).execute();
					}

				});
				alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.ess_no), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Moves the highlight back to the screen shown before logout was clicked;
						// ignore stops a fragment reload.
						selectItem(pendingPosition, true);
					}
				});
				alertDialog.setCancelable(false);
				alertDialog.show();
			}
		} catch (Exception ex) {
			EssLog.infoException(logTag, ex);
		}
	}

	/**
	 * Marks every screen absent; the fields are static, so this affects every instance of the
	 * activity.
	 */
	private void clearPositions(){
		incomingPosition=-1;
		dashboardPosition=-1;
		schedulePosition=-1;
		requestsPosition=-1;
		tradeBoardPosition=-1;
		leaveBalancePosition=-1;
		timecardPosition=-1;
		availabilityPosition=-1;
		eventsPosition=-1;
		timeClockPosition=-1;
		profilePosition=-1;
		aboutPosition=-1;
		absenceCalendarPosition=-1;
		mainSettingsPosition=-1;
		delegationPosition=-1;
		storeSchedulePosition=-1;
		alternateWorkLocationsPosition =-1;
		logoutPosition=-1;
	}

}
