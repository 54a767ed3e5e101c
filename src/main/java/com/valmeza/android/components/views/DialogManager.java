/*
 * Shows a dialog that asks for a web address and only accepts it after checking it. onCreateDialog
 * builds the dialog, and onShow then takes over the Save button so a bad entry keeps the dialog
 * open. onClick checks the text. A good address goes to the listener and closes the dialog. A bad
 * one flashes the title and input red for 800 ms. The keyboard opens when the dialog shows and
 * closes on dismiss.
 */
package com.valmeza.android.components.views;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;

import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.animation.HighlightAnimation;
import com.valmeza.android.storepulse.util.KeyboardUtil;
import com.valmeza.android.storepulse.util.ViewUtils;

public class DialogManager extends DialogFragment implements DialogInterface.OnShowListener, View.OnClickListener {

    private CustomEditText urlInput;
    private CustomTextView titleView;
    private UrlDialogListener listener;
    private AlertDialog dialog;

    /**
     * Arguments are an empty bundle; callers chain setListener after this, since the listener is
     * not stored in the arguments.
     */
    public static DialogManager newInstance() {
        Bundle bundle = new Bundle();
        DialogManager fragment = new DialogManager();
        fragment.setArguments(bundle);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.add_url_dialog, null);
        titleView = (CustomTextView) view.findViewById(R.id.tvTitle);

        urlInput = (CustomEditText) view.findViewById(R.id.etUrl);

        // Save gets a null handler here because AlertDialog buttons dismiss the dialog after any
        // click; onShow replaces it with this class so invalid input can keep the dialog open.
        dialog = new AlertDialog.Builder(getActivity())
                .setView(view)
                .setPositiveButton(R.string.SAVE, null)
                .setNegativeButton(R.string.CANCEL, null)
                .create();

        dialog.setOnShowListener(this);

        return dialog;
    }

    public DialogManager setListener(UrlDialogListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
        // getButton only returns the button once the dialog has been shown, which is why the click
        // handler is attached here rather than when the dialog is built.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(this);
        KeyboardUtil.showKeyboard(getContext());
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        KeyboardUtil.hideKeyboard(getContext());
    }

    @Override
    public void onClick(View v) {
        String url = urlInput.getText().toString();
        if (!TextUtils.isEmpty(url) && (url.startsWith("http://") || url.startsWith("https://") ) && Patterns.WEB_URL.matcher(url).matches()) {
            if (listener != null) {
                listener.onUrlEntered(url);
            }
            // Cancelling also dismisses the dialog, which runs onDismiss and hides the keyboard.
            dialog.cancel();
        } else {
            // Flag the invalid input in red while the title animates, then restore it
            new HighlightAnimation(getContext(), titleView) {
                @Override
                public void onAnimationEnd(Animation animation) {
                    super.onAnimationEnd(animation);
                    ViewUtils.setTextFromResource(DialogManager.this.titleView, R.string.ADD_URL);
                    DialogManager.this.urlInput.setTextColor(ContextCompat.getColor(DialogManager.this.getContext(), R.color.black));
                    DialogManager.this.titleView.setTextColor(ContextCompat.getColor(DialogManager.this.getContext(), R.color.black));
                }

                @Override
                public void onAnimationStart(Animation animation) {
                    super.onAnimationStart(animation);
                    // While the animation runs, the title shows the VALID_URL text in red;
                    // onAnimationEnd puts back ADD_URL and black text.
                    ViewUtils.setTextFromResource(DialogManager.this.titleView, R.string.VALID_URL);
                    DialogManager.this.urlInput.setTextColor(ContextCompat.getColor(DialogManager.this.getContext(), R.color.red));
                    DialogManager.this.titleView.setTextColor(ContextCompat.getColor(DialogManager.this.getContext(), R.color.red));
                }
            }.setDuration(800L).start();
        }
    }

    /**
     * Receives only text that passed the checks in onClick.
     */
    public interface UrlDialogListener {
        void onUrlEntered(String url);
    }
}
