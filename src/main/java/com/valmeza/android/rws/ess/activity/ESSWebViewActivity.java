/*
 * Loads the server's ForgotPassword.jsp in a WebView and checks each finished page for a hidden
 * message. After every page load, injected JavaScript reads the value of the element with id
 * mobileMsg and hands it to the bridge registered as LOGINJS. A non-empty message hides progress
 * through messageHandler and shows an alert whose OK button clears cookies and the session, then
 * returns to login. Progress is shown when a page starts and hidden when it finishes or hits an
 * SSL error.
 */
package com.valmeza.android.rws.ess.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import com.valmeza.android.common.ViewUtils;
import com.valmeza.android.rws.ess.core.BaseActivity;
import com.valmeza.android.rws.ess.helpers.EssLog;
import com.valmeza.android.rws.ess.core.ESSApplication;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.rws.ess.util.RwsHttpClient;

/**
 * This Activity shows the forgot password JSP in a WebView
 * 
 */
public class ESSWebViewActivity extends BaseActivity {

	private static final String	logTag				= '$' + ESSWebViewActivity.class.getSimpleName() + '$';

	private ESSApplication		app;

	private WebView				webView;
	private ImageButton			homeButton;
	class LoginJsBridge {

		@JavascriptInterface
		public void getMessage(String message) {
			receivedMessage = message;
			// The injected script sends an empty string when the element is absent, so pages
			// without mobileMsg show no dialog.
			if (!("".equals(receivedMessage)) && receivedMessage.length() > 0) {
				// The message code 0 is not inspected, because handleMessage hides progress for
				// any message.
				messageHandler.sendEmptyMessage(0);
				// the bridge runs on the WebView's thread; the dialog is built and shown on the UI thread
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						final AlertDialog alertDialog = new AlertDialog.Builder(ESSWebViewActivity.this).create();
						alertDialog.setTitle(getString(R.string.ess_alert));
						alertDialog.setMessage(message);
						alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.ess_ok), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int buttonId) {
					            dialog.dismiss();
					            // Cookies and the application session are cleared before login
					            // opens, so the next visit starts signed out.
					            ViewUtils.clearCookies();
					            ((ESSApplication)getApplicationContext()).clearSession();
					        	final Intent intent = new Intent(ESSWebViewActivity.this, ESSLoginActivity.class);
					        	intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					        	startActivity(intent);
					            finish();
					        }
						});
						alertDialog.show();
					}
				});
			}
		}
	}

	private LoginJsBridge	jsBridge						= null;
	/**
	 * Holds the last message passed in from page script.
	 */
	private String			receivedMessage;
	private String			securityQuestionPage				= "userSecurityQuestion.jsp";
	private String			changePasswordPage				= "userChangePassword.jsp";

	/**
	 * This handler calls app.hideProgress() on the main thread after getting a message from javascript
	 */

	private Handler	messageHandler	= new Handler() {
										@Override
										public void handleMessage(Message msg) {
											app.hideProgress();
										}
									};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.ess_activity_fwdwebview);
		app = (ESSApplication) getApplicationContext();
		webView = (WebView) findViewById(R.id.wv_fwdpwd);
		homeButton = (ImageButton) findViewById(R.id.btn_home);
		// The page URL is the RWS base URL followed by /ForgotPassword.jsp, so a base of X loads
		// X/ForgotPassword.jsp.
		final String getRwsUrl = RwsHttpClient.getRwsUrl(getApplicationContext());
		final String pwdRuleUrl = getRwsUrl + "/ForgotPassword.jsp";
		CookieSyncManager.getInstance().sync();
		// Cookies are synced and accepted so that server cookies carry across the page loads in
		// this WebView.
		CookieManager.getInstance().setAcceptCookie(true);
		jsBridge = new LoginJsBridge();

		/** Click on home button */
		homeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		/** Enabled javascript support */

		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setSavePassword(false);
		webView.getSettings().setDomStorageEnabled(true);

		/** To load url */
		webView.loadUrl(pwdRuleUrl);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				app.showProgressDialog(ESSWebViewActivity.this);
			}

			@Override
			public void onPageFinished(WebView webview, String url) {
				try {
					app.hideProgress();
					// Runs after every finished page, including each step of a redirect, so every
					// page is checked for mobileMsg.
					webView.loadUrl("javascript:var mobileMsg = document.getElementById('mobileMsg') != null ? document.getElementById('mobileMsg').value : \"\"; window.LOGINJS" + ".getMessage(mobileMsg);");
				} catch (final Exception e) {
					/** Some error. Let's swallow this for now. */
					EssLog.infoException(logTag, e);
				}
			}

			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				app.hideProgress();
				// cancel stops the load on any certificate error, so that page is never shown.
				handler.cancel();
			}
		});
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
				return super.onJsAlert(view, url, message, result);
			}

		});

		// Cache, SSL choices, history and view contents are cleared on each creation, so no
		// earlier browsing state carries over.
		webView.clearCache(true);
		webView.clearSslPreferences();
		webView.clearHistory();
		webView.clearView();
		// This name must match the window.LOGINJS used in the script injected by onPageFinished.
		webView.addJavascriptInterface(jsBridge, "LOGINJS");
	}
}
