/*
 * Downloads one file over OkHttp into a given directory and, unless silent, shows a progress
 * dialog and then offers to open the file through a chooser. doInBackground, onProgressUpdate and
 * onPostExecute only delegate to download, updateProgress and showResult. download returns a small
 * JSON string with errorDesc and errorCd ("0" on success, "1" on failure), which showResult parses
 * to choose between an error dialog and opening the file. The downloadedFile and totalBytes fields
 * carry state across these phases, and onCancelled uses downloadedFile to delete a partial file.
 * An optional callback receives the file path after the result is handled and onFinished when a
 * message dialog is confirmed.
 */
package com.valmeza.android.storepulse.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valmeza.android.components.views.imagepicker.utils.ImageStorage;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.data.AppPreferences;
import com.valmeza.android.storepulse.network.ApiClient;
import com.squareup.okhttp.CacheControl;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DownloadAttachmentTask extends AsyncTask<String, Long, String> {

    /**
     * Delegates with silent false, which in turn uses request code 222.
     */
    public DownloadAttachmentTask(Context context, String url, String destinationDir, String fileName) {
        this(context, url, destinationDir, fileName, false);
    }

    public interface DownloadCallback {
        void onFileReady(String path);
        void onFinished();
    }

    private final Context context;
    private final String url;
    private final String destinationDir;
    private String fileName;

    /**
     * Target file inside destinationDir, set by download once the file name is resolved; it stays
     * null if download fails earlier.
     */
    private File downloadedFile;
    /**
     * Content length taken from the two-value progress publish; a negative value means the
     * response gave no length.
     */
    private long totalBytes = 0;

    private Dialog progressDialog;
    private ProgressBar progressBar;
    private TextView percentText;
    private TextView totalSizeText;
    private View progressLayout;

    private boolean silent = false;
    /**
     * Only request code 222 enables the form-POST path with auth headers in download.
     */
    private int requestCode;
    private DownloadCallback callback;

    public DownloadAttachmentTask(Context context, String url, String destinationDir, String fileName, boolean silent, int requestCode) {
        this.context = context;
        this.url = url;
        this.destinationDir = destinationDir;
        this.fileName = fileName;
        this.silent = silent;
        this.requestCode = requestCode;
    }

    public DownloadAttachmentTask(Context context, String url, String destinationDir, String fileName, boolean silent) {
        this(context, url, destinationDir, fileName, silent, 222);
    }

    /**
     * True when at least one activity matches the intent, checked before launching the chooser.
     */
    private static boolean canHandleIntent(Context context, Intent intent) {
        PackageManager packMan = context.getPackageManager();
        List openingList = packMan.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return openingList.size() > 0;
    }

    public void setCallback(DownloadCallback callback) {
        this.callback = callback;
    }

    /**
     * Builds the progress dialog only for non-silent tasks, so progressBar, percentText,
     * totalSizeText and progressLayout stay null when silent; updateProgress and showResult check
     * silent before touching them. The cancel label cancels the task with interruption and
     * dismisses the dialog.
     */
    protected void onPreExecute() {
        super.onPreExecute();
        if (!this.silent) {
            progressDialog = new Dialog(context, 16974133);
            progressDialog.setCancelable(false);
            progressDialog.setContentView(R.layout.progress_layout);
            progressBar = progressDialog.findViewById(R.id.progressBar1);
            percentText = progressDialog.findViewById(R.id.tv_percent);
            totalSizeText = progressDialog.findViewById(R.id.tv_total);
            progressLayout = progressDialog.findViewById(R.id.progressBarLayout);
            TextView titleText = progressDialog.findViewById(R.id.tv_title);
            TextView cancelText = progressDialog.findViewById(R.id.tv_cancel);
            titleText.setText(fileName);
            titleText.setVisibility(View.VISIBLE);
            progressBar.setMax(100);
            cancelText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cancel(true);
                    progressDialog.dismiss();
                }
            });
            progressDialog.show();
        }
    }

    /**
     * Two kinds of publish arrive here. A two-element array from download carries the content
     * length and sets totalBytes, while one-element arrays carry the running byte total. With a
     * length of 4096 and 2048 bytes read, progress is 2048*100/4096 = 50 and the label shows
     * "50%". With an unknown length of -1, the running byte count is shown as a formatted size
     * instead.
     */
    protected void updateProgress(Long... values) {
        super.onProgressUpdate(values);
        if (this.silent) {
            return;
        }
        if (values.length == 1) {
            if (totalBytes >= 0) {
                int progress = (int) (values[0] * 100 / totalBytes);
                progressBar.setProgress(progress);
                percentText.setText(progress + "%");
            } else {
                totalSizeText.setText(StorePulseUtils.formatByteSize(values[0], true));
            }
        } else {
            totalBytes = values[0];
            // The size row is shown only when a positive length is known.
            if (totalBytes > 0) {
                totalSizeText.setText(StorePulseUtils.formatByteSize(totalBytes, true));
                progressLayout.setVisibility(View.VISIBLE);
            } else {
                progressLayout.setVisibility(View.GONE);
            }
        }
    }
    /**
     * Removes a partial file on cancellation; AsyncTask does not call onPostExecute for a
     * cancelled task, so no dialog or callback follows.
     */
    protected void onCancelled() {
        super.onCancelled();
        if (downloadedFile != null && downloadedFile.exists()) {
            downloadedFile.delete();
        }
    }

    protected String download(String... params){

        OkHttpClient client = ApiClient.getHttpClient(context);

        // The success JSON is the default result; each failure path replaces it with errorCd "1"
        // and a localized message.
        String errordesc = Constants.STATUS_SUCCESS;
        String errorCode = "0";

        String json  = "{ \"errorDesc\":\""+errordesc+"\",\"errorCd\": \""+errorCode+"\"}";

        try {

            Call call = null;

            URL qurl = new URL(url);

            // For request code 222 with a query string, the query is sent as a form-encoded POST
            // body to the part before "?", with auth and no-cache headers. For example,
            // "path?id=5" posts "id=5" to "path". Every other case falls through to a plain GET of
            // the full URL.
            if (requestCode == 222 && !StorePulseUtils.isEmptyString(url)){
                if (url.split("\\?").length >= 2) {
                    String urlLocal = url.split("\\?")[0];
                    String searchParam = url.split("\\?")[1];
                    Request request = new Request.Builder()
                            .url(urlLocal)
                            .post(RequestBody.create(MediaType.parse("application/x-www-form-urlencoded"),searchParam))
                            .header("Referer", AppPreferences.getInstance().getString("106"))
                            .header("authToken", StorePulseUtils.getAuthToken(context))
                            .header("X-valmeza-csrf-token-X", StorePulseUtils.getAuthToken(context))
                            .cacheControl(new CacheControl.Builder().noCache().build())
                            .build();
                    call = ApiClient.getHttpClient(context).newCall(request);
                }
            }

            if (call == null) {
                Request request = new Request.Builder()
                        .url(qurl)
                        .get()
                        .build();

                call = client.newCall(request);
            }

            // A name without a dot gets the URL's extension appended and its spaces turned into
            // underscores, so "site report" from a URL ending in ".pdf" becomes "site_report.pdf".
            // Names that already contain a dot only have their spaces replaced.
            if(!fileName.contains(".")){
                String ext = MimeTypeMap.getFileExtensionFromUrl(qurl.toString());
                fileName = fileName.replaceAll("\\ ", "\\_");
                fileName = fileName + "." + ext;
            }else{
                fileName = fileName.replaceAll(" ","_");
            }

            File file = new File(destinationDir);
            // If the folder is missing and cannot be created, the task returns the file-write
            // error before any network call.
            if (!file.exists() && !file.mkdirs()) {//creates folder
                json  = "{ \"errorDesc\":\""+context.getString(R.string.FILE_WRITE_ERROR)+"\",\"errorCd\": \"1\"}";
                return json;
            }
            downloadedFile = new File(file, fileName);
            // An existing file of the same name is removed, so the new download replaces it.
            if (downloadedFile.exists()) {
                downloadedFile.delete();
            }

            Response response = call.execute();

            if (response.code() == 200) {
                long fSize = response.body().contentLength();
                // Publishing the length twice makes a two-element update, which updateProgress
                // reads as the total size rather than a byte count.
                publishProgress(fSize, fSize);

                InputStream is = response.body().byteStream();

                FileOutputStream outFile = null;
                try {
                    outFile = new FileOutputStream(downloadedFile);

                    //Use a byte array
                    byte[] buff = new byte[2048];
                    int len;
                    long total = 0;
                    // Streams in 2 KB chunks and publishes the running total after each write.
                    while ((len = is.read(buff)) != -1) {
                        outFile.write(buff, 0, len);
                        total += len;
                        publishProgress(total);
                    }

                    outFile.flush();
                } finally {
                    //close FOS
                    if (outFile != null) {
                        outFile.close();
                    }
                    //close IS
                    is.close();
                }

            }else{
                // Any status other than 200 releases the body and reports the generic download
                // error.
                response.body().close();
                json  = "{ \"errorDesc\":\""+context.getString(R.string.ART_ERROR)+"\",\"errorCd\": \"1\"}";
                return json;
            }

        } catch (Exception e) {
            // Any exception, including a malformed URL or an I/O error, is logged, any partial
            // file is deleted and the generic error JSON is returned.
            AppLogger.logError(DownloadAttachmentTask.class.getSimpleName(), e);
            if (downloadedFile != null && downloadedFile.exists()) {
                downloadedFile.delete();
            }
            json  = "{ \"errorDesc\":\""+context.getString(R.string.ART_ERROR)+"\",\"errorCd\": \"1\"}";
        }

        return json;
    }

    /**
     * Runs on the UI thread after download. A non-silent task dismisses the dialog, then either
     * shows the JSON's errorDesc or opens the file. The text after the last dot of the path
     * selects the MIME type, and the file is exposed through ImageStorage's URI with read
     * permission. If no app can open it, an error message is shown whose OK button toasts the
     * saved path (action 0).
     */
    protected void showResult(String result){
        super.onPostExecute(result);
        Log.i("Thread onPostExecute",Thread.currentThread().getName());

        if (!silent) {
            try{
                Intent intent = null;
                String ext = null;
                String messageTitle   = "";
                String messageContent = "";

                if(progressDialog.isShowing()){
                    progressDialog.dismiss();
                }
                JSONObject jsonObj = new JSONObject(result);
                // errorCd is compared as an object with the string "0", so only that exact string
                // value counts as success.
                if(jsonObj.has("errorCd") && !jsonObj.get("errorCd").equals("0")){
                    showMessage("Error", jsonObj.getString("errorDesc"), 1);
                } else {
                    intent = new Intent(Intent.ACTION_VIEW);
                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    ext = downloadedFile.toString().substring(downloadedFile.toString().lastIndexOf(".") + 1, downloadedFile.toString().length());

                    intent.setDataAndType(ImageStorage.getUriForFile(context, downloadedFile), MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext));


                    if (canHandleIntent(context, intent)) {
                        context.startActivity(Intent.createChooser(intent, context.getString(R.string.COMPLETE_ACTION_USING)));
                    } else{
                        messageTitle = context.getString(R.string.ERROR);
                        messageContent = context.getString(R.string.NO_SUPP_APP_MSG);

                        showMessage(messageTitle, messageContent, 0);
                    }
                }
            }catch (JSONException e) {
                AppLogger.logError(DownloadAttachmentTask.class.getSimpleName(), e);
            }
        }
        // Runs for silent tasks too, and also after an error once a target file was assigned.
        if (callback != null && downloadedFile != null) {
            callback.onFileReady(downloadedFile.getAbsolutePath());
        }
    }

    /**
     * An action of 0 toasts the saved path on OK, while any other value only dismisses. In both
     * cases onFinished fires when OK is pressed.
     */
    private void showMessage(String title,String message , final int action){

        String negativeButText = "";

        StorePulseUtils.showConfirmDialog(this.context, title, message,this.context.getString(R.string.OK), negativeButText,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        if(action==0){
                            showSavedTo(downloadedFile.toString());
                        }
                        arg0.dismiss();
                        if (callback != null) {
                            callback.onFinished();
                        }
                    }
                }, null, false);
    }
    private void showSavedTo(String path){

        StorePulseUtils.showToast(this.context, this.context.getString(R.string.SAVED_TO) + path);

    }

    @Override
    protected String doInBackground(String... params) {
        return download(params);
    }

    @Override
    protected void onPostExecute(String result) {
        showResult(result);
    }

    @Override
    protected void onProgressUpdate(Long... values) {
        updateProgress(values);
    }
}
