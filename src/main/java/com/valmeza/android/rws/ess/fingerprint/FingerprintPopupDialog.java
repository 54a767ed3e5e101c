/*
 * Shown during a fingerprint scan: it offers a button to log in with credentials instead and
 * displays the count of failed attempts. It cancels the scan through the CancellationSignal
 * supplied by setCancellationSignal. isCancelled reports whether cancelScan has run.
 */
package com.valmeza.android.rws.ess.fingerprint;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.valmeza.android.rws.ess.core.BaseDialogFragment;
import com.valmeza.android.rws.ess.helpers.EssLog;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;

public class FingerprintPopupDialog extends BaseDialogFragment implements View.OnClickListener
{
    private static final String logTag = "$" + FingerprintPopupDialog.class.getSimpleName() + "$";

    private Button loginButton;
    private TextView errorView;
    private View rootView;
    private CancellationSignal cancellationSignal;
    private boolean cancelled;

    public void setCancellationSignal(CancellationSignal cancellationSignal)
    {
        this.cancellationSignal = cancellationSignal;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(R.layout.ess_fingerprint_popup, container, false);
        try
        {
            loginButton = (Button) rootView.findViewById(R.id.BTN_login_creds);
            errorView = (TextView) rootView.findViewById(R.id.tv_error_fail);
            loginButton.setOnClickListener(this);
            // A touch outside does not close the dialog. The key listener below consumes every key
            // and passes a Back press to the activity's onBackPressed, so Back does not dismiss
            // the dialog directly either.
            getDialog().setCanceledOnTouchOutside(false);
            cancelled = false;
            getDialog().setOnKeyListener(new DialogInterface.OnKeyListener()
            {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
                {
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN)  { getActivity().onBackPressed(); }
                    return true;
                }
            });
        }
        catch (Exception e)
        {
            EssLog.infoException(logTag, e);
        }
        return rootView;
    }

    @Override
    public void onClick(View v)
    {
        if(v.getId()==R.id.BTN_login_creds)
        {
            cancelScan();
        }
    }

    /**
     * Cancels the signal and sets the flag even when the dialog is already gone. It dismisses only
     * a dialog that is showing, so it can be called more than once.
     */
    public void cancelScan()
    {
        if(this.cancellationSignal != null) { this.cancellationSignal.cancel(); }
        this.cancelled = true;
        if (this.getDialog() ==null || !this.getDialog().isShowing()) { return; }
        dismiss();
    }

    public boolean isCancelled()
    { return this.cancelled; }

    public void showFailedAttempts(int attempts)
    {
        try
        {
            // The limit of 5 is fixed text: for 2 attempts, it shows the failure text, then 2/5,
            // then the attempts text. If this is called before onCreateView, errorView is null and
            // the exception is only logged.
            errorView.setText(getString(R.string.ess_fingerprint_authentication_failed) + " " + attempts + "/5 " + getString(R.string.ess_attempts));
            errorView.setVisibility(TextView.VISIBLE);
        }
        catch (Exception e)
        {
            EssLog.infoException(logTag, e);
        }
    }
}
