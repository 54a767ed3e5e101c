/*
 * Settings screen built from a ViewPager with one tab that holds SettingsFragment, linked to a
 * TabLayout. The toolbar's back arrow is hidden, and a utility button performs back instead. The
 * toolbar title follows the selected page through getPageTitleText, which has text only for page
 * 0.
 */
package com.valmeza.android.components.activities;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.project.settings.SettingsFragment;
import com.valmeza.android.storepulse.util.StorePulseUtils;

import java.util.Locale;

public class RSPSettingActivity extends LogoutActivity {

    ViewPager viewPager;

    SettingsPagerAdapter pagerAdapter;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setLayoutWithToolbar(R.layout.activity_setting, StorePulseUtils.isTablet(this));

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setContentInsetsAbsolute(0, 0);

        setSupportActionBar(toolbar);

        pagerAdapter = new SettingsPagerAdapter(getSupportFragmentManager());

        viewPager = (ViewPager) findViewById(R.id.pager);
        viewPager.setAdapter(pagerAdapter);

        View ibUtilBtn = findViewById(R.id.ibUtilityBtn3);
        // The standard back arrow is hidden; the utility button takes its place and calls
        // onBackPressed.
        findViewById(R.id.ib_back_navigation).setVisibility(View.INVISIBLE);
        ibUtilBtn.setVisibility(View.VISIBLE);
        ibUtilBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        TabLayout tabLayout = (TabLayout) findViewById(R.id.sliding_tabs);

        tabLayout.setupWithViewPager(viewPager);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the toolbar title in sync with the page being shown.
                setTitleText(StorePulseUtils.htmlToText(getPageTitleText(position)));
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // Sets the title for the initially selected tab, because onPageSelected does not fire for
        // the first page.
        setTitleText(StorePulseUtils.htmlToText(getPageTitleText(tabLayout.getSelectedTabPosition())));
    }

    /**
     * Only page 0 has a title; any other position returns an empty string.
     */
    private String getPageTitleText(int position) {
        switch (position) {
            case 0:
                return getString(R.string.SETTINGS);

            default:
                return "";
        }
    }


    private class SettingsPagerAdapter extends FragmentPagerAdapter {

        SettingsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            final Locale l = Locale.getDefault();

            switch (position) {
                case 0:
                    // Tab labels are upper-cased using the device's default locale.
                    return getString(R.string.SETTINGS).toUpperCase(l);
            }
            return null;
        }

        @Override
        public int getCount() {
            // A single page, so only position 0 is ever requested in normal use.
            return 1;
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return SettingsFragment.newInstance();
            }
            // Positions other than 0 get an empty Fragment rather than null.
            return new Fragment();
        }
    }
}
