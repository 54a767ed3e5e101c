/*
 * Shows either a model's info or a broadcast file in a WebView, chosen by the extras of the
 * launching intent. With "modelId", it sends user and session values to FormService.getModelInfo
 * and shows the returned HTML under an escaped title and description. With "fileName", a public
 * broadcast gets its notes HTML through RSPAuthenticationService. Otherwise the file is loaded
 * from a server URL, and when the WebView reports a download it is saved through
 * DownloadAttachmentTask. progressView stays visible while a request or download is running and is
 * hidden when results arrive.
 */
package com.valmeza.android.components.activities;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebView;

import com.valmeza.android.components.dataservices.FormService;
import com.valmeza.android.components.dataservices.RSPAuthenticationService;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.network.ApiClient;
import com.valmeza.android.storepulse.util.AppLogger;
import com.valmeza.android.storepulse.util.DownloadAttachmentTask;
import com.valmeza.android.storepulse.util.StorePulseUtils;

import java.io.File;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ModelDetailsActivity extends LogoutActivity {
  private static final String logTag = ModelDetailsActivity.class.getSimpleName();
  private WebView webView;
  private View progressView;
  private String title;
  private String description;
  private boolean isPublic;
  private String broadcastId;
  private String fileName;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Bundle bundle = getIntent().getExtras();
    boolean isBroadcast=false;
    // Only the key's presence counts; it picks the layout variant passed to setLayout.
    if ((bundle != null) && bundle.containsKey("IS_PVT_BROADCAST")){
      isBroadcast=true;
    }
    setLayout(R.layout.activity_model_details,
        StorePulseUtils.isTablet(this),isBroadcast);
    Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);
    webView = (WebView) findViewById(R.id.infoView);
    progressView = findViewById(R.id.progressBar);
    if (bundle != null) {
      // Public is likewise decided by key presence, and it must be set before loadBroadcastFile,
      // which branches on it.
      isPublic = bundle.containsKey("public");
      title = bundle.getString("title");
      setTitleText(title);
      if (bundle.containsKey("modelId")) {
        description = bundle.getString("desc");
        loadModelInfo(bundle.getString("modelId"), bundle.getString("formTraceId"));
      } else if (bundle.containsKey("fileName")) {
        progressView.setVisibility(View.GONE);
        webView.setVisibility(View.VISIBLE);
        fileName = bundle.getString("fileName");
        broadcastId = bundle.getString("broadcastId");
        loadBroadcastFile("BROADCAST", fileName, bundle.getString("fileKey"));
      } else {
        progressView.setVisibility(View.GONE);
      }
    }
  }

  private void loadModelInfo(String modelId, String formTraceId) {
    HashMap<String, String> map = new HashMap<>();
    map.put("domainId", StorePulseUtils.getDomainId(this));
    map.put("modelId", modelId);
    map.put("unitId", StorePulseUtils.getUnitId());
    map.put("formTraceId", formTraceId);
    map.put("userId", StorePulseUtils.getUserId());
    map.put("authToken", StorePulseUtils.getAuthToken(this));
    map.put("orgLvl", StorePulseUtils.getOrgLevel());
    map.put("maxOrgLvl", StorePulseUtils.getMaxOrgLevel());
    map.put("timeZoneLong", StorePulseUtils.getTimeZoneShort());
    map.put("loginAuthToken", StorePulseUtils.getLoginAuthToken());
    map.put("langCode", StorePulseUtils.getLangCode());
    FormService formService = ApiClient.createStringService(this, FormService.class,
        StorePulseUtils.getServerUrl(this));
    formService.getModelInfo(map, new Callback<String>() {
      @Override
      public void success(String s, Response response) {
        handleResponse(s, response);
      }

      public void handleResponse(String s, Response response) {
        try {
          JSONObject jsonObject = new JSONObject(s);
          // Accepts {"response":{"infoData":...}} or {"message":...}; any parse error shows
          // NO_DATA_MSG instead.
          if (jsonObject.has("response")) {
            showHtml(jsonObject.getJSONObject("response").getString("infoData"), true);
          } else {
            showHtml(jsonObject.getString("message"), true);
          }
        } catch (Exception e) {
          showHtml(getString(R.string.NO_DATA_MSG), true);
        }
        progressView.setVisibility(View.INVISIBLE);
      }

      @Override
      public void failure(RetrofitError error) {
        showHtml(getString(R.string.NO_DATA_MSG), true);
        progressView.setVisibility(View.INVISIBLE);
      }
    });
  }

  /**
   * With isHtmlTags, the content is wrapped by buildHtml; errors there, such as from URL decoding,
   * are logged and the page stays as it was.
   */
  private void showHtml(String html, boolean isHtmlTags) {
    try {
      webView.loadData(isHtmlTags ? buildHtml(title, description, html) : html,
          "text/html; charset=UTF-8", "UTF-8");
    } catch (Exception e) {
      AppLogger.logException(logTag, e);
    }
  }

  /**
   * Title and description are HTML-escaped, while the body is URL-decoded as UTF-8, so "%3C"
   * becomes "<" and "+" becomes a space.
   */
  private String buildHtml(String title, String description, String html) throws Exception {
    return String.format("<!DOCTYPE html>\n" +
        "<html>\n" +
        "<body>\n" +
        "<strong><font color=\"black\" size=\"3\">%1$s</font></strong>\n" +
        "<br><font color=\"gray\" size=\"2\">%2$s</font></br>\n" +
        "</body>\n" +
        "<hr>%3$s</html>", escapeText(title), escapeText(description),
        URLDecoder.decode(html, "UTF-8"));
  }

  private static String escapeText(String text) {
    // String.valueOf turns a null into the text "null", so a missing title or description shows as
    // that word.
    return TextUtils.htmlEncode(String.valueOf(text));
  }

  private void loadBroadcastFile(String fileSource, String fileName, String fileKey) {
    if (isPublic) {
      HashMap<String, String> map = new HashMap<>(0);
      map.put("domainKey", StorePulseUtils.getDomainKey(this));
      map.put("broadcastId", broadcastId);
      map.put("fileName", fileName);
      progressView.setVisibility(View.VISIBLE);
      RSPAuthenticationService authenticationService =
          ApiClient.createStringService(this, RSPAuthenticationService.class,
              StorePulseUtils.getServerUrl(this));
      authenticationService.getPublicBMNotes(map, new Callback<String>() {
        @Override public void success(String s, Response response) {
          handleResponse(s, response);
        }

        public void handleResponse(String s, Response response) {
          try {
            JSONObject jsonObject = new JSONObject(s);
            if (jsonObject.has("response")) {
              showHtml(jsonObject.getString("response"), false);
            } else {
              showHtml(jsonObject.getString("message"), false);
            }
          } catch (Exception e) {
            showHtml(getString(R.string.NO_DATA_MSG), false);
          }
          progressView.setVisibility(View.INVISIBLE);
        }

        @Override public void failure(RetrofitError error) {
          AppLogger.logException(logTag, error);
          showHtml(getString(R.string.NO_DATA_MSG), false);
          progressView.setVisibility(View.INVISIBLE);
        }
      });
    } else {
      // The values replace the $$ placeholders in order: domain id, source, key, file name, auth
      // token; only the key and file name are URL-encoded.
      List<String> scr = new ArrayList<>();
      scr.add(StorePulseUtils.getDomainId(this));
      scr.add(fileSource);
      scr.add(StorePulseUtils.urlEncode(fileKey));
      scr.add(StorePulseUtils.urlEncode(fileName));
      scr.add(StorePulseUtils.getAuthToken(this));
      String fileUrl = StorePulseUtils.getServerUrl(this)+StorePulseUtils
          .replacePlaceholders("/appView/dvcImgProvider.jsp?domainId=$$" +
              "&fileSource=$$&fileKey=$$&fileName=$$&authToken=$$", scr);
      webView.loadUrl(fileUrl);
      // A copy already in the attachments directory is loaded in place of the server URL;
      // otherwise the listener downloads the file when the WebView reports one.
      File file = new File(StorePulseUtils.getAttachmentsDirectory(this), fileName);
      if (!file.exists()) {
        webView.setDownloadListener(new DownloadListener() {
          @Override
          public void onDownloadStart(String url, String userAgent, String contentDisposition,
              String mimetype, long contentLength) {
            downloadFile(url);
          }
        });
      }
      else {
        webView.loadUrl("file://"+file.getAbsolutePath());
      }
    }
  }



  @Override
  public Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
    return super.registerReceiver(receiver, filter);
  }

  private void downloadFile(String url) {
    DownloadAttachmentTask task = new DownloadAttachmentTask(this, url,
            StorePulseUtils.getAttachmentsDirectory(this), fileName, true);
    task.setCallback(new DownloadAttachmentTask.DownloadCallback() {
      @Override
      public void onFileReady(String path) {
        webView.loadUrl("file://"+path);
        progressView.setVisibility(View.GONE);
      }

      @Override
      public void onFinished() {
      }
    });
    progressView.setVisibility(View.VISIBLE);
    task.execute();
  }
}
