/*
 * Builds AlertDialogs in code for two prompts, a user ID and password login and an SSL certificate
 * error, and reports the user's choice through callback interfaces. A single shared instance is
 * reused, and each getInstance call replaces its context. Callers should therefore fetch the
 * instance with a current context right before calling a show method, because dialogs are built
 * with whatever context was passed last.
 */
package com.valmeza.android.storepulse.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.net.http.SslError;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valmeza.android.rws.ess.quickcheck.quickchek.R;

public class DialogHelper {

    /**
     * The static instance holds the last context passed in until the next getInstance call
     * replaces it.
     */
    @SuppressLint("StaticFieldLeak")
    private static DialogHelper instance;
    private Context context;

    private DialogHelper(){}

    /**
     * Double-checked creation under the class lock makes one instance, while the context
     * assignment below runs on every call, not only the first.
     */
    public static DialogHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (DialogHelper.class) {
                if (instance == null) {
                    instance = new DialogHelper();
                }
            }
        }
        instance.context = context;
        return instance;
    }

    /**
     * The dialog is not cancelable, so back presses and outside taps do nothing and the user must
     * press OK or Cancel. OK reads both fields before closing and hands their text to onLogin, so
     * empty fields arrive as empty strings.
     */
    public void showLoginDialog(LoginCallback callback){
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.MWAppTheme_AppCompatAlertDialogStyle);
        builder.setCancelable(false);

        LinearLayout layout = new LinearLayout(context);
        layout.setPadding(StorePulseUtils.dpToPx(24), StorePulseUtils.dpToPx(24), StorePulseUtils.dpToPx(24), StorePulseUtils.dpToPx(24));
        layout.setOrientation(LinearLayout.VERTICAL);

        TextView tv_name = new TextView(context);
        // The size is passed in pixel units, so the value from dpToPx is used as-is, without the
        // user's font scale that sp units would apply.
        tv_name.setTextSize(TypedValue.COMPLEX_UNIT_PX, StorePulseUtils.dpToPx(12));
        ViewUtils.setTextFromResource(tv_name, R.string.CORP_LOGIN);
        tv_name.setGravity(Gravity.CENTER_HORIZONTAL);
        layout.addView(tv_name);

        final EditText userIdField = new EditText(context);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.
                LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // The 24dp top and bottom margins space the user ID field from the heading above and the
        // password field below.
        layoutParams.setMargins(0,StorePulseUtils.dpToPx(24),0,StorePulseUtils.dpToPx(24));
        userIdField.setLayoutParams(layoutParams);
        userIdField.setHint(R.string.TITLE_USERID);
        userIdField.setHintTextColor(ContextCompat.getColor(context,R.color.gray));
        userIdField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        userIdField.setBackgroundResource(R.drawable.edit_box);
        layout.addView(userIdField);

        final EditText passwordField = new EditText(context);
        passwordField.setHint(R.string.TITLE_PASSWORD);
        passwordField.setHintTextColor(ContextCompat.getColor(context,R.color.gray));
        passwordField.setBackgroundResource(R.drawable.edit_box);
        // The password variation masks the typed characters.
        passwordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        layout.addView(passwordField);

        builder.setPositiveButton(R.string.OK,new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                String userId = userIdField.getText().toString();
                String password = passwordField.getText().toString();
                dialog.cancel();
                callback.onLogin(userId, password);
            }
        });
        builder.setNegativeButton(R.string.CANCEL, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                callback.onCancel();
            }
        });
        builder.setView(layout);
        builder.show();
    }

    /**
     * Shows a titled error dialog and logs the SslError's text before showing it. The buttons call
     * onProceed or onCancel and close the dialog through AlertDialog's default dismissal. That
     * dismissal does not fire the cancel listener, so each button press calls one callback method.
     */
    public void showSslErrorDialog(SslError error,SslErrorCallback callback){
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.MWAppTheme_AppCompatAlertDialogStyle);
        builder.setTitle(R.string.ERROR);
        builder.setMessage(R.string.SSL_CERTIFICATE_ERROR);
        AppLogger.error("WebviewErrorHandler","Ssl Error for Certificate :" + error.toString());
        builder.setPositiveButton(R.string.PROCEED, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                callback.onProceed();
            }
        });
        builder.setNegativeButton(R.string.CANCEL, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                callback.onCancel();
            }
        });
        // Unlike the login dialog, this one stays cancelable, so dismissing it with back calls
        // onCancel.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                callback.onCancel();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }
    /**
     * Implemented by the caller of showLoginDialog; onLogin receives the raw field text, which may
     * be empty.
     */
    public interface LoginCallback{
        void onLogin(String userId,String password);
        void onCancel();
    }

    /**
     * onCancel may come from the Cancel button or from cancelling the dialog with back or an
     * outside tap.
     */
    public interface SslErrorCallback{
        void onProceed();
        void onCancel();
    }
}
