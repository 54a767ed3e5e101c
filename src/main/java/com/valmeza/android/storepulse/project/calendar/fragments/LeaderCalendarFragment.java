/*
 * Drives a leadership calendar screen whose content type (M, A or B) comes from a stored menu and
 * whose month comes from a stored fiscal calendar. On activity creation, and whenever the month,
 * type, filter toggle or today button changes, loadCalendar asks the server for the weeks of the
 * chosen month and posts their date range as a sticky EventBus event. loadLeaderShipData then
 * fetches the report for that range. Type B reports show as HTML in this fragment's own WebView;
 * other reports are posted as a sticky DataHolder for the pager's three pages. Month, year and
 * type live in static fields, so they outlive the view unless onCreateView resets them.
 */
package com.valmeza.android.storepulse.project.calendar.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.support.design.widget.TabLayout;
import android.support.design.widget.TabLayout.Tab;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.valmeza.android.components.activities.BaseActivity;
import com.valmeza.android.components.activities.LSCFilterActivity;
import com.valmeza.android.components.activities.LogoutActivity;
import com.valmeza.android.components.dataservices.CalenderService;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.data.AppPreferences;
import com.valmeza.android.storepulse.model2.LeadShipProject;
import com.valmeza.android.storepulse.model.selection.FeedFilter;
import com.valmeza.android.storepulse.model.session.PermissionResponse;
import com.valmeza.android.storepulse.network.ApiClient;
import com.valmeza.android.storepulse.deserializer.LeaderShipDeserializer;
import com.valmeza.android.storepulse.project.adapters3.ProjectAdapter;
import com.valmeza.android.storepulse.project.groups.fiscal.FiscalManager;
import com.valmeza.android.storepulse.project.groups.model.DataHolder;
import com.valmeza.android.storepulse.project.groups.model.SelectableItem;
import com.valmeza.android.storepulse.project.groups.model.ToggleState;
import com.valmeza.android.storepulse.project.response.CalendarMap;
import com.valmeza.android.storepulse.project.response.Legend;
import com.valmeza.android.storepulse.project.response.Menu2;
import com.valmeza.android.storepulse.project.response.ReportResponse;
import com.valmeza.android.storepulse.project.response.WeekInfo;
import com.valmeza.android.storepulse.project.response.WeekListResponse;
import com.valmeza.android.storepulse.project.smartsearch.ListDividerDecoration;
import com.valmeza.android.storepulse.util.AppLogger;
import com.valmeza.android.storepulse.util.Constants;
import com.valmeza.android.storepulse.util.ProgressPagerFragment;
import com.valmeza.android.storepulse.util.StorePulseUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Acts as its own tab-selection listener, which moves the pager, and its own click listener for
 * the prev and next month buttons; bindViews registers both roles.
 */
public class LeaderCalendarFragment extends ProgressPagerFragment implements TabLayout.OnTabSelectedListener, View.OnClickListener {

    private static final String TAG = LeaderCalendarFragment.class.getSimpleName();
    /**
     * Module code for this screen; fetchUserPermissions passes the same literal in its request.
     */
    public final String moduleCode = "MAPC";
    /**
     * Pager pages in tab order: left legend page, calendar page, right legend page. setupPages
     * refills the list, and the pager adapter shares it by reference.
     */
    private final ArrayList<ProgressPagerFragment> fragments = new ArrayList<>(0);
    /**
     * Maps a localized menu title to its type code (M, B or A). Insertion order is the order shown
     * in the type popup. Because titles are the keys, loading again on view recreation overwrites
     * entries rather than duplicating them.
     */
    private final LinkedHashMap<String, String> calendarTypes = new LinkedHashMap<>(0);
    /**
     * Number of months in the currently selected fiscal year, used by changeMonth for wrap-around.
     * Starts at 12 and is updated only when changeMonth crosses into another year.
     */
    public static int monthsInYear = 12;
    /**
     * -1 means no month is chosen, and loadCalendar then sends monthFlag=0 instead of
     * selMonth/selYear. The field is static, so its value outlives this instance unless
     * onCreateView resets it.
     */
    public static int selectedMonth = -1;
    public static int selectedYear = -1;
    /**
     * Month and year of the first server response since the last reset; onTodayClicked compares
     * against them to decide whether a reload is needed.
     */
    public static int initMonth = -1;
    public static int initYear = -1;
    /**
     * False until the month spinner reports a selection in the current picker dialog; until then,
     * year changes do not rebuild the month list.
     */
    boolean monthSpinnerTouched = false;
    /**
     * Fiscal map parsed from preferences: year string to an ordered map of month-number string to
     * month name. Null until parseFiscalData has run.
     */
    CalendarMap fiscalData;
    /**
     * Orders strings by their integer value, so "9" sorts before "10", the reverse of plain string
     * order. A non-numeric string makes Integer.parseInt throw NumberFormatException.
     */
    public static Comparator<String> numericComparator = new Comparator<String>() {
        @Override
        public int compare(String lhs, String rhs) {
            return compareNumeric(lhs, rhs);
        }

        public int compareNumeric(String strA, String strB) {
            Integer intA = Integer.parseInt(strA);
            Integer intB = Integer.parseInt(strB);

            return intA.compareTo(intB);
        }

    };
    /**
     * Current type code. onCreateView replaces null with M, and selectTabForType and
     * showLeaderShipData rely on it being non-null.
     */
    private static String calendarType;
    private TextView todaySelector;
    private Toolbar toolbar;
    private LinearLayout customViewContainer;
    private ImageButton projectSwitchButton;
    private ImageButton projectFilterButton;
    private TextView monthSelector;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private RelativeLayout dataContainer;
    private WebView dataWebView;
    private RelativeLayout waterMarkLayout;
    private ImageButton nextButton;
    private ImageButton prevButton;
    private CalendarPagerAdapter pagerAdapter;
    /**
     * Defaults to two years either side of the current year; parseFiscalData replaces them with
     * the lowest and highest fiscal map years. maxYear decides the retry step after an empty week
     * list in loadCalendar.
     */
    private int minYear = Calendar.getInstance().get(Calendar.YEAR) - 2;
    private int maxYear = Calendar.getInstance().get(Calendar.YEAR) + 2;

    /**
     * The arguments bundle is empty; all state comes from preferences and the static fields.
     */
    public static LeaderCalendarFragment newInstance() {
        LeaderCalendarFragment fragment = new LeaderCalendarFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Creates a watermark bitmap sized from the screen. For a bottom sheet it is exactly the
     * screen size. Otherwise landscape doubles the width and portrait uses the screen height as
     * the width, and both add 20dp to the height. Example: a 1080x1920 portrait screen gives a
     * bitmap 1920 wide and 1920 plus 20dp tall.
     */
    public static Bitmap createWaterMark(Context context, boolean isBottomSheet) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int screenWidth = metrics.widthPixels;
        int screenHeight = metrics.heightPixels;
        if (isBottomSheet) {
            return StorePulseUtils.createWatermarkedBitmap(context, StorePulseUtils.getUserId(), screenWidth, screenHeight, 1);

        }
        if (context.getResources().getBoolean(R.bool.isLandscape)) {
            return StorePulseUtils.createWatermarkedBitmap(context, StorePulseUtils.getUserId(), screenWidth * 2, screenHeight + StorePulseUtils.dpToPx(20), 1);
        } else {
            return StorePulseUtils.createWatermarkedBitmap(context, StorePulseUtils.getUserId(), screenHeight, screenHeight + StorePulseUtils.dpToPx(20), 1);
        }
    }

    /**
     * The sheet is filled on every anchor click, using the arguments captured here. The watermark
     * wrapper is used only when Key96 is set, isWatermarkEnabled is false and the context is a
     * BaseActivity. Otherwise the context must be an Activity.
     */
    public static void showLegendSheet(final Context context, View anchor, final List<Legend> legends, final ReportResponse report, final int type) {
        final BottomSheetDialog sheet = new BottomSheetDialog(context);
        View bottomSheetView;
        if (StorePulseUtils.isKey96Set() && !StorePulseUtils.isWatermarkEnabled() && context instanceof BaseActivity) {
            bottomSheetView = ((BaseActivity) context).wrapWithWatermark(R.layout.legend_bottom_sheet, createWaterMark(context, true));
        } else {
            bottomSheetView = ((Activity) context).getLayoutInflater().inflate(R.layout.legend_bottom_sheet, null);
        }
        sheet.setContentView(bottomSheetView);

        // The behavior is attached to the dialog's container, the parent of the content view, so
        // setContentView must run before this lookup.
        final BottomSheetBehavior<View> behavior = BottomSheetBehavior.from((View) bottomSheetView.getParent());

        behavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                // React to state change
                if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                    // The hidden state is turned back to collapsed before dismissal, so the same
                    // dialog does not reopen hidden when the next anchor click shows it again.
                    behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                    sheet.dismiss();
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
            }
        });

        // Content is rebuilt on each click from the arguments captured at setup, so later clicks
        // show the same report and legends, not newer ones.
        anchor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fillLegend(sheet, context, legends, report, type);

                sheet.show();
            }
        });
    }

    /**
     * Fills one part of the sheet according to the type code: 1111 loads the left-tab HTML, 2222
     * the right-tab HTML, and 3333 lists the legends. A null report leaves the sheet unchanged for
     * every type, including 3333, which does not read the report. Any other code does nothing.
     */
    private static void fillLegend(BottomSheetDialog sheet, Context context, List<Legend> legends, ReportResponse report, int type) {
        if (report != null) {
            switch (type) {
                case 1111:
                    final WebView legendWv = (WebView) sheet.findViewById(R.id.bottom_webview);
                    if (legendWv != null && report.getData() != null) {
                        // Each fill sets software layering and no caching, and loadData replaces
                        // whatever the view showed after a previous click.
                        legendWv.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                        legendWv.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
                        legendWv.loadData(report.getData().getLeftTabHtml(), "text/html; charset=UTF-8", "UTF-8");
                        legendWv.setVisibility(View.VISIBLE);
                    }
                    break;
                case 2222:
                    final WebView detailWv = (WebView) sheet.findViewById(R.id.bottom_webview);
                    if (detailWv != null && report.getData() != null) {
                        detailWv.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                        detailWv.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
                        detailWv.loadData(report.getData().getRightTabHtml(), "text/html; charset=UTF-8", "UTF-8");
                        detailWv.setVisibility(View.VISIBLE);
                    }
                    break;
                case 3333:
                    final RecyclerView rv = (RecyclerView) sheet.findViewById(R.id.bottom_sheet_recyclerView);
                    if (rv != null) {
                        // The divider is added only while no adapter is set, which means only on
                        // the first fill, so repeated clicks do not stack decorations. The adapter
                        // itself is replaced every time.
                        if (rv.getAdapter() == null)
                            rv.addItemDecoration(new ListDividerDecoration(context, R.drawable.bg_diver));
                        rv.setVisibility(View.VISIBLE);
                        rv.setLayoutManager(new LinearLayoutManager(context));
                        rv.setHasFixedSize(false);
                        rv.setAdapter(new ProjectAdapter(legends));
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers before the view exists, so ToggleState events reach onEvent for the fragment's
        // whole life.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears every sticky event on the default bus, including the DataHolder and
        // SelectableItem posted here, so a later subscriber does not receive this screen's stale
        // range or report.
        EventBus.getDefault().removeAllStickyEvents();
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_lsc_holder, container, false);
        // Types are loaded before bindViews; the header built later reads the map size to decide
        // whether to show the switch button.
        loadCalendarTypes();
        bindViews(view);
        // A fresh start with no saved state resets the shared static month, year and type, so an
        // earlier screen's choice does not carry over. After a recreation the values are kept.
        if (savedInstanceState == null) {
            selectedMonth = -1;
            selectedYear = -1;
            initMonth = -1;
            initYear = -1;
            calendarType = "M";
        }
        // Static fields start as null in a new process, so a restored instance still falls back to
        // type M.
        if (calendarType == null) calendarType = "M";
        // Runs alongside the calendar load; its result is only stored, not used on this screen.
        fetchUserPermissions();
        return view;
    }

    /**
     * Asks whether the user has the SH_FLD_CRET_PRJ permission in module MAPC and stores the
     * response data in AppPreferences under that same key. A null response or null data leaves the
     * stored value unchanged, and failures are only logged.
     */
    private void fetchUserPermissions() {
        final CalenderService service = ApiClient.createService(context, CalenderService.class, PermissionResponse.class, StorePulseUtils.getBaseUrlKey());

        Callback<PermissionResponse> permissionResponseCallback = new Callback<PermissionResponse>() {
            @Override
            public void success(final PermissionResponse permResponse, Response response) {
                if (permResponse != null) {
                    if (permResponse.getData() != null)
                        AppPreferences.getInstance().putObject("SH_FLD_CRET_PRJ", permResponse.getData());
                }
            }

            @Override
            public void failure(RetrofitError error) {
                AppLogger.logError(TAG, error);
            }
        };
        service.getUserPermAllowed(StorePulseUtils.getLoginAuthToken(), "SH_FLD_CRET_PRJ", "MAPC", StorePulseUtils.getLangCode(), permissionResponseCallback);
    }

    @SuppressWarnings("unused")
    @Subscribe(sticky = false, threadMode = ThreadMode.MAIN)
    public void onEvent(ToggleState event) {
        // Only an enabled toggle triggers a reload, with initCall false; disabled toggles are
        // ignored. The handler runs on the main thread because the reload touches views.
        if (event.isEnabled()) loadCalendar(false);
    }

    /**
     * Binds views within current inflated view
     * @param view View which has been inflated by the fragment
     */
    private void bindViews(View view) {
        // Toolbar setup comes first because it reads the host activity's toolbar and enables the
        // options menu that later builds the header.
        setupToolbar();

        prevButton = (ImageButton) view.findViewById(R.id.prev);
        nextButton = (ImageButton) view.findViewById(R.id.next);

        nextButton.setOnClickListener(this);
        prevButton.setOnClickListener(this);

        monthSelector = (TextView) view.findViewById(R.id.monthSelector);

        monthSelector.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showMonthPicker();
            }
        });

        todaySelector = (TextView) view.findViewById(R.id.todaySelector);
        // Tablets hide the today button, so onTodayClicked can be reached only on phones.
        if (StorePulseUtils.isTablet(context)) {
            todaySelector.setVisibility(View.GONE);
        } else {
            todaySelector.setVisibility(View.VISIBLE);
            todaySelector.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onTodayClicked();
                }
            });
        }

        // The three tabs line up with the three pager pages built in setupPages. Only the middle
        // tab has a fixed title; showLeaderShipData fills the outer titles from the report.
        tabLayout = (TabLayout) view.findViewById(R.id.tablayout);
        tabLayout.addTab(tabLayout.newTab().setText(""));
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.CALENDAR)));
        tabLayout.addTab(tabLayout.newTab().setText(""));

        viewPager = (ViewPager) view.findViewById(R.id.view_pager);
        tabLayout.addOnTabSelectedListener(this);
        dataContainer = (RelativeLayout) view.findViewById(R.id.lscDataContainer);
        dataWebView = (WebView) view.findViewById(R.id.lscDataWebView);
        dataWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        waterMarkLayout = (RelativeLayout) view.findViewById(R.id.mainWaterMarkLayout);
        // setupPages must stay last, because it selects tab 1 through onTabSelected, which needs
        // tabLayout and viewPager already bound.
        setupWaterMark();
        setupPages();
    }

    /**
     * When Key96 is set, the main watermark is drawn 1.5 times the screen width and 100dp taller
     * than the screen, using mode 0 rather than the 1 used by createWaterMark, and the layout is
     * disabled. Otherwise the layout is hidden, though selectTabForType shows it again for type B.
     */
    private void setupWaterMark() {
        if (StorePulseUtils.isKey96Set()) {
            ImageView wmkIv = (ImageView) waterMarkLayout.findViewById(R.id.waterMarkIv);
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            int screenWidth = ((int) (metrics.widthPixels * 1.5));
            int screenHeight = metrics.heightPixels + StorePulseUtils.dpToPx(100);
            wmkIv.setImageBitmap(StorePulseUtils.createWatermarkedBitmap(context, StorePulseUtils.getUserId(), screenWidth, screenHeight, 0));
            waterMarkLayout.setEnabled(false);
        } else waterMarkLayout.setVisibility(View.GONE);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Tab and visibility setup must come before the first load, so the results land in the
        // views that match the current type.
        selectTabForType();
        loadCalendar(false);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        try {
            // Rebuilds the header each time the menu is prepared; any exception is logged so that
            // menu preparation still completes.
            setupProjectHeader();
        } catch (Exception e) {
            AppLogger.logError(TAG, e);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * Replaces the toolbar's custom views with a new header 40dp high, and does nothing until
     * setupToolbar has found the container. The switch button is hidden when only one type is
     * available. The filter button opens the filter screen with the current filter flag and type.
     */
    protected void setupProjectHeader() {
        if (customViewContainer != null && context != null) {
            // Without this call, each menu preparation would add another header.
            customViewContainer.removeAllViews();

            View header = LayoutInflater.from(context).inflate(R.layout.leader_ship_cal_header, customViewContainer, false);
            header.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, StorePulseUtils.dpToPx(40)));

            customViewContainer.addView(header);

            projectSwitchButton = (ImageButton) header.findViewById(R.id.projectSwitch);

            if (calendarTypes.size() == 1) projectSwitchButton.setVisibility(View.GONE);

            projectSwitchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showProjectMenu(v);
                }
            });


            projectFilterButton = (ImageButton) header.findViewById(R.id.projectFilter);

            projectFilterButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent filterIntent = new Intent(context, LSCFilterActivity.class);
                    filterIntent.putExtra("isFilterApplied", FeedFilter.getInstance("leadership").filterActive);
                    filterIntent.putExtra("SELECTED_CAL_TYPE", calendarType);
                    startActivity(filterIntent);
                }
            });
        }
    }

    /**
     * Casts context to Activity and expects the activity layout to have a toolbar holding a
     * customViewContainer and a back button; a missing view causes a NullPointerException.
     */
    private void setupToolbar() {
        toolbar = (Toolbar) ((Activity) context).findViewById(R.id.toolbar);

        customViewContainer = (LinearLayout) toolbar.findViewById(R.id.customViewContainer);

        ImageButton navButton = (ImageButton) toolbar.findViewById(R.id.ib_back_navigation);

        navButton.setVisibility(View.VISIBLE);

        // Back navigation goes to the host's onBackPressed, so the host must be a LogoutActivity.
        navButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((LogoutActivity) context).onBackPressed();
            }
        });

        // Enabling the options menu is what makes onPrepareOptionsMenu run and build the header.
        setHasOptionsMenu(true);
    }

    /**
     * Lists each type title. Picking one always sets the activity title, but changes the type,
     * tabs and data only when its code differs from the current type. Returning false reports the
     * click as not handled.
     */
    private void showProjectMenu(View view) {
        PopupMenu popup = new PopupMenu(context, view);

        Menu menu = popup.getMenu();

        for (String key : calendarTypes.keySet()) menu.add(key);

        popup.show();

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (calendarTypes.get(item.getTitle().toString()) != null) {
                    ((LogoutActivity) context).setTitle(item.getTitle().toString());
                    String type = calendarTypes.get(item.getTitle().toString());
                    if (!calendarType.equals(type)) {
                        calendarType = calendarTypes.get(item.getTitle().toString());
                        selectTabForType();
                        loadCalendar(false);
                    }
                }
                return false;
            }
        });
    }

    /**
     * First returns the pager to the calendar tab, then sets visibility by type. M shows the tabs
     * and the pager container. A shows only the container. B resets the leadership filter and
     * shows the notes WebView and watermark instead of the container. Any other code changes only
     * the tab.
     */
    private void selectTabForType() {
        selectCurrentTab();
        switch (calendarType) {
            case "M":
                tabLayout.setVisibility(View.VISIBLE);
                // Clearing the WebView before hiding it means old notes are not shown when B is
                // selected again; the view stays blank until the new data loads.
                hideDataViews();
                dataContainer.setVisibility(View.VISIBLE);
                break;
            case "A":
                tabLayout.setVisibility(View.GONE);
                hideDataViews();
                dataContainer.setVisibility(View.VISIBLE);
                break;
            case "B":
                FeedFilter.getInstance("leadership").reset();//reset filter when plan guidance is selected
                dataWebView.setVisibility(View.VISIBLE);
                waterMarkLayout.setVisibility(View.VISIBLE);
                dataContainer.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Reads the stored menu JSON and adds an entry for each known sub-menu id, in the order the
     * ids appear; unknown or null ids are skipped. When the JSON string or its sub-menu list is
     * empty, only the leader calendar (M) is offered.
     */
    private void loadCalendarTypes() {
        String menuStr = AppPreferences.getInstance().getString("75");
        if (!StorePulseUtils.isEmptyString(menuStr)) {
            Menu2 menu = new Gson().fromJson(menuStr, Menu2.class);
            if (!StorePulseUtils.isEmptyList(menu.getSubMenus())) {
                for (Menu2 subMenu : menu.getSubMenus()) {
                    if (subMenu.getMenuId() == null) continue;
                    switch (subMenu.getMenuId()) {
                        case "M_CAL":
                            calendarTypes.put(getString(R.string.LEADER_CAL), "M");
                            break;
                        case "B_CAL":
                            calendarTypes.put(getString(R.string.PLANNING_GUIDANCE), "B");
                            break;
                        case "A_CAL":
                            calendarTypes.put(getString(R.string.YEAR_AT_GLANCE), "A");
                            break;
                    }
                }
            } else calendarTypes.put(getString(R.string.LEADER_CAL), "M");
        } else calendarTypes.put(getString(R.string.LEADER_CAL), "M");
    }

    /**
     * When already on the initial month, only the range is re-posted, with selectToday true and no
     * server call. Otherwise the selected and initial month and year are reset to -1, so
     * loadCalendar sends monthFlag=0 and the next response sets all four again.
     */
    private void onTodayClicked() {
        if (selectedYear == initYear && selectedMonth == initMonth) {
            postDateRange(null, null, true);
        } else {
            initYear = selectedYear = -1;
            initMonth = selectedMonth = -1;
            loadCalendar(true);
        }
    }

    /**
     * With no stored fiscal JSON, FiscalManager refreshes it and parsing happens in its callback.
     * The caller does not wait, so the load that follows may run while fiscalData is still null.
     * Stored JSON is parsed at once, and errors are logged.
     */
    private void loadFiscalData() {
        if (StorePulseUtils.isEmptyString(AppPreferences.getInstance().getString("62"))) {
            FiscalManager fiscalManager = new FiscalManager();
            fiscalManager.refreshFiscalLimits(context, new FiscalManager.FiscalCallback() {
                @Override
                public void onComplete() {
                    parseFiscalData();
                }
            });
        } else {
            try {
                parseFiscalData();
            } catch (Exception e) {
                AppLogger.logError(TAG, e);
            }
        }
    }

    /**
     * Re-parses the whole fiscal map from preferences each time and sets minYear and maxYear to
     * its lowest and highest year keys. Example: keys "10", "9", "11" sort to 9, 10, 11, giving
     * minYear 9 and maxYear 11. The two try blocks are separate, so if sorting fails, maxYear is
     * still read from the last key in set order.
     */
    private void parseFiscalData() {
        fiscalData = new Gson().fromJson(AppPreferences.getInstance().getString("62"), CalendarMap.class);
        if (fiscalData != null) {
            if (!StorePulseUtils.isEmptyMap(fiscalData.getCalendarMap())) {
                Set<String> keySet = fiscalData.getCalendarMap().keySet();
                ArrayList<String> keys = new ArrayList<>(keySet);
                try {
                    Collections.sort(keys, numericComparator);
                    minYear = Integer.parseInt(keys.get(0));
                } catch (Exception e) {
                    AppLogger.logError(TAG, e);
                }
                try {
                    maxYear = Integer.parseInt(keys.get(keys.size() - 1));
                } catch (Exception e) {
                    AppLogger.logError(TAG, e);
                }
                keys.clear();
            }
        }

        AppLogger.logDebug(TAG, "");
    }

    /**
     * Loads in two steps: first the fiscal weeks of the chosen month, then the report for their
     * dates. The filter button icon is refreshed first to show whether the leadership filter is
     * active. initCall is passed on as the selectToday flag of the posted range.
     */
    private void loadCalendar(final boolean initCall) {
        if (projectFilterButton != null) {
            if (FeedFilter.getInstance("leadership").filterActive)
                projectFilterButton.setImageResource(R.drawable.ic_action_filter_selected);
            else projectFilterButton.setImageResource(R.drawable.ic_action_filter);
        }

        loadFiscalData();

        HashMap<String, String> params = new HashMap<>();
        // With both month and year set, selMonth and selYear are sent; otherwise monthFlag=0
        // leaves the choice of month to the server.
        if (selectedYear != -1 && selectedMonth != -1) {
            params.put("selMonth", String.valueOf(selectedMonth));
            params.put("selYear", String.valueOf(selectedYear));
        } else {
            params.put("monthFlag", "0");
        }

        // The progress dialog is hidden here on failure or on an empty week list; for type B,
        // loadHtml hides it after the notes load.
        showProgressDialog(getString(R.string.LOADING_TITLE));

        CalenderService service = ApiClient.createStringService(context, CalenderService.class, StorePulseUtils.getServerUrl(context));
        service.getFiscalData(StorePulseUtils.getDomainKey(context), StorePulseUtils.getLoginAuthToken(),
                StorePulseUtils.getUserId(), StorePulseUtils.getLoginAuthToken(), StorePulseUtils.getLoginAuthToken(),
                StorePulseUtils.getLangCode(), params, new Callback<String>() {
                    @Override
                    public void success(String json, Response response) {
                        // Responses that arrive after the fragment is detached are dropped,
                        // because getString and the views need an attached fragment.
                        if (!isAdded()) return;
                        AppLogger.logDebug(TAG, "");
                        WeekListResponse fiscalResponse = new Gson().fromJson(json, WeekListResponse.class);
                        if (fiscalResponse != null) {
                            ArrayList<WeekInfo> data = fiscalResponse.getData();
                            if (!StorePulseUtils.isEmptyList(data)) {
                                // The first week sets the selected month and year, replacing any
                                // requested values with what the server returned.
                                selectedMonth = data.get(0).getMonthNo();
                                selectedYear = data.get(0).getYear();
                                // Only the first successful response after a reset sets the
                                // initial month, which onTodayClicked later returns to.
                                if (initYear == -1 || initMonth == -1) {
                                    initYear = selectedYear;
                                    initMonth = selectedMonth;
                                }
                                // The posted range runs from the first week's start to the last
                                // week's end.
                                postDateRange(data.get(0).getStartDate(), data.get(data.size() - 1).getEndDate(), initCall);
                                loadLeaderShipData(data);
                            } else {
                                hideProgressDialog();
                                // With no weeks, the dialog offers Try again or Close, and Close
                                // leaves through the host's back handling.
                                StorePulseUtils.showConfirmDialog(context, getString(R.string.ERROR), getString(R.string.FISCAL_LIMIT_ERROR),
                                        getString(R.string.TRY_AGAIN), getString(R.string.CLOSE), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // Try again moves away from the month that returned
                                                // no weeks. Past maxYear it steps back to month 12
                                                // of the previous year; otherwise, when a year is
                                                // selected, it steps forward to month 1 of the next
                                                // year.
                                                if (selectedYear > maxYear) {
                                                    selectedYear = selectedYear - 1;
                                                    selectedMonth = 12;
                                                } else if (selectedYear != -1) {
                                                    selectedYear = selectedYear + 1;
                                                    selectedMonth = 1;
                                                }
                                                // Reloads with the stepped month; if selectedYear is
                                                // still -1, the same monthFlag request is repeated.
                                                loadCalendar(false);
                                            }
                                        }, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                ((LogoutActivity) context).onBackPressed();
                                            }
                                        }, false);
                            }
                        }

                    }

                    @Override
                    public void failure(RetrofitError error) {
                        AppLogger.logDebug(TAG, "");
                        // Failure only hides the progress dialog; the views keep whatever they
                        // showed before.
                        hideProgressDialog();
                    }
                });
    }

    /**
     * Adds the active leadership filter's selections to the request; nothing is added when the
     * filter is inactive. Each non-empty selection map sends its keys as one string: the key set's
     * toString, for example "[3, 7]", passed through stripQuotes, with spaces removed for most
     * parameters. Each enabled boolean option sends FLAG_YES, and a non-empty title is sent as
     * typed.
     */
    private void addFilterParams(HashMap<String, String> params) {
        FeedFilter filter = FeedFilter.getInstance("leadership");
        if (filter.filterActive) {

            if (!StorePulseUtils.isEmptyMap(filter.calFilterOrgLevel))
                params.put("execLevel", StorePulseUtils.stripQuotes(filter.calFilterOrgLevel.keySet().toString()));

            if (!StorePulseUtils.isEmptyMap(filter.locationFilters))
                params.put("projTypes", StorePulseUtils.stripQuotes(filter.locationFilters.keySet().toString()).replaceAll(" ", ""));

            if (!StorePulseUtils.isEmptyMap(filter.calFilterOrgLevel))
                params.put("execLevel", StorePulseUtils.stripQuotes(filter.calFilterOrgLevel.keySet().toString()).replaceAll(" ", ""));

            if (!StorePulseUtils.isEmptyMap(filter.unitFilters))
                params.put("selLegends", StorePulseUtils.stripQuotes(filter.unitFilters.keySet().toString()).replaceAll(" ", ""));

            if (!StorePulseUtils.isEmptyMap(filter.orgFilters))
                params.put("priority", StorePulseUtils.stripQuotes(filter.orgFilters.keySet().toString()).replaceAll(" ", ""));

            if (!StorePulseUtils.isEmptyMap(filter.roleFilters))
                params.put("deptId", StorePulseUtils.stripQuotes(filter.roleFilters.keySet().toString()).replaceAll(" ", ""));

            if (!StorePulseUtils.isEmptyMap(filter.levelFilters))
                params.put("profileId", StorePulseUtils.stripQuotes(filter.levelFilters.keySet().toString()).replaceAll(" ", ""));

            if (!StorePulseUtils.isEmptyMap(filter.teamFilters))
                params.put("selectView", StorePulseUtils.stripQuotes(filter.teamFilters.keySet().toString()).replaceAll(" ", ""));

            if (!StorePulseUtils.isEmptyString(filter.feedTitle))
                params.put("projTitle", filter.feedTitle);

            if (filter.featureEnabled) params.put("myCreatedProj", Constants.FLAG_YES);

            if (filter.lookupEnabled) params.put("fldCreatedProj", Constants.FLAG_YES);
        }
    }

    /**
     * Expects a non-empty week list, which loadCalendar guarantees. Sets the month label from the
     * fiscal map using the last week's year and month number, falling back to the calendar title
     * when fiscalData or that year is missing. It then requests the report for the whole week
     * range with the active filters and the current type.
     */
    private void loadLeaderShipData(final List<WeekInfo> weekList) {
        CalenderService service = ApiClient.createStringService(context, CalenderService.class, StorePulseUtils.getBaseUrlKey());
        final HashMap<String, String> params = new HashMap<>();
        if (fiscalData != null && !StorePulseUtils.isEmptyMap(fiscalData.getCalendarMap())) {

            WeekInfo currentWeek = weekList.get(weekList.size() - 1);

            LinkedHashMap<String, String> yearData = fiscalData.getCalendarMap().get(String.valueOf(currentWeek.getYear()));

            if (!StorePulseUtils.isEmptyMap(yearData)) {
                final String currentMonthName = yearData.get(String.valueOf(currentWeek.getMonthNo()));
                monthSelector.setText(String.format("%s", currentMonthName));
            } else {
                monthSelector.setText(getString(R.string.LEADER_CAL));
            }
        } else {
            monthSelector.setText(getString(R.string.LEADER_CAL));
        }

        addFilterParams(params);
        // These date bounds match the range published through postDateRange.
        params.put("fromDate", weekList.get(0).getStartDate());
        params.put("toDate", weekList.get(weekList.size() - 1).getEndDate());
        params.put("includeExtra", Constants.FLAG_YES);

        service.getLeaderShipData(StorePulseUtils.getLoginAuthToken(), "", StorePulseUtils.getDomainKey(context), calendarType, StorePulseUtils.getLangCode(), params, new Callback<String>() {
            @Override
            public void success(String resp, Response response) {
                // The parsed result, or null after a parse failure, is shown only while the
                // fragment is attached; on a request failure, null is shown without that check.
                if (isAdded()) showLeaderShipData(parseLeaderShipData(resp));
            }

            @Override
            public void failure(RetrofitError error) {
                AppLogger.logError(TAG, error);
                showLeaderShipData(null);
            }
        });
    }

    /**
     * Uses Gson with the custom LeaderShipDeserializer for the response type and keeps field names
     * as written. Any exception, including malformed JSON, is logged and gives null.
     */
    private ReportResponse parseLeaderShipData(String json) {
        ReportResponse reportResponse = null;

        try {
            Gson reportGson = new GsonBuilder()
                    .setFieldNamingPolicy(FieldNamingPolicy.IDENTITY)
                    .registerTypeAdapter(ReportResponse.class, new LeaderShipDeserializer(context))
                    .create();
            reportResponse = reportGson.fromJson(json, ReportResponse.class);
        } catch (Exception e) {
            AppLogger.logError(TAG, e);
        }
        return reportResponse;
    }

    /**
     * For type B with a response, shows the notes HTML in this fragment's WebView, or a no-notes
     * message. Every other case, including a null response, posts a sticky DataHolder so that
     * pages registering later still get the latest report. The outer tab titles are then set from
     * the report's left and right titles, converted from HTML, or blanked; the middle title stays
     * as set in bindViews.
     */
    private void showLeaderShipData(ReportResponse response) {
        if (response != null && calendarType.equals("B")) {
            if (response.getData() != null && !StorePulseUtils.isEmptyString(response.getData().getNotesHtml())) {
                loadHtml(response.getData().getNotesHtml(), false);
            } else {
                loadHtml(getString(R.string.NO_NOTES_DATA), false);
            }
        } else {
            DataHolder dataHolder = new DataHolder(response);

            EventBus.getDefault().postSticky(dataHolder);

            if (response != null && response.getData() != null) {
                for (int i = 0; i < tabLayout.getTabCount(); i++) {
                    Tab tab = tabLayout.getTabAt(i);
                    if (tab != null) {
                        switch (i) {
                            case 0:
                                if (!StorePulseUtils.isEmptyString(response.getData().getLeftTabTitle()))
                                    tab.setText(StorePulseUtils.htmlToText(response.getData().getLeftTabTitle()));
                                else tab.setText("");
                                break;
                            case 1:
                                break;
                            case 2:
                                if (!StorePulseUtils.isEmptyString(response.getData().getRightTabTitle()))
                                    tab.setText(StorePulseUtils.htmlToText(response.getData().getRightTabTitle()));
                                else tab.setText("");
                                break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Selects tab 1, the calendar page; the null check only guards getTabAt. Selecting the tab
     * moves the pager through onTabSelected.
     */
    private void selectCurrentTab() {
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            Tab tab = tabLayout.getTabAt(i);
            if (tab != null) if (i == 1) {
                tab.select();
                break;
            }
        }
    }

    /**
     * Only a visible WebView is cleared and pointed at a blank page, which also hides the progress
     * dialog through loadHtml. In every case the WebView and watermark end up hidden.
     */
    private void hideDataViews() {
        if (dataWebView.getVisibility() != View.GONE) {
            dataWebView.clearCache(true);
            dataWebView.clearHistory();
            loadHtml(null, true);
        }
        waterMarkLayout.setVisibility(View.GONE);
        dataWebView.setVisibility(View.GONE);
    }

    /**
     * When defaultPage is true, a blank page is loaded and html is ignored. Either way the
     * progress dialog is then hidden, which is how the type B path ends its load.
     */
    private void loadHtml(String html, boolean defaultPage) {
        if (defaultPage) dataWebView.loadUrl("about:blank");
        else dataWebView.loadData(html, "text/html; charset=UTF-8", "UTF-8");

        hideProgressDialog();

    }

    /**
     * Posted sticky so subscribers that register later, such as pager pages created afterwards,
     * still receive the latest range. selectToday is carried as the item's selected flag.
     */
    private void postDateRange(String startDate, String endDate, boolean selectToday) {
        SelectableItem item = new SelectableItem(startDate, endDate);
        item.setSelected(selectToday);
        EventBus.getDefault().postSticky(item);
    }

    /**
     * Rebuilds the three pages in tab order. The outer pages are created with 1111 and 2222, the
     * same codes fillLegend uses for left and right HTML. Phones and tablets get different
     * calendar pages.
     */
    private void setupPages() {
        fragments.clear();

        fragments.add(LegendDetailFragment.newInstance(1111));

        if (StorePulseUtils.isTablet(context)) {
            fragments.add(CalendarTabletFragment.newInstance());
        } else {
            fragments.add(CalendarPhoneFragment.newInstance());
        }

        fragments.add(LegendDetailFragment.newInstance(2222));

        setupViewPager(fragments);
    }

    /**
     * Links tabs and pages both ways: onTabSelected moves the pager, and onPageSelected selects
     * the matching tab. Selecting a tab that is already selected goes to onTabReselected, which
     * does nothing, so the two do not loop. The final call shows the calendar page at start.
     */
    public void setupViewPager(ArrayList<ProgressPagerFragment> fragments) {

        // The child fragment manager makes the pages belong to this fragment.
        pagerAdapter = new CalendarPagerAdapter(getChildFragmentManager(), fragments);

        viewPager.setAdapter(pagerAdapter);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                Tab tab = tabLayout.getTabAt(position);

                Fragment fragment = LeaderCalendarFragment.this.fragments.get(position);

                // The tab is selected only when both a tab and a page exist at that position.
                if (tab != null && fragment != null) tab.select();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        onTabSelected(tabLayout.getTabAt(1));
    }

    @Override
    public void onTabSelected(Tab tab) {
        // Tab positions map one-to-one onto page positions.
        viewPager.setCurrentItem(tab.getPosition());
    }


    @Override
    public void onTabUnselected(Tab tab) {

    }

    @Override
    public void onTabReselected(Tab tab) {

    }

    /**
     * Moves one month back (-1) or forward (1); 0 keeps the month and only reloads. Wrap-around
     * uses monthsInYear of the current year. Example: going back from month 1 of year Y gives
     * month monthsInYear (12 by default) of Y-1; going forward from month 12 with monthsInYear 12
     * gives month 1 of Y+1. Case 1 falls through into case 0, whose break ends the switch.
     */
    private void changeMonth(final int command) {
        int monthToLoad = selectedMonth;
        int yearToLoad = selectedYear;
        switch (command) {
            case -1:
                if (selectedMonth - 1 < 1) {
                    monthToLoad = monthsInYear;
                    yearToLoad = selectedYear - 1;
                } else {
                    monthToLoad = selectedMonth - 1;
                }
                break;
            case 1:
                if (selectedMonth + 1 > monthsInYear) {
                    monthToLoad = 1;
                    yearToLoad = selectedYear + 1;
                } else {
                    monthToLoad = selectedMonth + 1;
                }
            case 0:
                break;
        }
        // Both branches store the new year; they differ only in the monthsInYear they set, which
        // the next wrap-around uses.
        if (selectedYear != yearToLoad) {
            // monthsInYear becomes the number of months the fiscal map lists for the new year, or
            // 12 when fiscalData is not loaded or that year is absent or empty.
            LinkedHashMap<String, String> yearData = fiscalData != null ? fiscalData.getCalendarMap().get(String.valueOf(yearToLoad)) : null;
            if (!StorePulseUtils.isEmptyMap(yearData)) {
                monthsInYear = yearData.size();
                selectedYear = yearToLoad;
            } else {
                monthsInYear = 12;
                selectedYear = yearToLoad;
            }
        }
        // The month is stored even when unchanged (command 0), and the calendar then reloads with
        // it.
        selectedMonth = monthToLoad;
        loadCalendar(false);
    }

    @Override
    public void onClick(View v) {
        // Only the prev and next buttons are routed here; other views have their own listeners.
        switch (v.getId()) {
            case R.id.next:
                changeMonth(1);
                break;
            case R.id.prev:
                changeMonth(-1);
                break;
        }
    }

    /**
     * Shows the popup for selecting month and year for the calendar
     */
    private void showMonthPicker() {
        // Reset for each dialog, so the year listener ignores selections until the month spinner
        // has fired in this dialog. fiscalData must already be loaded, because its calendar map is
        // read directly.
        monthSpinnerTouched = false;
        View fmpView = LayoutInflater.from(context).inflate(R.layout.fiscal_year_month_picker_layout, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.MWAppTheme_AppCompatAlertDialogStyle);
        builder.setView(fmpView);
        final AlertDialog dialog = builder.create();

        final Spinner yearPicker = (Spinner) fmpView.findViewById(R.id.fiscal_year_picker);
        final Spinner monthPicker = (Spinner) fmpView.findViewById(R.id.fiscal_month_picker);
        // Years are shown in numeric order; the current year is preselected only if it is listed.
        ArrayList<String> yearList = new ArrayList<>(fiscalData.getCalendarMap().keySet());
        Collections.sort(yearList, numericComparator);
        int currentSelYearIndex = yearList.indexOf(String.valueOf(selectedYear));
        ArrayAdapter<String> yearAdapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, new ArrayList<String>(yearList));
        yearAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        yearPicker.setAdapter(yearAdapter);
        if (currentSelYearIndex != -1) yearPicker.setSelection(currentSelYearIndex);


        // Uses the months of selectedYear, or of the first listed year when selectedYear is not in
        // the fiscal map; monthMap can still be null when no year is listed.
        final LinkedHashMap<String, String> monthMap = fiscalData.getCalendarMap().get(currentSelYearIndex != -1 || yearList.isEmpty() ? String.valueOf(selectedYear) : yearList.get(0));
        // Month names follow the map's insertion order, and Apply turns the spinner position into
        // the month number, so the map is expected to list months from 1 upward.
        ArrayList<String> monthList = monthMap != null ? new ArrayList<String>(monthMap.values()) : new ArrayList<String>();
        String currentSelMonthName = monthMap != null ? monthMap.get(String.valueOf(selectedMonth)) : null;
        int currentSelMonthIndex = 0;
        if (currentSelMonthName != null) currentSelMonthIndex = monthList.indexOf(currentSelMonthName);
        ArrayAdapter<String> monthAdapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, monthList);
        monthAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        monthPicker.setAdapter(monthAdapter);
        // The month is preselected only when the current year is listed; a month name that is not
        // found leaves index 0.
        if (currentSelYearIndex != -1) monthPicker.setSelection(currentSelMonthIndex);

        yearPicker.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            /**
             * <p>Callback method to be invoked when an item in this view has been
             * selected. This callback is invoked only when the newly selected
             * position is different from the previously selected position or if
             * there was no selected item.</p>
             * <p>
             * Implementers can call getItemAtPosition(position) if they need to access the
             * data associated with the selected item.
             *
             * @param parent   The AdapterView where the selection happened
             * @param view     The view within the AdapterView that was clicked
             * @param position The position of the view in the adapter
             * @param id       The row id of the item that is selected
             */
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Once the month spinner has reported, the month list is rebuilt from the newly
                // selected year, and the new adapter starts at its first item. A year missing from
                // the map keeps the old list.
                if (monthSpinnerTouched) {
                    String selItem = (String) yearPicker.getSelectedItem();
                    final LinkedHashMap<String, String> monthMap_ = fiscalData.getCalendarMap().get(selItem);
                    if (monthMap_ != null) {
                        ArrayAdapter<String> monthAdapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, new ArrayList<String>(monthMap_.values()));
                        monthAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        monthPicker.setAdapter(monthAdapter);
                    }
                }
            }

            /**
             * Callback method to be invoked when the selection disappears from this
             * view. The selection can disappear for instance when touch is activated
             * or when the adapter becomes empty.
             *
             * @param parent The AdapterView that now contains no selected item.
             */
            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        /**
         * Marks the month spinner as touched on its first selection event
         */
        monthPicker.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            /**
             * <p>Callback method to be invoked when an item in this view has been
             * selected. This callback is invoked only when the newly selected
             * position is different from the previously selected position or if
             * there was no selected item.</p>
             * <p>
             * Implementers can call getItemAtPosition(position) if they need to access the
             * data associated with the selected item.
             *
             * @param parent   The AdapterView where the selection happened
             * @param view     The view within the AdapterView that was clicked
             * @param position The position of the view in the adapter
             * @param id       The row id of the item that is selected
             */
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Set once and kept until the next dialog resets it.
                if (!monthSpinnerTouched) {
                    monthSpinnerTouched = true;
                }
            }

            /**
             * Callback method to be invoked when the selection disappears from this
             * view. The selection can disappear for instance when touch is activated
             * or when the adapter becomes empty.
             *
             * @param parent The AdapterView that now contains no selected item.
             */
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        TextView applyButton = (TextView) fmpView.findViewById(R.id.btn_apply);

        // Apply takes the year from the spinner text and the month from the spinner position plus
        // one, so the third item becomes month 3. It then closes the dialog and reloads the
        // calendar.
        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String selectedMonth = (String) monthPicker.getSelectedItem();
                String selectedYear = (String) yearPicker.getSelectedItem();
                selectedMonth.split("-");
                try {
                    // Class-qualified because the local strings shadow the static fields. A year
                    // that fails to parse keeps the previous static year, and the error is logged.
                    LeaderCalendarFragment.selectedYear = Integer.parseInt(selectedYear);
                } catch (Exception e) {
                    AppLogger.logError(TAG, e);
                }
                try {
                    LeaderCalendarFragment.selectedMonth = monthPicker.getSelectedItemPosition() + 1;
                } catch (Exception e) {
                    AppLogger.logError(TAG, e);
                }
                AppLogger.logDebug(TAG, "");
                dialog.dismiss();
                loadCalendar(false);
            }
        });
        dialog.show();
    }

    /**
     * Builds a summary page URL from the base URL key, filling in the project id, unit id, domain
     * id and auth token in that order; render=N and fromMob=Y are fixed.
     */
    public static String buildSummaryUrl(Context context, LeadShipProject project) {
        return StorePulseUtils.getBaseUrlKey() + String.format("/RTM/Project/pulsesummary.jsp?render=N&initId=%1$s&unitId=%2$s&domainId=%3$s&authToken=%4$s&fromMob=Y", String.valueOf(project.getProjectId()), StorePulseUtils.getUnitId(), StorePulseUtils.getDomainId(context), StorePulseUtils.getLoginAuthToken());
    }

    /**
     * Serves the prebuilt pages from the shared list: getItem returns the same instances rather
     * than new ones, and the count follows the list size, three after setupPages.
     */
    private class CalendarPagerAdapter extends FragmentStatePagerAdapter {

        ArrayList<ProgressPagerFragment> fragments;

        CalendarPagerAdapter(FragmentManager fm, ArrayList<ProgressPagerFragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return this.fragments.size();
        }
    }
}
