/*
 * Opens a web page passed in the intent, or shows a no-data message. The "how_title" extra is
 * converted from HTML to plain text and shown in the title view. The "from_messaging" flag chooses
 * between two WebView setups: a zoomed-out fit-to-width view for messaging, and a large-font,
 * JavaScript-enabled view with a chrome client for everything else.
 */
package com.valmeza.android.components.activities;

import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.util.StorePulseUtils;

public class RSPHowDoWebViewActivity extends LogoutActivity {

    private WebView webView;

    private String redirectUrl;
    private String howTitle;
    private boolean fromMessaging = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fragment_how_do_web_view);
        webView = (WebView) findViewById(R.id.how_do_web_view);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            redirectUrl = bundle.getString("redirect_url");
            howTitle = bundle.getString("how_title");

            if (bundle.containsKey("from_messaging")) {
                fromMessaging = bundle.getBoolean("from_messaging");
            }
        }

        // The title view may be absent, so the title is only set when it exists; setSelected lets
        // a marquee-style title scroll.
        if (titleView != null) {
            titleView.setText(StorePulseUtils.htmlToText(howTitle));
            titleView.setSelected(true);
        }

        if (fromMessaging) {
            // Starts at the smallest scale and, with overview mode and a wide viewport, fits the
            // whole page width on screen.
            webView.setInitialScale(1);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setLoadWithOverviewMode(true);
            webView.getSettings().setUseWideViewPort(true);
            webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
            webView.setScrollbarFadingEnabled(false);
        } else {
            final WebSettings settings = webView.getSettings();

            // Forces 40 as both the minimum and the default font size, so pages render with large
            // text in this mode.
            settings.setMinimumFontSize(40);
            settings.setDefaultFontSize(40);

            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            webView.setWebChromeClient(new WebChromeClient());

            settings.setJavaScriptEnabled(true);
            settings.setJavaScriptCanOpenWindowsAutomatically(true);
            settings.setPluginState(WebSettings.PluginState.ON);
            settings.setAllowFileAccess(true);
            settings.setLoadWithOverviewMode(true);
            settings.setUseWideViewPort(true);
        }

        if (redirectUrl != null && Patterns.WEB_URL.matcher(redirectUrl).find() && (redirectUrl.contains("http://") || (redirectUrl.contains("https://")))) {
            webView.loadUrl(redirectUrl);
        } else {
            webView.loadData(getString(R.string.NO_DATA_MSG), "", "");
        }
    }
}
