/*
 * Hosts a tabbed pager of list fragments for either forms or store walks. The mode depends on
 * whether the launching intent's extras contain a "FORMS" key. onCreate calls setupViews first to
 * set the title and fromForms, then buildTabs, which reads fromForms to choose fragments by
 * permission, then setupTabs, which binds those fragments to the ViewPager and TabLayout. Half a
 * second later SurveyManager is asked to refresh its tabs with "F" or "W", and onDestroy clears
 * its survey flag. tabPosition goes into and comes out of the saved state bundle under the key
 * "tabPosition".
 */
package com.valmeza.android.components.activities;

import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.valmeza.android.components.ValmezaApplication;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.data.AppPreferences;
import com.valmeza.android.storepulse.permission.PermissionStore;
import com.valmeza.android.storepulse.theme.StyleHelper;
import com.valmeza.android.storepulse.project.department.DepartmentBanner;
import com.valmeza.android.storepulse.project.form.list.FormListFragment;
import com.valmeza.android.storepulse.project.refresh.SurveyManager;
import com.valmeza.android.storepulse.util.ProgressPagerFragment;
import com.valmeza.android.storepulse.util.ScreenPagerAdapter;

import java.util.ArrayList;

public class SurveyHolderActivity extends LogoutActivity implements View.OnClickListener {

    /**
     * Only setupViews sets this, and only when the intent has extras, so an intent with no extras
     * keeps true and gets form tabs.
     */
    boolean fromForms = true;
    private TabLayout tabLayout; //< tab layout
    private ViewPager viewPager; //< view pager to hold fragments
    private ArrayList<ProgressPagerFragment> tabs; //< tab fragment list
    /**
     * Page index passed to setCurrentItem in setupTabs; 0 selects the first tab.
     */
    private int tabPosition = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_survey_holder);
        setupViews();
        // buildTabs must come after setupViews, because the tab set depends on fromForms.
        if (savedInstanceState == null || tabs == null) {
            tabs = buildTabs();
        }
        // After recreation the pager shows the tab fragments the fragment manager restored (tagged
        // by the pager with their position), so those take the new ones' places in tabs.
        for (int i = 0; savedInstanceState != null && i < tabs.size(); i++) {
            Fragment restored = getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.container + ":" + i);
            if (restored instanceof ProgressPagerFragment) {
                tabs.set(i, (ProgressPagerFragment) restored);
            }
        }
        setupTabs();
        refreshTabsDelayed();
    }

    /**
     * The Handler is created on the main thread inside onCreate, so the refresh runs there about
     * 500 ms later. It passes "F" when the extras hold "FORMS" and "W" otherwise, and does nothing
     * when the intent has no extras.
     */
    private void refreshTabsDelayed(){
    final Handler handler=new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Bundle bundle = getIntent().getExtras();
                if (bundle != null) {
                    SurveyManager.getInstance().refreshTabs(bundle.containsKey("FORMS") ? "F" : "W");
                }
            }
        },500);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs after the superclass teardown, whichever mode the screen was in.
        SurveyManager.getInstance().clearSurveyFlag();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("tabPosition", tabPosition);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // getInt returns 0 when the key is absent, which selects the first page.
        tabPosition = savedInstanceState.getInt("tabPosition");
    }

    /**
     * Reads the intent extras once to choose the title and fromForms. It also looks up the views
     * that setupTabs later uses, so it must run before setupTabs.
     */
    private void setupViews() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setContentInsetsAbsolute(0, 0);
        setSupportActionBar(toolbar);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey("FORMS")) {
                setTitleText(getString(R.string.FORMS));
                fromForms = true;
            } else {
                setTitleText(getString(R.string.STORE_WALK));
                fromForms = false;
            }
        }
        ImageButton ib = (ImageButton) findViewById(R.id.ib_back_navigation);
        ib.setVisibility(View.VISIBLE);
        ib.setOnClickListener(this);
        ImageButton addBtn = (ImageButton) findViewById(R.id.ibUtilityBtn2);
        addBtn.setImageResource(R.drawable.mw_ic_add);
        addBtn.setVisibility(View.VISIBLE);
        // The add button and the back button share this activity's onClick.
        addBtn.setOnClickListener(this);
        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        viewPager = (ViewPager) findViewById(R.id.container);
    }

    private void setupTabs() {
        ScreenPagerAdapter viewPagerAdapter = new ScreenPagerAdapter(getSupportFragmentManager(), tabs);
        // The limit equals the tab count, so with 4 tabs every tab fragment stays alive while the
        // user swipes. With no tabs the ViewPager raises the 0 to its minimum of 1.
        viewPager.setOffscreenPageLimit(tabs.size());
        viewPager.setAdapter(viewPagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        // Unselected tabs get the gray colour and the selected tab gets the style's positive
        // action colour.
        tabLayout.setTabTextColors(ContextCompat.getColor(this, R.color.gray_text),
                StyleHelper.getInstance().getColor("POSITIVE_ACTION_COLOR"));
        viewPager.setCurrentItem(tabPosition, true);
        // The banner slides in only after a department switch, and only when preference "109" is false.
        if(ValmezaApplication.isDepartmentSwitched && !AppPreferences.getInstance().getBoolean("109")){
            DepartmentBanner departmentBanner = new DepartmentBanner(this,findViewById(R.id.deptChangedView));
            departmentBanner.show();
        }
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Any failure is printed and ignored. Tabs with no custom view take their colours
                // from the tab layout's text colours.
                try {
                    // Tab position maps straight to the index in tabs, because the adapter was
                    // built from the same list in the same order. A bad index ends in the catch
                    // below.
                    ProgressPagerFragment fragment = tabs.get(tab.getPosition());
                    if (fragment instanceof TabCallback) {
                        ((TabCallback) fragment).onSelected();
                    }
                    if (tab.getCustomView() != null) {
                        TextView textView = (TextView) tab.getCustomView().findViewById(R.id.tabText);
                        textView.setTextColor(StyleHelper.getInstance().getColor("POSITIVE_ACTION_COLOR"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                try {
                    ProgressPagerFragment fragment = tabs.get(tab.getPosition());
                    if (fragment instanceof TabCallback) {
                        ((TabCallback) fragment).onDeselected();
                    }
                    if (tab.getCustomView() != null) {
                        TextView textView = (TextView) tab.getCustomView().findViewById(R.id.tabText);
                        textView.setTextColor(ContextCompat.getColor(tab.getCustomView().getContext(), R.color.gray_text));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    /**
     * Each mode offers up to four tabs, each gated by its own permission check and added in a
     * fixed order. For example, a user holding only the submitted and await-approval form
     * permissions gets [FORMS, APPROVE] at positions 0 and 1. With no permissions the list is
     * empty. Form tabs take a title, a tag string and a number from 1 to 4, while walk tabs use
     * the walk package's own FormListFragment.
     */
    private ArrayList<ProgressPagerFragment> buildTabs() {
        ArrayList<ProgressPagerFragment> arrayList = new ArrayList<>();
        if (fromForms) {
            if (PermissionStore.getInstance().hasFormsSubmitted()) {
                arrayList.add(FormListFragment.newInstance(getString(R.string.FORMS), "tab-form-submitted", 1));
            }
            if (PermissionStore.getInstance().hasFormsPublished()) {
                arrayList.add(FormListFragment.newInstance(getString(R.string.TEMPLATES), "tab-form-created", 2));
            }
            if (PermissionStore.getInstance().hasFormsAwaitApproval()) {
                arrayList.add(FormListFragment.newInstance(getString(R.string.APPROVE), "tab-form-act-submit-on", 3));
            }
            if (PermissionStore.getInstance().hasFormsAwaitAuthorize()) {
                arrayList.add(FormListFragment.newInstance(getString(R.string.AUTHORIZE), "tab-form-act-create-on", 4));
            }
        }else {
            if(PermissionStore.getInstance().hasConductWalk())
                arrayList.add(com.valmeza.android.storepulse.project.walk.ui.FormListFragment.newInstance(getString(R.string.MY_WALKS), "tab-sw-conduct"));
            if(PermissionStore.getInstance().hasScheduleWalk())
                arrayList.add(com.valmeza.android.storepulse.project.walk.ui.FormListFragment.newInstance(getString(R.string.FOR_OTHERS), "tab-sw-schedule"));
            if(PermissionStore.getInstance().hasActOnWalk())
                arrayList.add(com.valmeza.android.storepulse.project.walk.ui.FormListFragment.newInstance(getString(R.string.INSTANCE), "tab-sw-act-on"));
            if(PermissionStore.getInstance().hasActOnWalkTemplate())
                arrayList.add(com.valmeza.android.storepulse.project.walk.ui.FormListFragment.newInstance(getString(R.string.TEMPLATES), "tab-sw-act-on-template"));
        }
        return arrayList;
    }

    /**
     * Ends the activity directly rather than running the default back handling.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onClick(View v) {
        // Only the back button's id leads anywhere; clicks from other views do nothing here.
        if (v.getId() == R.id.ib_back_navigation) {
            onBackPressed();
        }
    }

    /**
     * Tab fragments that implement this are told when their tab gains or loses selection.
     * Fragments that don't implement it are skipped by the tab listener.
     */
    public interface TabCallback {
        void onSelected();

        void onDeselected();
    }
}
