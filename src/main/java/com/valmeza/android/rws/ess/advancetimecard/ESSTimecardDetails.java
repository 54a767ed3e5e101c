/*
 * Shows one timecard punch in a tabbed pager with a save button. onCreate reads the punch and the
 * unit-id-to-name JSON map from the intent extras, then builds the pages. The edit page is always
 * the first page; a warnings page and an audits page are added when their TIMECARD configuration
 * flags are set to yes. The warnings page gets only the timecard-wide warnings whose error code
 * matches one of the punch's warning numbers. Save is shown only when
 * AdvanceTimecardFragment.canEdit is set, and it calls the edit fragment's save only while the
 * first page is selected.
 */
package com.valmeza.android.rws.ess.advancetimecard;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.valmeza.android.common.ViewUtils;
import com.valmeza.android.rws.ess.advancetimecard.punch.details.EditPunchFragment;
import com.valmeza.android.rws.ess.advancetimecard.punch.details.PunchAuditFragment;
import com.valmeza.android.rws.ess.core.SessionValue;
import com.valmeza.android.rws.ess.helpers.ConfigParser;
import com.valmeza.android.rws.ess.helpers.EssLog;
import com.valmeza.android.rws.ess.helpers.FragmentListPagerAdapter;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.rws.ess.timecard.model.TimecardPunch;
import com.valmeza.android.rws.ess.timecard.model.TimecardWarning;
import com.valmeza.android.rws.ess.views.MyTextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ESSTimecardDetails extends AppCompatActivity implements View.OnClickListener {

    private static final String logTag = "$" + ESSTimecardDetails.class.getSimpleName() + "$";
    private ImageButton backButton;
    private MyTextView titleView;
    private TextView saveButton;

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private TimecardPunch timeCard;

    private JSONObject unitIdNameMap;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.ess_advance_timecard_details);
            initViews();
            Bundle bundle = getIntent().getExtras();
            // When extras are absent, timeCard stays null, and the next line throws, so no tabs
            // are set up.
            if (bundle != null)
                timeCard = (TimecardPunch) bundle.getSerializable("timeCardData");
            unitIdNameMap = new JSONObject(getIntent().getExtras().getString("unitIdNameMap"));
            // The pages are built from timeCard and unitIdNameMap, so both have to be assigned
            // before this call.
            setupTabs();
        } catch (Exception exception) {
            EssLog.infoException(logTag, exception);
        }
    }

    private void initViews() {
        backButton = findViewById(R.id.ivBack);
        titleView = findViewById(R.id.tvTitle);
        saveButton = findViewById(R.id.tvSave);

        tabLayout = findViewById(R.id.tabs);
        viewPager = findViewById(R.id.viewPager);

        backButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);

        // canEdit is read only once, when the views are created; a later change does not show or
        // hide the save button.
        if (AdvanceTimecardFragment.canEdit) {
            saveButton.setVisibility(View.VISIBLE);
        } else {
            saveButton.setVisibility(View.GONE);
        }
    }

    private void setupTabs() {
        // setupWithViewPager builds the tabs from the adapter that setupPages sets, so the pages
        // must exist first.
        setupPages(viewPager);
        tabLayout.setVisibility(View.VISIBLE);
        tabLayout.setupWithViewPager(viewPager);
        // Each tab gets a custom view inflated from ess_timecard_tab_layout, and the tab's own
        // title is copied into it.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            View view = getLayoutInflater().inflate(R.layout.ess_timecard_tab_layout, tabLayout, false);
            TextView textView = view.findViewById(R.id.tab_title);
            textView.setText(tab != null ? tab.getText() : "");
            if (tab != null)
                tab.setCustomView(view);
        }
    }

    private void setupPages(ViewPager viewPager) {
        try {
            List<SessionValue> pages = new ArrayList<>();
            // The edit page is always added first; saveCurrentPage relies on index 0 holding an
            // EditPunchFragment.
            pages.add(EditPunchFragment.newInstance(unitIdNameMap, timeCard, getResources().getString(R.string.ess_edit)));
            if (ConfigParser.hasYesFlag("TIMECARD", "TC_REVIEW_WARNINGS")) {
                WarningsFragment warningsFragment = new WarningsFragment();
                warningsFragment.setTitle(getResources().getString(R.string.ess_warnings));
                AdvanceTimecardFragment.dateReset = true;
                // When the timecard has no warnings, the fragment's date, warnings and source are
                // left unset.
                if (!ViewUtils.isEmptyList(AdvanceTimecardFragment.timecardData.getWarnings())) {
                    warningsFragment.date = AdvanceTimecardFragment.timecardData.getDate();
                    List<TimecardWarning> warningsValues = new ArrayList<>();
                    if (!ViewUtils.isEmptyList(timeCard.getWarnings())) {
                        // Warnings are matched by number against the error code text; for
                        // example, punch warning 12 selects the warnings whose error code is
                        // "12". A number listed twice adds its warnings twice.
                        for (int value : timeCard.getWarnings()) {
                            for (TimecardWarning warnings : AdvanceTimecardFragment.timecardData.getWarnings()) {
                                if (String.valueOf(value).equals(warnings.getErrorCode())) {
                                    warningsValues.add(warnings);
                                }
                            }
                        }
                        warningsFragment.warnings = warningsValues;
                    } else
                        warningsFragment.warnings = warningsValues;
                    warningsFragment.source = AdvanceTimecardFragment.warningState;
                }
                pages.add(warningsFragment);
            }
            if (ConfigParser.hasYesFlag("TIMECARD", "TC_VIEW_AUDIT")) {
                // The audit page gets both the timecard-wide audits and the punch's own audits.
                pages.add(PunchAuditFragment.newInstance(AdvanceTimecardFragment.timecardData.getAudits(), timeCard.getAudits(),
                        unitIdNameMap, getResources().getString(R.string.ess_audits)));
            }
            FragmentListPagerAdapter adapter = new FragmentListPagerAdapter(getSupportFragmentManager(), pages);
            viewPager.setAdapter(adapter);
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {

                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
        } catch (Exception exception) {
            // An exception thrown before setAdapter leaves the pager without pages, so the tabs
            // come out empty.
            EssLog.infoException(logTag, exception);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivBack:
                onBackPressed();
                break;
            case R.id.tvSave:
                saveCurrentPage();
                break;
        }
    }

    private void saveCurrentPage() {
        // On any other page, save does nothing. The cast holds because setupPages always puts the
        // edit fragment at position 0.
        if (viewPager.getCurrentItem() == 0 && viewPager.getAdapter() != null) {
            EditPunchFragment editFragment = (EditPunchFragment) viewPager.getAdapter().instantiateItem(viewPager, viewPager.getCurrentItem());
            if (editFragment != null) {
                editFragment.save();
            }
        }
    }
}
