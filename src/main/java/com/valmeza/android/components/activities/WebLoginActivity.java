/*
 * Runs a single sign-on login inside a WebView and turns the server's JSON reply into a LoginTask.
 * On every resume the validateUser URL is rebuilt from the stored server URL and domain key and
 * loaded. The page stays hidden while it loads. When a finished page is on the server's scheme and
 * host and its cookies contain _shibsession, injected script passes the first <pre> element's text
 * to the HtmlViewer bridge. The bridge checks that text as JSON and either shows the error and
 * restarts the login or starts LoginTask. SSL prompts, HTTP auth prompts and load errors end in a
 * dialog or a retry button that reloads the same URL.
 */
package com.valmeza.android.components.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.HttpAuthHandler;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;

import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.model.session.GenericResponse;
import com.valmeza.android.storepulse.project.settings.LoginTask;
import com.valmeza.android.storepulse.util.AppLogger;
import com.valmeza.android.storepulse.util.DialogHelper;
import com.valmeza.android.storepulse.util.StorePulseUtils;

import org.json.JSONObject;

/**
 * Implements LoginTask.LoginListener so that a failed LoginTask sends the user back to the login
 * page through onLoginFailed.
 */
public class WebLoginActivity extends LogoutActivity implements LoginTask.LoginListener {

    /**
     * Shared by the lifecycle methods, both web clients and JsBridge, which hides it once a login
     * response has been read.
     */
    WebView webView;
    private static final String TAG = WebLoginActivity.class.getSimpleName();
    /**
     * Rebuilt on every loadLoginPage call, so it always reflects the server URL and domain key
     * stored at the time of that load.
     */
    private String loginUrl;
    private Button retryButton;

    @Override
    @SuppressLint("JavascriptInterface")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_login);
        // Both inherited fields start empty and are filled only in onPageFinished, once a server
        // page carries the _shibsession cookie.
        logoutTitle = "";
        logoutMessage = "";
        webView = (WebView) findViewById(R.id.login_webview);
        final ImageButton rspsetting = (ImageButton) findViewById(R.id.ib_setting);
        rspsetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent settingIntent = new Intent(WebLoginActivity.this, RSPSettingActivity.class);
                startActivity(settingIntent);
            }
        });
        retryButton = (Button) findViewById(R.id.btn_try_again);
        retryButton.setVisibility(View.GONE);
        // Session cookies are removed before the first load so that the login URL starts without
        // an earlier SSO session. On API 21 and above the removal runs asynchronously.
        clearSessionCookies();
        setupWebView();
        final Intent intent = getIntent();
        // An alert passed in the extras is shown once with a single OK button. Its message comes
        // from ALERT_MESSAGE and may be null if only the title was given.
        if (intent.hasExtra("ALERT_TITLE")) {
            StorePulseUtils.showConfirmDialog(this, intent.getStringExtra("ALERT_TITLE"), intent.getStringExtra("ALERT_MESSAGE"), getString(R.string.OK), null, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Removing the extras from this activity's intent keeps later reads of the
                    // same intent from showing the alert again.
                    intent.removeExtra("ALERT_TITLE");
                    intent.removeExtra("ALERT_MESSAGE");
                }
            }, null, false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume hides any retry button and reloads the login URL from scratch, so coming
        // back from the settings screen restarts sign-on with the current server URL and domain
        // key. Timers are resumed here because onPause pauses them.
        retryButton.setVisibility(View.GONE);
        webView.resumeTimers();
        loadLoginPage();
    }

    @Override
    protected void onPause() {
        super.onPause();
        webView.pauseTimers();
    }

    @SuppressLint("SetJavaScriptEnabled")
    public void setupWebView() {
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);

        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setUseWideViewPort(true);
        webSettings.setSupportMultipleWindows(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setGeolocationEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // Registered under the name HtmlViewer, which is the object that the script injected in
        // onPageFinished calls.
        webView.addJavascriptInterface(new JsBridge(this), "HtmlViewer");
        // Clearing the cache and history means no earlier page is reused and back navigation
        // starts from the login page.
        webView.clearCache(true);
        webView.clearHistory();

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Only a complete load reveals the page and ends the progress dialog.
                // onPageStarted hides the view, so redirects and partial renders are not shown.
                if (newProgress == 100) {
                    view.setVisibility(View.VISIBLE);
                    hideProgress();
                }

            }
        });


        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                hideKeyboard();
                view.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
                // Proceeding continues the load despite the certificate error. Cancelling aborts
                // it and swaps the page for the retry button.
                DialogHelper.getInstance(WebLoginActivity.this).showSslErrorDialog(error, new DialogHelper.SslErrorCallback() {
                    @Override
                    public void onProceed() {
                        handler.proceed();
                    }

                    @Override
                    public void onCancel() {
                        handler.cancel();
                        showRetryButton();
                    }
                });
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                AppLogger.debug(TAG + "web view finished loading url ", url);
                String cookie = CookieManager.getInstance().getCookie(url);
                AppLogger.debug(TAG, url + " contains cookie: " + (cookie != null));
                // All three checks must pass: a cookie string exists, it holds _shibsession, and
                // the page's scheme and host match the server's. An SSO page on another host is
                // never read, even if it sets the cookie.
                if (cookie != null && cookie.contains("_shibsession") && isServerPage(url)) {
                    logoutTitle = cookie;
                    logoutMessage = url;
                    AppLogger.debug(TAG, " _shibsession found in cookie");
                    // hand the JSON shown in the page's <pre> element to the HtmlViewer bridge
                    view.loadUrl("javascript:window.HtmlViewer.getHTMLResp(" + "document.getElementsByTagName('pre')[0].innerHTML);");
                }
            }

            @Override
            public void onReceivedHttpAuthRequest(WebView view, final HttpAuthHandler handler, String host, String realm) {
                // The WebView's HTTP auth challenge is answered with the credentials from the
                // login dialog. Cancelling aborts the request and offers a retry.
                DialogHelper.getInstance(WebLoginActivity.this).showLoginDialog(new DialogHelper.LoginCallback() {
                    @Override
                    public void onLogin(String userName, String password) {
                        handler.proceed(userName, password);
                    }

                    @Override
                    public void onCancel() {
                        handler.cancel();
                        showRetryButton();
                    }
                });
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Any main-frame load error with this callback signature replaces the page with
                // about:blank and shows the retry button.
                showRetryButton();
            }
        });
    }

    public void showRetryButton() {
        // The blank page clears the failed content. The click listener is replaced on every call,
        // so only one reload runs per tap.
        webView.loadUrl("about:blank");
        retryButton.setVisibility(View.VISIBLE);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadLoginPage();
                retryButton.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The WebView goes back only while it is not GONE and has history. Session cookies are
        // cleared first, so the previous page loads without the session. After a response has
        // hidden the view, back falls through to the default activity behaviour.
        if (webView.getVisibility() != View.GONE && webView.canGoBack()) {
            clearSessionCookies();
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    private void loadLoginPage() {
        showProgress(getString(R.string.LOADING_TITLE));
        loginUrl = String.format("%s/service/users/validateUser?domainKey=%s&loginType=SSO", StorePulseUtils.getServerUrl(this), StorePulseUtils.getDomainKey(this));
        webView.setVisibility(View.VISIBLE);
        webView.loadUrl(loginUrl);
    }

    private boolean isServerPage(String url) {
        if (StorePulseUtils.isEmptyString(url)) {
            return false;
        }
        Uri page = Uri.parse(url);
        Uri server = Uri.parse(StorePulseUtils.getServerUrl(this));
        return page.getScheme() != null && page.getHost() != null
                && page.getScheme().equalsIgnoreCase(server.getScheme())
                && page.getHost().equalsIgnoreCase(server.getHost());
    }

    private void clearSessionCookies() {
        CookieManager cookieManager = CookieManager.getInstance();
        // removeSessionCookies exists only from API 21; older devices use the synchronous method.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.removeSessionCookies(new ValueCallback<Boolean>() {
                @Override
                public void onReceiveValue(Boolean value) {
                    AppLogger.debug(TAG, String.valueOf(value));
                }
            });
        } else {
            cookieManager.removeSessionCookie();
        }
    }

    @Override
    public void onLoginFailed() {
        // Restarts sign-on with a fresh progress dialog and a freshly built login URL.
        loadLoginPage();
    }

    /**
     * The context is the activity itself, and it is cast back to Activity in handleLoginResponse.
     */
    private class JsBridge {
        private Context context;

        JsBridge(Context context) {
            this.context = context;

        }

        @JavascriptInterface
        public void getHTMLResp(final String html) {
            // JavascriptInterface methods run on a WebView background thread, so the work hops to
            // the UI thread before touching webView.
            WebLoginActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The page is checked again because the WebView may have moved to another host
                    // between the script call and this runnable.
                    if (isServerPage(webView.getUrl())) {
                        readResponse(html);
                    }
                }
            });
        }

        private void readResponse(String html) {
            if (!StorePulseUtils.isEmptyString(html)) {
                try {
                    // Text containing <html> or not starting with { is ignored silently. Text that
                    // starts like JSON but fails to parse is logged and never reaches
                    // handleLoginResponse.
                    if (!html.contains("<html>") && html.startsWith("{")) {
                        // only well-formed JSON is handled
                        new JSONObject(html);
                        handleLoginResponse(html);
                    }

                } catch (Exception e) {
                    AppLogger.debug(TAG, "Fetched response is invalid " + html);
                    AppLogger.error(TAG, e);
                }
            }
        }

        void handleLoginResponse(String html) {
            AppLogger.debug(TAG + " response read when cookie contains _shibsession : ", html);
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    webView.setVisibility(View.GONE);
                }
            });
            try {
                JSONObject jsonObject = new JSONObject(html);
                // A missing status counts as an error. For example, {"status":"ER","response":"Bad
                // user"} shows Bad user, and {} shows the ART_ERROR string.
                if (!jsonObject.has("status") || jsonObject.getString("status").equalsIgnoreCase("ER")) {
                    final String message = jsonObject.has("response") ? jsonObject.getString("response") : getString(R.string.ART_ERROR);
                    WebLoginActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            StorePulseUtils.showConfirmDialog(JsBridge.this.context, WebLoginActivity.this.getString(R.string.ERROR), message, WebLoginActivity.this.getString(R.string.OK), "", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Confirming the error blanks the page, drops the session
                                    // cookies and reloads the login URL, so the user signs in
                                    // again from the start.
                                    webView.loadUrl("about:blank");
                                    clearSessionCookies();
                                    loadLoginPage();
                                }
                            }, null, false);
                        }
                    });

                } else {
                    // On success the JSON becomes a GenericResponse and LoginTask runs on the
                    // shared thread pool with the inner error message as its first argument. If
                    // there is no inner response object, the resulting exception is caught,
                    // logged, and the retry button is offered.
                    GenericResponse response = StorePulseUtils.createGson().fromJson(html, GenericResponse.class);
                    LoginTask loginTask = new LoginTask(context, response);
                    loginTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, response.getResponse().getErrorMsg(), "");
                }
            } catch (Exception e) {
                AppLogger.error(TAG, e);
                // Any parse or mapping failure leaves the WebView hidden until the retry button
                // reloads the login page.
                showRetryButton();
            }
        }

    }

}
