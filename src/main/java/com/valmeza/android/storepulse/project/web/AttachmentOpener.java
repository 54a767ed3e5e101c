package com.valmeza.android.storepulse.project.web;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.webkit.WebView;

import com.valmeza.android.components.activities.WebViewActivity;
import com.valmeza.android.storepulse.util.AppLogger;
import com.valmeza.android.storepulse.util.DownloadAttachmentTask;
import com.valmeza.android.storepulse.util.StorePulseUtils;

import java.io.File;

/**
 * General class used for opening the attachments in the StorePulse.
 */
public class AttachmentOpener {

    /**
     * Context for opening intent
     */
    private Context mContext;

    /**
     * Default constructor
     */
    public AttachmentOpener(Context context) {
        mContext = context;
    }

    /**
     * Opens up the web link, or downloads it when it points to a downloadable file.
     */
    public void openLink(String sUrl) {
        // Pages that are not downloadable open in WebViewActivity, with the url passed in the
        // "Web_URL" extra.
        if (!isDownloadable(sUrl)) {
            Intent intent = new Intent(mContext, WebViewActivity.class);
            intent.putExtra("Web_URL", sUrl);
            mContext.startActivity(intent);
        } else {
            String fileName = toAttachmentFileName(sUrl.substring(sUrl.lastIndexOf("/") + 1, sUrl.length()));
            File dir = new File(StorePulseUtils.getAttachmentsDirectory(mContext));
            // The download runs on the thread pool executor, so it can run alongside other
            // downloads rather than waiting in the serial AsyncTask queue.
            new DownloadAttachmentTask(mContext, sUrl, dir.getAbsolutePath(), fileName).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Handles the webview url overriding.
     * Returns true when the url was taken over as a download.
     */
    public boolean handleUrlLoading(WebView webview, String sUrl) {
        // A page that is not downloadable is loaded into the same webview. Returning false reports
        // that it was not taken over as a download.
        if (!isDownloadable(sUrl)) {
            Intent intent = new Intent(mContext, WebViewActivity.class);
            intent.putExtra("Web_URL", sUrl);
            webview.loadUrl(sUrl);
            return false;
        } else {
            String fileName = toAttachmentFileName(sUrl.substring(sUrl.lastIndexOf("/") + 1, sUrl.length()));
            File dir = new File(StorePulseUtils.getAttachmentsDirectory(mContext));
            new DownloadAttachmentTask(mContext, sUrl, dir.getAbsolutePath(), fileName).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            // Returning true tells the caller that the url was taken over as a download.
            return true;
        }
    }

    /**
     * Opens the url, downloading it under the given file name when that name is downloadable.
     */
    public void openFile(String fileName, String sUrl) {
        // The decision uses fileName, not the url, so a url without an extension still downloads
        // when the name has one.
        if (!isDownloadable(fileName)) {
            Intent intent = new Intent(mContext, WebViewActivity.class);
            intent.putExtra("Web_URL", sUrl);
            mContext.startActivity(intent);
        } else {
            File dir = new File(StorePulseUtils.getAttachmentsDirectory(mContext));
            new DownloadAttachmentTask(mContext, sUrl, dir.getAbsolutePath(), toAttachmentFileName(fileName)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Builds the server attachment url for the given source and key and downloads the document.
     */
    public static void openAttachment(Context context, String fileName, String displayName, String fileSource, String fileKey) {
        String sUrl;
        // There are three url shapes. COMMENT sends fileName and displayName, FORM-COMMENT sends
        // neither, and any other source sends displayName as fileName. fileKey, fileName and
        // displayName are url-encoded.
        if ("COMMENT".equalsIgnoreCase(fileSource)) {
            sUrl = String.format("%1$s/appView/openAttachment.jsp?domainId=%2$s&fileSource=%3$s&fileKey=%4$s&authToken=%5$s&fileName=%6$s&displayName=%7$s", StorePulseUtils.getServerUrl(context), StorePulseUtils.getDomainId(context), fileSource, StorePulseUtils.urlEncode(fileKey), StorePulseUtils.getAuthToken(context), StorePulseUtils.urlEncode(fileName), StorePulseUtils.urlEncode(displayName));
        } else if ("FORM-COMMENT".equalsIgnoreCase(fileSource)) {
            sUrl = String.format("%1$s/appView/openAttachment.jsp?domainId=%2$s&fileSource=%3$s&fileKey=%4$s&authToken=%5$s", StorePulseUtils.getServerUrl(context), StorePulseUtils.getDomainId(context), fileSource, StorePulseUtils.urlEncode(fileKey), StorePulseUtils.getAuthToken(context));
        } else {
            sUrl = String.format("%1$s/appView/openAttachment.jsp?domainId=%2$s&fileSource=%3$s&fileKey=%4$s&authToken=%5$s&fileName=%6$s", StorePulseUtils.getServerUrl(context), StorePulseUtils.getDomainId(context), fileSource, StorePulseUtils.urlEncode(fileKey), StorePulseUtils.getAuthToken(context), StorePulseUtils.urlEncode(displayName));
        }
        // The auth token is masked before logging
        AppLogger.debug("$$ Attachment Url $$ ", sUrl.replaceAll("authToken=[^&]*", "authToken=***"));
        File dir = new File(StorePulseUtils.getAttachmentsDirectory(context));
        // The local file is named after displayName, not fileName. This runs through execute(),
        // which uses AsyncTask's serial executor.
        new DownloadAttachmentTask(context, sUrl, dir.getAbsolutePath(), toAttachmentFileName(displayName)).execute();

    }

    /**
     * Returns the name as a single file name inside the attachments folder.
     */
    private static String toAttachmentFileName(String name) {
        // A null name is passed through unchanged.
        if (name == null) {
            return null;
        }
        // Both separators become '_' so the name stays a single entry inside the attachments
        // folder. For example, "a/../b.pdf" gives "a_.._b.pdf".
        String baseName = name.replace('/', '_').replace('\\', '_');
        // On its own, "." or ".." would name the folder itself or its parent, so it is replaced
        // with "_".
        if (".".equals(baseName) || "..".equals(baseName)) {
            return "_";
        }
        return baseName;
    }

    /**
     * Returns whether the url ends with a file extension that is downloaded instead of shown in a web view.
     */
    public boolean isDownloadable(String sUrl) {
        // The check is case-insensitive, so "REPORT.PDF" matches. Only the end of the string is
        // checked, so "a.pdf?x=1" is not downloadable. A null url throws here.
        sUrl = sUrl.toLowerCase();
        if (sUrl.endsWith(".apk"))
            return true;
        else if (sUrl.endsWith(".pdf"))
            return true;
        else if (sUrl.endsWith(".doc"))
            return true;
        else if (sUrl.endsWith(".docx"))
            return true;
        else if (sUrl.endsWith(".ppt"))
            return true;
        else if (sUrl.endsWith(".pptx"))
            return true;
        else if (sUrl.endsWith(".xls"))
            return true;
        else if (sUrl.endsWith(".xlsx"))
            return true;
        else if (sUrl.endsWith(".csv"))
            return true;
        else if (sUrl.endsWith(".mp3"))
            return true;
        else if (sUrl.endsWith(".mp4"))
            return true;
        else if (sUrl.endsWith(".txt"))
            return true;
        else if (sUrl.endsWith(".au"))
            return true;
        else if (sUrl.endsWith(".avi"))
            return true;
        else if (sUrl.endsWith(".mpeg"))
            return true;
        else if (sUrl.endsWith(".tif"))
            return true;
        else if (sUrl.endsWith(".zip"))
            return true;
        else if (sUrl.endsWith(".rar"))
            return true;
        else if (sUrl.endsWith(".wav"))
            return true;
        else if (sUrl.endsWith(".xslt"))
            return true;
        else if (sUrl.endsWith(".qt"))
            return true;
        else if (sUrl.endsWith(".midi"))
            return true;
        else if (sUrl.endsWith(".jpg"))
            return true;
        else if (sUrl.endsWith(".png"))
            return true;
        else if (sUrl.endsWith(".jpeg"))
            return true;
        else if (sUrl.endsWith(".bmp"))
            return true;
        return false;
    }
}
