/*
 * Runs one fingerprint scan and updates an icon, a status text and a cancel button as the system
 * reports results. startAuthentication begins a scan with a new CancellationSignal, but only if
 * hardware and an enrolled finger exist. cancelAuthentication stops the scan and sets a flag so
 * the error that follows is not shown. Errors, hints and failed matches show a red message, which
 * resetHintTask turns back into the gray hint after 1600 ms. A match hides the cancel button,
 * shows success and calls the callback 1300 ms later; an error calls onError 1600 ms later.
 */
package com.valmeza.android.storepulse.project.settings;

import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;
import android.support.annotation.RequiresApi;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.valmeza.android.rws.ess.quickcheck.quickchek.R;

@RequiresApi(api = 23)
public class FingerprintAuthHandler extends FingerprintManager.AuthenticationCallback {

  private final FingerprintManager fingerprintManager;
  private final ImageView iconView;
  private final TextView statusView;
  private final FingerprintCallback callback;
  private Button cancelButton;
  private CancellationSignal cancellationSignal;
  /**
   * Set when the scan is cancelled on purpose, so the error the system reports for that cancel is
   * ignored.
   */
  private boolean cancelled;

  public interface FingerprintCallback {
    void onAuthenticated();

    void onError();
  }

  FingerprintAuthHandler(FingerprintManager fingerprintManager, ImageView iconView,
                         TextView statusView, Button cancelButton, FingerprintCallback callback) {
    this.fingerprintManager = fingerprintManager;
    this.iconView = iconView;
    this.statusView = statusView;
    this.callback = callback;
    this.cancelButton = cancelButton;
  }

  /**
   * True only when hardware is present and at least one fingerprint is enrolled.
   */
  public boolean isAvailable() {
    return fingerprintManager.isHardwareDetected()
        && fingerprintManager.hasEnrolledFingerprints();
  }

  public void startAuthentication(FingerprintManager.CryptoObject cryptoObject) {
    // Without hardware or an enrolled finger nothing starts, and no callback ever fires.
    if (!isAvailable()) {
      return;
    }
    // A new signal is needed for each scan because a cancelled signal stays cancelled; clearing
    // the flag lets errors from this scan show again.
    cancellationSignal = new CancellationSignal();
    cancelled = false;
    fingerprintManager.authenticate(cryptoObject, cancellationSignal, 0 /* flags */, this, null);
    iconView.setImageResource(R.drawable.ic_fp_40px);
  }

  public void cancelAuthentication() {
    if (cancellationSignal != null) {
      // The flag is set before cancel because the system reports the cancel through
      // onAuthenticationError, which must ignore it.
      cancelled = true;
      cancellationSignal.cancel();
      // Clearing the field makes a second call do nothing.
      cancellationSignal = null;
    }
  }

  @Override
  public void onAuthenticationError(int errMsgId, final CharSequence errString) {
    // Errors after a deliberate cancel are skipped; any other error shows its message and calls
    // onError after 1600 ms, once the message has been seen.
    if (!cancelled) {
      showError(errString);
      iconView.postDelayed(new Runnable() {
        @Override
        public void run() {
          callback.onError();
        }
      }, 1600);
    }

  }

  @Override
  public void onAuthenticationHelp(int helpMsgId, final CharSequence helpString) {
    showError(helpString);
  }

  @Override
  public void onAuthenticationFailed() {
    showError(iconView.getResources().getString(R.string.FINGERPRINT_NOT_RECOGNIZED));
  }

  @Override
  public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
    cancelButton.setVisibility(View.GONE);
    // Drops any pending reset so the success text is not replaced by the hint.
    statusView.removeCallbacks(resetHintTask);
    iconView.setImageResource(R.drawable.ic_fingerprint_success);
    statusView.setTextColor(
        statusView.getResources().getColor(R.color.snack_bar_positive_color, null));
    statusView.setText(statusView.getResources().getString(R.string.FINGERPRINT_SUCCESS));
    iconView.postDelayed(new Runnable() {
      @Override
      public void run() {
        callback.onAuthenticated();
      }
    }, 1300);
  }

  private void showError(CharSequence error) {
    iconView.setImageResource(R.drawable.ic_fingerprint_error);
    statusView.setText(error);
    statusView.setTextColor(statusView.getResources().getColor(R.color.red, null));
    // Removing the task first restarts the 1600 ms timer, so each of several quick errors stays on
    // screen for the full time.
    statusView.removeCallbacks(resetHintTask);
    statusView.postDelayed(resetHintTask, 1600);
  }

  /**
   * Restores the gray hint text and the default icon; showError posts it, and a successful match
   * cancels it.
   */
  private Runnable resetHintTask = new Runnable() {
    @Override
    public void run() {
      statusView.setTextColor(statusView.getResources().getColor(R.color.gray_text, null));
      statusView
          .setText(statusView.getResources().getString(R.string.FINGERPRINT_HINT));
      iconView.setImageResource(R.drawable.ic_fp_40px);
    }
  };
}
