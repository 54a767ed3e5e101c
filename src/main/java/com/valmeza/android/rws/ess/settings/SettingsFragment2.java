/*
 * Shows and edits the app's connection, language, corporate-credential, fingerprint, calendar and
 * theme settings, reading them from shared preferences into its views and writing them back.
 * onCreateView binds the views, shows or disables rows depending on whether the user is logged in,
 * calls loadSettings, then routes button clicks to onClick. Saving runs from onClick through
 * optional HTTP or trust warning dialogs into SaveSettingsTask, which stores the URL, probes the
 * server's mobile authentication page in the background, and then calls saveSettings and
 * saveSettingsAndNotify on success or restores the old URL on failure. Enabling fingerprint login
 * runs a similar URL check before it adds FingerprintLoginDialog. The static parent listener set
 * by newInstance is used to go back.
 */
package com.valmeza.android.rws.ess.settings;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.crashlytics.android.Crashlytics;
import com.valmeza.android.common.ViewUtils;
import com.valmeza.android.rws.ess.activity.ESSLoginActivity;
import com.valmeza.android.rws.ess.core.BaseFragment2;
import com.valmeza.android.rws.ess.core.ESSApplication;
import com.valmeza.android.rws.ess.fingerprint.FingerprintCredentialStore;
import com.valmeza.android.rws.ess.fingerprint.FingerprintLoginDialog;
import com.valmeza.android.rws.ess.helpers.EssLog;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.rws.ess.util.PermissionUtils;
import com.valmeza.android.rws.ess.util.RwsHttpClient;
import com.valmeza.android.storepulse.util.StorePulseUtils;

public class SettingsFragment2 extends BaseFragment2 implements
		View.OnClickListener {

	/**
	 * Static, so every instance shares it and only newInstance sets it; the home button and the OK
	 * button of the saved dialog (when logged in) call onBack on it. A fragment created any other
	 * way uses whatever listener was stored last.
	 */
	private static BackPressListener parentListener;

	/**
	 * Wraps the simple class name in dollar signs; every catch block in this class logs with it.
	 */
	private static final String logTag = "$" + SettingsFragment2.class.getSimpleName()
			+ "$";

	private EditText userIdField = null;

	private EditText serverUrlField = null;

	private ImageButton homeButton = null;

	private Button deleteButton = null;

	private Button saveButton = null;
	private Button scanCodeButton = null;
	private Button resetFingerprintButton = null;

	/**
	 * Holds the most recently started save; each save path creates a new SaveSettingsTask because
	 * an AsyncTask instance can be executed only once.
	 */
	private SaveSettingsTask saveTask = null;

	private CheckBox secureLoginCheck = null;

	private CheckBox secureAppCheck = null;

	private RadioGroup themeGroup = null;

	private ToggleButton fingerprintToggle, corpSwitch, sharedDevToggle;

	private LinearLayout fingerprintToggleLayout, urlLayout, domainLayout,
			languageLayout, corpUsernameLayout, corpPasswordLayout, rwsUrlLayout,
			sharedDevLayout, interfaceLayout, editableLayout;
	private View rootView = null;

	private EditText rwsUrlField = null;

	private EditText domainField = null;

	private TextView languageText = null, typeBelowText;

	private EditText corpUsernameField = null;
	private EditText corpPasswordField = null;
	private SharedPreferences prefs;
	/**
	 * languageCode and languageName are loaded from preferences in loadSettings, replaced by the
	 * language selector result in onActivityResult, and written back in saveSettingsAndNotify; the
	 * code is also appended to the validation URL in SaveSettingsTask.
	 */
	private String languageCode = "";
	private String languageName = "";
	/**
	 * When true, onClick refuses to save with a blank RWS URL; onCreateView sets it to false.
	 */
	private boolean rwsUrlRequired = false;
	private ESSApplication app;
	private RelativeLayout tabHeader;
	/**
	 * Counts taps on the URL row; see the listener near the end of onCreateView.
	 */
	private int tapCount = 0;
	/**
	 * Read from the "isloggedin" preference; it decides which rows are editable and where the OK
	 * button of the saved dialog leads.
	 */
	boolean loggedIn;
	private LinearLayout nativeCalendarLayout;
	/**
	 * Copy of the calendar flag read from the "NativeCalender" preferences file when the view is
	 * created.
	 */
	boolean nativeCalendarStatus;
	private ToggleButton nativeCalendarToggle;

	/**
	 * Clears the listed view and task references once the fragment is destroyed; the other view
	 * fields keep their values.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		userIdField = null;
		serverUrlField = null;
		homeButton = null;
		deleteButton = null;
		saveButton = null;
		themeGroup = null;
		saveTask = null;
		rootView = null;
		rwsUrlField = null;
		domainField = null;
		languageText = null;
	}

	/**
	 * The listener goes into a static field before the instance exists, so the last call wins for
	 * all instances.
	 */
	public static SettingsFragment2 newInstance(BackPressListener parent) {
		parentListener = parent;
		return new SettingsFragment2();
	}

	@SuppressLint("ResourceType")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// attachToRoot is false because the fragment manager attaches the returned view to the
		// container itself.
		this.rootView = inflater.inflate(R.layout.ess_thm2_111_settings,
				container, false);
		// All view binding and setup sit in one try; if any step throws, the exception is logged
		// and the partly set-up rootView is still returned, so later steps in this block may not
		// have run.
		try {
			tabHeader = (RelativeLayout) this.rootView
					.findViewById(R.id.RL_tab_hdr);
			this.homeButton = (ImageButton) this.rootView
					.findViewById(R.id.BTN_home);
			this.deleteButton = (Button) this.rootView
					.findViewById(R.id.BTN_del);
			this.saveButton = (Button) this.rootView
					.findViewById(R.id.BTN_save);
			this.scanCodeButton = (Button) this.rootView
					.findViewById(R.id.scanCodeBtn);
			this.resetFingerprintButton = (Button) this.rootView.findViewById(R.id.BTN_reset_fp);
			this.userIdField = (EditText) this.rootView
					.findViewById(R.id.ET_user_id);
			this.serverUrlField = (EditText) this.rootView
					.findViewById(R.id.ET_server_url);
			this.editableLayout = (LinearLayout) this.rootView
					.findViewById(R.id.ll_settings_editable);
			typeBelowText = (TextView) this.rootView
					.findViewById(R.id.tv_type_below);
			this.corpUsernameField = (EditText) this.rootView
					.findViewById(R.id.ET_corp_username);

			this.corpPasswordField = (EditText) this.rootView
					.findViewById(R.id.ET_corp_password);
			this.sharedDevToggle = (ToggleButton) this.rootView
					.findViewById(R.id.btn_shared_dev);
			this.secureLoginCheck = (CheckBox) this.rootView
					.findViewById(R.id.CB_secure_login);
			this.secureAppCheck = (CheckBox) this.rootView
					.findViewById(R.id.CB_secure_app);
			this.themeGroup = (RadioGroup) this.rootView
					.findViewById(R.id.radioTheme);
			interfaceLayout = (LinearLayout) this.rootView
					.findViewById(R.id.ll_intf);
			this.corpUsernameLayout = (LinearLayout) this.rootView
					.findViewById(R.id.corp_username);
			this.corpPasswordLayout = (LinearLayout) this.rootView
					.findViewById(R.id.corp_password);
			this.corpSwitch = (ToggleButton) this.rootView
					.findViewById(R.id.corpSwitch);
			this.rwsUrlField = (EditText) this.rootView
					.findViewById(R.id.ET_rws_url);
			this.domainField = (EditText) this.rootView
					.findViewById(R.id.ET_domain);
			this.languageText = (TextView) this.rootView
					.findViewById(R.id.TV_language);
			this.fingerprintToggleLayout = (LinearLayout) this.rootView.findViewById(R.id.fingerprint_toggle_LL);
			this.sharedDevLayout = (LinearLayout) this.rootView.findViewById(R.id.shared_dev_ll);
			this.rwsUrlLayout = (LinearLayout) this.rootView.findViewById(R.id.ll_rws_url);
			this.urlLayout = (LinearLayout) this.rootView.findViewById(R.id.ll_url);
			this.domainLayout = (LinearLayout) this.rootView.findViewById(R.id.ll_domain);
			this.languageLayout = (LinearLayout) this.rootView.findViewById(R.id.ll_language);
			this.nativeCalendarLayout = (LinearLayout) this.rootView.findViewById(R.id.nativecalender_toggle_LL);
			this.nativeCalendarToggle = (ToggleButton) this.rootView.findViewById(R.id.Ncalender_button);

			// app is kept for the progress dialog that SaveSettingsTask shows and hides.
			app = (ESSApplication) getContext().getApplicationContext();
			prefs = ESSApplication.getInstance().getPreferences();
			loggedIn = prefs.getBoolean("isloggedin", false);
			Activity activity = getActivity();
			Intent intent = activity.getIntent();

			// When the host activity was started with a boolean extra "openLogin" set to true, a
			// dialog is shown whose OK button opens the login activity with CLEAR_TOP and finishes
			// the host activity.
			if (intent != null && intent.getExtras() != null && intent.getExtras().containsKey("openLogin")
					&& intent.getExtras().getBoolean("openLogin")) {
				AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
				builder.setTitle(R.string.ess_QR_scanner);
				builder.setMessage(R.string.ess_setting_saved);
				builder.setPositiveButton(R.string.ess_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent login = new Intent(getContext(), ESSLoginActivity.class);
						login.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						getContext().startActivity(login);
						getActivity().finish();
					}
				});
				builder.create().show();
			}

			// Logged-in users get the calendar row, no tab header, and read-only identity and
			// connection fields with the language text hidden; logged-out users get the header and
			// the connection rows made visible.
			if (loggedIn) {
				nativeCalendarLayout.setVisibility(View.VISIBLE);
				tabHeader.setVisibility(View.GONE);
				userIdField.setEnabled(false);
				serverUrlField.setEnabled(false);
				sharedDevToggle.setEnabled(false);
				rwsUrlField.setEnabled(false);
				domainField.setEnabled(false);
				languageText.setEnabled(false);
				languageText.setVisibility(View.GONE);
				corpSwitch.setEnabled(false);
			} else {
				nativeCalendarLayout.setVisibility(View.GONE);
				tabHeader.setVisibility(View.VISIBLE);
				languageLayout.setVisibility(View.VISIBLE);
				domainLayout.setVisibility(View.VISIBLE);
				rwsUrlLayout.setVisibility(View.VISIBLE);
				urlLayout.setVisibility(View.VISIBLE);
				sharedDevLayout.setVisibility(View.VISIBLE);
			}

			// This runs in both login states, so the RWS row stays hidden and the server, domain
			// and RWS fields start disabled; only the tap counter on the URL row enables them
			// again.
			rwsUrlLayout.setVisibility(View.GONE);
			rwsUrlRequired = false;
			serverUrlField.setEnabled(false);
			rwsUrlField.setEnabled(false);
			domainField.setEnabled(false);

			// The calendar flag lives in its own preferences file; the editor is final so the
			// toggle listener below can reuse it.
			SharedPreferences novitedCalender = ESSApplication.getInstance()
					.getSharedPreferences("NativeCalender", Context.MODE_PRIVATE);
			final SharedPreferences.Editor prefsEditor = novitedCalender.edit();

			nativeCalendarStatus = novitedCalender.getBoolean("nativecalenderstatus", false);
			// The initial state is set before the listener is attached, so restoring the saved
			// value does not trigger a write back.
			if (nativeCalendarStatus) {
				nativeCalendarToggle.setChecked(true);
			} else {
				nativeCalendarToggle.setChecked(false);
			}
			nativeCalendarToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// Reads the toggle itself rather than isChecked; both hold the new state, and
					// commit writes the flag synchronously on each change.
					if (nativeCalendarToggle.isChecked()) {
						prefsEditor.putBoolean("nativecalenderstatus", true);
						prefsEditor.commit();
					} else {
						prefsEditor.putBoolean("nativecalenderstatus", false);
						prefsEditor.commit();
					}
				}
			});

			// The fingerprint toggle must be bound before loadSettings, which sets its checked
			// state and may disable it.
			this.fingerprintToggle = (ToggleButton) rootView.findViewById(R.id.fingerprint_button);
			// Hiding the shared-device toggle makes every getVisibility() == 0 check on it in
			// loadSettings, saveSettings and saveUrlAndContinue false, so its preference is not
			// written from this screen.
			sharedDevToggle.setVisibility(View.GONE);
			sharedDevLayout.setVisibility(View.GONE);

			// loadSettings needs every view field and prefs assigned, so it runs only after the
			// lookups above.
			this.loadSettings();
			this.homeButton.setOnClickListener(this);
			this.deleteButton.setOnClickListener(this);
			this.saveButton.setOnClickListener(this);
			this.scanCodeButton.setOnClickListener(this);
			this.fingerprintToggle.setOnClickListener(this);
			this.resetFingerprintButton.setOnClickListener(this);
			this.languageText.setOnClickListener(this);

			setupHelper();
			editableLayout.setVisibility(View.GONE);

			// Tapping the URL row more than ten times unlocks the server fields for editing
			urlLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Taps one through ten only raise tapCount to 10; the eleventh tap and every
					// tap after it enable the server, domain and RWS fields, focus the server
					// field and force the soft keyboard open.
					if (tapCount < 10) {
						tapCount++;
					} else {
						serverUrlField.setEnabled(true);
						domainField.setEnabled(true);
						rwsUrlField.setEnabled(true);
						serverUrlField.requestFocus();

						InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
						if (imm != null) {
							imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
						}
					}
				}
			});
		} catch (Exception e) {
			EssLog.infoException(logTag, e);
		}
		return this.rootView;
	}

	private void setupHelper() {
		PermissionUtils.hasCamera();
	}

	/**
	 * Fills the views from preferences and queues defaults for missing keys in an editor. Each
	 * text value falls back to a resource string or an empty value when the stored one is blank.
	 * Any exception is logged and the remaining steps are skipped.
	 */
	private void loadSettings() {
		try {

			SharedPreferences fingerprintPrefs = ESSApplication.getInstance().getSharedPreferences("Fingerprint", Context.MODE_PRIVATE);
			// True when the SHARED_DEV key is missing or stored as false; for example a missing
			// key gives true and a stored true gives false, which hides the fingerprint row.
			boolean deviceNotShared = prefs.contains(getString(R.string.SHARED_DEV)) ? !prefs.getBoolean(getString(R.string.SHARED_DEV), false) : true;
			if (deviceNotShared) {
				// The fingerprint opt-in is stored as the string "Y" or "N"; only "Y" checks the
				// toggle and shows the reset button.
				if (fingerprintPrefs.contains("useFingerprintLogins")) {
					if (fingerprintPrefs.getString("useFingerprintLogins", null).equals("Y")) {
						this.fingerprintToggle.setChecked(true);
						this.resetFingerprintButton.setVisibility(View.VISIBLE);
					}
				}
				// Fingerprint support needs API 23 or higher; on older devices the whole row is
				// hidden.
				if (Build.VERSION.SDK_INT >= 23) {
					FingerprintCredentialStore store = new FingerprintCredentialStore(this.baseActivity);
					// When the store reports fingerprint as unavailable, its error text is shown,
					// the toggle is unchecked and disabled, and the reset button is hidden; if
					// that error text is empty, the row is hidden instead.
					if (!store.isFingerprintAvailable()) {
						this.fingerprintToggleLayout.setEnabled(false);
						this.rootView.findViewById(R.id.fingerprint_error_tv).setVisibility(View.VISIBLE);
						((TextView) this.rootView.findViewById(R.id.fingerprint_error_tv)).setText(store.getErrorMessage());
						((TextView) this.rootView.findViewById(R.id.enable_fp_tv)).setTextColor(baseActivity.getColor(R.color.ess_grey));
						fingerprintToggle.setChecked(false);
						fingerprintToggle.setEnabled(false);
						resetFingerprintButton.setVisibility(View.GONE);

						if (store.getErrorMessage().equals("")) {
							this.fingerprintToggleLayout.setVisibility(View.GONE);
						}
					}
				} else {
					this.fingerprintToggleLayout.setVisibility(View.GONE);
				}

			} else {
				this.fingerprintToggleLayout.setVisibility(View.GONE);
			}
			// Values put into this editor stay pending; the only commit on it is inside the
			// corporate switch listener below, so they are written when that switch changes.
			SharedPreferences.Editor editor = this.prefs.edit();
			// The server URL starts as the app_url resource and is replaced by the stored AppUrl
			// only when that value is non-blank.
			String settings = getString(R.string.app_url);
			if (!ViewUtils.isBlank(this.prefs.getString(
					getString(R.string.AppUrl), null))) {

				settings = this.prefs.getString(
						getString(R.string.AppUrl), settings);
			}
			// The RWS and domain fields show the stored value when it is non-blank and are emptied
			// otherwise; the resource strings serve only as getString fallbacks.
			String rws_url = baseActivity.getString(R.string.rws_url);
			if (!ViewUtils.isBlank(this.prefs.getString(
					getString(R.string.DefaultRWSUrl), null))) {

				String rwsUrl = this.prefs.getString(getString(R.string.DefaultRWSUrl), rws_url);
				this.rwsUrlField.setText(rwsUrl);

			} else {
				this.rwsUrlField.setText("");
			}

			String domain = baseActivity.getString(R.string.domain);
			if (!ViewUtils.isBlank(this.prefs
					.getString(getString(R.string.DomainKey), null))) {

				String domainVal = this.prefs.getString(
						getString(R.string.DomainKey), domain);
				this.domainField.setText(domainVal);

			} else {
				this.domainField.setText("");
			}

			// A missing or blank stored description shows and keeps the literal "Default" as the
			// language name.
			if (!ViewUtils.isBlank(this.prefs.getString(
					getString(R.string.AppLanguageDesc), null))) {

				String language = this.prefs.getString(
						getString(R.string.AppLanguageDesc), "Default");
				this.languageText.setText(language);
				this.languageName = language;

			} else {
				this.languageText.setText("Default");
				this.languageName = "Default";
			}

			// A missing or blank stored language code leaves languageCode empty, which later omits
			// the language segment from the validation URL.
			if (!ViewUtils.isBlank(this.prefs.getString(
					getString(R.string.AppLanguageCode), null))) {

				String code = this.prefs.getString(
						getString(R.string.AppLanguageCode), "");
				this.languageCode = code;

			} else {
				this.languageCode = "";
			}

			// The user name is filled only when the field is visible, using the ess_user_name
			// resource when no non-blank name is stored.
			if (userIdField.getVisibility() == View.VISIBLE) {
				String defaultUserName = baseActivity
						.getString(R.string.ess_user_name);
				if (!ViewUtils.isBlank(this.prefs.getString(
						getString(R.string.UserName), null))) {
					defaultUserName = this.prefs.getString(
							getString(R.string.UserName), defaultUserName);
				}
				this.userIdField.setText(defaultUserName);
			}
			// The corporate switch mirrors the stored flag (false when the key is missing), and
			// the same flag is queued back into the editor.
			boolean isCorpCredentailReqd = false;
			if (this.prefs.contains("isCorpCredentailsReqd")) {
				isCorpCredentailReqd = this.prefs.getBoolean(
						"isCorpCredentailsReqd", false);
				this.corpSwitch.setChecked(isCorpCredentailReqd);
			} else {
				this.corpSwitch.setChecked(false);
			}
			if (this.corpSwitch.isChecked()) {
				editor.putBoolean("isCorpCredentailsReqd",
						true);
				this.corpUsernameLayout.setVisibility(View.VISIBLE);
				this.corpPasswordLayout.setVisibility(View.VISIBLE);
			} else {
				editor.putBoolean("isCorpCredentailsReqd",
						false);
				this.corpUsernameLayout.setVisibility(View.GONE);
				this.corpPasswordLayout.setVisibility(View.GONE);
			}
			// Only when the stored flag is true are the corporate fields shown and filled from the
			// stored user name and password, each falling back to empty.
			if (isCorpCredentailReqd) {
				this.corpUsernameLayout.setVisibility(View.VISIBLE);
				this.corpPasswordLayout.setVisibility(View.VISIBLE);
				if (this.prefs.contains(getString(R.string.corpUserName))) {
					String corpUserName = this.prefs.getString(
							getString(R.string.corpUserName), "");
					this.corpUsernameField.setText(corpUserName);
				} else {
					this.corpUsernameField.setText("");
				}
				if (this.prefs.contains(getString(R.string.corpPassword))) {
					String corpPassword = this.prefs.getString(
							getString(R.string.corpPassword), "");
					this.corpPasswordField.setText(corpPassword);
				} else {
					this.corpPasswordField.setText("");
				}
			} else {
				this.corpUsernameLayout.setVisibility(View.GONE);
				this.corpPasswordLayout.setVisibility(View.GONE);
			}

			// If the resolved URL is blank, the QR scanner opens right away; when CAMERA is not
			// granted, a permission request with code 1234 is made on the host activity instead,
			// and the result goes to that activity.
			if (ViewUtils.isBlank(settings)) {

				if (ContextCompat.checkSelfPermission(getContext(),
						Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {

					ActivityCompat.requestPermissions((Activity) getContext(),
							new String[]{Manifest.permission.CAMERA}, 1234);
				} else {

					Intent scanner = new Intent(getContext(), ESSBarcodeReaderActivity.class);
					scanner.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					getContext().startActivity(scanner);

				}

			} else {
				this.serverUrlField.setText(settings);
			}
			// A visibility of 0 is View.VISIBLE; each visible option takes its stored value, and a
			// missing key queues false.
			if (this.sharedDevToggle.getVisibility() == 0) {
				if (this.prefs.contains(getString(R.string.SHARED_DEV))) {
					if (this.prefs.getBoolean(getString(R.string.SHARED_DEV),
							false)) {
						this.sharedDevToggle.setChecked(true);
					}
				} else {
					editor.putBoolean(getString(R.string.SHARED_DEV), false);
				}
			}
			if (this.secureLoginCheck.getVisibility() == 0) {
				if (this.prefs.contains(getString(R.string.SECURE_LOGIN))) {
					if (this.prefs.getBoolean(getString(R.string.SECURE_LOGIN),
							false)) {
						this.secureLoginCheck.setChecked(true);
					}
				} else {
					editor.putBoolean(getString(R.string.SECURE_LOGIN), false);
				}
			}
			if (this.secureAppCheck.getVisibility() == 0) {
				if (this.prefs.contains(getString(R.string.SECURE_APP))) {
					if (this.prefs.getBoolean(getString(R.string.SECURE_APP),
							false)) {
						this.secureAppCheck.setChecked(true);
					}
				} else {
					editor.putBoolean(getString(R.string.SECURE_APP), false);
				}
			}

			// The theme choice and both listeners below are set up only when the ess_show_theme
			// resource is true; otherwise the interface section is hidden and neither the
			// corporate switch nor the theme group gets a listener here.
			if (this.getResources().getBoolean(R.bool.ess_show_theme)) {
				if (this.prefs.contains(getString(R.string.AppTheme))) {
					String appTheme = this.prefs.getString(
							getString(R.string.AppTheme), "ThemeWhite");
					if (appTheme.equals("ThemeWhite")) {
						this.themeGroup
								.check(R.id.radio_white);
					} else if (appTheme.equals("ThemeBlack")) {
						this.themeGroup
								.check(R.id.radio_black);
					}
				} else {
					editor.putString(getString(R.string.AppTheme),
							"ThemeWhite");
				}

				// Each switch change writes the flag, shows or hides the corporate fields, and
				// commits this shared editor, which also writes any defaults queued earlier in
				// loadSettings.
				this.corpSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (corpSwitch.isChecked()) {
							editor.putBoolean(
									"isCorpCredentailsReqd", true);
							corpUsernameLayout.setVisibility(View.VISIBLE);
							corpPasswordLayout.setVisibility(View.VISIBLE);

						} else {
							editor.putBoolean(
									"isCorpCredentailsReqd", false);
							corpUsernameLayout.setVisibility(View.GONE);
							corpPasswordLayout.setVisibility(View.GONE);
						}
						editor.commit();

					}
				});

				// A theme change writes AppTheme with its own editor, then finishes the host
				// activity and restarts it with the same intent so the new theme is applied on
				// creation.
				this.themeGroup
						.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

							@Override
							public void onCheckedChanged(RadioGroup group, int id) {
								SharedPreferences.Editor thApp = prefs.edit();
								if (id == R.id.radio_white) {
									thApp.putString(
											getString(R.string.AppTheme),
											"ThemeWhite");

								} else if (id == R.id.radio_black) {
									thApp.putString(
											getString(R.string.AppTheme),
											"ThemeBlack");
								}
								thApp.commit();
								baseActivity.finish();
								baseActivity.startActivity(baseActivity.getIntent());
							}
						});

			} else {

				this.interfaceLayout.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			EssLog.infoException(logTag, e);
		}
	}

	/**
	 * Each view id is tested in its own if rather than an else chain; the isAdded guard keeps
	 * clicks after detachment from touching resources or the activity.
	 */
	@Override
	public void onClick(View v) {
		if (!isAdded()) {
			return;
		}
		try {
			if (v.getId() == R.id.BTN_home) {
				parentListener.onBack();
			}
			// Validation order is server URL, then domain, then the RWS URL when required; the
			// first blank one shows an alert and nothing is saved.
			if (v.getId() == R.id.BTN_save) {
				try {

					String domain = "";
					if (this.domainField != null
							&& this.domainField.getText().length() > 0) {
						domain = this.domainField.getText().toString();
					}
					String server = "";
					if (this.serverUrlField != null
							&& this.serverUrlField.getText().length() > 0) {
						server = this.serverUrlField.getText().toString();
					}
					String rws = "";
					if (this.rwsUrlField != null
							&& this.rwsUrlField.getText().length() > 0) {
						rws = this.rwsUrlField.getText().toString();
					}

					if (ViewUtils.isBlank(server)) {
						baseActivity
								.showAlert(
										getString(R.string.ess_setting_hdr),
										getString(R.string.ess_server_url_err));
						return;
					}
					else if (ViewUtils.isBlank(domain)) {
						baseActivity
								.showAlert(
										getString(R.string.ess_setting_hdr),
										getString(R.string.ess_domain_err));
					} else if (this.rwsUrlRequired
							&& ViewUtils.isBlank(rws)) {
						baseActivity
								.showAlert(getString(R.string.ess_setting_hdr),
										getString(R.string.ess_rws_url_err));
						return;
					} else {

						if (!server.startsWith("https://")) {
							this.showUrlChangeWarning();

						} else {
							// A false result from initSession shows the untrusted warning, whose
							// Proceed button still starts the save.
							boolean trust = RwsHttpClient.initSession(
									getActivity(), server);
							if (!trust) {
								this.showUntrustedWarning();
							} else {
								// Corporate credentials are required only while the switch is
								// checked; the user name is tested first, so with both empty only
								// the user name alert is shown.
								if (this.corpSwitch.isChecked()
										&& (this.corpUsernameField.getText().length() == 0 || this.corpPasswordField
										.getText().length() == 0)) {

									if (this.corpUsernameField.getText()
											.length() == 0) {
										baseActivity.showAlert(
												getString(R.string.ess_setting_hdr), "Enter Corporate Username");
									} else if (this.corpSwitch.isChecked()
											&& this.corpPasswordField
											.getText().length() == 0) {
										baseActivity.showAlert(
												getString(R.string.ess_setting_hdr),
												"Enter Corporate Password");

									}

								} else {
									this.saveTask = new SaveSettingsTask();
									this.saveTask.execute();
								}
							}
						}
					}
				} catch (Exception e) {
					EssLog.infoException(logTag, e);

					// Any exception during validation or task start is reported as being unable to
					// connect to the server.
					baseActivity
							.showAlert(
									getString(R.string.ess_setting_hdr),
									getString(R.string.ess_unable_connect_server));
				}

			}
			// Uses the same camera permission check and scanner launch as loadSettings.
			if (v.getId() == R.id.scanCodeBtn) {
				if (ContextCompat.checkSelfPermission(getContext(),
						Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
					ActivityCompat.requestPermissions((Activity) getContext(),
							new String[]{Manifest.permission.CAMERA}, 1234);
				} else {
					Intent scanner = new Intent(getContext(), ESSBarcodeReaderActivity.class);
					scanner.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					getContext().startActivity(scanner);

				}
			}
			// Opens the login activity and finishes the host without changing any stored setting.
			if (v.getId() == R.id.BTN_del) {

				Intent i = new Intent(baseActivity, ESSLoginActivity.class);
				startActivity(i);
				baseActivity.finish();
			}
			// By the time this runs the click has already flipped the toggle, so isChecked is the
			// new state. Turning it on runs full enrolment through handleFingerprintToggle when no
			// "PW" entry exists or "getNewLoginDatas" is "Y"; otherwise it only sets the opt-in to
			// "Y". Turning it off sets "N". apply writes these asynchronously.
			if (v.getId() == R.id.fingerprint_button) {
				SharedPreferences fingerprintPrefs = ESSApplication.getInstance().getSharedPreferences("Fingerprint", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = fingerprintPrefs.edit();
				if (this.fingerprintToggle.isChecked()) {
					this.fingerprintToggle.setChecked(true);
					if (!fingerprintPrefs.contains("PW") || (fingerprintPrefs.contains("getNewLoginDatas") &&
							fingerprintPrefs.getString("getNewLoginDatas", null).equals("Y"))) {
						this.handleFingerprintToggle();

					} else {
						editor.putString("useFingerprintLogins", "Y");
						editor.apply();
						this.resetFingerprintButton.setVisibility(View.VISIBLE);
					}
				} else {
					editor.putString("useFingerprintLogins", "N");
					editor.apply();
					this.resetFingerprintButton.setVisibility(View.GONE);
				}

			}
			// Marks new login data as needed and turns the opt-in off, so the next time the toggle
			// is turned on the enrolment path in handleFingerprintToggle is taken.
			if (v.getId() == R.id.BTN_reset_fp) {
				SharedPreferences fingerprintPrefs = ESSApplication.getInstance().getSharedPreferences("Fingerprint", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = fingerprintPrefs.edit();
				editor.putString("getNewLoginDatas", "Y");
				editor.putString("useFingerprintLogins", "N");
				editor.apply();
				this.fingerprintToggle.setChecked(false);
				this.resetFingerprintButton.setVisibility(View.GONE);
			}
			// Request code 100 is matched in onActivityResult to pick up the selected language.
			if (v.getId() == R.id.TV_language) {
				Intent langIntent = new Intent(getActivity(),
						ESSLanguageSelectorActivity.class);
				startActivityForResult(langIntent, 100);
			}
		} catch (Exception e) {
			EssLog.infoException(logTag, e);
		}
	}

	/**
	 * Shows a non-cancelable warning for a server URL not starting with https; Proceed starts a
	 * new SaveSettingsTask and Cancel only closes the dialog. Each button dismisses only while the
	 * captured dialog is still showing.
	 */
	private void showUrlChangeWarning() {
		if (!isAdded()) {
			return;
		}
		try {

			final AlertDialog dialog = new AlertDialog.Builder(getActivity())
					.create();

			dialog.setMessage(getString(R.string.ess_url_change));
			dialog.setTitle(getString(R.string.ess_security_warning));
			dialog.setIcon(null);
			dialog.setCancelable(false);
			dialog.setButton(AlertDialog.BUTTON_POSITIVE,
					getString(R.string.ess_proceed),
					new android.content.DialogInterface.OnClickListener() {

						@Override
						public void onClick(
								android.content.DialogInterface dialogInterface,
								int which) {
							try {
								if (dialogInterface != null && dialog.isShowing()) {
									dialogInterface.dismiss();
								}
								SettingsFragment2.this.saveTask = new SaveSettingsTask();
								SettingsFragment2.this.saveTask.execute();
							} catch (Exception e) {
								EssLog.infoException(logTag, e);
							}

						}
					});
			dialog.setButton(AlertDialog.BUTTON_NEGATIVE,
					getString(R.string.ess_cancel),
					new android.content.DialogInterface.OnClickListener() {

						@Override
						public void onClick(
								android.content.DialogInterface dialogInterface,
								int which) {
							try {
								if (dialogInterface != null && dialog.isShowing()) {
									dialogInterface.dismiss();
								}
							} catch (Exception e) {
								EssLog.infoException(logTag, e);
							}

						}
					});
			dialog.show();

		} catch (Exception e) {
			EssLog.infoException(logTag, e);
		}

	}

	/**
	 * Same dialog shape as showUrlChangeWarning but for a server that initSession did not trust;
	 * Proceed still starts the save.
	 */
	private void showUntrustedWarning() {
		if (!isAdded()) {
			return;
		}
		try {

			final AlertDialog dialog = new AlertDialog.Builder(getActivity())
					.create();
			dialog.setMessage(getString(R.string.ess_untrusted_msg));
			dialog.setTitle(getString(R.string.ess_security_warning));
			dialog.setIcon(null);
			dialog.setCancelable(false);
			dialog.setButton(AlertDialog.BUTTON_POSITIVE,
					getString(R.string.ess_proceed),
					new android.content.DialogInterface.OnClickListener() {

						@Override
						public void onClick(
								android.content.DialogInterface dialogInterface,
								int which) {
							try {
								if (dialogInterface != null && dialog.isShowing()) {
									dialogInterface.dismiss();
								}
								SettingsFragment2.this.saveTask = new SaveSettingsTask();
								SettingsFragment2.this.saveTask.execute();
							} catch (Exception e) {
								EssLog.infoException(logTag, e);
							}

						}
					});
			dialog.setButton(AlertDialog.BUTTON_NEGATIVE,
					getString(R.string.ess_cancel),
					new android.content.DialogInterface.OnClickListener() {

						@Override
						public void onClick(
								android.content.DialogInterface dialogInterface,
								int which) {
							try {
								if (dialogInterface != null && dialog.isShowing()) {
									dialogInterface.dismiss();
								}
							} catch (Exception e) {
								EssLog.infoException(logTag, e);
							}

						}
					});
			dialog.show();

		} catch (Exception e) {
			EssLog.infoException(logTag, e);
		}

	}

	/**
	 * Called only after the server check succeeds; it writes the visible option toggles to
	 * preferences, commits, and then records the checked theme under the Theme key in properties.
	 * A group with neither radio checked leaves the theme untouched.
	 */
	private void saveSettings() {
		try {
			SharedPreferences.Editor editor = this.prefs.edit();
			if (this.sharedDevToggle.getVisibility() == 0) {
				if (this.sharedDevToggle.isChecked()) {
					editor.putBoolean(getString(R.string.SHARED_DEV), true);
				} else {
					editor.putBoolean(getString(R.string.SHARED_DEV), false);
				}
			}
			if (this.secureLoginCheck.getVisibility() == 0) {
				if (this.secureLoginCheck.isChecked()) {
					editor.putBoolean(getString(R.string.SECURE_LOGIN), true);
				} else {
					editor.putBoolean(getString(R.string.SECURE_LOGIN), false);
				}
			}
			if (this.secureAppCheck.getVisibility() == 0) {
				if (this.secureAppCheck.isChecked()) {
					editor.putBoolean(getString(R.string.SECURE_APP), true);
				} else {
					editor.putBoolean(getString(R.string.SECURE_APP), false);
				}
			}

			editor.commit();
			int themeId = this.themeGroup.getCheckedRadioButtonId();
			if (themeId == R.id.radio_white) {
				properties.setProperty(getString(R.string.Theme), "ThemeWhite");
			} else if (themeId == R.id.radio_black) {
				properties.setProperty(getString(R.string.Theme), "ThemeBlack");
			}

		} catch (Exception e) {
			EssLog.infoException(logTag, e);
		}
	}

	/**
	 * Runs the same URL checks as the save path before fingerprint enrolment: a blank URL alerts
	 * and unchecks the toggle, a non-https URL or an untrusted server asks for confirmation, and a
	 * trusted https server continues directly. Every cancel path unchecks the toggle so it never
	 * stays on without enrolment. Button ids -1 and -2 are the positive and negative dialog
	 * buttons.
	 */
	private void handleFingerprintToggle() {
		if (!isAdded()) return;
		try {
			String server = "";
			if (this.serverUrlField != null && this.serverUrlField.getText().length() > 0) {
				server = this.serverUrlField.getText().toString();
			}

			if (ViewUtils.isBlank(server)) {
				this.baseActivity.showAlert(getString(R.string.ess_setting_hdr), "Enter Server URL");
				this.fingerprintToggle.setChecked(false);

			} else {
				if (!server.startsWith("https://")) {

					final AlertDialog dialog = new AlertDialog.Builder(this.getActivity()).create();
					dialog.setMessage(this.getString(R.string.ess_url_change));
					dialog.setTitle(this.getString(R.string.ess_security_warning));
					dialog.setIcon(null);
					dialog.setCancelable(false);
					dialog.setButton(-1, this.getString(R.string.ess_proceed), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog2, int which) {
							if (dialog2 != null && dialog.isShowing()) {
								dialog2.dismiss();
							}

							SettingsFragment2.this.saveUrlAndContinue();
						}
					});
					dialog.setButton(-2, this.getString(R.string.ess_cancel), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog2, int which) {
							if (dialog2 != null && dialog.isShowing()) {
								dialog2.dismiss();
							}

							SettingsFragment2.this.fingerprintToggle.setChecked(false);
						}
					});
					dialog.show();
				} else {
					boolean trust = RwsHttpClient.initSession(this.getActivity(), server);
					if (trust) {
						this.saveUrlAndContinue();

					} else {

						final AlertDialog dialog = new AlertDialog.Builder(this.getActivity()).create();
						dialog.setMessage(this.getString(R.string.ess_untrusted_msg));
						dialog.setTitle(this.getString(R.string.ess_security_warning));
						dialog.setIcon(null);
						dialog.setCancelable(false);
						dialog.setButton(-1, this.getString(R.string.ess_proceed), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								SettingsFragment2.this.saveUrlAndContinue();
							}
						});
						dialog.setButton(-2, this.getString(R.string.ess_cancel), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								SettingsFragment2.this.fingerprintToggle.setChecked(false);
							}
						});
						dialog.show();
					}
				}
			}
		} catch (Exception e) {
			EssLog.infoException(logTag, e);
		}

	}

	/**
	 * Stores the current URL (without the server probe SaveSettingsTask makes) and the
	 * shared-device flag when that toggle is visible, committing synchronously before the dialog
	 * is added. On API 23 or higher the fingerprint dialog is given the toggle so it can update
	 * it; below that nothing further happens.
	 */
	private void saveUrlAndContinue() {

		try {
			SharedPreferences.Editor editor = this.prefs.edit();
			editor.putString(getString(R.string.AppUrl), this.serverUrlField.getText().toString());
			if (this.sharedDevToggle.getVisibility() == 0) {
				if (this.sharedDevToggle.isChecked()) {
					editor.putBoolean(getString(R.string.SHARED_DEV), true);
				} else {
					editor.putBoolean(getString(R.string.SHARED_DEV), false);
				}
			}
			editor.commit();
			if (Build.VERSION.SDK_INT >= 23) {
				FragmentTransaction transaction = getFragmentManager().beginTransaction();
				FingerprintLoginDialog storeCredentials = new FingerprintLoginDialog();
				((FingerprintLoginDialog) storeCredentials).setFingerprintToggle(fingerprintToggle);
				transaction.add(storeCredentials, "fingerprint menu");
				transaction.commit();
			}
		} catch (Exception e) {
			EssLog.infoException(logTag, e);
		}
	}

	/**
	 * Called after a successful server check. It writes the user name (only when that field is
	 * visible), server URL, RWS URL, domain and language to preferences, with blank fields stored
	 * as empty strings, and reports the URL and domain as Crashlytics keys. It also stores the
	 * domain through StorePulseUtils and shows a non-cancelable saved dialog.
	 */
	private void saveSettingsAndNotify() {
		if (!isAdded()) {
			return;
		}

		try {
			SharedPreferences.Editor editor = this.prefs.edit();
			if (this.userIdField.getVisibility() == View.VISIBLE) {
				String userName = "";
				if (this.userIdField != null
						&& this.userIdField.getText().length() > 0) {

					userName = this.userIdField.getText().toString();
				}

				editor.putString(getString(R.string.UserName), userName);
			}
			String settings = "";
			if (this.serverUrlField != null
					&& this.serverUrlField.getText().length() > 0) {
				settings = this.serverUrlField.getText().toString();
			}
			editor.putString(getString(R.string.AppUrl), settings);

			String rwsUrl = "";
			if (this.rwsUrlField != null
					&& this.rwsUrlField.getText().length() > 0) {
				rwsUrl = this.rwsUrlField.getText().toString();
			}
			editor.putString(getString(R.string.DefaultRWSUrl), rwsUrl);

			String domain = "";
			if (this.domainField != null
					&& this.domainField.getText().length() > 0) {
				domain = this.domainField.getText().toString();
			}
			editor.putString(getString(R.string.DomainKey), domain);
			editor.putString(getString(R.string.AppLanguageCode),
					this.languageCode);
			editor.putString(getString(R.string.AppLanguageDesc),
					this.languageName);

			// Every successful save clears the stored PulseUrl entry.
			editor.remove(this.getString(R.string.PulseUrl));

			editor.commit();
			// AppUrl and DomainKey were both just committed, so these checks pass and the saved
			// values are reported.
			if (this.prefs.contains(getString(R.string.AppUrl))) {
				Crashlytics.setString("serverURL", this.prefs.getString(
						getString(R.string.AppUrl), ""));
			}
			if (this.prefs.contains(getString(R.string.DomainKey))) {
				Crashlytics.setString(
						"domain",
						this.prefs
								.getString(getString(R.string.DomainKey), ""));
			}
			StorePulseUtils.saveDomainIdPref(getActivity(), domain);
			try {

				final AlertDialog dialog = new AlertDialog.Builder(this.baseActivity).create();

				dialog.setTitle(R.string.ess_setting_hdr);
				dialog.setMessage(getString(R.string.ess_setting_saved));
				dialog.setButton(AlertDialog.BUTTON_POSITIVE,
						getString(R.string.ess_ok),
						new android.content.DialogInterface.OnClickListener() {

							@Override
							public void onClick(
									android.content.DialogInterface dialogInterface,
									int which) {
								try {

									if (dialogInterface != null && dialog.isShowing()) {
										dialogInterface.dismiss();
									}

									// Logged-in users go back through the parent listener; others
									// open the login activity with "isFromSettings" set and the
									// host activity is finished.
									if (loggedIn) {
										parentListener.onBack();
									} else {
										Intent i = new Intent(baseActivity, ESSLoginActivity.class);
										i.putExtra("isFromSettings", true);
										startActivity(i);
										baseActivity.finish();
									}
								} catch (Exception e) {
									EssLog.infoException(logTag, e);
								}

							}
						});
				dialog.setCancelable(false);
				dialog.show();

			} catch (Exception e) {
				EssLog.infoException(logTag, e);
			}

		} catch (Exception e) {
			EssLog.infoException(logTag, e);
		}

	}

	/**
	 * onPreExecute copies the field text into the task on the UI thread so the background step
	 * works from that copy. doInBackground runs validateConnection and onPostExecute passes its
	 * code to showResult, where 0 means success, 1 invalid settings, 2 invalid login, 3 an SSL
	 * error and any other value a connection failure.
	 */
	private class SaveSettingsTask extends AsyncTask<Void, Void, Integer> {

		/**
		 * Each snapshot stays empty when its field is empty or the fragment was not added when the
		 * task started.
		 */
		String serverUrl = "";
		String corpUsername = "";
		String corpPassword = "";
		String domain = "";

		@Override
		protected Integer doInBackground(Void... params) {
			return validateConnection(params);
		}

		@Override
		protected void onPostExecute(Integer result) {
			showResult(result);
		}

		@Override
		protected void onPreExecute() {
			if (isAdded() && getActivity() != null) {
				// The progress dialog is hidden in showResult, which hides it only while the
				// fragment is still added.
				app.showProgressDialog(getActivity());
				if (SettingsFragment2.this.serverUrlField != null
						&& SettingsFragment2.this.serverUrlField.getText().length() > 0) {
					this.serverUrl = SettingsFragment2.this.serverUrlField
							.getText().toString();
				}
				if (SettingsFragment2.this.domainField != null
						&& SettingsFragment2.this.domainField.getText().length() > 0) {
					this.domain = SettingsFragment2.this.domainField.getText()
							.toString();
				}
				if (SettingsFragment2.this.corpUsernameField != null
						&& SettingsFragment2.this.corpUsernameField.getText().length() > 0) {
					this.corpUsername = SettingsFragment2.this.corpUsernameField
							.getText().toString();
				}
				if (SettingsFragment2.this.corpPasswordField != null
						&& SettingsFragment2.this.corpPasswordField.getText().length() > 0) {
					this.corpPassword = SettingsFragment2.this.corpPasswordField
							.getText().toString();
				}
			}
		}

		/**
		 * Saves the new URL and corporate credentials before probing, keeping the old URL in
		 * toggledurl. Status 200, 302 or 401 returns 0 and leaves the new URL stored; any other
		 * status puts back the old URL but keeps the new corporate credentials, then returns 1. A
		 * detached fragment or an exception also returns 1.
		 */
		protected Integer validateConnection(Void... params) {
			try {

				if (isAdded() && getActivity() != null) {
					SharedPreferences.Editor editor = SettingsFragment2.this.prefs.edit();
					String toggledurl = SettingsFragment2.this.prefs.getString(
							SettingsFragment2.this
									.getString(R.string.AppUrl), null);
					editor.putString(getString(R.string.AppUrl), this.serverUrl);
					editor.putString("corpUserName", this.corpUsername);
					editor.putString("corpPassword", this.corpPassword);
					editor.commit();
					String valmezaUrl;
					if (this.serverUrl.endsWith("/")) {
						valmezaUrl = this.serverUrl + "views/authenticate/mobile/";

					} else {
						valmezaUrl = this.serverUrl + "/views/authenticate/mobile/";

					}
					// A blank domain is replaced by a fixed default domain; any other domain is
					// upper-cased before being put in the URL.
					if (ViewUtils.isBlank(this.domain)) {
						this.domain = "VALMEZA";
					} else {
						this.domain = this.domain.toUpperCase();
					}

					valmezaUrl = valmezaUrl + this.domain;
					if (!ViewUtils.isBlank(languageCode)) {
						valmezaUrl = valmezaUrl + "/" + languageCode;
					}
					valmezaUrl = valmezaUrl + ".view";
					int status = RwsHttpClient.checkServerStatus(getActivity(), valmezaUrl);

					if (status == 200 || status == 302 || status == 401) {
						return 0;
					} else if ("certificate didn't match".equals(status)) {
						return 3;
					}

					// Restore the previously saved server URL
					editor.putString(getString(R.string.AppUrl), toggledurl);
					editor.commit();
					return 1;
				}
			} catch (Exception e) {
				EssLog.infoException(logTag, e);
			}

			return 1;
		}

		/**
		 * Hides the progress dialog and maps the code; only 0 saves, calling saveSettings before
		 * saveSettingsAndNotify. Nothing runs once the fragment is detached.
		 */
		protected void showResult(Integer result) {
			if (isAdded() && getActivity() != null) {
				try {
					app.hideProgress();
					if (result == 1) {
						baseActivity.showAlert(getString(R.string.ess_setting_hdr), getString(R.string.ess_invalid_settings));
					} else if (result == 2) {
						baseActivity.showAlert(getString(R.string.ess_setting_hdr), getString(R.string.ess_invalid_login));
					} else if (result == 0) {
						saveSettings();
						saveSettingsAndNotify();
					} else if (result == 3) {
						baseActivity.showAlert(getString(R.string.ess_ssl_error_title), getString(R.string.ess_ssl_error_msg));
					} else {
						baseActivity.showAlert(getString(R.string.ess_setting_hdr), getString(R.string.ess_unable_connect_server));
					}
				} catch (Exception e) {
					EssLog.infoException(logTag, e);
				}

			}
		}

	}

	/**
	 * Takes the result from the language selector started with code 100. The name and code are
	 * held in memory and written only on the next successful save; a null data intent throws, and
	 * the exception is caught and logged.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
			try {
				Bundle extras = data.getExtras();
				if (extras != null && extras.containsKey("SEL_ITEM")) {
					this.languageName = extras.getString("SEL_ITEM");
				}
				if (extras != null && extras.containsKey("SEL_ITEM_CODE")) {
					this.languageCode = extras.getString("SEL_ITEM_CODE");
				}

				this.languageText.setText(this.languageName);

			} catch (Exception e) {
				EssLog.infoException(logTag, e);
			}
		}
	}

}
