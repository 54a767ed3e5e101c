/*
 * Base for the app's dialog fragments: it picks a frameless black or white dialog style from the
 * stored AppTheme preference and removes the title bar from the dialog it builds.
 */
package com.valmeza.android.rws.ess.core;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.Window;

import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.rws.ess.util.AppState;

import java.util.Properties;

public class BaseDialogFragment extends DialogFragment {

    protected FragmentActivity activity;
    private Properties properties;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this.getActivity();
        properties = AppState.properties;
        // onCreate runs before onCreateDialog, so the style set here applies to the dialog built
        // for this fragment.
        applyTheme();
    }

    @Override
    public void onResume() {
        super.onResume();
        applyTheme();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // request a window without the title
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }


    private void applyTheme() {
        ESSApplication application = ESSApplication.getInstance();
        SharedPreferences preferences = application.getPreferences();
        // If nothing is stored, "ThemeWhite" is used. Any other value leaves the current style
        // unchanged.
        String theme = preferences.getString(getString(R.string.AppTheme), "ThemeWhite");

        if (theme.equals("ThemeBlack")) {
            setStyle(STYLE_NO_FRAME, R.style.ThemeBlackDialog);
        } else if (theme.equals("ThemeWhite")) {
            setStyle(STYLE_NO_FRAME, R.style.ThemeWhiteDialog);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        properties = null;
        activity = null;
    }
}
