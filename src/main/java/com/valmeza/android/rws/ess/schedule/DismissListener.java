/*
 * Dialog button listener whose only action is to dismiss the dialog that was clicked.
 */
package com.valmeza.android.rws.ess.schedule;

import android.content.DialogInterface;

class DismissListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int id) {
        dialog.dismiss();
    }
}
