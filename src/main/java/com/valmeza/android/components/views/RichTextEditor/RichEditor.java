package com.valmeza.android.components.views.RichTextEditor;

import android.webkit.WebView;

import org.json.JSONObject;

/**
 * Sends editing commands to the editor page (assets/richEditor.html) loaded in a WebView.
 */
public class RichEditor {

    private final WebView webView;

    public RichEditor(WebView webView) {
        this.webView = webView;
    }

    private void run(String script) {
        webView.loadUrl("javascript:" + script);
    }

    public void setHtml(String html) {
        run("RE.setHtml(" + JSONObject.quote(html) + ");");
    }

    /**
     * The page hands its HTML to the bridge, which passes it to the callback.
     */
    public void fetchHtml(RichEditorInterface bridge, RichEditorInterface.HtmlCallback callback) {
        bridge.setHtmlCallback(callback);
        run("RE.returnHtml();");
    }

    public void applyFormat(ActionType type) {
        run("RE.exec(" + JSONObject.quote(type.getCommand()) + ");");
    }

    public void insertLine() {
        run("RE.insertHtml('<br>');");
    }

    public void insertHorizontalRule() {
        run("RE.exec('insertHorizontalRule');");
    }

    public void insertNumberedList() {
        run("RE.exec('insertOrderedList');");
    }

    public void insertTable(int cols, int rows) {
        StringBuilder table = new StringBuilder("<table border=\"1\" style=\"border-collapse:collapse;width:100%\">");
        for (int r = 0; r < rows; r++) {
            table.append("<tr>");
            for (int c = 0; c < cols; c++) {
                table.append("<td>&nbsp;</td>");
            }
            table.append("</tr>");
        }
        table.append("</table><br>");
        run("RE.insertHtml(" + JSONObject.quote(table.toString()) + ");");
    }
}
