/*
 * Shows the About page with the app version and build label, and lets the user email the app's log
 * files along with device and server details. onCreateView reads the FROM_SLIDER argument before
 * calling initViews, which binds the views and picks which header button to show. onClick then
 * routes the home, email and drawer buttons. The home button goes back through the
 * BackPressListener given by newInstanceWithCallback, or through the activity when none was given.
 * The email body copies text that initViews already put in the version and build views, so
 * initViews must have run first.
 */
package com.valmeza.android.rws.ess.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valmeza.android.common.NavigationListener;
import com.valmeza.android.common.ViewUtils;
import com.valmeza.android.rws.ess.core.BaseFragment2;
import com.valmeza.android.rws.ess.core.ESSApplication;
import com.valmeza.android.rws.ess.helpers.EssLog;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;

@SuppressWarnings("deprecation")
public class AboutFragment extends BaseFragment2 implements View.OnClickListener {
    private static final String LOG_TAG = "$" + AboutFragment.class.getSimpleName() + "$";
    private ESSApplication app;
    TextView titleView = null;
    private TextView buildView;
    boolean loggedIn;
    ImageButton homeButton = null;
    private ImageButton navButton;
    private View rootView = null;
    private Button emailLogButton;
    private TextView versionView;
    private RelativeLayout headerLayout;
    private TextView buildDateView;
    /**
     * onActivityResult compares the request code with this value to choose the success message
     * over the canceled one.
     */
    private int reqCode = 10;
    private SharedPreferences preferences;
    /**
     * True shows the drawer button and hides the home button; false, the default, does the
     * opposite.
     */
    private Boolean fromSlider = false;
    private BackPressListener callback;

    public AboutFragment() {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the view references so the fragment no longer keeps the destroyed view tree
        // reachable.
        titleView = null;
        homeButton = null;
        rootView = null;
    }

    public static AboutFragment newInstance(Boolean fromSlider) {
        Bundle args = new Bundle();
        // onCreateView reads the flag back from this key; the framework keeps arguments when it
        // re-creates the fragment.
        args.putBoolean("FROM_SLIDER", fromSlider);
        AboutFragment fragment = new AboutFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Gives the fragment its back callback. The value passed as b becomes FROM_SLIDER.
     */
    public static AboutFragment newInstanceWithCallback(Boolean b, BackPressListener backPressListener) {
        Bundle args = new Bundle();
        args.putBoolean("FROM_SLIDER", b);
        AboutFragment fragment = new AboutFragment();
        fragment.callback = backPressListener;
        fragment.setArguments(args);
        return fragment;
    }

    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        super.onCreateView(layoutInflater, viewGroup, bundle);

        // attachToRoot is false because the fragment framework attaches the returned view itself.
        rootView = layoutInflater.inflate(R.layout.ess_thm2_111_about, viewGroup, false);
        try {
            Bundle arguments = getArguments();
            // With no arguments, fromSlider keeps its false default, so the home button is shown.
            if (arguments != null) {
                fromSlider = arguments.getBoolean("FROM_SLIDER");
            }
            initViews();
            app = (ESSApplication)getActivity().getApplicationContext();
            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        } catch (Exception ex) {
            // The failure is only logged; the inflated view is still returned, possibly with some
            // views unbound.
            EssLog.infoException(LOG_TAG, ex);
        }
        return this.rootView;
    }

    private void initViews() {
        try {
            titleView = rootView.findViewById(R.id.ELTV_title);
            titleView.setText(R.string.ess_about_hdr);
            homeButton = rootView.findViewById(R.id.BTN_home); homeButton.setOnClickListener(this);
            emailLogButton = rootView.findViewById(R.id.BTN_email_log); emailLogButton.setOnClickListener(this);
            navButton = rootView.findViewById(R.id.ib_nav_lines); navButton.setOnClickListener(this);

            buildDateView = rootView.findViewById(R.id.TV_build_date);
            versionView = rootView.findViewById(R.id.TV_version_txt);
            buildView = rootView.findViewById(R.id.TV_build_txt);
                // The build view shows the localized build label followed by a fixed number, and
                // the email repeats that text.
                String build = getString(R.string.ess_build_txt) + " 3665";
                buildView.setText(build);
            versionView.setText(ESSApplication.appVersion);

            if (this.fromSlider) {
                navButton.setVisibility(View.VISIBLE);
                homeButton.setVisibility(View.GONE);
            } else {
                navButton.setVisibility(View.GONE);
                homeButton.setVisibility(View.VISIBLE);
            }
            headerLayout = rootView.findViewById(R.id.RL_tab_hdr);

            preferences = ESSApplication.getInstance().getPreferences();
            loggedIn = preferences.getBoolean("isloggedin", false);
            emailLogButton.setVisibility(View.VISIBLE);
        } catch (Exception ex) {
            EssLog.infoException(LOG_TAG, ex);
        }
    }

    public void onClick(View view) {
        // Clicks are ignored once the fragment is detached, because getString and getActivity need
        // a host.
        if (isAdded()) {
            try {
                if (view.getId() == R.id.BTN_home) {
                    // callback is set only by newInstanceWithCallback. Without it, the hosting
                    // activity handles the back press.
                    if (homeButton != null && homeButton.getVisibility() == View.VISIBLE) {
                        if (callback != null) {
                            callback.onBack();
                        } else {
                            getActivity().onBackPressed();
                        }
                    }
                } else if (view.getId() == R.id.BTN_email_log) {
                    try {
                        Calendar calendar = Calendar.getInstance();
                        String appName = ViewUtils.getAppName(getContext());
                        // For example, app name X, stored domain acme and build type release give
                        // "X (ANDROID_ESS_acme_release) " followed by the subject text. A missing
                        // domain uses "", giving ANDROID_ESS__release.
                        String emailText = appName + " (ANDROID_ESS_" + preferences.getString(getString(R.string.DomainKey), "") + "_" + getString(R.string.APP_BUILD_TYPE) + ") " + getString(R.string.ess_email_log_subject);
                        SharedPreferences prefs1 = ESSApplication.getInstance().getPreferences();

                        // ACTION_SEND_MULTIPLE lets the intent carry several attachments, and the
                        // rfc822 type narrows the chooser to apps that handle email.
                        Intent intent = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE);
                        intent.setType("message/rfc822");
                        intent.putExtra(Intent.EXTRA_SUBJECT, emailText);
                        String extra_emails = getString(R.string.EMAIL_LOGS_TO_EMAIL_IDS);
                        // Each comma-separated entry in the resource becomes its own array
                        // element, so two addresses joined by a comma give two recipients. The CC
                        // and BCC lists below follow the same rule.
                        String [] emailExtras = extra_emails.split(",");
                        intent.putExtra(Intent.EXTRA_EMAIL, emailExtras);

                        String extra_cc_emails = getString(R.string.EMAIL_LOGS_CC_EMAIL_IDS);
                        String [] cc_emailExtras = extra_cc_emails.split(",");
                        intent.putExtra(Intent.EXTRA_CC, cc_emailExtras);

                        String extra_bcc_emails = getString(R.string.EMAIL_LOGS_BCC_EMAIL_IDS);
                        String [] bcc_emailExtras = extra_bcc_emails.split(",");
                        intent.putExtra(Intent.EXTRA_BCC, bcc_emailExtras);

                        String about = getString(R.string.ess_about_email_text);
                        String appNameEmail = "App Name:  " + appName;
                        // Version and build are read back from the views that initViews filled, so
                        // they match what the screen shows.
                        String version = getString(R.string.ess_app_version) + " " + versionView.getText().toString();
                        // A missing URL or domain preference shows as the text null, because null
                        // is the default passed and string concatenation prints it.
                        String url = "Server URL: " + prefs1.getString(getString(R.string.AppUrl), null) + "\n";
                        String domain = getString(R.string.ess_domain) + ": " + prefs1.getString(getString(R.string.DomainKey), null);
                        String device = getString(R.string.ess_device) + " " + Build.MANUFACTURER + " " + Build.MODEL;
                        String os = getString(R.string.ess_os)+ " Android " + Build.VERSION.RELEASE;
                        // buildDateView is never set in this class, so this line carries whatever
                        // text the layout gives that view.
                        String build_date = getString(R.string.ess_app_build_date) + " " + buildDateView.getText().toString();
                        String build_id = getString(R.string.ess_app_build) + " " + buildView.getText().toString();

                        intent.putExtra(Intent.EXTRA_TEXT, about + appNameEmail + version + "\n"
                                + url + domain + device + os + build_date + build_id + getString(R.string.ess_thank));

                        ArrayList<Uri> uris = new ArrayList<>();
                        ArrayList<String> paths = new ArrayList<>();

                        // Checks for the log file and its .1 and .2 siblings under the external
                        // cache's ESS folder, and adds only the ones that exist, in that order.
                        if (new File(ESSApplication.getInstance().getExternalCacheDir().toString() + "/ESS/" + ESSApplication.getInstance().getString(R.string.ess_log_file_name)).exists()) {
                            paths.add(ESSApplication.getInstance().getExternalCacheDir().toString() + "/ESS/" + ESSApplication.getInstance().getString(R.string.ess_log_file_name));
                        }
                        if (new File(ESSApplication.getInstance().getExternalCacheDir().toString() + "/ESS/" + ESSApplication.getInstance().getString(R.string.ess_log_file_name) + ".1").exists()) {
                            paths.add(ESSApplication.getInstance().getExternalCacheDir().toString() + "/ESS/" + ESSApplication.getInstance().getString(R.string.ess_log_file_name) + ".1");
                        }
                        if (new File(ESSApplication.getInstance().getExternalCacheDir().toString() + "/ESS/" + ESSApplication.getInstance().getString(R.string.ess_log_file_name) + ".2").exists()) {
                            paths.add(ESSApplication.getInstance().getExternalCacheDir().toString() + "/ESS/" + ESSApplication.getInstance().getString(R.string.ess_log_file_name) + ".2");
                        }
                        // When no log file is found, EXTRA_STREAM is left out and the email goes
                        // without attachments.
                        if (!ViewUtils.isEmptyList(paths)) {
                            for (String log : paths) {
                                uris.add(Uri.fromFile(new File(log)));
                            }
                            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
                        }
                        startActivity(Intent.createChooser(intent, getString(R.string.ess_send_mail)));
                    } catch (Exception ex) {
                        // Any failure above, such as getExternalCacheDir returning null when
                        // shared storage is unavailable, both shows this dialog and logs the
                        // error.
                        showDialog(getString(R.string.ess_email_log), getString(R.string.ess_email_send_error));
                        EssLog.infoException(LOG_TAG, ex);
                    }
                } else if (view.getId() == R.id.ib_nav_lines) {
                    ((NavigationListener) getActivity()).toggleDrawer(view);
                }
            } catch (Exception ex) {
                // A host activity that does not implement NavigationListener makes the drawer cast
                // throw ClassCastException, which ends up here and is only logged.
                EssLog.infoException(LOG_TAG, ex);
            }
        }
    }

    @Override
    public void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (isAdded()) {
            // Only RESULT_OK shows a dialog: request code reqCode (10) gets the success text and
            // any other code the canceled text. Other result codes show nothing.
            if (resultCode == Activity.RESULT_OK) {
                if (requestCode == reqCode) {
                    showDialog(getString(R.string.ess_email_log), getString(R.string.ess_email_log_success));
                } else {
                    showDialog(getString(R.string.ess_email_log), getString(R.string.ess_email_log_canceled));
                }
            }
        }
    }

    public void showDialog(String title, String msg) {
        try {
            AlertDialog alertDialog = new AlertDialog.Builder(getContext()).create();
            alertDialog.setTitle(title);
            alertDialog.setMessage(msg);
            // If the fragment is detached, getString for the button label throws, and the error is
            // logged instead of shown.
            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.ess_ok),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            alertDialog.show();
        } catch (Exception ex) {
            EssLog.infoException(LOG_TAG, ex);
        }
    }


}
