/*
 * Saves a department switch on a background thread and reports the outcome on the UI thread, using
 * the same progress and result handling as the role switch. sendRequest hands its first three
 * parameters to LoginManager.switchDepartment. The returned string is read as success when empty
 * and as a toast message otherwise.
 */
package com.valmeza.android.storepulse.project.settings;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.valmeza.android.components.activities.LogoutActivity;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.util.StorePulseUtils;

public class SaveConfigTask extends AsyncTask<String, Void, String> {

    private Context context;

    public static String swhKey="SWH";
    public static String swdKey="SWD";


    public SaveConfigTask(Context context) {
        this.context = context;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if(context instanceof LogoutActivity){
            ((LogoutActivity)context).showProgress(context.getString(R.string.LOADING_TITLE));
        }
    }

    @Override
    protected String doInBackground(String... params) {
        return sendRequest(params);
    }

    protected String sendRequest(String... params) {
        LoginManager settingsHelper = new LoginManager(context);
        // Callers must pass at least three strings. Indexes 0 to 2 are read without a length
        // check, and this call has no catch.
        return settingsHelper.switchDepartment(params[0],params[1],params[2]);
    }

    @Override
    protected void onPostExecute(String result) {
        showResult(result);
    }

    protected void showResult(String result) {
        ((LogoutActivity)context).hideProgress();
        // TextUtils.isEmpty treats null the same as "", so a null result from switchDepartment
        // also counts as success.
        if (TextUtils.isEmpty(result)) {
            ((LogoutActivity)context).onActionComplete();
        } else {
            StorePulseUtils.showToast(context,result);
        }
    }
}
