/*
 * Loads the server's mobile authentication page in a WebView and uses it to check a user's ID and
 * password before enabling fingerprint login. The user types into native fields, and Save copies
 * the values into the page's inputs through JavaScript, clicks the page's first button and sets
 * awaitingResult. After each page load, onPageFinished reads the page markup. Markup containing
 * SUCCESS sets the fingerprint flags, stores the captured ID and password through
 * FingerprintCredentialStore and restarts ESSLoginActivity; after Save, any other markup shows the
 * invalid-credentials text. Cancel either unchecks the toggle given to setFingerprintToggle or
 * restarts the login activity, depending on the END_STATE argument.
 */
package com.valmeza.android.rws.ess.fingerprint;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.valmeza.android.common.ViewUtils;
import com.valmeza.android.rws.ess.activity.ESSLoginActivity;
import com.valmeza.android.rws.ess.core.BaseDialogFragment;
import com.valmeza.android.rws.ess.core.ESSApplication;
import com.valmeza.android.rws.ess.helpers.EssLog;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.rws.ess.util.RwsHttpClient;

import org.json.JSONObject;

@RequiresApi(api = Build.VERSION_CODES.M)
public class FingerprintLoginDialog extends BaseDialogFragment implements View.OnClickListener
{
    private static final String logTag = "$" + FingerprintLoginDialog.class.getSimpleName() + "$";

    private EditText idField;
    private EditText passwordField;
    private TextView invalidCredsView;
    private WebView webView;
    private Button saveButton;
    private Button cancelButton;
    private ToggleButton fingerprintToggle;
    private View rootView;
    private ProgressDialog progressDialog;
    /**
     * Sent only when onPageFinished throws. It dismisses any progress dialog, makes the WebView
     * visible and flips webViewVisible.
     */
    private Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            if (progressDialog != null && progressDialog.isShowing())
            {
                progressDialog.dismiss();
                progressDialog = null;
            }
            if(webViewVisible)
            {
                webViewVisible = false;
                webView.setVisibility(View.VISIBLE);
            }
            else
            {
                webViewVisible = true;
                webView.setVisibility(View.VISIBLE);
            }
        }
    };
    /**
     * savedId and savedPassword come from the native fields on Save or from the page's inputs on
     * each touch-down; whatever they hold when SUCCESS arrives is what gets encrypted and stored.
     */
    private String savedId = null;
    private String savedPassword = null;
    private boolean webViewVisible = false;
    /**
     * Set by Save and never reset. Before Save, a page load without SUCCESS shows no error; after
     * it, every such load shows the invalid-credentials text.
     */
    private boolean awaitingResult = false;
    /**
     * Taken from the END_STATE argument, default 0. On Cancel, 0 unchecks the fingerprint toggle,
     * 1 restarts the login activity, and any other value only dismisses the dialog.
     */
    private int endState = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);

        rootView = inflater.inflate(R.layout.ess_fingerprint_dialog, container, false);
        try
        {
            webView = (WebView) rootView.findViewById(R.id.webview);
            idField = (EditText) rootView.findViewById(R.id.id_et);
            passwordField = (EditText) rootView.findViewById(R.id.pw_et);
            invalidCredsView = (TextView) rootView.findViewById(R.id.tv_invalid_creds);
            saveButton = (Button) rootView.findViewById(R.id.savebtn);
            cancelButton = (Button) rootView.findViewById(R.id.cancelbtn);
            saveButton.setOnClickListener(this);
            cancelButton.setOnClickListener(this);

            if(getArguments() != null)
            {
                Bundle b = this.getArguments();
                if(b.containsKey("END_STATE")) { endState = b.getInt("END_STATE"); }
            }

            webView.setOnTouchListener(new View.OnTouchListener()
            {
                private int touchState = 0; //0 = false, 1 = true, 2 = Dragging, 3 = Not a tap or drag
                @Override
                public boolean onTouch(View v, MotionEvent event)
                {
                    switch (event.getAction())
                    {
                        case MotionEvent.ACTION_DOWN :  //touch starts
                        {
                            // evaluateJavascript exists from API 19. Both reads are asynchronous,
                            // so the fields change later inside the callbacks. The reads take the
                            // eighth and sixth input elements by position, so they depend on the
                            // page's element order.
                            if (Build.VERSION.SDK_INT >= 19)
                            {
                                webView.evaluateJavascript("document.getElementsByTagName('input')[7].value;",
                                        new ValueCallback<String>()
                                        {
                                            @Override
                                            public void onReceiveValue(String s)
                                            {  savedPassword = s.substring(1,s.length() - 1); }    //trim the quotes
                                        });
                                webView.evaluateJavascript("document.getElementsByTagName('input')[5].value;",
                                        new ValueCallback<String>()
                                        {
                                            @Override
                                            public void onReceiveValue(String s)
                                            {  savedId = s.substring(1, s.length() - 1); }   //trim the quotes
                                        });
                            }
                            // A touch-down from idle (0) becomes 1 and any other touch-down
                            // becomes 3; a move after 1 or 2 becomes 2; a touch-up always resets
                            // to 0. A tap, drag and release goes 0, 1, 2, 0.
                            if(touchState == 0) { touchState = 1; }
                            else { touchState = 3; }
                            break;
                        }
                        case MotionEvent.ACTION_UP :    //tap or drag ends
                        {
                            if(touchState != 2) { touchState = 0; }
                            else if(touchState == 2) { touchState = 0; }
                            else { touchState = 3; }
                            break;
                        }
                        case MotionEvent.ACTION_MOVE:   //drag
                        {
                            if(touchState == 1 || touchState == 2) { touchState = 2; }
                            else { touchState = 3;}
                            break;
                        }
                        default: { touchState = 3; break; }
                    }
                    // Returning false lets the WebView handle every touch as usual.
                    return false;
                }
            });

            // If the app URL ends in /a/b/, the trailing slash is dropped, then the last segment,
            // leaving /a. The page is then /a/kernel/views/authenticate/mobile/ followed by the
            // domain and .view.
            String rootUrl = RwsHttpClient.getAppUrl(activity);
            if(rootUrl.endsWith("/")) { rootUrl = rootUrl.substring(0, rootUrl.length() - 1); }

            rootUrl = rootUrl.substring(0, rootUrl.lastIndexOf("/"));
            String url = rootUrl + "/kernel/views/authenticate/mobile/";
            SharedPreferences prefs = ESSApplication.getInstance().getPreferences();
            String domain = prefs.getString(getString(R.string.DomainKey), "");

            if (!ViewUtils.isBlank(domain)) { url = url + domain + ".view"; }
            else { url = url + "example.view"; }

            webView.loadUrl(url);
            webView.setWebViewClient(new WebViewClient()
            {
                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon)
                {
                    // onPageStarted can fire for each page in a redirect chain; the null check
                    // keeps only one progress dialog open.
                    if(progressDialog == null) { progressDialog = ProgressDialog.show(activity, "", getResources().getString(R.string.ess_please_wait));  }
                }

                @Override
                public void onPageFinished(WebView view, final String url)
                {
                    try
                    {
                        if (progressDialog != null && progressDialog.isShowing()) { progressDialog.dismiss(); progressDialog = null; }
                        // Reads the whole document markup. The callback receives it as a
                        // JSON-encoded string, and the SUCCESS check searches that text.
                        webView.evaluateJavascript("'<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>';", new ValueCallback<String>() {

                            @Override
                            public void onReceiveValue(String s)
                            {
                                // SUCCESS anywhere in the markup counts as a successful login.
                                if(s.contains("SUCCESS"))
                                {
                                    SharedPreferences sharedPreferences = ESSApplication.getInstance().getSharedPreferences("Fingerprint", Context.MODE_PRIVATE);
                                    SharedPreferences.Editor editor = sharedPreferences.edit();
                                    //set a flag to use fingerprint login
                                    editor.putString("useFingerprintLogins", "Y");
                                    editor.putString("getNewLoginDatas", "N");
                                    editor.apply();
                                    // The store creates or loads the keystore key, and
                                    // saveCredentials encrypts whatever savedId and savedPassword
                                    // hold at this moment.
                                    FingerprintCredentialStore fingerprintCredentialStore = new FingerprintCredentialStore(activity);
                                    fingerprintCredentialStore.saveCredentials(savedId, savedPassword);
                                    // Restarts the login activity, marked as coming from settings,
                                    // then finishes the host activity and closes this dialog.
                                    Intent intent = new Intent(activity, ESSLoginActivity.class);
                                    intent.putExtra("isFromSettings", true);
                                    startActivity(intent);
                                    activity.finish();
                                    dismiss();

                                }
                                else if(awaitingResult) { invalidCredsView.setVisibility(View.VISIBLE); }
                            }


                        });

                    }
                    catch(Exception e)
                    {
                        handler.sendEmptyMessage(0);
                        e.printStackTrace();
                    }
                }
                @Override
                public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error)
                {
                    if (progressDialog != null && progressDialog.isShowing()) { progressDialog.dismiss(); progressDialog = null; }
                    // cancel() stops the load on any certificate error. Only the progress dialog
                    // is cleared, so the page stays empty.
                    handler.cancel();
                }
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url)
                {
                    // Returning false keeps every navigation inside this WebView, so the page
                    // shown after the login button is clicked also reaches onPageFinished.
                    return false;
                }
            });
            // JavaScript must be enabled for the page's own scripts and for the scripts run
            // through evaluateJavascript.
            webView.getSettings().setJavaScriptEnabled(true);
        }
        catch (Exception e)
        {
            EssLog.infoException(logTag, e);
        }

        return rootView;
    }

    /**
     * Must be set before Cancel is pressed with endState 0. Otherwise setChecked on null throws,
     * the error is logged and the dialog stays open.
     */
    public void setFingerprintToggle(ToggleButton fingerprintToggle)
    {
        this.fingerprintToggle = fingerprintToggle;
    }

    @Override
    public void onClick(View v)
    {
        try
        {
            if(v.getId()==R.id.savebtn)
            {
                // Below API 19, Save does nothing. Otherwise it fills the page's first text input
                // and second password input with the typed values and clicks the page's first
                // button. It then waits for onPageFinished to report the result.
                if(Build.VERSION.SDK_INT >= 19)
                {
                    savedId = idField.getText().toString();
                    savedPassword = passwordField.getText().toString();
                    // values are passed as escaped JS string literals
                    this.webView.evaluateJavascript("document.querySelectorAll('input[type=text]')[0].value = " + JSONObject.quote(savedId), null);
                    this.webView.evaluateJavascript("document.querySelectorAll('input[type=password]')[1].value = " + JSONObject.quote(savedPassword), null);
                    this.webView.evaluateJavascript("document.getElementsByTagName('button')[0].click();", null);
                    awaitingResult = true;
                }

            }
            else if(v.getId()==R.id.cancelbtn)
            {
                if(endState == 0) { fingerprintToggle.setChecked(false); }
                if(endState == 1)
                {
                    Intent intent = new Intent(activity, ESSLoginActivity.class);
                    intent.putExtra("isFromSettings", true);
                    FingerprintLoginDialog.this.startActivity(intent);
                    activity.finish();
                }
                dismiss();
            }
        }
        catch(Exception e)
        { EssLog.infoException(logTag, e); }
    }
}
