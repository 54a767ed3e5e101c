/*
 * The main tabbed screen. onCreate hides the keyboard, sets up the toolbar, pager and department
 * banner, starts AppStateManager and loads settings. On API 23 and up it may prompt for
 * fingerprint setup. It then reads the menu items cached under "17", sorts them by numeric menu
 * level and builds one tab fragment per recognised menu id, plus a trailing More tab. The public
 * static tab indices let badge events (StatusFlags on the EventBus, received only while
 * registered) target a tab. Intent extras can show a snackbar, open a feed's details or choose the
 * first tab; a double back press exits.
 */
package com.valmeza.android.components.activities;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.valmeza.android.components.ValmezaApplication;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.data.AppPreferences;
import com.valmeza.android.storepulse.data.EncryptedSharedPreferences;
import com.valmeza.android.storepulse.events.StatusFlags;
import com.valmeza.android.storepulse.model.session.MenuItem2;
import com.valmeza.android.storepulse.model2.PulseFeed;
import com.valmeza.android.storepulse.project.calendar.CalendarFragment2;
import com.valmeza.android.storepulse.project.department.DepartmentBanner;
import com.valmeza.android.storepulse.project.messaging.ui.MessagingListFragment;
import com.valmeza.android.storepulse.project.more.MoreFragment;
import com.valmeza.android.storepulse.project.pulse.feeddetails.IncomingHolderFragment;
import com.valmeza.android.storepulse.project.refresh.SurveyManager;
import com.valmeza.android.storepulse.project.search.SmartSearchFragment;
import com.valmeza.android.storepulse.project.settings.SetupParser;
import com.valmeza.android.storepulse.theme.StyleHelper;
import com.valmeza.android.storepulse.theme.highlight.HighlightConfig;
import com.valmeza.android.storepulse.util.AppLogger;
import com.valmeza.android.storepulse.util.AppStateManager;
import com.valmeza.android.storepulse.util.FingerprintAuthenticator;
import com.valmeza.android.storepulse.util.ProgressPagerFragment;
import com.valmeza.android.storepulse.util.ScreenPagerAdapter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LandingActivity extends LogoutActivity implements TabLayout.OnTabSelectedListener, View.OnClickListener {
    /**
     * Set by createTab. buildTabs resets the messaging and search indices to -1, so they stay -1
     * when the menu has no matching item; the others keep 0, or an earlier value. Each is shared
     * by all instances.
     */
    public static int incomingTabIndex;
    public static int calendarTabIndex;
    public static int messagingTabIndex;
    public static int searchTabIndex;
    /**
     * Tab activation flags posted with StatusFlags: the incoming tab when the user may see it,
     * else the default one.
     */
    public static final boolean TAB_INCOMING = true;
    public static final boolean TAB_DEFAULT = false;
    /**
     * Time in milliseconds of the last back press that showed the exit message. It starts at 0, so
     * the first press never exits.
     */
    private long exitRequestedAt;

    public Intent pendingIntent = null;
    private TabLayout tabLayout;
    private DepartmentBanner departmentBanner;
    private ViewPager viewPager;
    /**
     * The position setupPager opens on. It is 0 unless the "permKey" extra matched a tab while the
     * tabs were built.
     */
    private int selectedTab = 0;
    private ArrayList<ProgressPagerFragment> tabs;
    /**
     * One running total shared by every non-messaging badge; the messaging badge shows its count
     * directly instead.
     */
    private int unreadCount;
    private ArrayList<MenuItem2> menuItems;
    /**
     * Keeps checkStoragePermission from requesting again on every onResume of this instance.
     */
    private boolean storagePermissionRequested;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.activity_landing2);

        setupToolbarAndPager();

        AppStateManager appStateManager;
        try {
            // A failure in constructing or starting AppStateManager is only logged; onCreate
            // carries on and builds the tabs.
            appStateManager = new AppStateManager(this);
            appStateManager.startApp(savedInstanceState);
        } catch (Exception e) {
            AppLogger.log("LandingActivity", e);
        }

        SetupParser.getInstance().loadSettings();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The fingerprint prompt appears only when touch ID is enabled in settings and the
            // encrypted preference does not yet record fingerprint as enabled.
            SharedPreferences fPreferences = EncryptedSharedPreferences.open(this, getString(R.string.mwconfig_fpPreferences));
            boolean isFingerprintSet = fPreferences.getBoolean(this.getString(R.string.mwconfig_fp_enabled), false);

            if (SetupParser.getInstance().isTouchIdEnabled() && !isFingerprintSet) {
                FingerprintAuthenticator fpAuthenticator = new FingerprintAuthenticator(this);
                fpAuthenticator.checkAndPrompt();
            }
        }

        menuItems = (ArrayList<MenuItem2>) AppPreferences
                .getInstance()
                .getObject("17", new TypeToken<ArrayList<MenuItem2>>() {
                }.getType());

        // Sorts ascending by menu level parsed as a float, so "2" comes before "10", unlike a
        // string sort. If either value fails to parse, the pair compares equal. The sort is
        // stable, so such items keep their relative order.
        Collections.sort(menuItems, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                return compareItems((MenuItem2) o1, (MenuItem2) o2);
            }

            public int compareItems(MenuItem2 o1, MenuItem2 o2) {
                try {
                    return Float.valueOf(Float.parseFloat(o1.getMenuLevel())).compareTo(Float.parseFloat(o2.getMenuLevel()));//Sorting
                } catch (NumberFormatException e) {
                    return 0;
                }
            }
        });
        // tabs is assigned only here, so a newly created instance always builds them.
        if (savedInstanceState == null || tabs == null) {
            tabs = buildTabs();
        }

        setupPager(tabs);
        Intent intent = getIntent();

        // Check for action initiated
        Bundle extras = intent.getExtras();

        if (extras != null && extras.containsKey("ActionInitiated")) {
            // Removing the extra from the activity's intent keeps a later onCreate reading the
            // same intent from showing the snackbar again. The FeedKey removal below follows the
            // same rule.
            intent.removeExtra("ActionInitiated");
            showActionInitiatedSnackbar();
        }
        if (extras != null && extras.containsKey("FeedKey")) {
            // An Act Now row: its feed's details, which fetch the feed by its key.
            PulseFeed feed = new PulseFeed();
            feed.setFeedKey(extras.getString("FeedKey"));
            intent.removeExtra("FeedKey");
            startActivity(new Intent(this, FeedDetailsActivity.class).putExtra("FEED", feed).putExtra("IsFromNotification", true));
        }
        // Registration happens here; onPause unregisters and onResume registers again.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        startPostCreateWork();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The saved position is read back in onRestoreInstanceState.
        outState.putInt("tabPosition", selectedTab);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        selectedTab = savedInstanceState.getInt("tabPosition", selectedTab);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Badge events are dropped while paused; onResume registers the activity again.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    private void setupToolbarAndPager() {

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setContentInsetsAbsolute(0, 0);
        setSupportActionBar(toolbar);

        viewPager = (ViewPager) findViewById(R.id.viewPager);
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setSelectedTabIndicatorHeight(0);
        // Unselected tab text is black, and selected tab text uses the theme's positive-action
        // colour.
        tabLayout.setTabTextColors(ContextCompat.getColor(this, R.color.black), StyleHelper.getInstance().getColor("POSITIVE_ACTION_COLOR"));
        departmentBanner = new DepartmentBanner(this, findViewById(R.id.deptChangedView));
        // After a department switch, the banner slides in unless the "109" flag is set.
        if (ValmezaApplication.isDepartmentSwitched && !AppPreferences.getInstance().getBoolean("109")) {
            departmentBanner.show();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Nullable
    @Override
    public void onBackPressed() {
        onExitRequested();
    }

    /**
     * The first back press shows the exit message; a second one within 3 seconds closes the app.
     */
    public void onExitRequested() {
        // Example: a press at 10000 ms shows the message; a press at 12500 ms is 2500 ms later,
        // under 3000, so finishAffinity closes every activity in the task. A press at 14000 ms
        // instead shows the message again and restarts the window.
        long now = System.currentTimeMillis();
        if (now - exitRequestedAt < 3000) {
            finishAffinity();
            return;
        }
        exitRequestedAt = now;
        Snackbar.make(findViewById(android.R.id.content), getString(R.string.EXIT_MSG), Snackbar.LENGTH_SHORT).show();
    }

    /**
     * The messaging and search indices are reset first, because styleTab and updateTabBadge
     * compare positions against them. More is always appended last, so it follows every recognised
     * menu tab.
     */
    private ArrayList<ProgressPagerFragment> buildTabs() {
        ArrayList<ProgressPagerFragment> allTabs = new ArrayList<>();
        messagingTabIndex = -1;
        searchTabIndex = -1;

        for (int i = 0; i < menuItems.size(); i++) {
            // pos is the index the tab gets in allTabs. Items with unknown ids are skipped.
            ProgressPagerFragment tabFragment = createTab(this, menuItems.get(i), allTabs.size());
            if (null != tabFragment) {
                allTabs.add(tabFragment);
            }
        }
        //More fragment
        ProgressPagerFragment moreFragment = MoreFragment.newInstance(getString(R.string.MORE), R.drawable.tab_selector_more);
        allTabs.add(moreFragment);

        return allTabs;
    }

    /**
     * Compares the menu id with four configured ids, records pos in the matching static index,
     * selects the tab when it matches "permKey", and returns a fragment labelled with the menu
     * name. Example: sorted items [calendar, unknown, messaging] give calendar 0, skip unknown,
     * give messaging 1, and More becomes 2.
     */
    public ProgressPagerFragment createTab(Context mContext, MenuItem2 menuItem, int pos) {
        String key1;
        String key2;

        key1 = menuItem.getMenuId();
        key2 = menuItem.getMenuName();

        if (getString(R.string.mwconfig_PERM_INCOMING).equals(key1)) {
            incomingTabIndex = pos;
            selectTabForPermKey(key1, pos);
            return IncomingHolderFragment.newInstance(key2, R.drawable.tab_selector_incoming);
        } else if (getString(R.string.mwconfig_PERM_CALENDAR).equals(key1)) {
            calendarTabIndex = pos;
            selectTabForPermKey(key1, pos);
            return CalendarFragment2.newInstance(key2, R.drawable.tab_selector_calendar);
        } else if (getString(R.string.mwconfig_PERM_MESSAGING).equals(key1)) {
            messagingTabIndex = pos;
            selectTabForPermKey(key1, pos);
            return MessagingListFragment.newInstance(key2, R.drawable.tab_selector_messaging);
        } else if (getString(R.string.mwconfig_PERM_SMART_SEARCH).equals(key1)) {
            searchTabIndex = pos;
            selectTabForPermKey(key1, pos);
            return SmartSearchFragment.newInstance(key2, R.drawable.tab_selector_search);
        }

        return null;
    }

    private void selectTabForPermKey(String permKey, int pos) {
        // The extra is removed after its first match, so a later build of the tabs does not select
        // that tab again.
        if (getIntent().hasExtra("permKey") && permKey.equals(getIntent().getStringExtra("permKey"))) {
            selectedTab = pos;
            getIntent().removeExtra("permKey");
        }
    }

    private void setupPager(ArrayList<ProgressPagerFragment> fragments) {

        ScreenPagerAdapter screenPagerAdapter = new ScreenPagerAdapter(getSupportFragmentManager(), fragments);
        // The limit equals the tab count, so the pager keeps every tab fragment alive instead of
        // destroying ones off screen.
        viewPager.setOffscreenPageLimit(fragments.size());
        viewPager.setAdapter(screenPagerAdapter);

        tabLayout.setupWithViewPager(viewPager);

        for (int index = 0; index < tabLayout.getTabCount(); index++) {
            TabLayout.Tab tab = tabLayout.getTabAt(index);
            if (tab != null) {
                tab.setCustomView(screenPagerAdapter.createTabView(this, index));
            }
        }

        viewPager.setCurrentItem(selectedTab, true);
        // Called by hand because the listener is added only afterwards. This styles the first tab
        // once, without a second callback from setCurrentItem.
        onTabSelected(tabLayout.getTabAt(selectedTab));
        tabLayout.addOnTabSelectedListener(this);
    }


    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // Rebuilds the options menu for the new tab. Only the search tab's position turns on
        // HighlightConfig.
        super.invalidateOptionsMenu();
        tab.select();
        viewPager.setCurrentItem(tab.getPosition());
        styleTab(tab, false);
        if (tab.getPosition() == searchTabIndex) {
            HighlightConfig.getInstance().setHighlighted(true);
        } else {
            HighlightConfig.getInstance().setHighlighted(false);
        }
    }

    /**
     * Unselected tabs get a gray icon tint and gray text, the reverse of styleTab.
     */
    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
        ((ImageView) tab.getCustomView().findViewById(R.id.tabIcon)).setColorFilter(ContextCompat.getColor(this, R.color.gray_text), PorterDuff.Mode.SRC_IN);
        ((TextView) tab.getCustomView().findViewById(R.id.tabText)).setTextColor(ContextCompat.getColor(this, R.color.gray_text));
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
        styleTab(tab, true);
    }

    /**
     * Used on select and reselect alike. For any tab other than messaging it also clears the badge
     * through updateTabBadge(position, 0), which resets the shared unreadCount.
     */
    private void styleTab(TabLayout.Tab tab, boolean re_selected) {
        ((ImageView) tab.getCustomView().findViewById(R.id.tabIcon)).setColorFilter(StyleHelper.getInstance().getColor("POSITIVE_ACTION_COLOR"), PorterDuff.Mode.SRC_IN);
        ((TextView) tab.getCustomView().findViewById(R.id.tabText)).setTextColor(StyleHelper.getInstance().getColor("POSITIVE_ACTION_COLOR"));
        if (tab.getPosition() != messagingTabIndex) {
            updateTabBadge(tab.getPosition(), 0);
        }
    }

    @Override
    public void onClick(View v) {
    }

    private void startPostCreateWork() {
        SurveyManager.getInstance().publishStateEvents();
    }

    /**
     * -1 is ignored, as happens when the menu has no messaging or search tab. A count of zero or
     * less hides the badge and, for non-messaging tabs, zeroes unreadCount. A positive count adds
     * up on non-messaging tabs, so 2 then 3 shows 5, while messaging shows the count as given. Any
     * exception, such as a missing tab at that index, is logged.
     */
    public void updateTabBadge(int index, int ticketCount) {
        if (index == -1) return;

        try {
            TextView badge = tabLayout.getTabAt(index).getCustomView().findViewById(R.id.badgeView);
            if (ticketCount <= 0) {
                badge.setVisibility(View.GONE);
                if (index != messagingTabIndex) {
                    unreadCount = 0;
                    badge.setText(String.valueOf(unreadCount));
                }
                return;
            }
            if (index != messagingTabIndex) {
                unreadCount += ticketCount;
                badge.setText(String.valueOf(unreadCount));

            } else {
                badge.setText(String.valueOf(ticketCount));
            }
            badge.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            AppLogger.log("LandingActivity", e);

        }
    }

    private void showActionInitiatedSnackbar() {
        // The snackbar text is recoloured and made bold by finding the design library's
        // snackbar_text view.
        Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), getString(R.string.ACTION_INITIATED), Snackbar.LENGTH_LONG);
        int color = ContextCompat.getColor(this, R.color.snack_bar_positive_color);
        TextView tv = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
        tv.setTextColor(color);
        tv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        snackbar.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Request 111 with result 112 finishes this screen and starts a fresh LandingActivity with
        // SUCCESS=true. Request 110 with result 112 runs the back-press exit check, which either
        // shows the exit message or closes the task.
        if (requestCode == 111) {
            if (resultCode == 112) {
                Intent intent2 = new Intent(this, LandingActivity.class);
                intent2.putExtra("SUCCESS", true);
                finish();
                startActivity(intent2);
            }
        } else if (requestCode == 110) {
            if (resultCode == 112) {
                onBackPressed();
            }
        }
    }

    /**
     * Runs on the main thread because it touches tab views; it delivers only while the activity is
     * registered between onResume and onPause.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateBadge(StatusFlags flags) {
        updateTabBadge(flags.getIndex(), flags.getCount());
    }

    public interface LandingListener extends Serializable {
        void removeFragment(String fragmentTag);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // The result is only logged; a denied permission does not change anything on this screen.
        if (checkStoragePermission()) {
            AppLogger.log("LandingActivity", "Permissions is granted");
        } else {
            AppLogger.log("LandingActivity", "Permissions is revoked");
        }

        //deparmtent change handler
        if (AppPreferences.getInstance().getBoolean("109")) {
            // Pairs with the show() in setupToolbarAndPager: once "109" is set, the banner is
            // hidden on every resume.
            departmentBanner.hide();
        }
    }

    public boolean checkStoragePermission() {
        // API 23 is Android M, where this permission must be granted at runtime.
        if (Build.VERSION.SDK_INT >= 23) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                // Asks once per activity instance with request code 1 and returns false at once;
                // the user's answer arrives later.
                if (!storagePermissionRequested) {
                    storagePermissionRequested = true;
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                }
                return false;
            }
        } else { //permission is automatically granted on sdk<23 upon installation
            AppLogger.log("LandingActivity", "Permissions is auto granted");
            return true;
        }
    }
}
