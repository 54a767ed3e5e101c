/*
 * Sets up the unit-switch screen's layout and toolbar, picking the layout variant by tablet flag.
 * It records the "FROM_MORE" extra so back handling can tell how the screen was opened.
 */
package com.valmeza.android.components.activities;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;

import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.data.AppPreferences;
import com.valmeza.android.storepulse.util.StorePulseUtils;

public class SwitchUnitActivity extends LogoutActivity {
    /**
     * Defaults to false when the extra is absent. In that case back calls clear on the
     * preferences before the normal back handling.
     */
    boolean fromMore = false;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayoutWithToolbar(R.layout.activity_switch_unit, StorePulseUtils.isTablet(this));
        if (getIntent().hasExtra("FROM_MORE")){
            fromMore = getIntent().getBooleanExtra("FROM_MORE",false);
        }
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Zero insets let the toolbar's custom views run to both edges.
        toolbar.setContentInsetsAbsolute(0, 0);
        setSupportActionBar(toolbar);
    }

    @Override
    @Nullable
    public void onBackPressed() {
        if (!fromMore){
            AppPreferences.getInstance().clear();
        }
        super.onBackPressed();
    }
}
