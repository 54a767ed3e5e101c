/*
 * Shows either a pulse history fragment or a take-action fragment in the content_feed_details
 * container, chosen by whether the intent has a "HISTORY" extra. In history mode the title comes
 * from the serialized PulseFeed's display title; take-action mode uses a fixed title. A fragment
 * is only added when there is no saved state, because on recreation the fragment manager restores
 * the one already shown.
 */
package com.valmeza.android.components.activities;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.model2.PulseFeed;
import com.valmeza.android.storepulse.project.pulse.feeddetails.PulseHistoryFragment;
import com.valmeza.android.storepulse.project.pulse.takeaction.TakeActionFragment;
import com.valmeza.android.storepulse.util.StorePulseUtils;

public class TakeActionActivity extends LogoutActivity{

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayoutWithToolbar(R.layout.activity_take_action, StorePulseUtils.isTablet(this));
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setContentInsetsAbsolute(0, 0);
        setSupportActionBar(toolbar);
        boolean isHistory = getIntent().hasExtra("HISTORY");
        if(isHistory){setTitleFromFeed();}else{setTitleText(getString(R.string.TAKE_ACTION));}
        if (savedInstanceState == null) {
            if(isHistory){addHistoryFragment();}else{addFeedFragment();}
        }
    }

    /**
     * Ends the activity directly instead of popping any fragment back stack.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Needs the intent extras, since the history is loaded for "FORM_TRACE_ID". With no extras no
     * fragment is added and the container stays empty.
     */
    private void addHistoryFragment(){
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            String traceId = bundle.getString("FORM_TRACE_ID");
            PulseHistoryFragment historyFragment = PulseHistoryFragment.newInstance(getString(R.string.HISTORY),R.drawable.selector_history,-1,traceId,true,false);
            getSupportFragmentManager().beginTransaction().replace(R.id.content_feed_details, historyFragment, "HISTORY_FRAG").commit();
        }
    }
    private void setTitleFromFeed(){
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            PulseFeed pulseFeed = (PulseFeed) bundle.getSerializable("PULSE_FEED");
            // Falls back to the generic history title when the extras hold no "PULSE_FEED".
            setTitleText(pulseFeed!=null?pulseFeed.getDisplayTitle():getString(R.string.HISTORY));
        }
    }

    private void addFeedFragment(){
        Bundle bundle = getIntent().getExtras();
        // The whole extras bundle, possibly null, goes to the fragment as its input.
        TakeActionFragment fragment = TakeActionFragment.newInstance(bundle);
        getSupportFragmentManager().beginTransaction().replace(R.id.content_feed_details, fragment, "FEED_TAKE_ACTION").commit();
    }
}
