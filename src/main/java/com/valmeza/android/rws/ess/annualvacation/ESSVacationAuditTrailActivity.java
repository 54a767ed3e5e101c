/*
 * Shows the vacation audit trail layout, opened from the audit trail button on the submit screen;
 * it only sets its content view and keeps the application object.
 */
package com.valmeza.android.rws.ess.annualvacation;

import android.os.Bundle;

import com.valmeza.android.rws.ess.core.BaseActivity;
import com.valmeza.android.rws.ess.core.ESSApplication;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;

public class ESSVacationAuditTrailActivity extends BaseActivity {

    private static final String logTag = "$" + ESSVacationAuditTrailActivity.class.getSimpleName() + "$";

    private ESSApplication app;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ess_activity_audit_trail);

        app = (ESSApplication) getApplicationContext();
    }

}
