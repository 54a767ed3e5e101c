/*
 * Scans QR codes with the back camera and turns a valid code into the app's server settings. A
 * BarcodeDetector limited to QR codes feeds a CameraSource, whose preview starts and stops with
 * the SurfaceView's surface callbacks. Detections reach the detector's processor, where the
 * volatile processing flag lets only one code be handled at a time. An accepted code is split into
 * a domain and an app URL, saved in the shared preferences, and the settings screen is opened with
 * an openLogin extra. A rejected code shows an alert whose dismissal clears the flag so that
 * scanning can resume.
 */
package com.valmeza.android.rws.ess.settings;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;

import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;
import com.valmeza.android.rws.ess.core.BaseActivity;
import com.valmeza.android.rws.ess.core.ESSApplication;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;

import java.io.IOException;

public class ESSBarcodeReaderActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Plays the beep once a code is accepted, and is released in onDestroy.
     */
    private MediaPlayer _beepMP;
    private View _scannerLine;
    private CameraSource cameraSource;
    /**
     * Set while a code is being handled so that later detections are skipped. It is volatile
     * because the detection callback reads it while the alert's listeners on the UI thread clear
     * it.
     */
    private volatile boolean processing;
    int facing;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ess_code_scanner);

        final SurfaceView cameraPreview = (SurfaceView) findViewById(R.id.sv_barcode);
        Button backBtn = (Button) findViewById(R.id.backBtn);
        backBtn.setOnClickListener(this);
        processing = false;
        _beepMP = MediaPlayer.create(this, R.raw.scanner_beep);

        try {
            // Only the QR_CODE format is enabled, so other barcode kinds are never passed to the
            // processor.
            final BarcodeDetector barcodeDetector =
                    new BarcodeDetector.Builder(ESSBarcodeReaderActivity.this).setBarcodeFormats(Barcode.QR_CODE).build();
            facing = CameraSource.CAMERA_FACING_BACK;

            // The source uses autofocus and the back camera. It is built here but started only
            // once the preview surface exists.
            cameraSource = new CameraSource.Builder(ESSBarcodeReaderActivity.this, barcodeDetector)
                    .setAutoFocusEnabled(true)
                    .setFacing(facing)
                    .build();

            cameraPreview.getHolder().addCallback(new SurfaceHolder.Callback() {
                @Override
                public void surfaceCreated(SurfaceHolder holder) {
                    try {
                        // start needs a ready surface. If it fails, for example with a
                        // SecurityException when camera access is refused, the error is printed
                        // and no frames reach the detector.
                        cameraSource.start(holder);
                    } catch (IOException | SecurityException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

                }

                @Override
                public void surfaceDestroyed(SurfaceHolder holder) {

                    // Stopping when the surface is destroyed frees the camera, and a later
                    // surfaceCreated starts it again.
                    cameraSource.stop();
                }
            });

            barcodeDetector.setProcessor(new Detector.Processor<Barcode>() {
                @Override
                public void release() {

                }

                @Override
                public void receiveDetections(Detector.Detections<Barcode> detections) {
                    try {
                        final SparseArray<Barcode> barcodes = detections.getDetectedItems();

                        // While a code is being handled, every new batch of detections is dropped.
                        if (!processing) {
                            for (int i = 0; i < barcodes.size(); i++) {
                                processing = true;
                                String barcodeContent = barcodes.valueAt(i).displayValue;

                                if (barcodeContent.endsWith("/")) {
                                    barcodeContent = barcodeContent.substring(0, barcodeContent.length()-1 );
                                }
                                String[] tempContent = barcodeContent.split("/");
                                String lastSegment = "/" + tempContent[tempContent.length-1];
                                // Content with no slash gives a lastSegment of "/" plus the whole
                                // content, which is not found. segmentIndex is then -1, and the
                                // app URL is the content unchanged.
                                int segmentIndex = barcodeContent.lastIndexOf(lastSegment);
                                String appURL = segmentIndex < 0 ? barcodeContent
                                        : barcodeContent.substring(0, segmentIndex) + barcodeContent.substring(segmentIndex + lastSegment.length());

                                // A code is accepted only with more than two slash-separated parts
                                // and "kernel" in the app URL, and the last part becomes the
                                // domain key. processing stays true on this path because the
                                // activity finishes.
                                if ((tempContent.length > 2) && appURL.contains("kernel")) {
                                    _beepMP.start();
                                    // apply updates the in-memory preferences at once and writes
                                    // to disk in the background, so the settings screen started
                                    // next already sees the new values.
                                    SharedPreferences.Editor editor = ESSApplication.getInstance().getPreferences().edit();
                                    editor.putString(getString(R.string.DomainKey), tempContent[tempContent.length-1]);
                                    editor.putString(getString(R.string.AppUrl), appURL);
                                    editor.apply();

                                    // Detections arrive off the main thread, so starting an
                                    // activity and showing a dialog are posted to the main looper.
                                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                                        @Override
                                        public void run() {
                                            Intent launchNewIntent = new Intent(ESSBarcodeReaderActivity.this, ESSSettingsView.class);
                                            // FLAG_ACTIVITY_CLEAR_TOP removes the activities above
                                            // ESSSettingsView when it is already in the task,
                                            // instead of stacking a second copy.
                                            launchNewIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            launchNewIntent.putExtra("openLogin", true);
                                            startActivity(launchNewIntent);
                                            finish();
                                        }
                                    });
                                } else {
                                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                                        @Override
                                        public void run() {
                                            AlertDialog.Builder builder = new AlertDialog.Builder(ESSBarcodeReaderActivity.this);

                                            builder.setTitle(R.string.ess_QR_scanner);

                                            builder.setMessage(R.string.ess_invalid_QR);

                                            // Both the OK button and dismissal clear processing so
                                            // the next code can be read. The builder's dismiss
                                            // listener exists only from API 17 (JELLY_BEAN_MR1),
                                            // so older devices rely on the OK button alone.
                                            builder.setPositiveButton(R.string.ess_ok, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialogInterface, int i) {

                                                    processing = false;
                                                }
                                            });
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                                builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                                    @Override
                                                    public void onDismiss(DialogInterface dialog) {
                                                        processing = false;
                                                    }
                                                });
                                            }
                                            builder.create().show();

                                        }
                                    });


                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        _scannerLine = findViewById(R.id.scannerLine);
        // The line moves from the top (0) to the bottom (1.0 of the parent height) in 3 seconds,
        // then reverses, repeating forever at constant speed.
        TranslateAnimation nowAction = new TranslateAnimation(Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, 0f, Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 1.0f);
        nowAction.setDuration(3000);
        nowAction.setRepeatCount(Animation.INFINITE);
        nowAction.setRepeatMode(Animation.REVERSE);
        nowAction.setInterpolator(new LinearInterpolator());
        _scannerLine.setAnimation(nowAction);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Frees the camera and the audio player. Each may be null if setup threw before it was
        // created.
        if (cameraSource != null) {
            cameraSource.release();
        }
        if (_beepMP != null) {
            _beepMP.release();
        }
    }

    @Override
    public void onClick(View view) {
        // The on-screen back button behaves like the system back key.
        if(view.getId() == R.id.backBtn) {
            onBackPressed();
        }
    }
}
