/*
 * Runs the sign-in screen. It builds a per-domain mobile authentication URL, loads that server
 * page in a WebView, and reads the page back through the LOGINJS JavaScript bridge to decide
 * whether login succeeded. A successful auth response starts a chain: LicenseTask saves product
 * base URLs, ConfigLoadTask loads access-control and configuration JSON into AppState and session
 * values, then device registration runs and the user gets either an update prompt or navigation
 * through onBack. The native LoginTask posts typed credentials directly and joins the same chain
 * at loadConfigData, and saved fingerprint credentials can be typed into the WebView form by
 * script. The Handler, the static progressDialog and the resultPending flag coordinate these
 * callbacks, which arrive on both the UI thread and the bridge thread.
 */
package com.valmeza.android.rws.ess.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.hardware.fingerprint.FingerprintManager;
import android.location.Location;
import android.net.Uri;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.CalendarContract;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;
import android.util.Log;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.HttpAuthHandler;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.valmeza.android.common.ViewUtils;
import com.valmeza.android.gcm.NotificationHelper;
import com.valmeza.android.rws.ess.core.BaseActivity;
import com.valmeza.android.rws.ess.core.ESSApplication;
import com.valmeza.android.rws.ess.core.SessionKey;
import com.valmeza.android.rws.ess.dashboard.ESSSliderActivity;
import com.valmeza.android.rws.ess.dashboard.LogoutTask;
import com.valmeza.android.rws.ess.fingerprint.FingerprintCredentialStore;
import com.valmeza.android.rws.ess.fingerprint.FingerprintLoginDialog;
import com.valmeza.android.rws.ess.fingerprint.FingerprintPopupDialog;
import com.valmeza.android.rws.ess.helpers.ConfigParser;
import com.valmeza.android.rws.ess.helpers.EssLog;
import com.valmeza.android.rws.ess.model.LabeledResponse;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.rws.ess.settings.ESSSettingsView;
import com.valmeza.android.rws.ess.timeclock.ESSLocationActivity;
import com.valmeza.android.rws.ess.timeclock.TimeClockFragment;
import com.valmeza.android.rws.ess.util.AppState;
import com.valmeza.android.rws.ess.util.FieldFactorySelector;
import com.valmeza.android.rws.ess.util.PermissionUtils;
import com.valmeza.android.rws.ess.util.ResourceUtils;
import com.valmeza.android.rws.ess.util.RwsHttpClient;
import com.valmeza.android.rws.ess.views.MySwipeLinearLayout;
import com.valmeza.android.storepulse.data.AppPreferences;
import com.valmeza.android.storepulse.data.EncryptedSharedPreferences;
import com.valmeza.android.storepulse.events.BoolHolder;
import com.valmeza.android.storepulse.project.settings.LoginManager;
import com.valmeza.android.storepulse.util.StorePulseUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hosts both the WebView login and a native credential form. As the OnClickListener for every
 * button, onClick tells them apart by view id.
 */
public class ESSLoginActivity extends BaseActivity implements View.OnClickListener {

	private EditText userIdField;
	private EditText passwordField;

	private TextView forgotPasswordLink;

	private Button loginButton;
	private ImageButton addUserButton;
	private ImageButton clockButton;
	private ImageButton touchButton;
	private LoginTask loginTask;

	/**
	 * Full authentication page URL, assembled in onCreate. Example: app URL "X/", domain "acme"
	 * and language "fr" give "X/views/authenticate/mobile/ACME/fr.view". It is reloaded after each
	 * alert's OK, after a reconnect and before update dialogs.
	 */
	private String url;
	/**
	 * Domain read from the DomainKey preference; it is upper-cased into the URL, and LicenseTask
	 * stores it as the StorePulse domain.
	 */
	private String domain;
	private LinearLayout appNameLayout;
	private LinearLayout loginForm;
	private RelativeLayout kernelLoginFrame;

	private WebView webView;
	/**
	 * Set while TimeClockFragment is shown, so that onBackPressed relaunches this activity instead
	 * of starting the exit sequence.
	 */
	private Boolean clockMode = false;
	private static final String logTag = "$" + ESSLoginActivity.class.getSimpleName() + "$";

	private SharedPreferences appPrefs;
	/**
	 * Starts true and is cleared by the first waiter event carrying false; only after that does a
	 * true event reload the login page.
	 */
	private boolean offlineState = true;
	private boolean sharedDevice = false;
	private ESSApplication app;
	private JavascriptBridge jsBridge = null;
	private Context context;
	/**
	 * Armed by the first back press and cleared 2000 ms later by a posted Runnable; a second press
	 * inside that window exits.
	 */
	private boolean exitPending = false;
	private String securityQuestionPage = "securityQuestion.jsp";
	private int retryCount = 0;
	private FingerprintCredentialStore fingerprintHelper;
	private FingerprintPopupDialog fingerprintDialog;
	private FingerprintCallback fingerprintCallback;
	private SharedPreferences fingerprintPrefs;
	private CancellationSignal cancellationSignal;
	/**
	 * Null until a fingerprint outcome is recorded in this activity. onResume starts an automatic
	 * scan only while it is null, and success or onPause without an active dialog sets it to "Y".
	 */
	private String fingerprintResult;
	/**
	 * True from the moment saved credentials are injected until the handler next restores the
	 * screen. It makes onPageFinished check the page for rejected credentials and keeps the
	 * WebView from being re-shown once.
	 */
	private boolean fromFingerprint;

	private BroadcastReceiver pushReceiver;
	/**
	 * Static, so one dialog reference is shared across activity instances. Each dismissal also
	 * sets it to null because the "== null" checks decide whether a new dialog is created.
	 * LicenseTask and ConfigLoadTask shadow it with their own field.
	 */
	private static ProgressDialog progressDialog;

	/**
	 * Toggle read by the handler. When it is false on entry, the handler sets it true and restores
	 * the buttons and WebView; when it is true, the handler only clears it. Bridge methods set it
	 * before posting to pick one of these two outcomes.
	 */
	private boolean resultPending = false;
	/**
	 * Server failure text captured by the bridge; handler message 1 shows it, or a generic failure
	 * when it is blank, and then resets it to "".
	 */
	private String errorMessage = "";
	/**
	 * URL of the last page whose onPageFinished work ran; a repeated finish for the same URL
	 * returns early, so the bridge is not invoked twice for one page.
	 */
	private String lastUrl = "";
	/**
	 * Counts HTTP auth challenges since onCreate; the second challenge is cancelled and reported
	 * as a wrong user id or password.
	 */
	private int authFailureCount = 0;

	private String newPassword;

	private String registrationId;

	Location lastLocation;

	String timeFormat;

	String dateFormat;

	private AsyncTask<Void, Void, String> registrationTask;

	private boolean hasHttpAuthCredentials;
	private MySwipeLinearLayout swipeLayout;

	/**
	 * Moves bridge results onto the UI thread. Message 0 only dismisses progress and applies the
	 * resultPending toggle. Message 1 also wipes WebView state and shows errorMessage. Message 999
	 * blanks and hides the WebView after a successful auth response.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Messages that arrive after the activity starts finishing are dropped entirely,
			// including the resultPending toggle.
			if (!isFinishing()) {
				try {
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
						progressDialog = null;
					}
				} catch (Exception e) {
					EssLog.infoException(logTag, e);
				}
				try {
					// Clearing cache, SSL choices and history before the alert means the OK
					// button's reload starts from a fresh page.
					if (msg.what == 1) {
						webView.clearCache(true);
						webView.clearSslPreferences();
						webView.clearHistory();
						webView.clearView();
						if (!ViewUtils.isBlank(errorMessage)) {
							showAlert2(getString(R.string.ess_error_title), errorMessage);
						} else {
							showAlert2(getString(R.string.ess_error_title), getString(R.string.ess_failure));
						}
						errorMessage = "";

					} else if (msg.what == 999) {

						// Writes an empty document so the JSON auth response is no longer shown
						// while the license and config tasks run.
						webView.loadUrl("javascript:document.open();document.close();");
						webView.setVisibility(View.GONE);
					}
					// With resultPending true, as set on the success and new-password paths, the
					// flag is only cleared and the buttons and WebView stay as they are.
					if (resultPending) {
						resultPending = false;
					} else {

						resultPending = true;

						if (appPrefs.contains(getString(R.string.SHARED_DEV))) {
							sharedDevice = appPrefs.getBoolean(
									getString(R.string.SHARED_DEV), false);
						}

						if (sharedDevice) {
							clockButton.setVisibility(View.GONE);
						} else {
							clockButton.setVisibility(View.GONE);
						}
						addUserButton.setVisibility(View.VISIBLE);

						// After a fingerprint submit the WebView stays hidden this one time, and
						// the flag is consumed here.
						if (!fromFingerprint) {
							webView.setVisibility(View.VISIBLE);
						} else {
							fromFingerprint = false;
						}
					}

				} catch (Exception e) {
					// If restoring the screen throws, the WebView is still made visible so the
					// user is not left on an empty frame.
					EssLog.infoException(logTag, e);
					if (!isFinishing()) {
						webView.setVisibility(View.VISIBLE);
					}
				}
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ess_activity_login);

		try {
			fingerprintPrefs = ESSApplication.getInstance().getSharedPreferences("Fingerprint", Context.MODE_PRIVATE);
			swipeLayout = (MySwipeLinearLayout) findViewById(R.id.ll_login);
			userIdField = (EditText) findViewById(R.id.ET_user_id);
			passwordField = (EditText) findViewById(R.id.ET_password);
			loginButton = (Button) findViewById(R.id.BTN_login);
			addUserButton = (ImageButton) findViewById(R.id.IV_add_user);
			clockButton = (ImageButton) findViewById(R.id.IV_clock);
			forgotPasswordLink = (TextView) findViewById(R.id.tv_forgot_password);
			webView = (WebView) findViewById(R.id.wv_login);
			loginForm = (LinearLayout) findViewById(R.id.rl_login_form);

			touchButton = (ImageButton) findViewById(R.id.IV_touch);
			// The storage permission is requested only when it is not granted and no rationale is
			// due. Request code 23 has no case in onRequestPermissionsResult, so its result is
			// passed to super only.
			if (ContextCompat.checkSelfPermission(this,
					Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
					&& !ActivityCompat.shouldShowRequestPermissionRationale(this,
							Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

				ActivityCompat.requestPermissions(this,
						new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
						23);
			}
			// Both flags are reset so that only the configuration of this login sets them; onBack
			// reads mobileGeofencingEnabled to choose the next screen.
			AppState.mobileGeofencingEnabled = false;
			AppState.mobileClockEnabled = false;
			try {
				String key = getResources().getString(R.string.api_key);

				if (ViewUtils.enabled) {
					ViewUtils.enabled = false;
				} else {
					ViewUtils.enabled = false;
				}

				appPrefs = ESSApplication.getInstance().getPreferences();
				if (appPrefs.contains(getString(R.string.SHARED_DEV))) {
					sharedDevice = appPrefs.getBoolean(
							getString(R.string.SHARED_DEV), false);
				}

				final SharedPreferences.Editor editor = appPrefs.edit();

				// Marks the user as logged out on every entry; saveLoginPrefs sets the flag back
				// to true only after ConfigLoadTask succeeds.
				editor.putBoolean("isloggedin", false);
				editor.commit();

				String langCode = "";
				if (appPrefs.contains(getString(R.string.AppLanguageCode))) {
					langCode = appPrefs.getString(
							getString(R.string.AppLanguageCode), "");
				}

				if (sharedDevice) {
					clockButton.setVisibility(View.GONE);
					requestCalendarPermission();
				} else {
					clockButton.setVisibility(View.GONE);
				}
				addUserButton.setVisibility(View.VISIBLE);

				// Session cookies and WebView cache are cleared so that a previous server session
				// cannot carry into this login page.
				clearSessionCookies();

				webView.clearCache(true);
				webView.clearSslPreferences();
				webView.clearHistory();
				webView.clearView();
				forgotPasswordLink.setOnClickListener(this);
				app = (ESSApplication) getApplicationContext();

				// A selection callback that refuses to start, together with disabled long-click,
				// keeps the copy and paste menu off both credential fields.
				userIdField.setCustomSelectionActionModeCallback(new NoOpActionModeCallback());
				userIdField.setLongClickable(false);
				passwordField.setCustomSelectionActionModeCallback(new NoOpActionModeCallback());
				passwordField.setLongClickable(false);
				loginButton.setOnClickListener(this);
				touchButton.setOnClickListener(this);
				addUserButton.setOnClickListener(this);
				clockButton.setOnClickListener(this);

				url = RwsHttpClient.getAppUrl(this);

				// With no app URL configured the user is sent to settings. Execution carries on
				// after finish(), and later steps check isFinishing().
				if (ViewUtils.isBlank(url)) {
					Intent intent = new Intent(this, ESSSettingsView.class);
					startActivity(intent);
					finish();
				} else {
					// A trailing slash is dropped before the fixed path is appended, so "X/" and
					// "X" give the same URL.
					if (url.endsWith("/")) {
						url = url.substring(0, url.length() - 1);
					}
					url += "/views/authenticate/mobile/";
					domain = ESSApplication.getInstance().getPreferences().getString(getString(R.string.DomainKey), "");
					String domainName = !ViewUtils.isBlank(domain) ? domain.toUpperCase()
							: "VALMEZA";
					url += domainName;
					if (!ViewUtils.isBlank(langCode)) {
						url += "/" + langCode;
					}
					url += ".view";
				}
				Bundle extras = getIntent().getExtras();
				// A caller that supplies an auth token skips the WebView entirely: the token, and
				// an optional secondary token, go into the session and the license fetch starts.
				if (extras != null && extras.containsKey("authToken")) {
					app.putSessionValue(SessionKey.AUTH_TOKEN, extras.getString("authToken"));

					if (extras.containsKey("secondaryToken")) {
						app.putSessionValue(SessionKey.SECONDARY_KEY,
								extras.getString("secondaryToken"));
					}
					fetchProductLicense();
					return;
				}

				fingerprintDialog = new FingerprintPopupDialog();

				// A pending "clock" target opens the time clock on a non-shared device and returns
				// before the login page loads. On a shared device it shows an error and the login
				// continues.
				if (ESSApplication.pendingTarget.equals("clock")) {
					if (!sharedDevice) {

						fingerprintDialog.cancelScan();
						ESSApplication.pendingTarget = "";
						clockMode = true;
						TimeClockFragment timeClockFragment = new TimeClockFragment();

						getSupportFragmentManager()
								.beginTransaction()
								.replace(R.id.content_frame,
										timeClockFragment).commit();
						findViewById(R.id.content_frame).setVisibility(
								View.VISIBLE);
						return;
					} else {
						if (sharedDevice) {
							showAlert2(getString(R.string.ess_error_title),
									getString(R.string.ess_shared_device_clock_error));
						}
					}
				}
				// Prefills the user id left in the session by an earlier login.
				String id = (String) app.getSessionValue(SessionKey.USER_ID);
				if (!ViewUtils.isBlank(id))
					userIdField.setText(id);
			} catch (Exception e) {
				EssLog.infoException(logTag, e);
				return;
			}
			try {
				if (progressDialog == null) {
					progressDialog = ProgressDialog
							.show(ESSLoginActivity.this,
									"",
									getResources()
											.getString(
													R.string.ess_please_wait));
				}
			} catch (Exception e) {
				EssLog.infoException(logTag, e);
			}

			try {
				RwsHttpClient.sessionExpired = false;
				SharedPreferences credentials = ESSApplication.getInstance().getPreferences();
				authFailureCount = 0;

				String userName = credentials.getString("corpUserName", "");
				String password = credentials.getString("corpPassword", "");

				appNameLayout = (LinearLayout) findViewById(R.id.ll_app_name);
				kernelLoginFrame = (RelativeLayout) findViewById(R.id.kernel_login_frame);

				// Only the frame that holds the WebView is shown; the native form and the app-name
				// header stay hidden.
				loginForm.setVisibility(View.GONE);
				appNameLayout.setVisibility(View.GONE);
				kernelLoginFrame.setVisibility(View.VISIBLE);

				CookieSyncManager.getInstance().sync();
				CookieManager.getInstance().setAcceptCookie(true);

				jsBridge = new JavascriptBridge();

				if (!isFinishing()) {
					webView.loadUrl(url);
					webView.setWebViewClient(new WebViewClient() {

						@Override
						public boolean shouldOverrideUrlLoading(WebView view,
								String url) {
							try {
								if (progressDialog == null) {
									progressDialog = ProgressDialog.show(ESSLoginActivity.this, "", getResources().getString(R.string.ess_please_wait));
								}
							} catch (Exception e) {
								EssLog.infoException(logTag, e);
							}
							return false;
						}

						@Override
						public void onPageStarted(WebView view, String url, Bitmap favicon) {
							try {
								if (!isFinishing()) {
									try {
										if (progressDialog == null) {
											progressDialog = ProgressDialog.show(ESSLoginActivity.this, "", getResources().getString(R.string.ess_please_wait));
										}
									} catch (Exception e) {
										EssLog.infoException(logTag, e);
									}

									// The validateuserlogin response is a JSON result rather than
									// a form, so the WebView and buttons are hidden until the
									// bridge has judged it.
									if (url.contains("/validateuserlogin")) {
										webView.setVisibility(View.INVISIBLE);
										addUserButton.setVisibility(View.GONE);
										clockButton.setVisibility(View.GONE);
									}
								}
							} catch (Exception e) {
								EssLog.infoException(logTag, e);
							}
						}

						@Override
						@SuppressLint("NewApi")
						public void onPageFinished(final WebView view, final String url) {
							try {
								if (!isFinishing()) {
									if (progressDialog != null && progressDialog.isShowing()) {
										progressDialog.dismiss();
										progressDialog = null;
									}
									// Once the progress dialog is dismissed, a second finish for
									// the same URL stops here, before the bridge call and the
									// cookie capture.
									if (lastUrl.equals(url)) {
										return;
									}
									if (url.contains("/validateuserlogin")) {
										webView.setVisibility(View.INVISIBLE);
										addUserButton.setVisibility(View.GONE);
										clockButton.setVisibility(View.GONE);
									}

									// After a fingerprint submit the rendered HTML is read back;
									// the text "are not valid" means the saved credentials were
									// rejected.
									if (fromFingerprint) {
										webView.evaluateJavascript("'<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>';", new ValueCallback() {
											@Override
											public void onReceiveValue(Object html) {
												handleHtml((String) html);
											}

											public void handleHtml(String html) {
												try {
													if (html.contains("are not valid")) {

														// This is the same "Fingerprint" file as
														// fingerprintPrefs. Setting useFingerprintLogins to
														// "N" stops automatic scans, and getNewLoginDatas is
														// set to "Y".
														SharedPreferences.Editor editor = getSharedPreferences("Fingerprint", 0).edit();

														editor.putString("useFingerprintLogins", "N");

														editor.putString("getNewLoginDatas", "Y");

														editor.apply();

														if (!isFinishing()) {
															AlertDialog.Builder builder = new AlertDialog.Builder(ESSLoginActivity.this);
															builder.setTitle("Fingerprint Authentication failed");
															builder.setMessage("Your credentials seem to have changed. Please enter new credentials to re-enable fingerprint login.")
																	.setPositiveButton("Change Credentials",
																			new DialogInterface.OnClickListener() {

																				@Override
																				public void onClick(
																						DialogInterface dialog,
																						int id) {

																					if (!isFinishing()) {
																						FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
																						// Opens FingerprintLoginDialog with END_STATE 1 so
																						// that new credentials can be stored.
																						Fragment prev = new FingerprintLoginDialog();
																						Bundle b2 = new Bundle();
																						b2.putInt("END_STATE", 1);
																						prev.setArguments(b2);
																						ft.add(prev, "fingerprint menu");
																						ft.commit();
																					}
																				}
																			})
																	.setNegativeButton(R.string.ess_cancel,
																			new DialogInterface.OnClickListener() {
																				@Override
																				public void onClick(
																						DialogInterface dialog,
																						int id) {

																					if (!isFinishing()) {
																						// Cancel starts a new copy of this activity with the
																						// isFromSettings extra set.
																						Intent intent = new Intent(ESSLoginActivity.this, ESSLoginActivity.class);
																						intent.putExtra("isFromSettings", true);
																						startActivity(intent);
																					}
																				}
																			});

															builder.setCancelable(false);
															AlertDialog alert = builder.create();
															alert.show();
														}
													}
												} catch (Exception e) {
													EssLog.infoException(logTag, e);
												}
											}
										});
									}

									// Copies the page's cookies into the session map. Each pair is
									// split at its first "=" only, so "a=1; b=x=y; c" gives
									// {a:"1", b:"x=y", c:""}.
									runOnUiThread(new Runnable() {

										@Override
										public void run() {
											String cookies = CookieManager.getInstance().getCookie(url);

											if (!ViewUtils.isBlank(cookies)) {
												String[] temp = cookies.split(";"); //seperate all cookies under this url

												if (temp != null && temp.length > 0) {
													Map<String, String> cookieValues = new HashMap<String, String>();
													for (int i = 0; i < temp.length; i++) {
														String[] pair = temp[i].trim().split("=", 2);
														ch.boye.httpclientandroidlib.impl.cookie.BasicClientCookie2 cookie2 = new ch.boye.httpclientandroidlib.impl.cookie.BasicClientCookie2(pair[0], pair.length > 1 ? pair[1] : "");
														cookieValues.put(cookie2.getName(), cookie2.getValue());
													}
													app.putSessionValue(SessionKey.COOKIE_MAP,
															cookieValues);
												}
											}
										}
									});

									// Sends the whole rendered document to getAuthResponse on the
									// bridge. The name LOGINJS must match the one given to
									// addJavascriptInterface below.
									webView.loadUrl("javascript:LOGINJS.getAuthResponse('<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>');");
									lastUrl = url;
								}
							} catch (Exception e) {
								// Message 0 makes sure the progress dialog is dismissed even when
								// page handling throws.
								handler.sendEmptyMessage(0);
								EssLog.infoException(logTag, e);
							}
						}

						@Override
						public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler,
								String host, String realm) {
							if (!isFinishing()) {

								// Reports whether the WebView may reuse stored HTTP auth
								// credentials. The first challenge proceeds with the stored pair
								// only if that is true and exactly two values exist; otherwise it
								// is cancelled.
								hasHttpAuthCredentials = handler.useHttpAuthUsernamePassword();
								Log.d("onReceivedHttpAuthRequ", "Handler Credentials : " + hasHttpAuthCredentials);
								authFailureCount++;

								// Because the count is not reset between pages, a second challenge
								// anywhere in this activity's life ends the attempt and clears
								// session cookies.
								if (authFailureCount >= 2) {
									handler.cancel();
									showAlert2(getString(R.string.ess_login_alert_hdr), "Incorrect User Id or Password");
									clearSessionCookies();
								} else {
									String[] creds = view.getHttpAuthUsernamePassword(host, realm);
									if (hasHttpAuthCredentials && creds != null && creds.length == 2) {
										handler.proceed(creds[0], creds[1]);
									} else {
										handler.cancel();
									}
								}
							}
						}

						@Override
						public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
							try {
								if (!isFinishing()) {
									if (progressDialog != null && progressDialog.isShowing()) {
										progressDialog.dismiss();
										progressDialog = null;
									}
									AlertDialog.Builder builder = new AlertDialog.Builder(ESSLoginActivity.this);
									String message = getString(R.string.ess_ssl_error_occurred);
									// Known primary errors get a specific message and any other
									// error keeps the generic one; each message then has the
									// continue question appended.
									switch (error.getPrimaryError()) {
									case SslError.SSL_EXPIRED:
										message = getString(R.string.ess_certificate_expired);
										break;
									case SslError.SSL_IDMISMATCH:
										message = getString(R.string.ess_certificate_host_mismatch);
										break;
									case SslError.SSL_NOTYETVALID:
										message = getString(R.string.ess_certificate_not_valid);
										break;
									case SslError.SSL_UNTRUSTED:
										message = getString(R.string.ess_certificate_not_trusted);
										break;
									}
									message += " " + getString(R.string.ess_want_to_continue);

									builder.setTitle(getString(R.string.ess_ssl_error));
									builder.setMessage(message);
									builder.setPositiveButton(getString(R.string.ess_continue), new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											handler.proceed();
										}
									});
									builder.setNegativeButton(getString(R.string.ess_cancel), new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											handler.cancel();
										}
									});
									// Dismissing the dialog by back counts as Cancel, so the
									// SslErrorHandler is always answered with either proceed or
									// cancel.
									builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
										@Override
										public void onCancel(DialogInterface dialog) {
											handler.cancel();
										}
									});
									final AlertDialog dialog = builder.create();
									dialog.show();
								}
							} catch (Exception e) {
								EssLog.infoException(logTag, e);
							}
						}
					});

					WebSettings webSettings;
					webSettings = webView.getSettings();
					webSettings.setJavaScriptEnabled(true);
					// JavaScript must be enabled for the javascript: URLs and evaluateJavascript
					// calls above; the bridge is exposed to page scripts as LOGINJS.
					webView.addJavascriptInterface(jsBridge, "LOGINJS");
				}
				pushReceiver = new BroadcastReceiver() {
					@Override
					public void onReceive(Context context, Intent intent) {
						// Only pushNotification intents produce a toast; registrationComplete is
						// received but ignored.
						if (!intent.getAction().equals("registrationComplete")) {
							if (intent.getAction().equals("pushNotification")) {
								if (!isFinishing()) {
									String message = intent.getStringExtra("message");
									Toast.makeText(getApplicationContext(), "Push notification: " + message, Toast.LENGTH_LONG).show();
									EssLog.debug(logTag, message);
								}
							}
						}
					}
				};

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					fingerprintHelper = new FingerprintCredentialStore(this);
					if (fingerprintPrefs.contains("useFingerprintLogins")) {
						String y = fingerprintPrefs.getString("useFingerprintLogins", null);
						// When fingerprint login is already enabled the touch button is hidden,
						// because onResume starts the scan by itself.
						if (y.equals("Y")) {
							touchButton.setVisibility(View.GONE);
						}
					}
				}

				swipeLayout.setOnSwipeListener(new MySwipeLinearLayout.OnSwipeListener() {

					@Override
					public void onSwipeRight() {
					}

					@Override
					public void onSwipeLeft() {
					}
				});

			} catch (Exception e) {
				EssLog.infoException(logTag, e);
			}
		} catch (Exception e) {
			EssLog.infoException(logTag, e);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		try {
			// The receiver is registered in onResume and unregistered here, so it only receives
			// while the activity is in the foreground.
			LocalBroadcastManager.getInstance(this).unregisterReceiver(pushReceiver);
			// An active dialog has its scan cancelled. If there is no active dialog, the result is
			// marked "Y" so that returning to the screen does not start a new automatic scan.
			if (fingerprintDialog != null && !fingerprintDialog.isCancelled()) {
				fingerprintDialog.cancelScan();
			} else {
				fingerprintResult = "Y";
			}
		} catch (Exception e) {
			EssLog.warnException(logTag, e);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// The same receiver is registered once for each action; onReceive tells them apart by
			// action.
			LocalBroadcastManager.getInstance(this).registerReceiver(pushReceiver, new IntentFilter("registrationComplete"));
			LocalBroadcastManager.getInstance(this).registerReceiver(pushReceiver, new IntentFilter("pushNotification"));
			NotificationHelper.cancelAllNotifications(getApplicationContext());
			// Scans automatically only if no fingerprint outcome has been recorded since this
			// activity was created.
			if (fingerprintResult == null) {
				tryFingerprintLogin();
			}

		} catch (Exception e) {
			EssLog.warnException(logTag, e);
		}
	}

	@Override
	public void onWaiterEvent(BoolHolder boolHolder) {
		super.onWaiterEvent(boolHolder);
		if (!boolHolder.getValue()) {
			offlineState = false;
		}

		// Reloads only on a true event after a false one has been seen. Example: events false then
		// true give one reload; a lone true event does nothing.
		if (!offlineState && boolHolder.getValue()) {
			webView.loadUrl(url);
		}
	}

	/**
	 * addUserFlag is true for a touch-button tap, which skips the check for a saved "Y". Automatic
	 * calls need "Y" and no fingerprint submit already in progress. Both kinds need API 23 or
	 * later, available hardware and the preference key to exist.
	 */
	private void startFingerprintScan(boolean addUserFlag) {
		try {
			if (!isFinishing()) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
						&& fingerprintHelper.isFingerprintAvailable() && fingerprintPrefs.contains("useFingerprintLogins") && (addUserFlag ||
								(fingerprintPrefs.getString("useFingerprintLogins", null).equals("Y") && !fromFingerprint))) {
					// open fingerprintmanager
					try {

						FingerprintManager.CryptoObject crypto = fingerprintHelper.cryptoObject;

						touchButton.setEnabled(true);
						fingerprintCallback = new FingerprintCallback();
						cancellationSignal = new CancellationSignal();
						// A null handler delivers callbacks on the main thread. The dialog gets
						// the same CancellationSignal, so closing it can stop the scanner.
						fingerprintHelper.fingerprintManager.authenticate(crypto,
								cancellationSignal, 0, fingerprintCallback, null);
						fingerprintDialog = new FingerprintPopupDialog();
						fingerprintDialog.setCancellationSignal(cancellationSignal);
						fingerprintDialog.show(getSupportFragmentManager()
								.beginTransaction(), "dialog");

					} catch (SecurityException se) {
						EssLog.warnException(logTag, se);
					}

				}
			}
		} catch (Exception e) {
			EssLog.warnException(logTag, e);
		}
	}

	private void tryFingerprintLogin() {
		startFingerprintScan(false);
	}

	private void clearSessionCookies() {
		try {
			// Removes only session cookies; persistent cookies stay.
			CookieManager.getInstance().removeSessionCookie();
			CookieSyncManager.getInstance().sync();
		} catch (Exception e) {
			EssLog.warnException(logTag, e);
		}
	}

	/**
	 * Only empty strings are rejected, so a field holding just spaces passes. The user id is
	 * checked first, so at most one alert appears.
	 */
	private boolean validateLoginInput() {

		if ("".equals(userIdField.getText().toString())) {
			showAlert2(getString(R.string.ess_login_alert_hdr), getString(R.string.ess_no_user_id_alert));
			return false;
		}

		if ("".equals(passwordField.getText().toString())) {
			showAlert2(getString(R.string.ess_login_alert_hdr), getString(R.string.ess_no_password_alert));
			return false;
		}

		return true;
	}

	@Override
	public void onClick(View v) {
		try {
			// Each branch compares the clicked view's id; only one can match for a given view.
			if (v.getId() == R.id.BTN_login) {
				if (validateLoginInput()) {
					hideKeyboard();
					loginTask = new LoginTask();
					loginTask.execute();
				}
			}

			// Add-user opens settings and finishes, so the login URL is rebuilt when this screen
			// is next created.
			if (v.getId() == R.id.IV_add_user) {
				try {
					if (!isFinishing()) {
						Intent intent = new Intent(this, ESSSettingsView.class);
						startActivity(intent);
						finish();
					}
				} catch (Exception e) {
					EssLog.warnException(logTag, e);
				}
			}

			if (v.getId() == R.id.tv_forgot_password) {
				try {
					if (!isFinishing()) {
						Intent intent = new Intent(this, ESSWebViewActivity.class);
						startActivity(intent);
					}
				} catch (Exception e) {
					EssLog.warnException(logTag, e);
				}
			}

			if (v.getId() == R.id.IV_clock) {
				try {
					// The time clock opens only when an RWS URL is configured; otherwise an error
					// alert is shown.
					if (!ViewUtils.isBlank(RwsHttpClient.getRwsUrl(this))) {
						clockMode = true;
						if (!isFinishing()) {
							TimeClockFragment timeClockFragment = new TimeClockFragment();

							getSupportFragmentManager()
									.beginTransaction()
									.replace(R.id.content_frame,
											timeClockFragment).commit();
							findViewById(R.id.content_frame).setVisibility(
									View.VISIBLE);
						}
					} else {
						showAlert2(
								getString(R.string.ess_error_title),
								getString(R.string.ess_rws_url_not_available));
					}

				} catch (Exception e) {
					EssLog.warnException(logTag, e);
				}
			}
			if (v.getId() == R.id.IV_touch) {

				// Passes true so that a tap can start a scan even when automatic fingerprint login
				// is off.
				startFingerprintScan(true);
			}
		} catch (Exception e) {
			EssLog.infoException(logTag, e);
		}
	}

	private void fetchProductLicense() {
		try {
			LicenseTask licenseTask = new LicenseTask();
			licenseTask.execute();

		} catch (Exception e) {
			EssLog.warnException(logTag, e);
		}
	}

	/**
	 * The chosen language is applied before ConfigLoadTask so that the configuration request and
	 * its messages use it.
	 */
	private void loadConfigData() {
		try {
			app.applyLanguage();
			new ConfigLoadTask().execute();

		} catch (Exception e) {
			EssLog.warnException(logTag, e);
		}
	}

	/**
	 * Picks the screen after login. Without geofencing it goes straight to the slider. With
	 * geofencing it opens the location activity for result 9999, which onActivityResult turns into
	 * a store lookup, or warns when Play services are missing.
	 */
	public void onBack() {
		try {
			if (!AppState.mobileGeofencingEnabled) {
				if (!isFinishing()) {
					Intent intent = new Intent(this, ESSSliderActivity.class);
					startActivity(intent);
					finish();
				}
			} else if (AppState.mobileGeofencingEnabled) {
				if (ViewUtils.isPlayServicesAvailable(this)) {
					if (!isFinishing()) {
						Intent intent = new Intent(this, ESSLocationActivity.class);
						Bundle extras = new Bundle();
						// The location activity receives whether location permission is already
						// granted, rather than asking here.
						if (PermissionUtils.hasLocationPermission(this)) {
							extras.putBoolean("LOCATION_REQUEST_ENABLED", true);
						} else {
							extras.putBoolean("LOCATION_REQUEST_ENABLED", false);
						}
						intent.putExtras(extras);
						startActivityForResult(intent, 9999);
					}
				} else {
					if (!isFinishing()) {
						EssLog.info(logTag, getString(R.string.ess_no_play_services));
						AlertDialog alertDialog = new AlertDialog.Builder(this).create();
						alertDialog.setMessage(getString(R.string.ess_no_play_services));
						alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.ess_ok), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
							}
						});
						alertDialog.setCancelable(false);
						alertDialog.show();
					}
				}
			}

		} catch (Exception e) {
			EssLog.infoException(logTag, e);
		}
	}

	/**
	 * forced selects the dialog with no remind-later choice; url is the store or download link
	 * picked by ConfigLoadTask.
	 */
	public void showAppUpdateDialog(boolean forced, String title, String message, String url) {
		if (forced) {
			showForcedUpdateDialog(title, message, url);
		} else {
			showOptionalUpdateDialog(title, message, url);
		}
	}

	private void showOptionalUpdateDialog(String title, String message, final String url) {
		try {
			if (!isFinishing()) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(title);
				builder.setMessage(message)
						.setCancelable(false)
						.setPositiveButton(getString(R.string.ess_update), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								try {
									if (!isFinishing()) {
										// Update reloads the login page and runs LogoutTask with
										// the update link, so the session ends before the user
										// leaves.
										webView.setVisibility(View.VISIBLE);
										webView.loadUrl(ESSLoginActivity.this.url);
										LogoutTask logoutTask = new LogoutTask(ESSLoginActivity.this, url, true);
										logoutTask.execute();
										dialog.dismiss();
									}
								} catch (Exception e) {
									EssLog.warnException(logTag, e);
								}
							}
						})
						.setNegativeButton(getString(R.string.ess_remind_later), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								if (!isFinishing()) {
									dialog.cancel();
									// Remind-later goes on with the normal flow through onBack.
									onBack();
								}
							}
						});
				final AlertDialog dialog = builder.create();
				dialog.setOnShowListener(new DialogInterface.OnShowListener() {
					@Override
					public void onShow(DialogInterface arg0) {
						// The button is coloured in onShow because AlertDialog buttons exist only
						// once the dialog is shown.
						dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.ess_text_blue));
					}
				});
				dialog.show();
			}
		} catch (Exception e) {
			EssLog.infoException(logTag, e);
		}
	}

	/**
	 * Has only an Update button and cannot be cancelled, so the user cannot go further into the
	 * app from here.
	 */
	private void showForcedUpdateDialog(String title, String message, final String url) {
		try {
			if (!isFinishing()) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(title);
				builder.setMessage(message)
						.setCancelable(false)
						.setPositiveButton(getString(R.string.ess_update), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								try {
									if (!isFinishing()) {
										webView.setVisibility(View.GONE);
										webView.loadUrl(ESSLoginActivity.this.url);
										LogoutTask logoutTask = new LogoutTask(ESSLoginActivity.this, url, true);
										logoutTask.execute();
									}
								} catch (Exception e) {
									EssLog.warnException(logTag, e);
								}
							}
						});
				final AlertDialog dialog = builder.create();
				dialog.setOnShowListener(new DialogInterface.OnShowListener() {
					@Override
					public void onShow(DialogInterface arg0) {
						dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.ess_text_blue));
					}
				});
				dialog.show();
			}
		} catch (Exception e) {
			EssLog.infoException(logTag, e);
		}
	}

	/**
	 * Used for every failure on this screen. Its OK button clears the WebView, shows the login
	 * frame and reloads url, which puts the user back at a fresh login page; the dialog cannot be
	 * cancelled.
	 */
	public void showAlert2(String title, String message) {
		try {
			if (!isFinishing()) {
				AlertDialog alertDialog = new AlertDialog.Builder(this).create();
				alertDialog.setTitle(title);
				alertDialog.setMessage(message);

				alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.ess_ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						webView.clearCache(true);
						webView.clearHistory();
						webView.clearView();
						findViewById(R.id.kernel_login_frame).setVisibility(View.VISIBLE);
						webView.setVisibility(View.VISIBLE);
						addUserButton.setVisibility(View.VISIBLE);
						if (sharedDevice) {
							clockButton.setVisibility(View.GONE);
						} else {
							clockButton.setVisibility(View.GONE);
						}
						addUserButton.setVisibility(View.GONE);

						webView.loadUrl(url);
					}
				});
				alertDialog.setCancelable(false);
				alertDialog.show();
			}
		} catch (Exception e) {
			EssLog.warnException(logTag, e);
		}
	}

	/**
	 * Native login path: posts the typed credentials off the UI thread, then hands the result code
	 * to handleLoginResult on the UI thread.
	 */
	private class LoginTask extends AsyncTask<Void, Void, Integer> {

		@Override
		protected Integer doInBackground(Void... items) {
			return performLogin(items);
		}

		@Override
		protected void onPostExecute(Integer response) {
			handleLoginResult(response);
		}

		@Override
		protected void onPreExecute() {
			// Writes the shared static progressDialog, which handleLoginResult dismisses.
			try {
				if (!isFinishing()) {
					progressDialog = new ProgressDialog(ESSLoginActivity.this);
					progressDialog.setMessage(getString(R.string.ess_please_wait));
					progressDialog.show();
					progressDialog.setCancelable(false);
				}
			} catch (Exception e) {
				EssLog.infoException(logTag, e);
			}
		}

		protected Integer performLogin(Void... items) {
			JSONObject data = new JSONObject();

			try {
				data.put(getString(R.string.userId), userIdField.getText().toString());
				data.put(getString(R.string.password_param), passwordField.getText().toString());
			} catch (JSONException exception) {
				EssLog.warnException(logTag, exception);
			}

			List<String> apiParams = new ArrayList<String>();
			// Both values are URI-encoded before being placed in the template. Example: "a&b"
			// becomes "a%26b", so it cannot split the form body.
			apiParams.add(Uri.encode(userIdField.getText().toString()));
			apiParams.add(Uri.encode(passwordField.getText().toString()));
			String apiUrl = ResourceUtils.formatString(getApplicationContext(), R.string.authenticate_user, apiParams);
			// The template's query (user id and password) goes as the form body, not in the URL.
			int query = apiUrl.indexOf('?');

			String json = RwsHttpClient.send(apiUrl.substring(0, query), apiUrl.substring(query + 1), getString(R.string.POST), "", ESSLoginActivity.this, true);
			// "NC" from RwsHttpClient, or an unparsable body, returns 1. A blank response returns
			// 0 with no token stored.
			if ("NC".equals(json)) {
				return 1;
			}

			if (!ViewUtils.isBlank(json)) {
				try {
					JSONObject authResponse = new JSONObject(json);

					AuthResponse authObject = new AuthResponse();

					if (authResponse.has("expiresOn")) {
						authObject.setExpiresOn(authResponse.getString("expiresOn"));
					}

					if (authResponse.has("token")) {
						authObject.setAuthToken(authResponse.getString("token"));
					}
					// The token is read from the "token" key here, while the bridge reads
					// "authToken"; if the key is absent a null is stored.
					app.putSessionValue(SessionKey.AUTH_TOKEN, authObject.getAuthToken());
					app.putSessionValue(SessionKey.USER_ID, userIdField.getText().toString());

				} catch (JSONException exception) {
					EssLog.warnException(logTag, exception);
					return 1;
				}
			}
			return 0;
		}

		/**
		 * Codes 1 and 2 show the same invalid-login alert; only 0 goes on to loadConfigData.
		 */
		protected void handleLoginResult(Integer response) {
			if (isFinishing()) {
				return;
			}

			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
				progressDialog = null;
			}

			if (response == 1) {
				showAlert2(getString(R.string.ess_login_alert_hdr), getString(R.string.ess_invalid_login));
			} else if (response == 2) {
				showAlert2(getString(R.string.ess_login_alert_hdr), getString(R.string.ess_invalid_login));
			} else if (response == 0) {
				loadConfigData();
			}
		}
	}

	/**
	 * POJO class to map JSON response.
	 *
	 */
	private class AuthResponse {
		private String expiresOn;
		/**
		 * Filled from "token" by LoginTask and from "authToken" by the bridge.
		 */
		private String authToken;
		private String status;
		private String message;

		/**
		 * @param expiresOn the expiresOn to set
		 */
		public void setExpiresOn(String expiresOn) {
			this.expiresOn = expiresOn;
		}

		/**
		 * @return the authToken
		 */
		public String getAuthToken() {
			return authToken;
		}

		/**
		 * @param authToken the authToken to set
		 */
		public void setAuthToken(String authToken) {
			this.authToken = authToken;
		}

		/**
		 * @return the status
		 */
		public String getStatus() {
			return status;
		}

		/**
		 * @param status the status to set
		 */
		public void setStatus(String status) {
			this.status = status;
		}

		/**
		 * @return the message
		 */
		public String getMessage() {
			return message;
		}

		/**
		 * @param message the message to set
		 */
		public void setMessage(String message) {
			this.message = message;
		}
	}

	/**
	 * Async task to fetch product license.
	 *
	 */
	private class LicenseTask extends AsyncTask<Void, Void, String> {
		/**
		 * Shadows the activity's static dialog, so this task shows and dismisses its own.
		 */
		private ProgressDialog progressDialog = null;

		@Override
		protected String doInBackground(Void... items) {
			return fetchLicense(items);
		}

		@Override
		protected void onPostExecute(String response) {
			handleLicenseResult(response);
		}

		@Override
		protected void onPreExecute() {
			try {
				if (!isFinishing()) {
					progressDialog = new ProgressDialog(ESSLoginActivity.this);
					progressDialog.setMessage(getString(R.string.ess_please_wait));
					progressDialog.show();
					progressDialog.setCancelable(false);
				}
			} catch (Exception e) {
				EssLog.infoException(logTag, e);
			}
		}

		protected String fetchLicense(Void... items) {
			String productLicenseJson = "";
			if (!isFinishing()) {
				try {
					Object authToken = app.getSessionValue(SessionKey.AUTH_TOKEN);
					// The token is sent as a single "authToken=" form pair while the content type
					// is JSON. Returns "" if the activity is finishing or the request throws.
					String requestBody = "authToken=" + authToken;
					String postUrl = ResourceUtils.loadString(getApplicationContext(), R.string.product_license_url);
					String contentType = getString(R.string.json);
					productLicenseJson = RwsHttpClient.send(postUrl, requestBody, getString(R.string.POST), contentType, ESSLoginActivity.this, true);
				} catch (Exception exception) {
					EssLog.warnException(logTag, exception);
				}
			}
			return productLicenseJson;
		}

		/**
		 * Reads the "data" array. An "ESS" entry saves DefaultRWSUrl and allows the login to
		 * continue; an "RSP" entry saves the Pulse URL and the StorePulse server and domain.
		 * Example: [{ESS,u1},{RSP,u2}] saves both and calls loadConfigData.
		 */
		protected void handleLicenseResult(String response) {
			try {
				if (isFinishing()) {
					return;
				}

				if (!isFinishing()) {
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
						progressDialog = null;
					}
					try {
						String dataJson = response;

						boolean baseUrlAvailable = false;
						if (!ViewUtils.isBlank(dataJson) && (!"NC".equals(dataJson) || !dataJson.contains("<html"))) {
							JSONObject jsonObject = new JSONObject(dataJson);
							JSONArray resultsJsonArray = jsonObject.getJSONArray("data");
							// Each entry is committed separately, so entries saved before a
							// malformed entry stay saved.
							if (resultsJsonArray != null || resultsJsonArray.length() > 0) {
								SharedPreferences prefs = ESSApplication.getInstance().getPreferences();
								for (int i = 0; i < resultsJsonArray.length(); i++) {
									JSONObject resultJson = resultsJsonArray.getJSONObject(i);
									String productId = resultJson.getString("productId");
									String baseUrl = resultJson.getString("baseUrl");
									SharedPreferences.Editor editor = prefs.edit();
									if (productId.equals("ESS")) {
										editor.putString(getString(R.string.DefaultRWSUrl), baseUrl);

										baseUrlAvailable = true;
									}

									if (productId.equals("RSP")) {
										editor.putString(getString(R.string.PulseUrl), baseUrl);
										StorePulseUtils.saveServerUrl(ESSLoginActivity.this, baseUrl);
										StorePulseUtils.saveDomainIdPref(ESSLoginActivity.this, domain);
									}
									editor.commit();
								}
							}
						}

						// Without an ESS entry the user is told they are not authorized, even when
						// an RSP URL was saved.
						if (baseUrlAvailable) {
							loadConfigData();
						} else {
							showAlert2(getString(R.string.ess_error_title), getString(R.string.ess_user_not_authorized));
						}
					} catch (JSONException jsonEx) {
						// A non-JSON body, such as an error page, is shown as the alert text, and
						// the WebView is shown again behind the alert.
						EssLog.warnException(logTag, jsonEx);
						if (!ViewUtils.isBlank(response)) {
							showAlert2(getString(R.string.ess_error_title), response);
						} else {
							showAlert2(getString(R.string.ess_error_title), "");
						}
						webView.setVisibility(View.VISIBLE);
					}
				}
			} catch (Exception e) {
				EssLog.warnException(logTag, e);
				if (!isFinishing()) {
					showAlert2(getString(R.string.ess_error_title), "");
					webView.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	/**
	 * Methods that page scripts call through the name LOGINJS. They run on a WebView background
	 * thread, so UI changes go through handler or runOnUiThread.
	 */
	class JavascriptBridge {

		@JavascriptInterface
		public void getLoginCookie(String cookie) {
		}

		@JavascriptInterface
		public void getSecurityParam(String tokenValue, String jsessionId) {
			try {
				if (tokenValue != null && tokenValue.length() > 0 && jsessionId != null && jsessionId.length() > 0) {

					RwsHttpClient.queryString = tokenValue + "=" + jsessionId;
				}
				runDeviceRegistration();
			} catch (Exception e) {
				EssLog.warnException(logTag, e);
			}
		}

		@JavascriptInterface
		public void getSecurityParam() {
			try {

				runDeviceRegistration();
			} catch (Exception e) {
				EssLog.warnException(logTag, e);
			}
		}

		@JavascriptInterface
		public void getLoginError(String errorMessage) {
		}

		@JavascriptInterface
		public void getSecurityQuestion() {

			// Posts message 0, which dismisses progress and applies the resultPending toggle.
			handler.sendEmptyMessage(0);
			Log.d("New Pwd", "true");
		}

		@JavascriptInterface
		public void getNewPassword(String newPassword) {
			ESSLoginActivity.this.newPassword = newPassword;
			// "newPwd" only posts 0. Any other value sets resultPending first, so the handler just
			// clears it, and the invalid-login alert follows.
			if (ESSLoginActivity.this.newPassword.equals("newPwd")) {
				handler.sendEmptyMessage(0);
			} else {
				resultPending = true;
				handler.sendEmptyMessage(0);
				// the bridge runs on the WebView's thread; the alert is shown on the UI thread
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showAlert2(getString(R.string.ess_login_alert_hdr), getString(R.string.ess_invalid_login));
					}
				});
			}
		}

		@JavascriptInterface
		public void getAuthResponse(String authResponse) {
			String contentResponse = "";
			try {
				contentResponse = String.valueOf(Html.fromHtml(authResponse));
				if (!ViewUtils.isBlank(authResponse)) {
					if (contentResponse.contains("<html>") || !(contentResponse.startsWith("{"))) {
						resultPending = false;
						handler.sendEmptyMessage(0);
					} else {

						JSONObject jsonObject = new JSONObject(contentResponse);
						AuthResponse authObject = new AuthResponse();

						if (jsonObject.has("message")) {
							authObject.setMessage(jsonObject.getString("message"));
						}

						if (jsonObject.has("status")) {
							authObject.setStatus(jsonObject.getString("status"));
						}

						// A missing status makes getStatus() null, so this line throws and the
						// catch below recovers the message from the raw text.
						if (authObject.getStatus().equals("FAILURE")) {
							errorMessage = authObject.getMessage();
							handler.sendEmptyMessage(1);
						} else {
							if (jsonObject.has("expiresOn")) {
								authObject.setExpiresOn(jsonObject.getString("expiresOn"));
							}

							if (jsonObject.has("authToken")) {
								authObject.setAuthToken(jsonObject.getString("authToken"));
							}
							app.putSessionValue(SessionKey.AUTH_TOKEN, authObject.getAuthToken());
							// Success also needs a non-empty token. A missing authToken leaves it
							// null, which throws into the catch.
							if (authObject.getStatus().equals("SUCCESS") && !authObject.getAuthToken().equals("")) {
								AppPreferences.getInstance().clear();
								SharedPreferences appPreferences = ESSApplication.getInstance().getPreferences();
								SharedPreferences.Editor editor = appPreferences.edit();

								boolean langApp = false;
								// The saved language is kept only when it equals the server's
								// localeCode. Example: saved "fr" and server "fr" are kept; saved
								// "fr" and server "de" reset the app to "Default" with an empty
								// code.
								if (jsonObject.has("localeCode")) {
									String localeCode = jsonObject.getString("localeCode");
									StorePulseUtils.saveDefaultLang(ESSLoginActivity.this, localeCode);
									if (appPreferences != null
											&& !ViewUtils.isBlank(appPreferences.getString(
													getString(R.string.AppLanguageCode), null))
											&& (appPreferences
													.getString(
															getString(R.string.AppLanguageCode),
															"").equals(localeCode))) {
										editor.putString(getString(R.string.AppLanguageCode), localeCode);
										langApp = true;
									}
								}

								if (!langApp) {
									editor.putString(getString(R.string.AppLanguageCode), "");
									editor.putString(getString(R.string.AppLanguageDesc), "Default");
								}
								editor.commit();
								// resultPending true with message 999 hides the WebView and leaves
								// the buttons alone while LicenseTask runs.
								resultPending = true;
								handler.sendEmptyMessage(999);
								fetchProductLicense();
							} else {
								resultPending = false;
								handler.sendEmptyMessage(0);
							}
						}
					}
				} else {
					resultPending = false;
					handler.sendEmptyMessage(0);
				}
			} catch (Exception e) {
				EssLog.infoException(logTag, e);
				resultPending = false;
				// Fallback parse for JSON that could not be processed. Example: {"message":"Bad
				// id","status":"FAILURE"} splits at commas and colons into errorMessage "Bad id".
				// A message that contains a comma or colon is cut at it.
				if (!ViewUtils.isBlank(contentResponse) && !(contentResponse.contains("<html>")) && contentResponse.startsWith("{")) {
					if (contentResponse.contains("FAILURE") || contentResponse.contains("SUCCESS")) {
						String[] tempArray = contentResponse.split(",");
						if (tempArray != null && tempArray.length > 0) {

							for (String temp : tempArray) {
								if (temp.toLowerCase().contains("message")) {
									String[] messageArray = temp.split(":");
									errorMessage = messageArray[1];
									errorMessage = errorMessage.replaceAll("\"", "");
								}
							}
						}

						handler.sendEmptyMessage(1);
					} else {
						handler.sendEmptyMessage(0);
					}
				} else {
					handler.sendEmptyMessage(0);
				}
			}
		}
	}

	/**
	 * Aysnc task to fetch application configuration data.
	 *
	 */
	private class ConfigLoadTask extends AsyncTask<Void, Void, Integer> {
		/**
		 * Shadows the activity's static dialog with this task's own.
		 */
		private ProgressDialog progressDialog = null;

		@Override
		protected Integer doInBackground(Void... items) {
			return loadConfig(items);
		}

		@Override
		protected void onPostExecute(Integer response) {
			handleConfigResult(response);
		}

		@Override
		protected void onPreExecute() {
			try {
				if (!isFinishing()) {
					progressDialog = new ProgressDialog(ESSLoginActivity.this);
					progressDialog.setMessage(getString(R.string.ess_please_wait));
					progressDialog.show();
					progressDialog.setCancelable(false);
				}
			} catch (Exception e) {
				EssLog.infoException(logTag, e);
			}
		}

		/**
		 * Result codes: 0 success, 1 "NC" or an HTML response, 2 HTML, empty or invalid config
		 * JSON, 3 server statusCode -1, 4 blank access-control data or a request exception.
		 */
		protected Integer loadConfig(Void... items) {

			String aclData = "";
			try {
				if (!isFinishing()) {
					String apiUrl = getString(R.string.authorization_resource_control_list);
					String contentType = getString(R.string.json);
					aclData = RwsHttpClient.send(apiUrl, "", getString(R.string.GET), contentType, ESSLoginActivity.this);

					if (ViewUtils.isBlank(aclData)) {
						return 4;
					}
					if ("NC".equals(aclData)) {
						return 1;
					}
					if (aclData.contains("<html")) {
						return 1;
					}
				}

			} catch (Exception exception) {
				EssLog.warnException(logTag, exception);
				return 4;
			}

			try {
				// The raw access-control text is kept in the session; invalid JSON is only logged,
				// and the config request goes ahead.
				app.putSessionValue(SessionKey.AUTHORIZATION_RESOURCE_CONTROL_LIST, aclData);
				AppState.jsonConfig = new JSONObject(aclData);
			} catch (JSONException exception) {
				EssLog.warnException(logTag, exception);
			}

			String configData = "";
			if (!isFinishing()) {
				String apiUrl = ResourceUtils.loadString(getApplicationContext(), R.string.config_data_url);
				String contentType = getString(R.string.json);

				configData = RwsHttpClient.send(apiUrl, "", getString(R.string.GET), contentType, ESSLoginActivity.this);
			}

			SharedPreferences appPreferences = ESSApplication.getInstance().getPreferences();
			String pulseUrl = appPreferences.getString(getString(R.string.PulseUrl), null);

			// Runs before configData is checked. With a Pulse URL saved, a token login through
			// LoginManager decides ALLOW_MY_WORK_INTEGRATION; without one it is false.
			if (!ViewUtils.isBlank(pulseUrl)) {
				LoginManager loginManager = new LoginManager(ESSLoginActivity.this);

				if (loginManager.loginWithAuthToken((String) app.getSessionValue(SessionKey.AUTH_TOKEN))) {
					app.putSessionValue(SessionKey.ALLOW_MY_WORK_INTEGRATION, true);
				} else {
					app.putSessionValue(SessionKey.ALLOW_MY_WORK_INTEGRATION, false);
				}
			} else {
				app.putSessionValue(SessionKey.ALLOW_MY_WORK_INTEGRATION, false);
			}

			if ("NC".equals(configData)) {
				return 1;
			}
			try {

				if (configData.contains("<html"))
					return 2;

				AppState.jsonCache = new JSONObject(configData);

				try {

					if (AppState.jsonCache != null) {
						// Uses the first key under DAY_START_TIME as minutes. Example:
						// {"DAY_START_TIME":{"360":"x"}} gives 360. Otherwise dayStartTime is
						// used, then 0.
						if (AppState.jsonCache.has("codesetIdVsValueVsDescriptionMap") && AppState.jsonCache.getJSONObject("codesetIdVsValueVsDescriptionMap").has("DAY_START_TIME")
								&& (AppState.jsonCache.getJSONObject("codesetIdVsValueVsDescriptionMap").getJSONObject("DAY_START_TIME")).names() != null) {
							AppState.dayStartMinutes = Integer.parseInt((AppState.jsonCache.getJSONObject("codesetIdVsValueVsDescriptionMap").getJSONObject("DAY_START_TIME")).names().getString(0));
						} else if (AppState.jsonCache.has("dayStartTime")) {
							AppState.dayStartMinutes = AppState.jsonCache.getInt("dayStartTime");
						} else {
							AppState.dayStartMinutes = 0;
						}
					} else {
						AppState.dayStartMinutes = 0;
					}
				} catch (JSONException e) {
					EssLog.warnException(logTag, e);
					AppState.dayStartMinutes = 0;
				}

				// Each flag changes only when its key exists; otherwise it keeps the false value
				// set in onCreate. A missing productFeatures object is logged and leaves both
				// flags unchanged.
				try {
					if (AppState.jsonCache.getJSONObject(
							"productFeatures")
							.has("ENABLE_MOBILE_GEOFENCING")) {
						AppState.mobileGeofencingEnabled = AppState.jsonCache
								.getJSONObject("productFeatures")
								.getString("ENABLE_MOBILE_GEOFENCING")
								.equals("Y");
					}
					if (AppState.jsonCache.getJSONObject(
							"productFeatures")
							.has("ENABLE_MOBILE_CLOCK")) {
						AppState.mobileClockEnabled = AppState.jsonCache
								.getJSONObject("productFeatures")
								.getString("ENABLE_MOBILE_CLOCK")
								.equals("Y");
					}
				} catch (JSONException exe) {
					EssLog.warnException(logTag, exe);
				}
				// An empty object returns 2; statusCode -1 returns 3 so that handleConfigResult
				// can show the server's message.
				if (AppState.jsonCache.length() > 0) {
					if (AppState.jsonCache.has("statusCode") && AppState.jsonCache.getInt("statusCode") == -1) {
						return 3;
					} else {
						return 0;
					}
				} else {
					return 2;
				}
			} catch (JSONException exception) {
				EssLog.warnException(logTag, exception);
				return 2;
			}
		}

		/**
		 * Every failure code clears the session and cookies after its alert. Code 0 records the
		 * login, saves preferences, clears the password field, applies feature settings and then
		 * picks the next screen.
		 */
		protected void handleConfigResult(Integer response) {
			try {
				if (isFinishing()) {
					return;
				}

				if (!isFinishing()) {
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
						progressDialog = null;
					}

					if (response == 1) {
						app.clearSession();
						showAlert2(getString(R.string.ess_login_alert_hdr), getString(R.string.ess_unable_connect_server));
						clearSessionCookies();
					} else if (response == 2) {
						app.clearSession();
						showAlert2(getString(R.string.ess_login_alert_hdr), getString(R.string.ess_unable_connect_server));
						clearSessionCookies();
					} else if (response == 3) {
						app.clearSession();
						try {
							showAlert2(getString(R.string.ess_login_alert_hdr), AppState.jsonCache.getString("message"));
						} catch (JSONException e) {
							showAlert2(getString(R.string.ess_login_alert_hdr), getString(R.string.ess_unable_connect_server));
							EssLog.warnException(logTag, e);
						}
						clearSessionCookies();
					} else if (response == 4) {
						app.clearSession();
						showAlert2(getString(R.string.ess_login_alert_hdr), getString(R.string.ess_authorization_error));
						clearSessionCookies();
					} else if (response == 0) {
						AppState.isLoggedIn = true;
						try {
							// Copies the employee id into the session and tags the crash reporter
							// with user details; a missing field is logged and the rest of this
							// step is skipped.
							JSONObject jsonObj = AppState.jsonCache.getJSONObject("associateBasicDetailsBO");
							app.putSessionValue(SessionKey.USER_ID, jsonObj.getString("employeeId"));
							Crashlytics.setUserIdentifier(jsonObj.getString("systemUserId"));
							Crashlytics.setUserName(jsonObj.getString("displayName"));
							Crashlytics.setInt("personId", jsonObj.getInt("personId"));
							Crashlytics.setString("homeUnitId", jsonObj.getString("homeUnitId"));
							Crashlytics.setString("profileId", AppState.jsonCache.getString("loggedInUserProfileId"));
						} catch (Exception ex) {
							EssLog.infoException(logTag, ex);
						}

						saveLoginPrefs();

						passwordField.setText("");

						if (AppState.jsonCache != null) {
							try {
								String enable24HrTime;
								// A TIME_FORMAT containing "A/P" gives 12-hour display, stored as
								// "N"; for example "hh:mm A/P" gives "N", and "HH:mm" gives "Y".
								if (AppState.jsonCache.getJSONObject("productFeatures").getString("TIME_FORMAT").toUpperCase(Locale.getDefault()).contains("A/P")) {
									enable24HrTime = "N";
								} else {
									enable24HrTime = "Y";
								}

								Boolean enableCrossSite = false;
								if (AppState.jsonCache.getJSONObject("productFeatures").has("ENABLE_CROSS_SITE")) {
									enableCrossSite = AppState.jsonCache.getJSONObject("productFeatures").getString("ENABLE_CROSS_SITE").toUpperCase(Locale.getDefault()).equals("Y");
								}

								if (AppState.jsonCache.getJSONObject("productFeatures").has("RTA_INTEGRATION")) {
									AppState.rtaIntegration = AppState.jsonCache.getJSONObject("productFeatures").getString("RTA_INTEGRATION").toUpperCase(Locale.getDefault()).equals("Y");
								} else {
									AppState.rtaIntegration = false;
								}

								if (AppState.jsonCache.getJSONObject("productFeatures").has("ENABLE_TWO_STEP_APPROVAL_SHARE")) {
									AppState.twoStepApprovalShare = AppState.jsonCache.getJSONObject("productFeatures").getString("ENABLE_TWO_STEP_APPROVAL_SHARE").toUpperCase(Locale.getDefault()).equals("Y");
								} else {
									AppState.twoStepApprovalShare = false;
								}

								app.putSessionValue(SessionKey.ENABLE_CROSS_SITE, enableCrossSite);
								// The weekStart value is stored into AppState.dayStart, and
								// maxOrgLevel into AppState.weekStart.
								if (AppState.jsonCache.has("weekStart")) {
									AppState.dayStart = AppState.jsonCache.getInt("weekStart");
								}

								if (AppState.jsonCache.has("maxOrgLevel")) {
									AppState.weekStart = AppState.jsonCache.getInt("maxOrgLevel");
								}

								if (!ViewUtils.isBlank(enable24HrTime)) {
									properties.setProperty(getString(R.string.USE_24HR_FMT), enable24HrTime);
								}

								if (AppState.jsonCache.has("dateFormat")) {
									String tempDateFormat = AppState.jsonCache.getString("dateFormat");
									if (!ViewUtils.isBlank(tempDateFormat)) {
										// A dateFormat starting with "D" in any case, such as
										// "dd-MMM-yyyy", selects the day-first patterns. Any other
										// value, a blank value or a missing key selects
										// month-first.
										if (tempDateFormat.toUpperCase().startsWith("D")) {
											AppState.dateTimeFormat12 = "dd/MM/yyyy hh:mm a";
											AppState.dateTimeFormat24 = "dd/MM/yyyy HH:mm";
											AppState.dateTimeFormat12Alt = "dd/MM/yyyy hh:mm a";
											AppState.dateFormatWeekdayMonthDay = "EEE, dd MMM";
											AppState.dateFormatMonthDayYear = "dd MMM yyyy";
											AppState.dateFormatSlashed = "dd/MM/yyyy";
											AppState.dateFormatWeekdayMonthLong = "EEE, dd MMMM";
										} else {
											AppState.dateTimeFormat12 = "MM/dd/yyyy hh:mm a";
											AppState.dateTimeFormat24 = "MM/dd/yyyy HH:mm";
											AppState.dateTimeFormat12Alt = "MM/dd/yyyy hh:mm a";
											AppState.dateFormatWeekdayMonthDay = "EEE, MMM dd";
											AppState.dateFormatMonthDayYear = "MMM dd yyyy";
											AppState.dateFormatSlashed = "MM/dd/yyyy";
											AppState.dateFormatWeekdayMonthLong = "EEE, MMMM dd";
										}
									} else {
										AppState.dateTimeFormat12 = "MM/dd/yyyy hh:mm a";
										AppState.dateTimeFormat24 = "MM/dd/yyyy HH:mm";
										AppState.dateTimeFormat12Alt = "MM/dd/yyyy hh:mm a";
										AppState.dateFormatWeekdayMonthDay = "EEE, MMM dd";
										AppState.dateFormatMonthDayYear = "MMM dd yyyy";
										AppState.dateFormatSlashed = "MM/dd/yyyy";
										AppState.dateFormatWeekdayMonthLong = "EEE, MMMM dd";
									}

								} else {
									AppState.dateTimeFormat12 = "MM/dd/yyyy hh:mm a";
									AppState.dateTimeFormat24 = "MM/dd/yyyy HH:mm";
									AppState.dateTimeFormat12Alt = "MM/dd/yyyy hh:mm a";
									AppState.dateFormatWeekdayMonthDay = "EEE, MMM dd";
									AppState.dateFormatMonthDayYear = "MMM dd yyyy";
									AppState.dateFormatSlashed = "MM/dd/yyyy";
									AppState.dateFormatWeekdayMonthLong = "EEE, MMMM dd";
								}

								// The codes are matched as substrings. Example: "BA,OC" enables
								// base and on-call and disables preferred. A blank value disables
								// all three, and a missing key enables all three.
								if (AppState.jsonCache.getJSONObject("productFeatures").has("AVAILABILITY_OPTIONS")) {
									String availabilityOptions = AppState.jsonCache.getJSONObject("productFeatures").getString("AVAILABILITY_OPTIONS");
									if (!ViewUtils.isBlank(availabilityOptions)) {
										if (availabilityOptions.toUpperCase().contains("BA")) {
											app.putSessionValue(SessionKey.DISPLAY_BASE_AVAILABILITY, true);
										} else {
											app.putSessionValue(SessionKey.DISPLAY_BASE_AVAILABILITY, false);
										}

										if (availabilityOptions.toUpperCase().contains("PR")) {
											app.putSessionValue(SessionKey.DISPLAY_PREFERRED_AVAILABILITY, true);
										} else {
											app.putSessionValue(SessionKey.DISPLAY_PREFERRED_AVAILABILITY, false);
										}

										if (availabilityOptions.toUpperCase().contains("OC")) {
											app.putSessionValue(SessionKey.DISPLAY_ON_CALL_AVAILABILITY, true);
										} else {
											app.putSessionValue(SessionKey.DISPLAY_ON_CALL_AVAILABILITY, false);
										}
									} else {
										app.putSessionValue(SessionKey.DISPLAY_BASE_AVAILABILITY, false);
										app.putSessionValue(SessionKey.DISPLAY_PREFERRED_AVAILABILITY, false);
										app.putSessionValue(SessionKey.DISPLAY_ON_CALL_AVAILABILITY, false);
									}

								} else {
									app.putSessionValue(SessionKey.DISPLAY_BASE_AVAILABILITY, true);
									app.putSessionValue(SessionKey.DISPLAY_PREFERRED_AVAILABILITY, true);
									app.putSessionValue(SessionKey.DISPLAY_ON_CALL_AVAILABILITY, true);
								}
							} catch (JSONException ex) {
								EssLog.warnException(logTag, ex);
							}
						}
						// Runs before any dialog or navigation below, so registration does not
						// wait for the user.
						registerDeviceAfterLogin();
						try {
							// A login warning takes priority: OK on it opens the slider directly,
							// and the update check is skipped.
							if (!ViewUtils.isBlank(AppState.jsonCache.optString("loginWarningMsg"))) {
								if (!isFinishing()) {
									AlertDialog.Builder builder = new AlertDialog.Builder(ESSLoginActivity.this);
									builder.setTitle(R.string.ess_login_alert_hdr);
									builder.setMessage(AppState.jsonCache.getString("loginWarningMsg"))
											.setPositiveButton(R.string.ess_ok, new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int id) {
													if (!isFinishing()) {
														Intent intent = new Intent(ESSLoginActivity.this, ESSSliderActivity.class);

														startActivity(intent);

														finish();
													}
												}
											});

									AlertDialog alert = builder.create();
									alert.show();
								}

							} else if (AppState.jsonCache.has("uicMap") && AppState.jsonCache.get("uicMap") != null) {
								JSONObject uicJson = (JSONObject) AppState.jsonCache.get("uicMap");

								if (uicJson.has("essAppUpdate")) {
									JSONObject essAppJson = uicJson.getJSONObject("essAppUpdate");
									if (essAppJson != null) {
										String title = essAppJson.getString("ESSAppUpdateTitle");
										String message = essAppJson.getString("ESSAppUpdateMessage");
										String downloadUrl = essAppJson.getString("ESSDownloadLinkURL");
										String androidPlayStoreUrl = essAppJson.getString("ESSAndroidPlayStoreURL");
										boolean enableESSForceUpdate = essAppJson.getBoolean("enableESSForceUpdate");
										boolean enableESSUpdate = essAppJson.getBoolean("enableESSUpdate");
										String serverAppVersion = essAppJson.getString("ESSAndroidAppVersion");
										if (enableESSUpdate) {
											String app_ver = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
											// When the installer for this package is blank, the
											// installer of the named package is used instead.
											String installer = getPackageManager().getInstallerPackageName(getPackageName());
											if (ViewUtils.isBlank(installer)) {
												installer = getPackageManager().getInstallerPackageName("com.valmeza.android.rws.ess.quickcheck.quickchek");
											}

											// Equal versions, or an installed version at least the
											// server's, carry on through onBack. Example: app
											// "2.3" and server "2.3" continue; an older app gets
											// the update dialog.
											if (serverAppVersion.equals(app_ver) || ConfigParser.isVersionAtLeast(app_ver, serverAppVersion)) {
												onBack();
											} else {
												// Installs from either listed installer package get
												// the store link; all others get the direct download
												// link.
												if (!ViewUtils.isBlank(installer) && (
														"com.android.vending".equals(installer) ||
														"com.google.android.packageinstaller".equals(installer))) {
													showAppUpdateDialog(enableESSForceUpdate, title, message, androidPlayStoreUrl);
												} else {
													showAppUpdateDialog(enableESSForceUpdate, title, message, downloadUrl);
												}
											}
										} else {
											onBack();
										}
									} else {
										onBack();
									}
								} else {
									onBack();
								}
							} else {
								onBack();
							}

						} catch (JSONException e) {
							// Malformed update data does not block login; the slider opens.
							EssLog.warnException(logTag, e);
							if (!isFinishing()) {
								Intent intent = new Intent(ESSLoginActivity.this, ESSSliderActivity.class);
								startActivity(intent);
								finish();
							}
						} catch (Exception e) {

							EssLog.infoException(logTag, e);
						}
					}
				}
			} catch (Exception ex) {
				EssLog.warnException(logTag, ex);
				showAlert2(getString(R.string.ess_login_alert_hdr), getString(R.string.ess_unable_connect_server));
			}
		}
	}

	/**
	 * Saves the user name, the logged-in flag and the time and date formats. If reading the
	 * formats throws, the fields keep their earlier values, which are null on the first login, and
	 * are still written.
	 */
	private void saveLoginPrefs() {
		try {
			SharedPreferences prefs = ESSApplication.getInstance().getPreferences();
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString(getString(R.string.UserName), userIdField.getText().toString());
			editor.putBoolean("isloggedin", true);

			try {
				JSONObject PrefferenceObj = AppState.jsonCache.getJSONObject("productFeatures");
				timeFormat = PrefferenceObj.getString("TIME_FORMAT");
				dateFormat = AppState.jsonCache.getString("dateFormat");
			} catch (JSONException e) {
				EssLog.warnException(logTag, e);
			}
			editor.putString("timeformat", timeFormat);
			editor.putString("dateFormat", dateFormat);
			editor.commit();
		} catch (Exception e) {
			EssLog.infoException(logTag, e);
		}
	}

	public void registerDeviceAfterLogin() {
		try {
			runDeviceRegistration();
		} catch (Exception e) {
			EssLog.warnException(logTag, e);
		}
	}

	@SuppressLint("StaticFieldLeak")
	private void runDeviceRegistration() {
		final Context context1 = ESSLoginActivity.this;
		@SuppressLint("StaticFieldLeak")
		final Activity activity = this;
		registrationTask = new AsyncTask<Void, Void, String>() {

			@Override
			protected String doInBackground(Void... arg0) {
				List<String> urlParams = new ArrayList<String>();
				if (activity != null) {

					// When reached from the bridge before ConfigLoadTask, this reads whatever
					// AppState.jsonCache holds. A failure is logged, and the URL parameters then
					// hold only the device type.
					try {
						String employeeId = AppState.jsonCache.getJSONObject("associateBasicDetailsBO")
								.getString("employeeId");
						urlParams.add(employeeId);

					} catch (Exception e) {
						EssLog.infoException(logTag, e);
					}
					if (StorePulseUtils.isTablet(activity)) {
						urlParams.add("ANDRIODTABLET");
					} else {
						urlParams.add("ANDRIODPHONE");
					}

					try {
						SharedPreferences appPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
						// The token is taken from default preferences first and, if that is blank,
						// from the encrypted FCM preferences.
						registrationId = appPreferences.getString("REGISTRATION_ID", "");
						if (ViewUtils.isBlank(registrationId)) {
							SharedPreferences fcmPrefs = EncryptedSharedPreferences.open(getApplicationContext(), context1.getString(R.string.mwconfig_fcmPreferences));
							registrationId = fcmPrefs.getString(context1.getString(R.string.mwconfig_fcmToken), "");
						}

						String postUrl = ResourceUtils.formatString(activity, R.string.unregister_device_new, urlParams);

						JSONObject data = new JSONObject();
						data.put(context1.getString(R.string.REGISTRATION_ID), registrationId);

						String postData = data.toString();

						String contentType = context1.getString(R.string.json);
						String response = RwsHttpClient.send(postUrl, postData, context1.getString(R.string.POST), contentType, activity, false);
						EssLog.debug(context1.getString(R.string.ess_unreg_resp), context1.getString(R.string.ess_unreg_resp) + " :" + response);
						Log.e(context1.getString(R.string.ess_unreg_resp), response);

						LabeledResponse labeledResponse = (LabeledResponse) new FieldFactorySelector().createField(response, 17, "JSON", activity);

						if (labeledResponse == null) {
							try {

								postUrl = ResourceUtils.formatString(activity, R.string.unregister_device_using_employee, urlParams);
								contentType = context1.getString(R.string.json);

								response = RwsHttpClient.send(postUrl, "", context1.getString(R.string.ESS_DELETE), contentType, activity, false);

								EssLog.debug(context1.getString(R.string.ess_unreg_resp), context1.getString(R.string.ess_unreg_resp) + " :" + response);
								Log.e(context1.getString(R.string.ess_unreg_resp), response);

							} catch (Exception e) {
								EssLog.infoException(logTag, e);
							}
						}

					} catch (Exception exception) {
						EssLog.infoException(logTag, exception);
					}

					try {

						if (activity != null && !sharedDevice) {
							SharedPreferences appPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
							registrationId = appPreferences.getString("REGISTRATION_ID", "");
							if (ViewUtils.isBlank(registrationId)) {
								SharedPreferences fcmPrefs = EncryptedSharedPreferences.open(getApplicationContext(), context1.getString(R.string.mwconfig_fcmPreferences));
								registrationId = fcmPrefs.getString(context1.getString(R.string.mwconfig_fcmToken), "");
							}
							String postUrl = ResourceUtils.formatString(activity, R.string.register_device, urlParams);

							JSONObject data = new JSONObject();
							data.put(context1.getString(R.string.REGISTRATION_ID), registrationId);

							String postData = data.toString();

							String contentType = context1.getString(R.string.json);
							String response = RwsHttpClient.send(postUrl, postData, context1.getString(R.string.POST), contentType, activity, false);
							EssLog.debug(context1.getString(R.string.ess_reg_resp), context1.getString(R.string.ess_reg_resp) + " :" + response);
							Log.e(context1.getString(R.string.ess_reg_resp), response);
						}
					} catch (Exception exception) {
						EssLog.infoException(logTag, exception);
					}
				}
				// Returns the shared registrationId field, which is whatever the latest lookup in
				// this method set.
				return registrationId;
			}

			@Override
			protected void onPostExecute(String regId) {
				try {
					// Needs the employee id from the configuration; if it is missing, nothing is
					// saved and the error is logged.
					saveRegistrationPrefs(context1, regId, AppState.jsonCache.getJSONObject("associateBasicDetailsBO").getString("employeeId"));
				} catch (Exception e) {
					EssLog.warnException(logTag, e);
				}
			}
		};
		registrationTask.execute(null, null, null);
	}

	private SharedPreferences getPrefs(Context context) {
		// A private preferences file named after this class, separate from the app-wide
		// preferences.
		return getSharedPreferences(
				ESSLoginActivity.class.getSimpleName(),
				Context.MODE_PRIVATE);
	}

	/**
	 * Returns 0 for a null context or missing package info; a missing package is rethrown as a
	 * RuntimeException.
	 */
	private static int getAppVersionCode(Context context) {
		if (context != null) {
			try {
				PackageManager pm = context.getPackageManager();
				PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
				if (pi != null) {
					return pi.versionCode;
				}
				return 0;
			} catch (PackageManager.NameNotFoundException e) {
				EssLog.infoException(logTag, e);
				throw new RuntimeException("Could not get package name: " + e);
			}
		}
		return 0;
	}

	private void saveRegistrationPrefs(Context context, String regId, String empId) {
		if (!isFinishing()) {
			try {
				SharedPreferences prefs = getPrefs(ESSLoginActivity.this);
				int appVer = ESSLoginActivity.getAppVersionCode(ESSLoginActivity.this);
				SharedPreferences.Editor editor = prefs.edit();

				// The version code is stored as text, and the employee id goes under the UserName
				// key of this class's own file.
				editor.putString(getString(R.string.registration_id), regId);
				editor.putString(getString(R.string.appVersion), "" + appVer);
				editor.putString(getString(R.string.UserName), empId);
				editor.commit();
			} catch (Exception e) {
				EssLog.infoException(logTag, e);
			}
		}
	}

	@Override
	public void onBackPressed() {
		try {
			// In clock mode, back relaunches this activity with CLEAR_TOP, which leaves the time
			// clock.
			if (clockMode) {
				Intent intent = new Intent(ESSLoginActivity.this, ESSLoginActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);

			} else {
				// A second press inside the 2000 ms window finishes the activity, moves the task
				// back and kills the process, so the lines after it do not run.
				if (exitPending) {
					finish();
					moveTaskToBack(true);
					android.os.Process.killProcess(android.os.Process.myPid());
				}
				exitPending = true;
				ViewUtils.showToast(R.string.ess_exit_msg, getApplicationContext());
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						exitPending = false;
					}
				}, 2000);
			}
		} catch (Exception e) {
			EssLog.infoException(logTag, e);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// 9999 is both the request code sent by onBack and the result code expected from the
		// location activity; the location extra is optional.
		if (requestCode == 9999 && resultCode == 9999) {
			if (intent != null && intent.getExtras() != null
					&& intent.getExtras().containsKey("LOCATION")) {
				lastLocation = ((Location) intent.getExtras().getParcelable("LOCATION"));
			}
			new StoreLookupTask().execute();
		}
	}

	/**
	 * Async task to lookup store information.
	 *
	 */
	private class StoreLookupTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... items) {
			return fetchStoreInfo(items);
		}

		@Override
		protected void onPostExecute(String response) {
			handleStoreResult(response);
		}

		/**
		 * Progress goes through the application object, and any dialog already showing is
		 * dismissed first.
		 */
		@Override
		protected void onPreExecute() {
			if (!isFinishing()) {
				app.dismissProgress();
				app.showProgress(ESSLoginActivity.this);
			}
		}

		protected String fetchStoreInfo(Void... items) {

			JSONObject data = new JSONObject();
			try {

				if (!isFinishing()) {
					// Without a location fix, "0" is sent for both coordinates; otherwise values
					// are formatted with Locale.US "%f", for example 12.5 becomes "12.500000".
					if (lastLocation == null) {
						try {
							data.put("latitude", "0");
							data.put("longitude", "0");
						} catch (JSONException exception) {
							EssLog.warnException(logTag, exception);
						}
					} else {
						try {
							data.put("latitude", String.format(Locale.US, "%f", lastLocation.getLatitude()));
							data.put("longitude", String.format(Locale.US, "%f", lastLocation.getLongitude()));
						} catch (JSONException exception) {
							EssLog.warnException(logTag, exception);
						}

					}
					String postUrl = ResourceUtils.loadString(ESSLoginActivity.this, R.string.store_search);
					String postData = data.toString();

					String contentType = getString(R.string.json);
					return RwsHttpClient.send(postUrl, postData, getString(R.string.POST), contentType, ESSLoginActivity.this, false);
				}
			} catch (Exception e) {
				EssLog.infoException(logTag, e);
			}
			// Null is returned when the activity is finishing or the request throws.
			return null;
		}

		protected void handleStoreResult(String response) {
			if (isFinishing()) {
				return;
			}
			if (!isFinishing()) {
				app.dismissProgress();
				boolean overrideGeoFence = false;
				try {
					// A null response throws here, and the outer catch only logs it, so the
					// withinStore, storeId and storeName values are not updated.
					if (!response.equals("NC")) {
						try {
							JSONObject outer = new JSONObject(response);
							AppState.storeSearchCompleted = true;
							int statusCode = outer.getInt("statusCode");
							// Only statusCode 1 places the user inside a store with its id and
							// name; any other code or unparsable JSON clears them.
							if (statusCode == 1) {
								String storeId = outer.getString("storeId");
								String storeName = outer.getString("storeName");

								AppState.withinStore = true;
								AppState.storeId = storeId;
								AppState.storeName = storeName;
							} else {
								AppState.withinStore = false;
								AppState.storeId = "";
								AppState.storeName = "";
							}
						} catch (JSONException exception) {
							EssLog.warnException(logTag, exception);
							AppState.withinStore = false;
							AppState.storeId = "";
							AppState.storeName = "";
						}
					} else {
						AppState.withinStore = false;
						AppState.storeId = "";
						AppState.storeName = "";
					}
				} catch (Exception e) {
					EssLog.infoException(logTag, e);
				}

				try {
					JSONObject geoFenceOptions = AppState.jsonCache.getJSONObject("geoFenceMenuOptions");
					Iterator<String> keys = geoFenceOptions.keys();

					Boolean found = false;

					try {
						// An OVERRIDE_GEO_FENCE entry whose first element has "third" equal to "Y"
						// lets the user in wherever they are.
						if (AppState.jsonCache != null && AppState.jsonCache.has("empAttr2EmpAttrDetailsMap") && !ViewUtils.isBlank(String.valueOf(AppState.jsonCache.get("empAttr2EmpAttrDetailsMap")))
								&& !String.valueOf(AppState.jsonCache.get("empAttr2EmpAttrDetailsMap")).equals("null") && AppState.jsonCache.getJSONObject("empAttr2EmpAttrDetailsMap").has("OVERRIDE_GEO_FENCE")) {

							JSONArray detailsArray = AppState.jsonCache.getJSONObject("empAttr2EmpAttrDetailsMap").getJSONArray("OVERRIDE_GEO_FENCE");
							if (detailsArray != null && detailsArray.length() > 0) {
								JSONObject detailsObject = detailsArray.getJSONObject(0);
								if (detailsObject.has("third")) {
									overrideGeoFence = "Y".equals(detailsObject.getString("third"));
								}
							}
						}
					} catch (JSONException exe) {
						EssLog.warnException(logTag, exe);
					}

					if (!overrideGeoFence) {
						while (keys.hasNext()) {
							String key = keys.next();
							String value = AppState.jsonCache.getJSONObject("geoFenceMenuOptions").getString(key);
							// "G" allows login anywhere, "S" only inside a store, and "OS" only
							// outside one. Example: {a:"S", b:"OS"} with withinStore false skips
							// a, matches b and allows login.
							if (value.equals("G") || value.equals("S") && AppState.withinStore) {
								found = true;
								break;
							} else if (value.equals("OS") && !AppState.withinStore) {
								found = true;
								break;
							}
						}
					} else {
						found = true;
					}

					// With no matching option, the session and the cached configuration are
					// dropped and the user stays on the login screen.
					if (!found) {
						showAlert2(getString(R.string.ess_unable_login), getString(R.string.ess_used_within_store_msg));
						clearSessionCookies();
						app.clearSession();
						AppState.jsonCache = null;
					} else {

						Intent intent = new Intent(ESSLoginActivity.this, ESSSliderActivity.class);
						startActivity(intent);
						finish();
					}
				} catch (JSONException ex) {
					EssLog.warnException(logTag, ex);
				}
			}
		}
	}

	/**
	 * Returning false from onCreateActionMode stops the text-selection menu from appearing on the
	 * credential fields.
	 */
	private class NoOpActionModeCallback implements ActionMode.Callback {
		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			return false;
		}

		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			return false;
		}

		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			return false;
		}

		@Override
		public void onDestroyActionMode(ActionMode mode) {}
	}

	/**
	 * Requests write access first (code 114), then read access (code 115), then deletes the
	 * schedule events; granted steps continue straight to the next one.
	 */
	private void requestCalendarPermission() {
		try {
			if (!isFinishing()) {
				if (!PermissionUtils.hasWriteCalendarPermission(this)) {
					ActivityCompat.requestPermissions(ESSLoginActivity.this,
							new String[] { Manifest.permission.WRITE_CALENDAR },
							114);
				} else {
					requestReadCalendarPermission();
				}
			}
		} catch (Exception e) {
			EssLog.warnException(logTag, e);
		}
	}

	private void requestReadCalendarPermission() {
		try {
			if (!isFinishing()) {
				if (!PermissionUtils.hasReadCalendarPermission(this)) {
					ActivityCompat.requestPermissions(ESSLoginActivity.this,
							new String[] { Manifest.permission.READ_CALENDAR },
							115);
				} else {
					deleteScheduleEvents();
				}
			}
		} catch (Exception e) {
			EssLog.warnException(logTag, e);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[],
			int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		try {

			// After a grant, the next step is posted with a delay: 3500 ms before the read request
			// and 3000 ms before the deletion.
			switch (requestCode) {
			case 114: {
				// If request is cancelled, the result arrays are empty.
				try {
					if (grantResults.length > 0
							&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
						new Handler().postDelayed(new Runnable() {

							@Override
							public void run() {

								requestReadCalendarPermission();
							}
						}, 3500);

					} else {
						Toast.makeText(ESSLoginActivity.this,
								"The app was not allowed calendar permission!",
								Toast.LENGTH_LONG).show();
					}
				} catch (Exception e) {
					EssLog.warnException(logTag, e);
				}
				return;
			}
			case 115: {
				try {
					if (grantResults.length > 0
							&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
						new Handler().postDelayed(new Runnable() {

							@Override
							public void run() {
								deleteScheduleEvents();
							}
						}, 3000);
					} else {
						Toast.makeText(ESSLoginActivity.this,
								"The app was not allowed calendar permission!",
								Toast.LENGTH_LONG).show();
					}
				} catch (Exception e) {
					EssLog.warnException(logTag, e);
				}
				return;
			}
			}
		} catch (Exception e) {
			EssLog.infoException(logTag, e);
		}
	}

	/**
	 * Finds the primary calendars and deletes the live events titled 'Your work schedule' from the
	 * first one.
	 */
	private void deleteScheduleEvents() {

		try {
			boolean loop = false;
			ArrayList<Integer> calId = new ArrayList<>();

			String[] calProjection = null;
			// IS_PRIMARY is requested only above KITKAT; on older versions every calendar is
			// treated as primary.
			if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
				calProjection = new String[] { CalendarContract.Calendars._ID,
						CalendarContract.Calendars.CALENDAR_DISPLAY_NAME };

			} else {
				calProjection = new String[] { CalendarContract.Calendars._ID,
						CalendarContract.Calendars.CALENDAR_DISPLAY_NAME,
						CalendarContract.Calendars.IS_PRIMARY };

			}

			Uri calUri = Uri.parse("content://com.android.calendar/calendars");

			Cursor cursor = getContentResolver().query(calUri, calProjection,
					null, null, null);

			while (cursor.moveToNext()) {
				final String IsPrimary;
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
					IsPrimary = cursor.getString(2);
				} else {
					IsPrimary = "1";
				}

				if (IsPrimary.equals("1")) {
					calId.add(cursor.getInt(0));
				}

				loop = true;
			}
			cursor.close();

			// loop is true if any calendar row was read. With no primary calendar, pull[0] throws
			// and the exception is logged.
			if (loop) {

				Integer[] pull = calId.toArray(new Integer[calId.size()]);

				// only the first primary calendar is cleared
				try {
					int calendarId = pull[0];

					String[] l_projection = new String[] { "_id", "title" };

					String selection = "(( " + CalendarContract.Events.CALENDAR_ID + " = "
							+ calendarId + " ) AND ( "
							+ CalendarContract.Events.DELETED + " = 0 ) AND ( "
							+ CalendarContract.Events.TITLE + " = 'Your work schedule' ))";

					try {
						Cursor l_eventCursor = getContentResolver().query(
								CalendarContract.Events.CONTENT_URI, l_projection,
								selection, null, null);
						// Each matching event is deleted by its own URI built from its _id.
						while (l_eventCursor.moveToNext()) {
							int eventId = l_eventCursor
									.getInt(l_eventCursor
											.getColumnIndex(l_projection[0]));

							getContentResolver().delete(
									ContentUris.withAppendedId(
											CalendarContract.Events.CONTENT_URI,
											eventId), null, null);

						}
						l_eventCursor.close();

					} catch (SecurityException e) {
						EssLog.warnException(logTag, e);
					}

				} catch (Exception e) {
					EssLog.warnException(logTag, e);
				}
			}
		} catch (Exception e) {
			EssLog.warnException(logTag, e);
		}
	}

	@RequiresApi(api = Build.VERSION_CODES.M)
	private class FingerprintCallback extends FingerprintManager.AuthenticationCallback {

		/**
		 * Counts failures for this scan only, since a new callback is created for each scan; the
		 * dialog shows the running total.
		 */
		private int failedAttempts = 0;

		@Override
		public void onAuthenticationError(int errMsgId, CharSequence errString) {
			// Only lockout errors are handled: the scan is cancelled, the dialog closed and the
			// touch button disabled. Other errors are ignored.
			if (errMsgId == FingerprintManager.FINGERPRINT_ERROR_LOCKOUT
					|| errMsgId == FingerprintManager.FINGERPRINT_ERROR_LOCKOUT_PERMANENT) {
				cancellationSignal.cancel();
				fingerprintDialog.dismiss();
				touchButton.setEnabled(false);
				if (errMsgId == FingerprintManager.FINGERPRINT_ERROR_LOCKOUT) {
					Toast.makeText(ESSLoginActivity.this,
							R.string.ess_too_many_incorrect_attempts_notification,
							Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(ESSLoginActivity.this,
							R.string.ess_fingerprint_scanner_disabled,
							Toast.LENGTH_LONG).show();
				}
			}
		}

		@Override
		public void onAuthenticationFailed() {
			failedAttempts++;
			fingerprintDialog.showFailedAttempts(failedAttempts);
		}

		@Override
		public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
		}

		@Override
		public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
			try {
				// saved credentials are quoted as JavaScript string literals
				webView.evaluateJavascript("document.querySelectorAll('input[type=text]')[0].value = " + JSONObject.quote(fingerprintHelper.getSavedId()) + ";", null);
				webView.evaluateJavascript("document.querySelectorAll('input[type=password]')[1].value = " + JSONObject.quote(fingerprintHelper.getSavedPassword()) + ";", null);
				webView.evaluateJavascript("document.getElementsByTagName('button')[0].click();", null);
				// fromFingerprint makes onPageFinished check the result, and fingerprintResult "Y"
				// stops onResume from scanning again.
				fromFingerprint = true;
				fingerprintResult = "Y";
				fingerprintDialog.dismiss();
			} catch (Exception e) {
				EssLog.infoException(logTag, e);
			}
		}
	}

}
