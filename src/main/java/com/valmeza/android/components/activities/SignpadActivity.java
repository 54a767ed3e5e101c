/*
 * Captures a handwritten signature and hands it back to the calling activity as a JPEG file. On
 * create it asks for external-storage write permission, then keeps the Save and Clear buttons
 * disabled and dimmed until the pad reports a stroke. Save flattens the pad's bitmap onto white,
 * writes it to the attachments directory, asks the media scanner to index it and returns the path
 * and file name in the result intent. Back returns a cancelled result.
 */
package com.valmeza.android.components.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import com.github.gcacace.signaturepad.views.SignaturePad;
import com.valmeza.android.components.views.imagepicker.utils.ImageStorage;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.util.AppLogger;
import com.valmeza.android.storepulse.util.StorePulseUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

public class SignpadActivity extends AppCompatActivity {

    private SignaturePad signaturePad;
    private Button clearButton;
    private Button saveButton;

    /**
     * Permissions requested together under request code 1, which onRequestPermissionsResult
     * matches.
     */
    private static String[] storagePermissions = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
    };

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        // The request is asynchronous, so the layout is built at once and a denial only shows up
        // later as a toast in onRequestPermissionsResult.
        requestStoragePermission(this);
        setContentView(R.layout.activity_signpad);
        clearButton = (Button) findViewById(R.id.clear_button);
        saveButton = (Button) findViewById(R.id.save_button);
        signaturePad = (SignaturePad) findViewById(R.id.signature_pad);
        // The listener keeps the button state in step with the pad: a completed stroke enables
        // both buttons and a clear disables them again.
        signaturePad.setOnSignedListener(new SignaturePad.OnSignedListener() {
            @Override
            public void onStartSigning() {
            }
            @Override
            public void onSigned() {
                saveButton.setEnabled(true);
                clearButton.setEnabled(true);
                saveButton.setAlpha(1f);
                clearButton.setAlpha(1f);
            }
            @Override
            public void onClear() {
                saveButton.setAlpha(0.5f);
                clearButton.setAlpha(0.5f);
                saveButton.setEnabled(false);
                clearButton.setEnabled(false);
            }
        });
        // Start in the same state that onClear sets, because the pad starts empty and onClear is
        // not called for it.
        saveButton.setAlpha(0.5f);
        clearButton.setAlpha(0.5f);
        saveButton.setEnabled(false);
        clearButton.setEnabled(false);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                signaturePad.clear();
            }
        });
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bitmap signatureBitmap = signaturePad.getSignatureBitmap();
                // A null intent means the file could not be written; the activity then stays open
                // so the user can retry.
                Intent intent = createSignatureIntent(signatureBitmap);
                if (intent != null) {
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    StorePulseUtils.showToastRes(SignpadActivity.this, R.string.SIGN_SAVE_ERR);
                }
            }
        });
    }

    @Override
    @Nullable
    public void onBackPressed() {
        super.onBackPressed();
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only code 1 from requestStoragePermission is handled; a refusal shows a toast but the
        // activity keeps running.
        if (requestCode == 1) {
            if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                StorePulseUtils.showToastRes(this, R.string.WRITE_IMAGE_ERR);
            }
        }
    }

    /**
     * Draws the bitmap onto a new opaque ARGB_8888 bitmap of the same size before compressing.
     * JPEG has no alpha channel, so the white fill sets what the pad's unpainted pixels turn into.
     */
    public void saveBitmap (Bitmap bitmap, File outputFile) throws IOException {
        Bitmap outputBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(outputBitmap);
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(bitmap, 0, 0, null);
        OutputStream outputStream = new FileOutputStream(outputFile);
        // Quality 80 on the 0 to 100 scale; the stream is closed only if compress returns without
        // throwing.
        outputBitmap.compress(Bitmap.CompressFormat.JPEG, 80, outputStream);
        outputStream.close();
    }

    /**
     * Returns an intent with "outputList", a one-element list holding the absolute path, and
     * "RESULT", the bare file name, or null when an IOException occurs while saving.
     */
    public Intent createSignatureIntent(Bitmap signatureBitmap) {
        try {
            // The millisecond timestamp gives names like Signature_<millis>.jpg, so two saves at
            // different times do not overwrite each other.
            String fileName = String.format("Signature_%d.jpg", System.currentTimeMillis());
            File outputFile = new File(StorePulseUtils.getAttachmentsDirectory(this), fileName);
            saveBitmap(signatureBitmap, outputFile);
            scanMediaFile(outputFile);
            ArrayList<String> outputList = new ArrayList<>(1);
            outputList.add(outputFile.getAbsolutePath());
            Intent returnIntent = new Intent();
            returnIntent.putExtra("outputList", outputList);
            returnIntent.putExtra("RESULT", fileName);
            return returnIntent;
        } catch (IOException e) {
            AppLogger.logError("SignpadActivity", e);
        }
        return null;
    }

    /**
     * Broadcasts a scan request for the file's content URI so the saved image can be indexed by
     * the media store.
     */
    private void scanMediaFile (File file) {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri contentUri = ImageStorage.getUriForFile(this, file);
        mediaScanIntent.setData(contentUri);
        sendBroadcast(mediaScanIntent);
    }

    /**
     * Static so any activity can use it, but the result is delivered to that activity's own
     * onRequestPermissionsResult, not to this class.
     */
    public static void requestStoragePermission(Activity activity) {
        int permission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, storagePermissions, 1);
        }
    }
}
