/*
 * Hosts FormListFragment under a toolbar titled for starting a form. It picks the tablet or phone
 * layout, puts the fragment into R.id.container and finishes on back.
 */
package com.valmeza.android.components.activities;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.util.StorePulseUtils;

public class StartFormActivity extends LogoutActivity implements View.OnClickListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean isTablet = StorePulseUtils.isTablet(this);
        setLayoutWithToolbar(R.layout.activity_start_form, isTablet);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
           toolbar.setContentInsetsAbsolute(0, 0);
        setTitleText(getString(R.string.TITLE_ACTIVITY_START_FORM));


        // newInstance is called with an empty string and -1; the fragment is tagged
        // "FormListFragment" so it can be looked up later.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, FormListFragment.newInstance("", -1), "FormListFragment").commit();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // onBackPressed here only calls finish.
        if (id == R.id.ib_back_navigation) {
            onBackPressed();
            onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back handling, so the activity closes without going through the
        // superclass's back logic and without setting a result.
        finish();
    }

}
