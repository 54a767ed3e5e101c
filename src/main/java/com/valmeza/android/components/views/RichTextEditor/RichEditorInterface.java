package com.valmeza.android.components.views.RichTextEditor;

import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

/**
 * Object the editor page (assets/richEditor.html) calls back into. Calls arrive on a WebView
 * thread and are handed on on the main thread.
 */
public abstract class RichEditorInterface {

    public interface HtmlCallback {
        void onHtml(String html);
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private HtmlCallback htmlCallback;

    void setHtmlCallback(HtmlCallback callback) {
        htmlCallback = callback;
    }

    @JavascriptInterface
    public void returnHtml(final String html) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (htmlCallback != null) {
                    HtmlCallback callback = htmlCallback;
                    htmlCallback = null;
                    callback.onHtml(html);
                }
            }
        });
    }

    @JavascriptInterface
    public void updateActionState(final String command, final String value) {
        final ActionType type = ActionType.fromCommand(command);
        if (type != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    onActionStateChanged(type, value);
                }
            });
        }
    }

    public abstract void onActionStateChanged(ActionType type, String value);
}
