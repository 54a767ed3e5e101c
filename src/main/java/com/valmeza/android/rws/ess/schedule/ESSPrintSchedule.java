/*
 * Shows an employee's schedule for a chosen date as a server-rendered page in a WebView, with a
 * summary or detailed view and an option to download it as a PDF. onCreate reads the date extra,
 * wires the buttons and calls loadSchedule. loadSchedule builds the request parameters, copies the
 * session token and cookie into the WebView, and loads the URL. PdfDownloadTask reuses the same
 * params list, so the PDF always matches the view last requested. A single static progress dialog
 * is shown when a page starts and dismissed on finish, on SSL error, or when the activity is
 * destroyed.
 */
package com.valmeza.android.rws.ess.schedule;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.print.PrintManager;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;

import com.valmeza.android.common.ViewUtils;
import com.valmeza.android.rws.ess.core.BaseActivity;
import com.valmeza.android.rws.ess.core.ESSApplication;
import com.valmeza.android.rws.ess.core.SessionKey;
import com.valmeza.android.rws.ess.helpers.EssLog;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.rws.ess.util.AppState;
import com.valmeza.android.rws.ess.util.ResourceUtils;
import com.valmeza.android.rws.ess.util.RwsHttpClient;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ESSPrintSchedule extends BaseActivity {
	/**
	 * Wraps the simple class name in dollar signs, giving "$ESSPrintSchedule$".
	 */
	private static final String logTag = "$" + ESSPrintSchedule.class.getSimpleName() + "$";

	/**
	 * Holds the yyyyMMdd form of the date extra, or the raw extra if parsing fails; it stays null
	 * when no extra was passed, and that null is then added to params.
	 */
	private String selectedDate;
	private WebView webView;
	private ImageButton printButton;

	/**
	 * Static, so it is shared across instances; every dismissal path resets it to null so that
	 * onPageStarted can show a fresh dialog.
	 */
	private static ProgressDialog pageLoadDialog;
	private String pdfUrl = "";
	/**
	 * Replaced by each loadSchedule call and read later by PdfDownloadTask on its background
	 * thread.
	 */
	private List<String> params = new ArrayList<String>();
	private Button summaryButton;
	private Button detailedButton;
	private View summaryIndicator;
	private View detailedIndicator;
	/**
	 * Chooses the "Y" or "N" flag that becomes the third request parameter.
	 */
	private boolean detailed = false;

    /**
     * Fallback dismissal used when onPageFinished throws; the no-argument Handler binds to the
     * looper of the thread constructing the activity.
     */
    private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				if (pageLoadDialog != null && pageLoadDialog.isShowing()) {
					pageLoadDialog.dismiss();
					pageLoadDialog = null;
				}
			} catch (Exception e) {
				EssLog.warnException(logTag, e);
			}
		};
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ess_print_schedule);
		try {
			ViewUtils.applyTheme(this);
			Bundle bundle = null;
			if (getIntent().getExtras() != null) {
				bundle = getIntent().getExtras();
				if (bundle != null
						&& bundle
								.containsKey("ess_sel_date")) {
					String date = bundle
							.getString("ess_sel_date");
					try {
						// A value in yyyy-MM-dd form is parsed and re-emitted without dashes, so
						// four, two and two digits become one eight-digit string.
						selectedDate = new SimpleDateFormat("yyyyMMdd",
								Locale.getDefault())
								.format(new SimpleDateFormat("yyyy-MM-dd",
										Locale.getDefault()).parse(date));
					} catch (ParseException e) {
						// An unparseable extra is passed through unchanged rather than dropped.
						selectedDate = date;
					}
				}
			}
			webView = (WebView) findViewById(R.id.schedule_web_view);
			printButton = (ImageButton) findViewById(R.id.btn_print);
			summaryButton = (Button) findViewById(R.id.btn_summary);
			detailedButton = (Button) findViewById(R.id.btn_detailed);
			summaryIndicator = findViewById(R.id.summary_indicator_view);
			detailedIndicator = findViewById(R.id.detailed_indicator_view);
			// Printing is done by downloading the schedule as a PDF, not by printing the WebView
			// directly.
			printButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					printSchedule(webView);
				}
			});
			summaryButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Each toggle sets the flag, swaps which indicator is visible, and reloads so
					// the page reflects the new flag.
					detailed = false;
					summaryIndicator.setVisibility(View.VISIBLE);
					detailedIndicator.setVisibility(View.GONE);
					loadSchedule();
				}
			});
			detailedButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					detailed = true;
					summaryIndicator.setVisibility(View.GONE);
					detailedIndicator.setVisibility(View.VISIBLE);
					loadSchedule();
				}
			});
			// The first load shows the summary view because detailed starts false.
			loadSchedule();

		} catch (Exception e) {
			EssLog.warnException(logTag, e);
		}
	}

	@Override
	public void onDestroy() {
		// Dismissed here so the static dialog does not outlive this activity's window.
		if (pageLoadDialog != null) {
			pageLoadDialog.dismiss();
			pageLoadDialog = null;
		}
		super.onDestroy();
	}

	private void loadSchedule() {
		try {
			CookieSyncManager.getInstance().sync();
			CookieManager.getInstance().setAcceptCookie(true);
			// A new list each time, filled in the order person id, date, detail flag before being
			// passed to formatString.
			params = new ArrayList<String>();
			// A missing cache entry or key throws here, and the outer catch only logs it, so the
			// page is left unloaded.
			params.add(String.valueOf(AppState.jsonCache
					.getJSONObject("associateBasicDetailsBO").getString(
							"personId")));
			params.add(selectedDate);
			if (detailed) {
				params.add("Y");
			} else {
				params.add("N");
			}
	
			String url = RwsHttpClient.getRwsUrl(this)
					+ ResourceUtils.formatString(this, R.string.print_schedule,
							params);
			ESSApplication essApp = (ESSApplication) getApplicationContext();
			String authToken = (String) essApp
					.getSessionValue(SessionKey.AUTH_TOKEN);
			HashMap<String, String> headerVals = new HashMap<String, String>();
			// The token header is added only when the session holds a non-blank token.
			if (!ViewUtils.isBlank(authToken)) {
				headerVals.put("authToken", authToken);
			}
			try {
				CookieManager cookieManager = CookieManager.getInstance();
				cookieManager.setAcceptCookie(true);
				String baseURL = RwsHttpClient.getRwsUrl(this);
				URL myURL = new URL(baseURL);
				String host = myURL.getHost();
				String key = "";
				String value = "";
				Map<String, String> cookieMap = (Map<String, String>) essApp
						.getSessionValue(SessionKey.COOKIE_MAP);
				if (cookieMap != null && cookieMap.size() > 0) {
					// only the last entry of the session cookies is passed on
					for (Map.Entry<String, String> entry : cookieMap.entrySet()) {
						key = entry.getKey();
						value = entry.getValue();
					}
					// The cookie is scoped to the host of the base URL, so a base URL whose host
					// is h yields "key=value; Domain=h".
					cookieManager.setCookie(url, key + "=" + value
							+ "; Domain=" + host);
					CookieSyncManager.getInstance().sync();
				}
	
				// Clearing cache, history and view before each load keeps a toggle from showing
				// the previous page.
				webView.clearCache(true);
				webView.clearHistory();
				webView.clearView();
				webView.getSettings().setAppCacheEnabled(true);
				// headerVals is never null here, so this branch depends only on whether a token
				// was found; with a token the query string is not appended.
				if (headerVals != null && headerVals.size() > 0) {
					webView.loadUrl(url, headerVals);
				} else {
					if (!ViewUtils.isBlank(RwsHttpClient.queryString)) {
						url = url + "?" + RwsHttpClient.queryString;
					}
					webView.loadUrl(url);
				}
	
				// A new client is installed on every load, each sharing the static dialog.
				webView.setWebViewClient(new WebViewClient() {
	
					@Override
					public void onPageStarted(WebView view, String url,
							Bitmap favicon) {
						// The null check keeps several page starts from stacking dialogs.
						if (pageLoadDialog == null) {
							pageLoadDialog = ProgressDialog.show(
									ESSPrintSchedule.this,
									"",
									getResources().getString(
											R.string.ess_please_wait));
						}
					}
	
					@Override
					public void onPageFinished(WebView view, String url) {
						try {
							if (pageLoadDialog != null
									&& pageLoadDialog.isShowing()) {
								pageLoadDialog.dismiss();
								pageLoadDialog = null;
							}
						} catch (Exception e) {
							// If dismissal throws, the handler retries it through a message.
							handler.sendEmptyMessage(0);
						}
					}
	
					@Override
					public void onReceivedSslError(WebView view,
							SslErrorHandler handler, SslError error) {
						if (pageLoadDialog != null
								&& pageLoadDialog.isShowing()) {
							pageLoadDialog.dismiss();
							pageLoadDialog = null;
						}
						// Any certificate error cancels the load after the dialog is dismissed.
						handler.cancel();
					}
	
					@Override
					public boolean shouldOverrideUrlLoading(WebView view,
							String url) {
						// Returning false keeps every link navigation inside this WebView.
						return false;
					}
				});
	
			} catch (Exception e) {
				EssLog.warnException(logTag, e);
			}
		} catch (Exception e) {
			EssLog.warnException(logTag, e);
		}
	}

	private void printSchedule(WebView webView) {
        try {
            PrintManager printManager = (PrintManager) this.getSystemService(Context.PRINT_SERVICE);
            // The task downloads the PDF in the background and then offers it to an external
            // viewer.
            new PdfDownloadTask().execute();
        } catch (Exception e) {
			EssLog.warnException(logTag, e);
		}
    }

	/**
	 * failed is set on the background thread and read in onPostExecute, which runs on the main
	 * thread after doInBackground returns.
	 */
	private class PdfDownloadTask extends AsyncTask<Void, Void, Void> {

		private boolean failed;

		@Override
		protected Void doInBackground(Void... params) {

			InputStream input = null;
			OutputStream output = null;
			try {
				// Uses the download_schedule_pdf resource with the params of the last page load.
				pdfUrl = RwsHttpClient.getRwsUrl(ESSPrintSchedule.this)
						+ ResourceUtils.formatString(ESSPrintSchedule.this, R.string.download_schedule_pdf,
								ESSPrintSchedule.this.params);

				ESSApplication essApp = (ESSApplication) getApplicationContext();
				URL url = new URL(pdfUrl);

				URLConnection connection = url.openConnection();
				connection.connect();

				// The bytes are read from this separate stream opened on the same URL, not from
				// the connection above.
				input = new BufferedInputStream(new URL(pdfUrl)
						.openStream());
				// mkdir creates only the ESS folder itself, so the external storage root must
				// already exist.
				File PDFfile = new File(Environment.getExternalStorageDirectory() + "/ESS" );
				if (!PDFfile.exists()) {
					PDFfile.mkdir();
				}
				// The fixed name means each download overwrites the previous file.
				PDFfile = new File(Environment.getExternalStorageDirectory()
						+ "/ESS" + "/" + "ess_schedule" + ".pdf");
				output = new FileOutputStream(PDFfile);

				byte data[] = new byte[1024];

				int count;
				// Copies in 1024-byte chunks until read returns -1; a 2500-byte PDF is written as
				// 1024, 1024 and 452 bytes.
				while ((count = input.read(data)) != -1) {
					output.write(data, 0, count);
				}

				output.flush();

				output.close();
				input.close();

			} catch (Exception e) {
				failed = true;
				EssLog.warnException(logTag, e);
			} finally {
				// Each close has its own try, so a failure closing one stream does not skip the
				// other; closing an already closed stream has no effect.
				try {
					if (output != null) {
						output.close();
					}
				} catch (Exception e) {
					EssLog.warnException(logTag, e);
				}
				try {
					if (input != null) {
						input.close();
					}
				} catch (Exception e) {
					EssLog.warnException(logTag, e);
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void unused) {

			super.onPostExecute(unused);
			// On failure only a toast is shown and no viewer is offered.
			if (failed) {
				Toast.makeText(ESSPrintSchedule.this,
						"File download failed", Toast.LENGTH_SHORT)
						.show();
				return;
			}
			try {
				Toast.makeText(ESSPrintSchedule.this,
						"File downloaded Successfully", Toast.LENGTH_SHORT)
						.show();
				// This path must match the one written in doInBackground.
				File fileName = new File(Environment.getExternalStorageDirectory() + "/ESS" + "/" + "ess_schedule" + ".pdf");

				 Intent intent = new Intent(Intent.ACTION_VIEW);
				 intent.setDataAndType(Uri.fromFile(fileName), "application/pdf");
				 // NO_HISTORY keeps the viewer out of the back stack once the user leaves it.
				 intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				 // The chooser lets the user pick among apps that handle application/pdf.
				 Intent chooserIntent = Intent.createChooser(intent, "Open File");
				 try {
					 startActivity(chooserIntent);
				 } 
				 catch (ActivityNotFoundException e) {
					 // no app available to open the PDF; ignored
				 }
			} catch (Exception e) {
				EssLog.warnException(logTag, e);
			}
		}

	}
}
