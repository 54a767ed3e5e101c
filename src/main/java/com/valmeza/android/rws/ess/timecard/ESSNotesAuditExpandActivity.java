/*
 * Shows one notes or audit message, passed in the "NOTES_AUDIT_EXPAND" extra, in a single text
 * view, with a back button that closes the screen.
 */
package com.valmeza.android.rws.ess.timecard;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.valmeza.android.common.ViewUtils;
import com.valmeza.android.rws.ess.core.BaseActivity;
import com.valmeza.android.rws.ess.helpers.EssLog;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;

public class ESSNotesAuditExpandActivity extends BaseActivity {

    private static final String LOG_TAG = "$" + ESSNotesAuditExpandActivity.class.getSimpleName() + "$";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ess_activity_notes_audit_expand);
        try {
            ImageButton backButton = (ImageButton) findViewById(R.id.btn_home);
            TextView expandText = (TextView) findViewById(R.id.tv_notes_audit_expand);

            String message = "";
            Bundle bundle = this.getIntent().getExtras();
            // The message stays empty when there are no extras or the key is missing, and the
            // check below then shows the no-notes string instead.
            if (bundle != null && bundle.containsKey("NOTES_AUDIT_EXPAND")) {
                message = bundle.getString("NOTES_AUDIT_EXPAND");
            }
            if (!ViewUtils.isBlank(message)) {
                expandText.setText(message);
            } else {
                expandText.setText(getString(R.string.ess_error_no_notes));
            }
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // finish() follows onBackPressed(), so the button closes this activity itself.
                    onBackPressed();
                    finish();
                }
            });

        } catch (Exception e) {
            // A missing view or a failed lookup is logged, and the layout's default text stays.
            EssLog.infoException(LOG_TAG, e);
        }
    }

}
