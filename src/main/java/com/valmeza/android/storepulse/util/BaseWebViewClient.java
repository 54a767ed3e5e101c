package com.valmeza.android.storepulse.util;

import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/*
 * Base web view client that hands url links from within
 * the web view to the subclass.
 */
public abstract class BaseWebViewClient extends WebViewClient {

    /**
     * The subclass decides. Returning true keeps the WebView from loading the URL itself.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return handleUrl(view, url);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // Forwards to onPageError, which does nothing unless overridden.
        onPageError(view, errorCode, description, failingUrl);
    }

    @Override
    public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {

        // Only back is kept from the WebView; other keys (typing into the page) reach it. Back
        // navigates the page history, once a press, only when there is history to go back to.
        int keycode = event.getKeyCode();

        if (keycode == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_DOWN && view.canGoBack()) view.goBack();
        }

        return keycode == KeyEvent.KEYCODE_BACK;
    }

    /* HANDLE AN ERROR, OVERRIDE IF NEEDED */
    public void onPageError(WebView view, int errorCode, String description, String failingUrl) {
    }

    /* THIS NEEDS TO BE IMPLEMENTED */
    public abstract boolean handleUrl(WebView view, String url);
}
