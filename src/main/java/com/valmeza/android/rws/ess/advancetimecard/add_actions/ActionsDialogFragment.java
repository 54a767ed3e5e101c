/*
 * Shows a small popup of five add-action choices (lunch, clock punch, shift, special pay, notes)
 * anchored near the top right of the window. Each choice opens ESSAddActionActivity with an
 * "actionType" string and the week start date, then closes the popup. The date travels through the
 * fragment's argument bundle: newInstance stores it under "weekStartDate", onCreateView copies it
 * into the field, and onClick puts it into each launch intent. A fragment created without
 * newInstance has no arguments, so its date field stays null and null is what the launched screen
 * receives.
 */
package com.valmeza.android.rws.ess.advancetimecard.add_actions;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.valmeza.android.rws.ess.core.BaseDialogFragment;
import com.valmeza.android.rws.ess.helpers.EssLog;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.rws.ess.views.MyTextView;

public class ActionsDialogFragment extends BaseDialogFragment  implements View.OnClickListener
{
    /**
     * Log tag wrapped in dollar signs, passed to EssLog for every exception caught in this class.
     */
    private static final String TAG = "$" + ActionsDialogFragment.class.getSimpleName() + "$";
    private MyTextView  shiftView,lunchView,clockView,specialPayView,notesView;
    private String weekStartDate;

    /**
     * Called on an existing instance, but returns a different, new fragment. The date reaches that
     * new fragment only through its arguments; the assignment below writes to the caller's
     * instance, not to f.
     */
    public ActionsDialogFragment newInstance(String weekStartDate) {
        ActionsDialogFragment f = new ActionsDialogFragment();
        this.weekStartDate=weekStartDate;
        // Supply the week start date as an argument.
        Bundle args = new Bundle();
        // The key must match the one read back in onCreateView, or the launched screen receives a
        // null date.
        args.putString("weekStartDate", weekStartDate);
        f.setArguments(args);
        return f;
    }

    /** The dialog for a day (yyyyMMdd): the selected day, or the week's first day. */
    public ActionsDialogFragment withDate(String weekStartDate) {
        return newInstance(weekStartDate);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the dialog attaches the returned view itself.
        View v= inflater.inflate(R.layout.timecard_details_actions_popup_fragment, container, false);
        try
        {
            lunchView= (MyTextView) v.findViewById(R.id.tv_add_lunch);
            clockView= (MyTextView) v.findViewById(R.id.tv_add_clock);
            shiftView= (MyTextView) v.findViewById(R.id.tv_add_shift);
            specialPayView= (MyTextView) v.findViewById(R.id.tv_add_special_pay);
            notesView= (MyTextView) v.findViewById(R.id.tv_add_notes);

            // verticalMargin is a fraction of the screen height, so on a 1920 px tall screen the
            // popup sits about 154 px (0.08 × 1920) below the top edge. If getDialog() returns
            // null, the exception skips the remaining steps in the try block, so the date is not
            // read and no item gets a click listener.
            WindowManager.LayoutParams params=getDialog().getWindow().getAttributes();
            params.gravity= Gravity.TOP|Gravity.RIGHT;
            params.verticalMargin=0.08f;
            getDialog().getWindow().setAttributes(params);

            // Fetch arguments from bundle
            Bundle args = getArguments();
            // Arguments exist only when the fragment was built through newInstance.
            if (args != null) {
                weekStartDate = args.getString("weekStartDate");
            }

            lunchView.setOnClickListener(this);
            clockView.setOnClickListener(this);
            shiftView.setOnClickListener(this);
            specialPayView.setOnClickListener(this);
            notesView.setOnClickListener(this);


        }
        catch(Exception ex)
        {
            EssLog.infoException(TAG, ex);
        }

        return v;
    }

    @Override
    public void onClick(View view) {
        // Every case follows the same steps and differs only in the string resource sent as
        // "actionType". That value is the resource's displayed text, not a numeric code.
        switch (view.getId())
        {
            case R.id.tv_add_lunch:
                try
                {
                    Intent intent = new Intent(getActivity(), ESSAddActionActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("actionType", getString(R.string.ess_add_lunch));
                    bundle.putString("weekStartDate", weekStartDate);
                    intent.putExtras(bundle);
                    getActivity().startActivity(intent);
                    // The state-loss variant lets the popup close even if the host has already
                    // saved its state after startActivity.
                    dismissAllowingStateLoss();
                }
                catch(Exception ex)
                {
                    EssLog.infoException(TAG, ex);
                }
                break;

            case R.id.tv_add_clock:
                try
                {
                    Intent intent = new Intent(activity, ESSAddActionActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("actionType", getString(R.string.ess_add_punch));
                    bundle.putString("weekStartDate", weekStartDate);
                    intent.putExtras(bundle);
                    intent.putExtras(bundle);
                    getActivity().startActivity(intent);
                    dismissAllowingStateLoss();
                }
                catch(Exception ex)
                {
                    EssLog.infoException(TAG, ex);
                }

                break;
            case R.id.tv_add_shift:
                try
                {
                    Intent intent = new Intent(activity, ESSAddActionActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("actionType", getString(R.string.ess_add_shift));
                    bundle.putString("weekStartDate", weekStartDate);
                    intent.putExtras(bundle);
                    intent.putExtras(bundle);
                    getActivity().startActivity(intent);
                    dismissAllowingStateLoss();
                }
                catch(Exception ex)
                {
                    EssLog.infoException(TAG, ex);
                }
                break;
            case R.id.tv_add_special_pay:
                try
                {
                    Intent intent = new Intent(activity, ESSAddActionActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("actionType", getString(R.string.ess_add_special_pay));
                    bundle.putString("weekStartDate", weekStartDate);
                    intent.putExtras(bundle);
                    intent.putExtras(bundle);
                    getActivity().startActivity(intent);
                    dismissAllowingStateLoss();
                }
                catch(Exception ex)
                {
                    EssLog.infoException(TAG, ex);
                }
                break;
            case R.id.tv_add_notes:
                try
                {
                    Intent intent = new Intent(activity, ESSAddActionActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("actionType", getString(R.string.ess_add_notes));
                    bundle.putString("weekStartDate", weekStartDate);
                    intent.putExtras(bundle);
                    intent.putExtras(bundle);
                    getActivity().startActivity(intent);
                    dismissAllowingStateLoss();
                }
                catch(Exception ex)
                {
                    EssLog.infoException(TAG, ex);
                }
                break;
        }
    }

}
