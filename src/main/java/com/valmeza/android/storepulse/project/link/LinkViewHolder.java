/*
 * Shows one linked form in a list, with its name converted from HTML to text, its display date, an
 * unlink icon and a summary icon. bind records the LinkedForm that onClick later acts on, and
 * clicks before any bind are ignored. Unlink calls the form service with both access keys while a
 * progress indicator is shown, then shows the server's response text or a fallback string. On an
 * OK status it also posts ValueHolder(true) on the default EventBus so subscribers can react. The
 * summary icon opens the linked form through LinkFormHelper.
 */
package com.valmeza.android.storepulse.project.link;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valmeza.android.components.activities.LogoutActivity;
import com.valmeza.android.components.dataservices.FormService;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.events.ValueHolder;
import com.valmeza.android.storepulse.network.ApiClient;
import com.valmeza.android.storepulse.project.entity.LinkedForm;
import com.valmeza.android.storepulse.project.formlaunch.LinkFormHelper;
import com.valmeza.android.storepulse.util.AppLogger;
import com.valmeza.android.storepulse.util.Constants;
import com.valmeza.android.storepulse.util.StorePulseUtils;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class LinkViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
    private static final String TAG = LinkViewHolder.class.getSimpleName();
    TextView dateText;
    TextView linkText;
    ImageView unlinkButton;
    ImageView summaryButton;
    private LinkedForm linkedForm;

    public LinkViewHolder(View itemView) {
        super(itemView);
        linkText = (TextView) itemView.findViewById(R.id.linkFromTxt);
        dateText = (TextView) itemView.findViewById(R.id.displayDateTxt);
        unlinkButton = (ImageView) itemView.findViewById(R.id.unLink);
        summaryButton = (ImageView) itemView.findViewById(R.id.viewSummery);
        unlinkButton.setOnClickListener(this);
        summaryButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The view's context must be a LogoutActivity, since the unlink path casts it to show and
        // hide progress.
        final Context context = v.getContext();
        if (linkedForm != null) {
            if (v.getId() == R.id.unLink) {

                ((LogoutActivity) context).showProgress(context.getString(R.string.LOADING_TITLE));
                // A string service is used so the raw body arrives as text and is parsed with
                // JSONObject below.
                FormService formService = ApiClient.createStringService(context, FormService.class, StorePulseUtils.getServerUrl(context));
                formService.unlinkForm(StorePulseUtils.getDomainId(context), StorePulseUtils.getAuthToken(context), StorePulseUtils.getLangCode(),
                        linkedForm.getFormAccessKey(),
                        linkedForm.getLinkedAccessKey(), new Callback<String>() {
                            @Override
                            public void success(String s, Response response) {
                                handleSuccess(s, response);
                            }

                            public void handleSuccess(String s, Response response) {
                                ((LogoutActivity) context).hideProgress();
                                try {
                                    JSONObject jsonObject = new JSONObject(s);
                                    String message;
                                    // optString yields an empty string for a missing key, so a
                                    // reply without a status counts as failure, and one without a
                                    // response falls back to a string resource.
                                    if (Constants.STATUS_OK.equalsIgnoreCase(jsonObject.optString("status"))) {

                                        if (!StorePulseUtils.isEmptyString(jsonObject.optString("response")))
                                            message = jsonObject.optString("response");
                                        else
                                            message = context.getString(R.string.ACTION_INITIATED_SUCCESSFULLY);
                                        // Only a successful unlink posts the event; the toast is
                                        // shown in both cases.
                                        EventBus.getDefault().post(new ValueHolder(true));
                                    } else {
                                        if (!StorePulseUtils.isEmptyString(jsonObject.optString("response")))
                                            message = jsonObject.optString("response");
                                        else
                                            message = context.getString(R.string.ART_ERROR);
                                    }
                                    StorePulseUtils.showToast(context, message);
                                } catch (JSONException pExc) {
                                    AppLogger.logException(TAG, pExc);
                                }
                            }

                            @Override
                            public void failure(RetrofitError error) {
                                ((LogoutActivity) context).hideProgress();
                                AppLogger.logException(TAG, error);
                                StorePulseUtils.showToast(context, context.getString(R.string.ART_ERROR));
                            }
                        });
            } else if (v.getId() == R.id.viewSummery) {
                // Opens the linked form by its cluster child id and trace id, passing the model
                // name as plain text.
                LinkFormHelper.openLinkForm(context, true, "E", linkedForm.getLinkedClusterChildId(), true, linkedForm.getLinkedFormTraceId(), "R", StorePulseUtils.htmlToText(linkedForm.getLinkedModelName()));
            }
        }
    }

    public void bind(LinkedForm linkedForm, boolean isFormTile){
        this.linkedForm = linkedForm;
        linkText.setText(StorePulseUtils.htmlToText(linkedForm.getLinkedModelName()));
        dateText.setText(linkedForm.getDisplayDate());
        // The unlink icon appears only on form tiles whose form carries the unlink flag; the
        // summary icon is left visible in every case.
        if(isFormTile && linkedForm.isUnlinkFlag()){
            unlinkButton.setVisibility(View.VISIBLE);
            // When unlinking is not enabled, the icon stays visible but is dimmed to half opacity
            // and stops receiving clicks.
            if(linkedForm.isUnlinkEnable()){
                unlinkButton.setAlpha(1.0f);
                unlinkButton.setClickable(true);
            }else {
                unlinkButton.setAlpha(0.5f);
                unlinkButton.setClickable(false);
            }

        }else {
            unlinkButton.setVisibility(View.GONE);

        }
    }
}
