/*
 * Only inflates the special pay details layout; no views are bound or filled here, so the screen
 * shows the layout as defined.
 */
package com.valmeza.android.rws.ess.timecard;

import android.app.Activity;
import android.os.Bundle;

import com.valmeza.android.rws.ess.quickcheck.quickchek.R;

public class ESSSpecialPayDetails extends Activity {

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ess_special_pay_details);
    }
}
