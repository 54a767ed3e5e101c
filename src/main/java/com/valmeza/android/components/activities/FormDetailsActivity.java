/*
 * Shows a Walk passed in the launching intent as a set of swipeable tabs, each tab a fragment
 * chosen from the model's flags. onCreate reads the intent, which also sets the toolbar title,
 * then builds the tab list. A background task then deletes stored comments for the model's trace
 * id, and back on the main thread the tab bar and pager adapter are wired up. The selected tab
 * index is kept across recreation. Back navigation returns the model to the caller as an OK
 * result.
 */
package com.valmeza.android.components.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.valmeza.android.components.data.DataFactory;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.model2.FormModel;
import com.valmeza.android.storepulse.model2.WalkModel;
import com.valmeza.android.storepulse.util.BackgroundTask;
import com.valmeza.android.storepulse.util.ParamsTask;
import com.valmeza.android.storepulse.util.ProgressPagerFragment;
import com.valmeza.android.storepulse.util.ScreenPagerAdapter;
import com.valmeza.android.storepulse.util.StorePulseUtils;
import com.valmeza.android.storepulse.project.entity.Walk;
import com.valmeza.android.storepulse.project.forminfo.FormInfoFragment;
import com.valmeza.android.storepulse.project.pulse.feeddetails.PulseHistoryFragment;
import com.valmeza.android.storepulse.project.pulse.messaging.feed.FeedMessageFragment;
import com.valmeza.android.storepulse.project.responder.fragment.ResponderHistoryFragment;
import com.valmeza.android.storepulse.theme.StyleHelper;

import java.util.ArrayList;

/**
 * Acts as its own tab listener, so tab colours and fragment callbacks follow the user's selection.
 */
public class FormDetailsActivity extends LogoutActivity implements TabLayout.OnTabSelectedListener {

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private ArrayList<ProgressPagerFragment> tabs;
    private ScreenPagerAdapter pagerAdapter;
    /**
     * Default used when the intent has no "tabId" extra; the value is handed to every
     * FormInfoFragment and to the messaging fragment.
     */
    private int initialTabId = 1;

    private ProgressPagerFragment defaultTab;
    /**
     * The concrete subtype decides both the toolbar title and which tabs buildTabs creates:
     * FormModel counts as a form, any other Walk does not.
     */
    private Walk formModel;
    /**
     * -1 means no tab has been selected yet, in which case setupViewPager selects the first tab.
     */
    private int selectedTabIndex = -1;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayoutWithToolbar(R.layout.activity_form_details, StorePulseUtils.isTablet(FormDetailsActivity.this));
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setContentInsetsAbsolute(0, 0);
        setSupportActionBar(toolbar);
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        viewPager = (ViewPager) findViewById(R.id.pager);
        // This must run before buildTabs, because buildTabs reads formModel and throws if the
        // "FORM_MODEL" extra was absent.
        readIntent(getIntent());

        // Only buildTabs assigns tabs, and it is still null here, so the tab list is always rebuilt
        // on creation.
        if (tabs == null || savedInstanceState == null)
            buildTabs();

        loadFormData();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets a recreated activity reopen the tab the user was on.
        outState.putInt("selectedTabIndex", selectedTabIndex);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Falls back to 0, the first tab, when the key is missing.
        selectedTabIndex = savedInstanceState.getInt("selectedTabIndex", 0);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setContentInsetsAbsolute(0, 0);
        setSupportActionBar(toolbar);
        // Uses the title view inside the toolbar when it exists, otherwise setTitleText.
        TextView tv = (TextView) toolbar.findViewById(android.support.v4.R.id.title);
        String title = "";
        // A FormModel supplies its model name and a WalkModel its walk name; any other Walk
        // subtype leaves the title empty.
        if (formModel instanceof FormModel)
            title = ((FormModel) formModel).getModelName();
        else if (formModel instanceof WalkModel)
            title = ((WalkModel) formModel).getWalkName();
        if (tv != null)
            tv.setText(title);
        else
            setTitleText(title);
        setTitleText(title);
        ImageButton btnBackNavigation = (ImageButton) toolbar.findViewById(R.id.ib_back_navigation);
        btnBackNavigation.setVisibility(View.VISIBLE);
        btnBackNavigation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // On tablets the back button shows the delete icon instead of its default image.
        if (StorePulseUtils.isTablet(this))
            btnBackNavigation.setImageResource(R.drawable.ic_action_delete);
    }

    private void readIntent(Intent intent) {
        // The default of 1 matches the field's initial value.
        if (intent.hasExtra("tabId"))
            initialTabId = intent.getIntExtra("tabId", 1);

        if (intent.hasExtra("FORM_MODEL")) {
            // The extra must hold a Walk, or the cast throws ClassCastException.
            formModel = (Walk) intent.getSerializableExtra("FORM_MODEL");
            // Called here because the title comes from formModel, which only exists once this
            // extra is read.
            initToolbar();
        }
    }

    public void buildTabs() {
        // Forms start with a History tab and only add Details when detailsFlag is set; other walks
        // always start with Details. Example: a FormModel with details, edit and comment flags
        // yields History, Details, Edit, Messaging.
        boolean isForm = formModel instanceof FormModel;

        tabs = new ArrayList<>();
        if (isForm) {
            tabs.add(PulseHistoryFragment.newInstance(getString(R.string.HISTORY), R.drawable.selector_history, formModel.getClusterChildId(), formModel.getFormTraceId(), isForm, false));
            if (formModel.isDetailsFlag())
                tabs.add(FormInfoFragment.newInstance(getString(R.string.DETAILS), R.drawable.selector_details, formModel, 119, initialTabId));
        } else {
            tabs.add(FormInfoFragment.newInstance(getString(R.string.DETAILS), R.drawable.selector_details, formModel, 119, initialTabId));
        }
        // For non-forms, Edit is hidden when the offline claim is "Y"; forms ignore the offline
        // claim. The Discard check below follows the same rule.
        if (formModel.isEditFlag() && (isForm || !"Y".equals(formModel.getOfflineClaim())))
            tabs.add(FormInfoFragment.newInstance(getString(R.string.EDIT), R.drawable.selector_edit, formModel, 111, initialTabId));
        if (formModel.isViewFlag())
            tabs.add(FormInfoFragment.newInstance(getString(R.string.VIEW), R.drawable.selector_preview, formModel, 112, initialTabId));
        if (formModel.isPreviewFlag()) {
            // Forms pass their own transaction category; other walks always pass "R".
            String txnCategory = formModel instanceof FormModel ? ((FormModel) formModel).getTxnCategory() : "R";
            tabs.add(ResponderHistoryFragment.newInstance(getString(R.string.PREVIEW), R.drawable.selector_preview, formModel.getModelId(), formModel.getCategoryId(), txnCategory, true));
        }
        if (formModel.isDiscardFlag() && (isForm || !"Y".equals(formModel.getOfflineClaim())))
            tabs.add(FormInfoFragment.newInstance(getString(R.string.DISCARD), R.drawable.selector_discard, formModel, 113, initialTabId));
        if (formModel.isWithdrawFlag())
            tabs.add(FormInfoFragment.newInstance(getString(R.string.WITHDRAW), R.drawable.selector_withdraw, formModel, 114, initialTabId));
        if (formModel.isRecallFlag())
            tabs.add(FormInfoFragment.newInstance(getString(R.string.RECALL), R.drawable.selector_recall, formModel, 115, initialTabId));
        if (formModel.isEscalateFlag())
            tabs.add(FormInfoFragment.newInstance(getString(R.string.ESCALATE), R.drawable.selector_escalate, formModel, 116, initialTabId));
        if (formModel.isApproveFlag())
            tabs.add(FormInfoFragment.newInstance(getString(R.string.APPROVE), R.drawable.selector_approve, formModel, 117, initialTabId));
        if (formModel.isRejectFlag())
            tabs.add(FormInfoFragment.newInstance(getString(R.string.REJECT), R.drawable.ic_tab_reject, formModel, 118, initialTabId));
        if (formModel.isReassignFlag())
            tabs.add(FormInfoFragment.newInstance(getString(R.string.REOPEN), R.drawable.selector_reassign, formModel, 121, initialTabId));
        // Non-forms get History near the end with a final argument of true, while forms get it
        // first with false.
        if (!isForm && formModel.isHistoryFlag())
            tabs.add(PulseHistoryFragment.newInstance(getString(R.string.HISTORY), R.drawable.selector_history, formModel.getClusterChildId(), formModel.getFormTraceId(), isForm, true));
        // Messaging and Linked Form tabs are offered only for forms; the instanceof test repeats
        // what isForm already holds.
        if (isForm) {
            if (formModel.isCommentFlag())
                tabs.add(FeedMessageFragment.newFormInstance(true, formModel, getString(R.string.MESSAGING), R.drawable.nav_message_icon, initialTabId));
            if (formModel instanceof FormModel && ((FormModel) formModel).isLinkFlag())
                tabs.add(FormInfoFragment.newInstance(getString(R.string.LINKED_FORM), R.drawable.ic_tab_linkform, formModel, 120, initialTabId));
        }
    }

    private void loadFormData() {
        new ParamsTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... args) {
                // With no model, nothing is cleared, but configureTabs still runs.
                if (formModel != null) {
                    // Clears locally stored comments for this trace id before the tabs are shown.
                    DataFactory.getInstance().getCommentDao().deleteByFormTraceId(StorePulseUtils.parseLongOrDefault(formModel.getFormTraceId()));
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // Runs on the main thread, so the tab views are built only after the delete has
                // finished.
                configureTabs();
            }
        }.executeOnExecutor(BackgroundTask.EXECUTOR);
    }


    private void configureTabs() {
        // More than four tabs on a phone switch the bar to scrollable. Example: five tabs scroll
        // on a phone but stay fixed on a tablet.
        if (tabs.size() > 4 && !StorePulseUtils.isTablet(FormDetailsActivity.this)) {
            tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        } else {
            tabLayout.setTabMode(TabLayout.MODE_FIXED);
        }

        // buildTabs always adds History for forms or Details for other walks, so the list has at
        // least one entry here.
        if (tabs.size() > 0)
            setupViewPager(tabs);

    }

    public void setupViewPager(ArrayList<ProgressPagerFragment> tabs) {
        pagerAdapter = new ScreenPagerAdapter(getSupportFragmentManager(), tabs);
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        // Each tab gets the adapter's custom view; the select and unselect handlers colour the
        // tabIcon and tabText inside it.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null)
                tab.setCustomView(pagerAdapter.createTabView(this, i));
        }
        // Reads the field list, which is the same list passed in from configureTabs.
        defaultTab = this.tabs.get(0);

        // The listener is only registered two lines below, so the initial highlight is applied by
        // this direct call. It uses the restored index if there is one, otherwise tab 0.
        onTabSelected(tabLayout.getTabAt(selectedTabIndex != -1 ? selectedTabIndex : 0));
        // A limit equal to the tab count keeps every tab's fragment alive while swiping.
        viewPager.setOffscreenPageLimit(tabs.size());
        tabLayout.addOnTabSelectedListener(this);

    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        try {
            // Recorded so onSaveInstanceState can store it.
            selectedTabIndex = tab.getPosition();
            viewPager.setCurrentItem(tab.getPosition());
            ImageView icon = (ImageView) tab.getCustomView().findViewById(R.id.tabIcon);
            // The selected tab takes the theme's positive action colour; onTabUnselected resets it
            // to gray.
            icon.setColorFilter(StyleHelper.getInstance().getColor("POSITIVE_ACTION_COLOR"), PorterDuff.Mode.SRC_IN);
            TextView text = (TextView) tab.getCustomView().findViewById(R.id.tabText);
            text.setTextColor(StyleHelper.getInstance().getColor("POSITIVE_ACTION_COLOR"));

            ProgressPagerFragment fragment = tabs.get(tab.getPosition());
            // Only fragments that implement SurveyHolderActivity.TabCallback are told they became
            // visible.
            if (fragment instanceof SurveyHolderActivity.TabCallback) {
                ((SurveyHolderActivity.TabCallback) fragment).onSelected();
            }
        } catch (Exception ex) {
            // Errors such as a tab without a custom view are logged, and the selection still
            // stands.
            ex.printStackTrace();
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
        try {
            ImageView icon = (ImageView) tab.getCustomView().findViewById(R.id.tabIcon);
            icon.setColorFilter(ContextCompat.getColor(this, R.color.gray_text), PorterDuff.Mode.SRC_IN);
            TextView text = (TextView) tab.getCustomView().findViewById(R.id.tabText);
            text.setTextColor(ContextCompat.getColor(this, R.color.gray_text));

            ProgressPagerFragment fragment = tabs.get(tab.getPosition());
            if (fragment instanceof SurveyHolderActivity.TabCallback) {
                ((SurveyHolderActivity.TabCallback) fragment).onDeselected();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    @Override
    @Nullable
    public void onBackPressed() {
        Intent data = new Intent();
        // Returns the model under the same "FORM_MODEL" key that readIntent reads.
        data.putExtra("FORM_MODEL", formModel);
        setResult(Activity.RESULT_OK, data);
        finish();
    }
}
