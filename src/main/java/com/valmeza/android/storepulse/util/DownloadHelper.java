/*
 * Hands attachment downloads to the system DownloadManager and opens each finished file in a
 * viewer. download enqueues a request saved under the app's attachment folder in external files
 * and records its id in pendingDownloadIds. A completion receiver is registered on the application
 * context when the set goes from empty to one id, and unregistered when the last tracked id
 * completes. On completion, onDownloadComplete reads status, local URI and media type from the
 * manager, and opens the file only for a successful download with a local URI.
 */
package com.valmeza.android.storepulse.util;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.webkit.MimeTypeMap;

import com.valmeza.android.rws.ess.quickcheck.quickchek.R;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

public final class DownloadHelper {

    private static DownloadHelper instance;

    /**
     * Ids enqueued here and not yet reported complete; the receiver ignores completions for any
     * other id.
     */
    private final Set<Long> pendingDownloadIds = new HashSet<>();

    /**
     * Lazily creates one shared instance on first call.
     */
    public static DownloadHelper getInstance() {
        if (instance == null) {
            instance = new DownloadHelper();
        }
        return instance;
    }

    public void download(final Activity activity, String url, final String fileName) {
        try {
            // Null or empty URLs are ignored without feedback.
            if (url == null || url.isEmpty()) {
                return;
            }
            Uri uri = Uri.parse(url);

            DownloadManager.Request request = new DownloadManager.Request(uri);
            // The MIME type is guessed from the URL's extension and may be null when the extension
            // is missing or unknown.
            request.setMimeType(getMimeType(uri.toString()));
            request.setTitle(fileName);
            request.setDescription("Downloading attachment..");
            request.allowScanningByMediaScanner();
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            request.setVisibleInDownloadsUi(true);
            request.setDestinationInExternalFilesDir(activity, StorePulseUtils.getAttachmentsDirectory(activity), fileName);

            DownloadManager dm = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
            if (dm != null) {
                // The receiver is registered once on the application context while downloads are pending.
                if (pendingDownloadIds.isEmpty()) {
                    activity.getApplicationContext().registerReceiver(downloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
                }
                // enqueue returns the id that the completion broadcast later carries.
                pendingDownloadIds.add(dm.enqueue(request));
            }
        } catch (IllegalStateException e) {
            // An IllegalStateException while setting up or enqueuing the request is shown as a
            // toast instead of propagating.
            StorePulseUtils.showToastRes(activity, R.string.ART_ERROR);
        }
    }

    private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
                long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
                // remove returns true only for tracked ids. Removing before opening lets the
                // receiver unregister as soon as the set empties, and a later download registers
                // it again.
                if (pendingDownloadIds.remove(downloadId)) {
                    if (pendingDownloadIds.isEmpty()) {
                        context.getApplicationContext().unregisterReceiver(this);
                    }
                    onDownloadComplete(context, downloadId);
                }
            }
        }
    };

    private String getMimeType(String url) {
        String type = null;
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (extension != null) {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }
        return type;
    }

    private void onDownloadComplete(Context context, long downloadId) {
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);

        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(downloadId);

        Cursor cursor = downloadManager.query(query);

        // An empty cursor opens nothing; the cursor is closed in both cases.
        if (cursor.moveToFirst()) {
            int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
            String localUri = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
            String type = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_MEDIA_TYPE));

            if (status == DownloadManager.STATUS_SUCCESSFUL && localUri != null) {
                openDownloadedFile(context, Uri.parse(localUri), type);
            }
        }
        cursor.close();
    }

    private void openDownloadedFile(Context context, Uri fileUri, String type) {
        if (fileUri != null) {
            if (ContentResolver.SCHEME_FILE.equals(fileUri.getScheme())) {
                File file = new File(fileUri.getPath());
                fileUri = FileProvider.getUriForFile(context, "com.valmeza.android.rws.ess.quickcheck.quickchek.provider", file);
            }
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(fileUri, type);
            // NEW_TASK is required because the receiver's context is not an activity.
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                StorePulseUtils.showToastRes(context, R.string.ERROR);
            }
        }
    }

}
