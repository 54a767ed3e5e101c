/*
 * Hosts the settings and about pages as two fixed tabs in a pager, and decides what a back press
 * does. The about page gets this activity as its BackPressListener, so its home button runs the
 * same onBackPressed logic. Back opens the login screen once an app URL is stored. With no URL,
 * two presses within two seconds close the app. A granted permission result opens the barcode
 * reader.
 */
package com.valmeza.android.rws.ess.settings;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.valmeza.android.common.ViewUtils;
import com.valmeza.android.rws.ess.activity.ESSLoginActivity;
import com.valmeza.android.rws.ess.core.BaseActivity;
import com.valmeza.android.rws.ess.helpers.EssLog;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.rws.ess.util.RwsHttpClient;

public class ESSSettingsView extends BaseActivity implements BackPressListener {
    private static final String LOG_TAG = "$" + ESSSettingsView.class.getSimpleName() + "$";
    private FragmentStatePagerAdapter pagerAdapter;
    private TabLayout tabLayout;
    private ViewPager viewPager;

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ess_thm2_111_regestration_tab);
        try { viewPager = findViewById(R.id.profileViewPager); setupPager(viewPager);
            tabLayout = findViewById(R.id.tabs);
            tabLayout.setTabMode(TabLayout.MODE_FIXED);
            // setupWithViewPager builds the tabs from the adapter's page titles, so the adapter
            // must be set first and the loop below must come after this call.
            tabLayout.setupWithViewPager(viewPager);

            for (int i = 0; i < tabLayout.getTabCount(); i++) {
                TabLayout.Tab tab = tabLayout.getTabAt(i);
                View customView = getLayoutInflater().inflate(R.layout.ess_timecard_tab_layout, tabLayout,
                        false);
                TextView tab_txt = customView.findViewById(R.id.tab_title);
                // setTextSize(float) takes scaled pixels, so the tab titles are 16sp.
                tab_txt.setTextSize(16);
                tab_txt.setText(tab.getText());
                tab.setCustomView(customView);
            }
        } catch (Exception ex) {
            EssLog.infoException(LOG_TAG, ex);
        }
    }

    private void setupPager(ViewPager viewPager) {
        pagerAdapter = new SettingsPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
    }


    @Override public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                                     @NonNull int[] grantResults) {
        // requestCode is not checked: any request whose first permission is granted opens the
        // reader. An empty result, as when the request is interrupted, does nothing.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Intent intent = new Intent(this, ESSBarcodeReaderActivity.class);
            // CLEAR_TOP closes any activities above an existing reader in the task instead of
            // stacking a new reader on top.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private boolean exitPressed = false;

    @Override public void onBackPressed() {
        boolean ret = ViewUtils.isBlank(RwsHttpClient.getAppUrl(this));
        // ret is true when no app URL is stored. A stored URL sends the user to the login screen
        // and finishes this activity.
        if (!ret) {
            Intent Ess = new Intent(ESSSettingsView.this, ESSLoginActivity.class);
            startActivity(Ess);
            finish();
        } else {
            // Example: presses at 0 s and 1.5 s exit the app, while presses at 0 s and 2.5 s only
            // show the toast twice, because the flag is reset after 2000 ms.
            if (exitPressed) {
                finish();
                moveTaskToBack(true);
                android.os.Process.killProcess(android.os.Process.myPid());
            }
            exitPressed = true;
            ViewUtils.showToast(R.string.ess_exit_msg, getApplicationContext());
            new Handler().postDelayed(new Runnable() { public void run() { exitPressed = false; } }, 2000);
        }
    }

    /**
     * Lets AboutFragment's home button trigger the same handling as the system back key.
     */
    @Override public void onBack() { onBackPressed(); }

    public class SettingsPagerAdapter extends FragmentStatePagerAdapter {
        public SettingsPagerAdapter(FragmentManager fm) { super(fm); }

        @Override public Fragment getItem(int position) {
            // Only positions 0 and 1 are requested because getCount returns 2, so the null default
            // is not reached.
            switch (position) {
                case 0: return SettingsFragment2.newInstance(ESSSettingsView.this);
                case 1: return AboutFragment.newInstanceWithCallback(false, ESSSettingsView.this);
                default: return null;
            }
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override public CharSequence getPageTitle(int position) {
            // Positions outside 0 and 1 get an empty title.
            return position == 0 ? getResources().getString(R.string.ess_setting_hdr) :
                    (position == 1 ? getResources().getString(R.string.ess_about_hdr) : "");
        }
    }
}
