/*
 * Shows a fingerprint prompt as a retained dialog and connects it to FingerprintAuthHandler, which
 * scans while the dialog is resumed and stops on pause. On a match, if fingerprint login is off in
 * encrypted preferences, the two preset values are stored through FingerprintAuthenticator. If it
 * is on, the stored user id, IV and ciphertext are read and decrypted, and login starts only when
 * the stored server URL and domain key match the current ones. In every case the dialog then
 * closes.
 */
package com.valmeza.android.storepulse.project.settings;

import android.app.DialogFragment;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.data.AppPreferences;
import com.valmeza.android.storepulse.data.EncryptedSharedPreferences;
import com.valmeza.android.storepulse.util.AppLogger;
import com.valmeza.android.storepulse.util.FingerprintAuthenticator;
import com.valmeza.android.storepulse.util.StorePulseUtils;

public class FingerprintDialog extends DialogFragment implements TextView.OnEditorActionListener, FingerprintAuthHandler.FingerprintCallback {

  private static final String tag = "FingerprintDialog";

  /**
   * Read when the dialog is made, so they are the values of the login that offered it.
   */
  private final String primaryKeyName = AppPreferences.getInstance().getValue("18");
  private final String secondaryKeyName = AppPreferences.getInstance().getValue("19");

  private FingerprintManager.CryptoObject cryptoObject;
  private FingerprintAuthHandler fingerprintHelper;
  private Button cancelButton;

  /**
   * Set in onAttach and used in onAuthenticated to open preferences and read resource strings.
   */
  Context context;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Keep this fragment across activity re-creation such as orientation changes.
    setRetainInstance(true);
    // STYLE_NORMAL keeps the dialog's title area, which onCreateView fills with the title text.
    int style = STYLE_NORMAL, theme = 16974393;
    setStyle(style, theme);
  }

  @RequiresApi(api = Build.VERSION_CODES.M)
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    getDialog().setTitle(getString(R.string.AUTHORIZE));
    View v = inflater.inflate(R.layout.fingerprint_dialog_container, container, false);
    cancelButton = (Button) v.findViewById(R.id.cancel_button);

    // Dismissing removes the fragment, which runs onPause and so cancels the scan.
    cancelButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        dismiss();
      }
    });

    // The handler gets the same cancel button so it can hide it on success, and this fragment
    // receives its callbacks.
    fingerprintHelper = new FingerprintAuthHandler(
        getContext().getSystemService(FingerprintManager.class),
        (ImageView) v.findViewById(R.id.fingerprint_icon),
        (TextView) v.findViewById(R.id.fingerprint_status),
        (Button) v.findViewById(R.id.cancel_button),
        this);

    return v;
  }

  @RequiresApi(api = Build.VERSION_CODES.M)
  @Override
  public void onResume() {
    super.onResume();
    // Every resume starts a fresh scan and onPause cancels it, so scanning runs only while the
    // dialog is in front.
    fingerprintHelper.startAuthentication(cryptoObject);
  }

  @RequiresApi(api = Build.VERSION_CODES.M)
  @Override
  public void onPause() {
    super.onPause();
    fingerprintHelper.cancelAuthentication();
  }

  @RequiresApi(api = Build.VERSION_CODES.M)
  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    // Kept because onAuthenticated runs from a delayed post and needs a context then.
    this.context = context;
  }

  @Override
  public void onDetach() {
    super.onDetach();
  }

  /**
   * Runs after a delayed post once a finger matches. If fingerprint login is not yet enabled, the
   * two preset values are encrypted and stored. Otherwise the stored value is decrypted and login
   * begins. Nothing is done once the dialog was closed (e.g. with Back) during the delay.
   */
  @RequiresApi(api = Build.VERSION_CODES.M)
  @Override
  public void onAuthenticated() {
    if (!isAdded()) {
      return;
    }
    EncryptedSharedPreferences fpPreferences = EncryptedSharedPreferences.open(context, getString(R.string.mwconfig_fpPreferences));
    final boolean isFPEnabled = fpPreferences.getBoolean(getString(R.string.mwconfig_fp_enabled), false);

    // Enabling path: the values stored are the ones read when this dialog was created.
    if (!isFPEnabled) {
      new FingerprintAuthenticator(getActivity()).encryptAndStore(primaryKeyName, secondaryKeyName);
      dismissAllowingStateLoss();
    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      FingerprintAuthenticator fpAuth = new FingerprintAuthenticator(getActivity());
      String primaryKeyName;
      // Stays empty if decryption throws, because the exception is only logged.
      String secondaryKeyName = new String("");
      primaryKeyName = fpPreferences.getString(context.getString(R.string.mwconfig_fp_user_id), null);
      // The IV and ciphertext are stored as Base64 text and decoded here before being passed, with
      // the stored user id, to decrypt.
      byte[] ivMap = Base64.decode(fpPreferences.getString(context.getString(R.string.mwconfig_iv), null), Base64.DEFAULT);
      byte[] encryptedDataMap = Base64.decode(fpPreferences.getString(context.getString(R.string.mwconfig_encryption), null), Base64.DEFAULT);
      try {
        secondaryKeyName = fpAuth.decrypt(primaryKeyName, ivMap, encryptedDataMap);
      } catch (Exception e) {
        AppLogger.logException(tag, e);
      }
      String fpServerUrl = fpPreferences.getString(context.getString(R.string.mwconfig_fp_server_url), null);
      String fpDomainNumber = fpPreferences.getString(context.getString(R.string.mwconfig_fp_domain_key), null);
      // If server and domain key is matched then do it.
      if (StorePulseUtils.getServerUrl(context).equals(fpServerUrl) && StorePulseUtils.getDomainKey(context).equals(fpDomainNumber)) {
        fpAuth.beginAuthentication(isFPEnabled, primaryKeyName, secondaryKeyName);
      }
      // State loss is allowed because this runs from a delayed post that may arrive after the
      // activity has saved its state.
      dismissAllowingStateLoss();
    }


  }

  /**
   * Errors do nothing more than the message the handler shows, so the dialog stays open until the
   * user cancels it.
   */
  @Override
  public void onError() {

  }

  /**
   * Returning false leaves editor actions to their default handling.
   */
  @Override
  public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
    return false;
  }


}
