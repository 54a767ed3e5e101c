/*
 * Opens either a URL or a block of notes HTML in a WebView, with an optional watermark and search
 * highlighting for notes. The extras choose the mode: isNotes with notesData loads the HTML
 * directly; otherwise Web_URL is loaded, and a URL with a query string is posted instead unless
 * AttachmentOpener calls it downloadable. Link clicks go through UrlManager and AttachmentOpener.
 * Downloads either run through DownloadAttachmentTask in split-attachment mode or go to the system
 * DownloadManager, and both paths close the screen. WebView timers are resumed in onCreate and
 * onStart and paused in onStop.
 */
package com.valmeza.android.components.activities;

import android.app.DownloadManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.project.web.AttachmentOpener;
import com.valmeza.android.storepulse.project.web.UrlManager;
import com.valmeza.android.storepulse.theme.highlight.HighlightConfig;
import com.valmeza.android.storepulse.util.AppLogger;
import com.valmeza.android.storepulse.util.BackgroundTask;
import com.valmeza.android.storepulse.util.BaseWebViewClient;
import com.valmeza.android.storepulse.util.DialogHelper;
import com.valmeza.android.storepulse.util.DownloadAttachmentTask;
import com.valmeza.android.storepulse.util.StorePulseUtils;

import java.io.File;

public class WebViewActivity extends LogoutActivity {
    private static final String TAG = WebViewActivity.class.getSimpleName();
    WebView webView;
    ProgressBar progressBar;
    /**
     * True only when the extras hold isNotes as true; the load path and highlighting both depend
     * on it.
     */
    private boolean notesMode;
    private String data;
    /**
     * Set from the mere presence of the forSplitAttachment extra, whatever its value; it changes
     * link handling and downloads.
     */
    private boolean fromSplitAttachment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getExtras();
        fromSplitAttachment = getIntent().hasExtra("forSplitAttachment");
        // The watermark wrapper is used only when isNotes is true, StorePulseUtils.isKey96Set() is
        // true and isWatermarkEnabled() is false. A missing bundle always gets the plain layout.
        if (bundle != null && bundle.getBoolean("isNotes") && StorePulseUtils.isKey96Set() && !StorePulseUtils.isWatermarkEnabled())
            setContentView(wrapWithWatermark(R.layout.activity_viewattachments, StorePulseUtils.buildWatermarkBitmap(this, StorePulseUtils.getUserId())));
        else
            setContentView(R.layout.activity_viewattachments);

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        webView = (WebView) findViewById(R.id.wv_attachments);
        // Timers are shared by every WebView in the process, and WebLoginActivity pauses them in
        // onPause, so they are resumed before this view loads.
        webView.resumeTimers();
        progressBar = (ProgressBar) findViewById(R.id.loadProgressBar);
        // Used only when there are no extras at all; with extras, the value comes from Web_URL.
        String url = "about:blank";

        if (bundle != null) {
            setTitleText(bundle.getString("TITLE"));
            url = bundle.getString("Web_URL");
            AppLogger.debug(TAG, "$$Url$$ :" + (StorePulseUtils.isEmptyString(url) ? "" : url));
            if (bundle.getBoolean("isNotes")) {
                notesMode = bundle.getBoolean("isNotes");
                data = bundle.getString("notesData");
            }
        }

        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView webView, int progress) {
                progressBar.setProgress(progress);
            }

            @Override
            public void onReceivedTitle(WebView webView, String title) {
                super.onReceivedTitle(webView, title);
                // A page title fills the title bar only while it is still empty, so a TITLE passed
                // in the extras is never replaced.
                if (titleView != null && TextUtils.isEmpty(titleView.getText()))
                    setTitleText(title);
            }
        });

        webView.setWebViewClient(new BaseWebViewClient() {
            @Override
            public boolean handleUrl(WebView webView, String url) {

                // In split-attachment mode every URL gets false without consulting UrlManager.
                // Otherwise AttachmentOpener decides only for URLs that UrlManager.handleUrl
                // accepts, and true is returned for the rest.
                if (fromSplitAttachment)
                    return false;
                AppLogger.info(TAG, "Processing webview url click...");

                UrlManager urlManager = new UrlManager(WebViewActivity.this);
                if (urlManager.handleUrl(url)) {
                    return new AttachmentOpener(WebViewActivity.this).handleUrlLoading(webView, url);
                } else {
                    return true;
                }
            }

            @Override
            public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
                // Unlike the login screen, cancelling here only aborts the load and offers no
                // retry.
                DialogHelper.getInstance(WebViewActivity.this).showSslErrorDialog(error, new DialogHelper.SslErrorCallback() {
                    @Override
                    public void onProceed() {
                        handler.proceed();
                    }

                    @Override
                    public void onCancel() {
                        handler.cancel();
                    }
                });
            }

            @Override
            public void onPageStarted(WebView view, final String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                AppLogger.info(TAG,
                        "Finished loading URL: " + url + view.getProgress());
                progressBar.setVisibility(View.GONE);
                // Highlighting runs only for notes, only when HighlightConfig is enabled, and only
                // when its text is not empty. findAllAsync marks every match in the loaded notes.
                if (notesMode && HighlightConfig.getInstance().isHighlightEnabled() && !TextUtils.isEmpty(HighlightConfig.getInstance().getHighlightText())) {
                    view.findAllAsync(HighlightConfig.getInstance().getHighlightText());
                }
            }
        });

        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(final String url,
                                        String userAgent,
                                        final String contentDisposition,
                                        final String mimetype,
                                        long contentLength) {

                if (fromSplitAttachment) {
                    // download into the attachments directory, then close this screen
                    File tempFolder = new File(StorePulseUtils.getAttachmentsDirectory(WebViewActivity.this));
                    DownloadAttachmentTask downloadAttachmentTask = new DownloadAttachmentTask(WebViewActivity.this, url, tempFolder.getAbsolutePath(), URLUtil.guessFileName(url, contentDisposition, mimetype));
                    downloadAttachmentTask.setCallback(new DownloadAttachmentTask.DownloadCallback() {
                        @Override
                        public void onFileReady(String filePath) {
                            // Nothing is done with the finished file path here; closing the screen
                            // waits for onFinished.
                            AppLogger.debug("","");
                        }

                        @Override
                        public void onFinished() {
                            WebViewActivity.this.finish();
                        }
                    });

                    // The download runs on BackgroundTask.executor, and the activity finishes when
                    // onFinished is called.
                    downloadAttachmentTask.executeOnExecutor(BackgroundTask.executor);
                } else
                {

                    // The file name is guessed once per use from the URL, Content-Disposition and
                    // MIME type, and it serves as both the notification title and the file name in
                    // the public Downloads directory.
                    DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
                    request.setDescription(getString(R.string.FILE_DOWNLOAD_ACK));
                    request.setTitle(URLUtil.guessFileName(url, contentDisposition, mimetype));
                    request.allowScanningByMediaScanner();
                    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                    request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, URLUtil.guessFileName(url, contentDisposition, mimetype));
                    DownloadManager manager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
                    // If no DownloadManager is available the request is not queued, but the toast
                    // is still shown and the screen still closes.
                    if (manager != null) {
                        manager.enqueue(request);
                    }
                    StorePulseUtils.showToast(WebViewActivity.this, getString(R.string.FILE_DOWNLOAD_ACK));
                    // The activity closes right after queueing and does not wait for the download
                    // to finish.
                    finish();
                }
            }

        });

        // Each page gets JavaScript, DOM storage and pinch zoom without on-screen zoom buttons.
        WebSettings settingsWeb = webView.getSettings();
        settingsWeb.setSupportZoom(false);
        settingsWeb.setLoadWithOverviewMode(true);
        settingsWeb.setDisplayZoomControls(false);
        settingsWeb.setAppCacheEnabled(true);
        settingsWeb.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        settingsWeb.setLoadsImagesAutomatically(true);
        settingsWeb.setDisplayZoomControls(false);
        settingsWeb.setBuiltInZoomControls(true);
        settingsWeb.setJavaScriptEnabled(true);
        settingsWeb.setDomStorageEnabled(true);
        settingsWeb.setJavaScriptCanOpenWindowsAutomatically(true);

        settingsWeb.setDefaultTextEncodingName("UTF-8");

        // Mixed-content modes exist only from API 21, so older devices keep their default
        // behaviour.
        if (android.os.Build.VERSION.SDK_INT >= 21)
            settingsWeb.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);

        // Form data, remembered SSL decisions, cache, search matches and history are all cleared
        // before the first load, so nothing from an earlier page carries over.
        webView.clearFormData();
        webView.clearSslPreferences();
        webView.clearCache(true);
        webView.clearMatches();
        webView.clearHistory();
        webView.clearFocus();
        webView.setScrollbarFadingEnabled(true);
        // This replaces the software layer set earlier in onCreate, so pages render with hardware
        // acceleration.
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        if (notesMode) {
            // The charset is given as the encoding, so non-ASCII notes text renders
            // correctly. When highlighting is on and the text is not empty, matches are searched
            // for in the notes once the page has finished loading.
            webView.loadDataWithBaseURL(null, data, "text/html", "UTF-8", null);
        } else {

            if (!StorePulseUtils.isEmptyString(url)) {
                // a URL with a query string is posted with the query as body, unless it must be loaded directly
                String[] urlSplit = url.split("\\?");
                if (urlSplit.length >= 2) {
                    String URL = urlSplit[0].trim();
                    String urlData = urlSplit[1].trim();
                    AttachmentOpener attachmentOpener = new AttachmentOpener(this);
                    // Both the bare URL and the full URL are checked, so a downloadable file
                    // behind a query string is loaded with GET and can reach the download
                    // listener.
                    if (attachmentOpener.isDownloadable(URL) || attachmentOpener.isDownloadable(url)) {
                        webView.loadUrl(url);
                    } else {
                        webView.postUrl(URL, urlData.getBytes());
                    }
                    // Returning here skips the plain load below; that load is reached only for an
                    // empty URL or one without a ?.
                    return;
                }
            }

            webView.loadUrl(url);
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Resumed again on every start because onStop pauses the timers.
        webView.resumeTimers();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // pauseTimers is process-wide and is undone by the resumeTimers calls in onCreate and onStart.
        webView.pauseTimers();
    }
}
