/*
 * Hosts a FeedsFragment in a container beneath a toolbar that serves as the action bar. The
 * fragment is added only on the first creation; after recreation the fragment manager restores the
 * existing one, so it is never added twice. Back navigation falls through to the default
 * behaviour.
 */
package com.valmeza.android.components.activities;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.Toolbar;

import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.project.feeds.FeedsFragment;

public class FeedsActivity extends LogoutActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feeds);

        // Set a Toolbar to replace the ActionBar.
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setContentInsetsAbsolute(0, 0);
        setSupportActionBar(toolbar);

        // Only a fresh start adds the fragment, because a restored state already contains it.
        if (savedInstanceState == null) {
            final FragmentManager fm = getSupportFragmentManager();
            final FeedsFragment fragment = new FeedsFragment();
            fm.beginTransaction().replace(android.support.design.R.id.container,
                    fragment, "TAG").commit();
        }
    }


    @Nullable
    @Override
    public void onBackPressed() {
        // Default back handling, which finishes the activity.
        super.onBackPressed();
    }
}
