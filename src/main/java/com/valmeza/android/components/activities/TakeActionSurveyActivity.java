/*
 * Shows a web page whose URL comes from the launching intent. A CSRF token header is added only
 * when that URL's host matches the configured server host. Each URL passed to the web client's
 * handleUrl takes one of three routes. Pulse-summary links reload in place with token and Referer
 * headers. In report mode, handleInternalUrl opens a native screen or a new report-mode copy of
 * this activity. Otherwise UrlManager and AttachmentOpener decide. Downloads go to the system
 * DownloadManager and close the screen, WebView history survives recreation, and leaving returns
 * result code 112.
 */
package com.valmeza.android.components.activities;

import android.app.DownloadManager;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.model2.PulseFeed;
import com.valmeza.android.storepulse.project.formlaunch.FormLauncher;
import com.valmeza.android.storepulse.project.web.AttachmentOpener;
import com.valmeza.android.storepulse.project.web.UrlManager;
import com.valmeza.android.storepulse.util.AppLogger;
import com.valmeza.android.storepulse.util.BaseWebViewClient;
import com.valmeza.android.storepulse.util.DialogHelper;
import com.valmeza.android.storepulse.util.StorePulseUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TakeActionSurveyActivity extends BaseActivity
{
    private static final String TAG = TakeActionSurveyActivity.class.getSimpleName();

    TextView           titleView8;
    WebView            webView;
    ProgressBar        progressBar;
    /**
     * Read only by onActivityResult on API 21 and lower for request code 100, where it is answered
     * once and then cleared.
     */
    ValueCallback<Uri> uploadCallback;
    /**
     * Read by handleFileChooserResult for request code 66, answered once with the picked Uri or
     * null, then cleared.
     */
    ValueCallback<Uri[]> filePathCallback;
    private String  redirectUrl;
    private String  title;
    /**
     * Fallback result for request code 66 when the picker returns RESULT_OK with no data Intent,
     * as a camera capture does.
     */
    private String  cameraUri;
    /**
     * Set from the "isReport" extra; it decides link routing in handleUrl and whether
     * configureWebView turns on overview mode and wide viewport.
     */
    private boolean reportMode;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_take_action_survey);

        webView = (WebView) findViewById(R.id.take_action_Web_view);
        progressBar = (ProgressBar) findViewById(R.id.loadProgressBar);
        redirectUrl = getIntent().getStringExtra("RedirectURL");
        title = getIntent().getStringExtra("Title");
        reportMode = getIntent().getBooleanExtra("isReport", false);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setContentInsetsAbsolute(0, 0);
        setSupportActionBar(toolbar);
        // Must run before the title is set at the end of onCreate, because initToolbar is what
        // assigns titleView8.
        initToolbar();
        // Must come after reportMode is read, since configureWebView branches on it.
        configureWebView(savedInstanceState);
        webView.setWebViewClient(new BaseWebViewClient()
        {
            @Override
            public boolean handleUrl(WebView view, String url)
            {
                AppLogger.logInfo(TAG, "Processing webview url click...");
                // contains() matches anywhere in the URL, query string included. These links are
                // reloaded in this same WebView instead of going through the report or UrlManager
                // routes.
                if (url.contains("pulsesummary"))
                {
                    Map<String, String> extraHeaders =
                        new HashMap<String, String>();
                    // The auth token is attached only for the configured server host, so other
                    // hosts never receive it.
                    if (isServerUrl(url))
                    {
                        extraHeaders.put(
                            "X-valmeza-csrf-token-X", StorePulseUtils
                                .getAuthToken(getApplicationContext()));
                    }
                    // Referer is always the page this activity was opened with, not the page that
                    // held the link.
                    extraHeaders.put("Referer", redirectUrl);

                    webView.loadUrl(url, extraHeaders);
                }
                else if (reportMode)
                {
                    handleInternalUrl(url, view, title);
                }
                else
                {
                    AppLogger.logInfo(TAG, "Processing webview url click...");

                    UrlManager urlManager = new UrlManager(TakeActionSurveyActivity.this);

                    // AttachmentOpener's answer is returned only when UrlManager accepts the URL;
                    // every other route ends by returning true.
                    if (urlManager.handleUrl(url))
                    {
                        AttachmentOpener attachmentOpener = new AttachmentOpener(TakeActionSurveyActivity.this);
                        return attachmentOpener.handleUrlLoading(view, url);
                    }
                }
                return true;
            }

            @Override
            public void onReceivedSslError(final WebView view, final SslErrorHandler handler, SslError error)
            {
                // The user chooses in a dialog; the handler is either proceeded or cancelled from
                // its callbacks.
                DialogHelper.getInstance(TakeActionSurveyActivity.this).showSslErrorDialog(error, new DialogHelper.SslErrorCallback()
                {
                    @Override
                    public void onProceed()
                    {
                        handler.proceed();
                    }

                    @Override
                    public void onCancel()
                    {
                        handler.cancel();
                    }
                });
            }

            @Override
            public void onPageFinished(WebView view, String url)
            {
                // Together with LOAD_NO_CACHE in configureWebView, this clears cached content
                // after every finished page.
                view.clearCache(true);
            }

            @Override
            public void onPageError(WebView view, int errorCode, String description, String failingUrl)
            {
                AppLogger.logError(TAG, "Error: " + description);
                // A single OK button; the empty label and null listeners leave no second action.
                StorePulseUtils.showConfirmDialog(TakeActionSurveyActivity.this, getString(R.string.ERROR),
                        description, getString(R.string.OK), "", null, null, false);
            }

        });

        webView.setWebChromeClient(new WebChromeClient()
        {
            @Override
            public void onProgressChanged(WebView view, int progress)
            {
                // Progress below 100 updates the bar, and 100 hides it.
                if (progress < 100)
                {
                    progressBar.setProgress(progress);
                }
                else
                {
                    progressBar.setVisibility(View.GONE);
                }
            }
        });
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimeType,
                                        long contentLength) {
                // guessFileName derives one name from the URL, Content-Disposition and MIME type,
                // and that name is used for both the notification title and the file in the public
                // Downloads folder.
                DownloadManager.Request request = new DownloadManager.Request(
                        Uri.parse(url));
                request.setDescription("Download file...");
                request.setTitle(URLUtil.guessFileName(url, contentDisposition, mimeType));

                request.allowScanningByMediaScanner();
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                request.setDestinationInExternalPublicDir(
                        Environment.DIRECTORY_DOWNLOADS, URLUtil.guessFileName(url, contentDisposition, mimeType));
                DownloadManager dm = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
                // The screen finishes only after the request is queued; if the service is
                // unavailable, nothing is queued and the page stays open.
                if (dm != null) {
                    dm.enqueue(request);
                    StorePulseUtils.showToast(
                            getApplicationContext(), "Downloading File");
                    finish();
                }
            }
        });
        // Only on a fresh start: on recreation, onRestoreInstanceState restores the WebView's
        // pages instead. A null or empty redirectUrl leaves the view blank.
        if (savedInstanceState == null && !StorePulseUtils.isEmptyString(redirectUrl))
        {
            Map<String, String> extraHeaders = new HashMap<String, String>();
            if (isServerUrl(redirectUrl))
            {
                extraHeaders.put("X-valmeza-csrf-token-X", StorePulseUtils.getAuthToken(getApplicationContext()));
            }

            webView.loadUrl(redirectUrl, extraHeaders);
        }

        titleView8.setText(title);
    }

    /**
     * Compares only hosts, case-insensitively, so scheme, port and path are ignored. A string with
     * no scheme, such as "pulse/summary", has a null host and gives false.
     */
    private boolean isServerUrl(String url)
    {
        String serverUrl = StorePulseUtils.getServerUrl(this);
        if (url == null || serverUrl == null)
        {
            return false;
        }
        String serverHost = Uri.parse(serverUrl).getHost();
        String host = Uri.parse(url).getHost();
        return serverHost != null && serverHost.equalsIgnoreCase(host);
    }

    public void initToolbar()
    {
        // The title view is looked up by the support library's title id; onCreate fills it after
        // this runs.
        titleView8 = (TextView) findViewById(android.support.v4.R.id.title);
        ImageButton backNavigationButton = (ImageButton) findViewById(R.id.ib_back_navigation);
        if (backNavigationButton != null)
        {
            backNavigationButton.setVisibility(View.VISIBLE);
            // The back button shows the delete icon but acts as back, so it still walks web
            // history first.
            backNavigationButton.setImageResource(R.drawable.ic_action_delete);
            backNavigationButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    onBackPressed();
                }
            });
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Saves the WebView's back/forward list so a recreated activity can restore the page
        // instead of reloading redirectUrl.
        webView.saveState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
        webView.restoreState(savedInstanceState);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // WebView timers are process-wide, so they are paused in onPause and resumed here in
        // pairs.
        webView.resumeTimers();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        webView.pauseTimers();
    }

    private void configureWebView(Bundle savedInstanceState)
    {
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setSupportZoom(true);
        // Report pages skip overview mode and wide viewport, so they render at device width.
        if (!reportMode)
        {
            webSettings.setLoadWithOverviewMode(true);
            webSettings.setUseWideViewPort(true);
        }
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDisplayZoomControls(false);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            // From Lollipop on, third-party cookies are off by default and must be allowed for
            // each WebView.
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }
        if (savedInstanceState == null)
        {
            // Only the presence of "maintainCache" matters; handleInternalUrl passes an empty
            // string to keep the cache for report pages it opens.
            if (!getIntent().hasExtra("maintainCache"))
            {
                webView.clearCache(true);
            }
        }
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setBackgroundColor(ContextCompat.getColor(this, R.color.white));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // API 21 and lower use the single-Uri callback with request 100. On those versions,
        // results for other request codes are not passed on.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP)
        {
            if (requestCode == 100)
            {
                if (uploadCallback == null)
                {
                    return;
                }

                // A cancelled or empty pick yields null, so the callback is still answered once.
                Uri result = null;
                if (data != null && resultCode == RESULT_OK)
                {
                    result = data.getData();
                }

                uploadCallback.onReceiveValue(result);
                uploadCallback = null;
            }
        }
        else
        {
            handleFileChooserResult(requestCode, resultCode, data);
        }
    }

    /**
     * For request 66, RESULT_OK with no Intent gives cameraUri, with an Intent gives its data
     * string, and anything else gives null. All other request codes go to the superclass.
     */
    public void handleFileChooserResult(int requestCode, int resultCode, Intent data)
    {
        if (requestCode == 66 && filePathCallback != null)
        {
            Uri[] result = null;
            if (resultCode == RESULT_OK)
            {
                if (data == null)
                {
                    if (cameraUri != null)
                    {
                        result = new Uri[]{Uri.parse(cameraUri)};
                    }
                }
                else
                {
                    String dataString = data.getDataString();
                    if (dataString != null)
                    {
                        result = new Uri[]{Uri.parse(dataString)};
                    }
                }
            }
            filePathCallback.onReceiveValue(result);
            filePathCallback = null;
        }
        else
        {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Result code 112 is set on every exit through back or the toolbar button.
     */
    public void finishWithResult()
    {
        setResult(112);
        finish();
    }

    @Override
    public void onBackPressed()
    {

        // Web history is used only while the WebView has focus; otherwise back leaves the screen.
        if (webView.isFocused() && webView.canGoBack())
        {
            webView.goBack();
        }
        else
        {
            finishWithResult();
        }
    }

    /**
     * Handles the custom pseudo-hosts used by report pages. A URL without "?" or "=" throws an
     * index exception, which the catch below logs, and nothing opens.
     */
    public void handleInternalUrl(String url, WebView view, String title)
    {
        try
        {
            if (TextUtils.isEmpty(url))
            {
                return;
            }
            if (url.startsWith("http://walkinstancedetails"))
            {
                String urlParam = url.split("\\?")[1];
                if (urlParam != null)
                {
                    String traceId = urlParam.split("=")[1];

                    FormLauncher.loadAndOpenForm(this, traceId, "", false, false, false);
                }
            }
            else if (url.startsWith("http://forminstancedetails"))
            {
                String urlParam = url.split("\\?")[1];
                if (urlParam != null)
                {
                    String traceId = urlParam.split("=")[1];
                    // Same parsing as the walk case; only the last flag passed to FormLauncher
                    // differs (true here, false there).
                    FormLauncher.loadAndOpenForm(this, traceId, "", false, false, true);
                }
            }
            else if (url.startsWith("http://projectdetails"))
            {
                Pattern projectIdPattern = Pattern.compile("projectId=(.*?)(&|$)");
                Matcher projectIdMacther = projectIdPattern.matcher(url);
                if (projectIdMacther.find() && !TextUtils.isEmpty(projectIdMacther.group(1)))
                {

                    Intent intent = new Intent(this, PulseClusterActivity.class);
                    intent.putExtra("ClusterId", projectIdMacther.group(1));
                    intent.putExtra("PulseFeedTitle", "");
                    startActivity(intent);
                }
            }
            else if (url.contains("actionwidget"))
            {
                String actionParam[] = url.split("\\?");
                // Only a URL with exactly one "?" is handled. Its query string is parsed into
                // "reportParam", and the feed gets key -1.
                if (actionParam.length == 2)
                {
                    Intent intent = new Intent(this, TakeActionActivity.class);
                    PulseFeed feed = new PulseFeed();

                    feed.setFeedKey(String.valueOf(-1));
                    feed.setFeedTitle(getString(R.string.TAKE_ACTION));

                    intent.putExtra(getString(R.string.mwconfig_feed_details), feed);
                    intent.putExtra("reportParam", StorePulseUtils.parseQueryString(actionParam[1]));
                    intent.putExtra("fromReport", true);
                    startActivity(intent);
                }
            }
            else
            {
                // Any other URL opens a new instance of this activity in report mode, with
                // maintainCache set so the new page keeps the cache.
                Intent reportintent = new Intent(this, TakeActionSurveyActivity.class);
                reportintent.putExtra("RedirectURL", url);
                reportintent.putExtra("Title", title);
                reportintent.putExtra("isReport", true);
                reportintent.putExtra("maintainCache", "");
                startActivity(reportintent);
            }
        }
        catch (Exception e)
        {
            AppLogger.logException(TAG, e);
        }
    }
}
