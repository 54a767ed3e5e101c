/*
 * Turns a feed button press into navigation. Depending on the redirect target, it shows a
 * desktop-only dialog, opens a form or accrual list through FormLauncher, or starts a history or
 * response-summary activity. The constructor captures the feed, its form, the pressed button and
 * an action token, and handleAction reads them on each call. The boolean result tells the caller
 * whether the target was recognised; false means nothing was launched and the caller may handle
 * the target itself.
 */
package com.valmeza.android.storepulse.project.pulse.feed;

import android.content.Context;
import android.content.Intent;

import com.valmeza.android.components.activities.ResponderActivity;
import com.valmeza.android.components.activities.TakeActionActivity;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.model2.PulseFeed;
import com.valmeza.android.storepulse.model.pulse.FormInfo;
import com.valmeza.android.storepulse.model.pulse.panel.ButtonInfo;
import com.valmeza.android.storepulse.project.formlaunch.FormLauncher;
import com.valmeza.android.storepulse.util.StorePulseUtils;

import java.util.HashMap;

public class FeedActionRouter {

    /**
     * Form attached to the feed. When it is null, the recognised targets still return true but
     * launch nothing, except the Request Calender button, which then ends in false.
     */
    FormInfo feed;
    ButtonInfo button;
    PulseFeed pulseFeed;
    String actionToken;

    public FeedActionRouter(PulseFeed pulseFeed, FormInfo formInfo, ButtonInfo buttonInfo, String actionToken) {
        this.feed = formInfo;
        this.button = buttonInfo;
        this.pulseFeed = pulseFeed;
        this.actionToken = actionToken;
    }

    /**
     * Shorthand that never sends tracking fields, so form targets open with type AB_REDIRECT.
     */
    public boolean handleAction(Context context, String redirectTo, boolean finishCaller) {
        return handleAction(context, redirectTo, finishCaller, false);
    }

    public boolean handleAction(Context context, String redirectTo, boolean finishCaller, boolean trackButton) {

        //noinspection IfCanBeSwitch
        if ("DESKTOP_ONLY".equalsIgnoreCase(redirectTo)) {
            StorePulseUtils.showConfirmDialog(context, context.getString(R.string.TAKE_ACTION),
                    context.getString(R.string.DESKTOP_ONLY), context.getString(R.string.OK), "", null, null, false);
            return true;
        } else {

            // The button name is checked before redirectTo, so this button opens the accrual list
            // whatever target it carries. button must be non-null on every path past the desktop
            // check.
            if (button.getBtnName().equals("Request Calender")) {
                if (feed != null) {
                    HashMap<String, String> params = new HashMap<>(0);
                    params.put("msgType", pulseFeed.getMessageType());
                    params.put("actionToken", actionToken);
                    params.put("boxId", button.getBoxId());
                    params.put("btnId", button.getBtnId());
                    params.put("type", "AB_REDIRECT");
                    FormLauncher.openAccrualList(context, params);
                    return true;
                }
            } else if ("MY_WALK".equalsIgnoreCase(redirectTo) || "FORM_PREVIEW".equalsIgnoreCase(redirectTo)) {
                if (feed != null) {
                    HashMap<String, String> params = new HashMap<>(0);
                    params.put("msgType", pulseFeed.getMessageType());
                    params.put("actionToken", actionToken);
                    params.put("boxId", button.getBoxId());
                    params.put("btnId", button.getBtnId());

                    // With tracking on, type AB_INFO and the button's track and service fields are
                    // sent along with the feed key; otherwise only the redirect type is added.
                    if (trackButton) {
                        params.put("type", "AB_INFO");
                        params.put("feedKey", pulseFeed.getFeedKey());
                        params.put("trackId", button.getTrackId());
                        params.put("trackText", button.getTrackText());
                        params.put("btnSvcKey", button.getBtnSvcKey());
                        params.put("btnSvcVal", button.getBtnSvcVal());
                    } else {
                        params.put("type", "AB_REDIRECT");
                    }
                    // The last argument is true only for FORM_PREVIEW, which is the sole
                    // difference between the two targets handled here.
                    FormLauncher.fetchParamsAndOpen(context, params, "", finishCaller,
                            "FORM_PREVIEW".equalsIgnoreCase(redirectTo));
                }
                return true;
            } else if ("FORM_HISTORY".equalsIgnoreCase(redirectTo)) {
                if (feed != null) {
                    Intent intent = new Intent(context, TakeActionActivity.class);
                    intent.putExtra("PULSE_FEED", pulseFeed);
                    // The form trace id is sent as a string, and HISTORY true asks the activity
                    // for its history view.
                    intent.putExtra("FORM_TRACE_ID", String.valueOf(feed.getFormTraceId()));
                    intent.putExtra("HISTORY", true);
                    context.startActivity(intent);
                }
                return true;
            } else if ("FORM_RESPONSE_SUMMARY".equalsIgnoreCase(redirectTo)) {
                if (feed != null) {
                    Intent intent = new Intent(context, ResponderActivity.class);
                    intent.putExtra("FORM_TRACE_ID", String.valueOf(feed.getFormTraceId()));
                    intent.putExtra("HISTORY", true);
                    context.startActivity(intent);
                }
                return true;
            }
        }
        // Reached for unrecognised targets and for the Request Calender button without a form.
        return false;
    }

}
