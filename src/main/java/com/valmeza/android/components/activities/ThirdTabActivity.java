/*
 * Shows the page named by the "redirectUrl" extra in a floating window anchored to the bottom of
 * the screen. It takes 95% of the screen width and 60% of the height. Every navigation stays
 * inside the same WebView, and any SSL error cancels the load. The progress bar fills as the page
 * loads; at 100 it hides and the content layout is shown. Action-button extras are read only when
 * "RSPPulseActionBoxButton" is present.
 */
package com.valmeza.android.components.activities;

import android.content.Intent;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.model.pulse.panel.ButtonInfo;
import com.valmeza.android.storepulse.util.AppLogger;

public class ThirdTabActivity extends BaseActivity
{
    private static final String TAG = ThirdTabActivity.class.getSimpleName();
    private boolean fromDetailsPage;
    private String  redirectUrl;

    private WebView         webView;
    private ProgressBar     progressBar;
    private RelativeLayout  layout;
    private ButtonInfo      actionButton;
    private String          feedKey;
    private String          actionToken;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Window features must be requested before content is set, so this comes before
        // setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_third_tab);

        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int screenWidth = displayMetrics.widthPixels;
        int screenHeight = displayMetrics.heightPixels;
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.gravity = Gravity.BOTTOM;
        // Integer math truncates: on a 1080x1920 screen the window is 1026 wide (1080*95/100) and
        // 1152 tall (1920*60/100).
        params.width = (screenWidth * 95) / 100;
        params.height = (screenHeight * 60) / 100;
        getWindow().setAttributes(params);

        Intent intent = getIntent();

        fromDetailsPage = intent.getBooleanExtra("fromDetailsPage", false);
        // actionToken and feedKey are read only together with the button.
        if (intent.hasExtra("RSPPulseActionBoxButton"))
        {
            actionButton = (ButtonInfo) intent.getSerializableExtra("RSPPulseActionBoxButton");
            actionToken = intent.getStringExtra("actionToken");
            feedKey = intent.getStringExtra("feedKey");
        }

        redirectUrl = intent.getStringExtra("redirectUrl");

        progressBar = (ProgressBar) findViewById(R.id.pulse_third_tab_pb);
        webView = (WebView) findViewById(R.id.pulse_third_tab);
        layout = (RelativeLayout) findViewById(R.id.pulse_third_tab_layout);

        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        webView.setWebChromeClient(new WebChromeClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setBuiltInZoomControls(true);

        webView.setWebViewClient(new WebViewClient()
        {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                // Loading the URL here and returning true keeps every link inside this window
                // instead of an external browser.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url)
            {
                webView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error)
            {
                // No prompt is shown; any certificate error stops the load.
                handler.cancel();
            }
        });

        webView.setWebChromeClient(new WebChromeClient()
        {
            @Override
            public void onProgressChanged(WebView view, int newProgress)
            {
                super.onProgressChanged(view, newProgress);

                progressBar.setProgress(newProgress);
                // The content layout appears only at 100, so a partly loaded page stays hidden.
                if (newProgress == 100)
                {
                    progressBar.setVisibility(View.GONE);
                    layout.setVisibility(View.VISIBLE);
                }
            }
        });
        AppLogger.logDebug(TAG, redirectUrl);
        webView.loadUrl(redirectUrl);
    }
}
