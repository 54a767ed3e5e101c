/*
 * Shrinks an image until a bitmap of its target size fits the configured attachment size, applies
 * EXIF rotation, and writes the result as PNG into the app data directory under the input's file
 * name. The first decode reads only the image bounds. Trial bitmaps are then allocated at
 * shrinking sizes until their byte count fits. Finally the full decode is drawn, scaled, onto a
 * bitmap of the final size. If decoding or allocation fails early, the output path is returned
 * without writing a file.
 */
package com.valmeza.android.storepulse.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.util.Log;

import com.valmeza.android.storepulse.project.settings.SetupParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public final class ImageCompressor {

    Context context;

    /**
     * The only way to build an instance; it stores the context used to locate the output
     * directory.
     */
    public static ImageCompressor create(Context context) {
        ImageCompressor helper = new ImageCompressor();
        helper.context = context;
        return helper;
    }

    private ImageCompressor() {
    }

    public String compressImage(String imagePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds set, decodeFile only fills outWidth and outHeight, so bmp is
        // null at this point.
        options.inJustDecodeBounds = true;

        Bitmap bmp = BitmapFactory.decodeFile(imagePath, options);

        float actualHeight = options.outHeight;
        float actualWidth = options.outWidth;

        // The limit is compared directly with Bitmap.getByteCount, so it is measured in bytes.
        long max = SetupParser.getInstance().getAttachmentSize();

        Bitmap bmp3 = null;

        try {
            bmp3 = Bitmap.createBitmap((int) actualHeight, (int) actualWidth, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError outOfMemoryError) {
            outOfMemoryError.printStackTrace();
        } catch (IllegalArgumentException noImage) {
            // A file that cannot be decoded reports its bounds as -1 x -1.
            noImage.printStackTrace();
        }

        if (bmp3 == null) {
            return buildOutputPath(imagePath);
        }

        // Shrink the target size by 10% per step until it fits the allowed attachment size
        while (max < bmp3.getByteCount()) {
            // Each step scales both sides by 0.9, so the byte count at 4 bytes per pixel drops to
            // about 81%. A 3000 x 4000 image (48,000,000 bytes) against a 5,000,000 limit takes 11
            // steps.
            actualHeight *= 0.9f;
            actualWidth *= 0.9f;

            try {
                bmp3 = Bitmap.createBitmap((int) actualHeight, (int) actualWidth, Bitmap.Config.ARGB_8888);
            } catch (OutOfMemoryError outOfMemoryError) {
                outOfMemoryError.printStackTrace();
            }
        }
        // The second decode loads the full pixels; inTempStorage gives the decoder a 16 KB scratch
        // buffer.
        options.inJustDecodeBounds = false;
        options.inPurgeable = true;
        options.inInputShareable = true;
        options.inTempStorage = new byte[16 * 1024];
        try {
            bmp = BitmapFactory.decodeFile(imagePath, options);
            bmp3 = Bitmap.createBitmap((int) actualWidth, (int) actualHeight, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError exception) {
            exception.printStackTrace();
            bmp3 = null;
        }
        // The ratios map the full decoded image onto the target size, scaled about the target's
        // centre, and the drawBitmap offsets centre the source there first.
        float ratioX = (int) actualWidth / (float) (options.outWidth);
        float ratioY = (int) actualHeight / (float) (options.outHeight);
        float middleX = (int) actualWidth / 2.0f;
        float middleY = (int) actualHeight / 2.0f;

        Matrix scaleMatrix = new Matrix();
        scaleMatrix.setScale(ratioX, ratioY, middleX, middleY);

        if (bmp == null || bmp3 == null) {
            return buildOutputPath(imagePath);
        }
        assert bmp3 != null;
        Canvas canvas = new Canvas(bmp3);
        canvas.setMatrix(scaleMatrix);
        canvas.drawBitmap(bmp, middleX - bmp.getWidth() / 2, middleY - bmp.getHeight() / 2, new Paint(
                Paint.FILTER_BITMAP_FLAG));

        ExifInterface exif;
        try {
            exif = new ExifInterface(imagePath);

            // EXIF orientations 6, 3 and 8 rotate the result by 90, 180 and 270 degrees, and any
            // other value leaves it as it is. If EXIF cannot be read, the unrotated bitmap is
            // kept.
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
            Log.d("EXIF", "Exif: " + orientation);
            Matrix m = new Matrix();
            if (orientation == 6) {
                m.postRotate(90);
                Log.d("EXIF", "Exif: " + orientation);
            } else if (orientation == 3) {
                m.postRotate(180);
                Log.d("EXIF", "Exif: " + orientation);
            } else if (orientation == 8) {
                m.postRotate(270);
                Log.d("EXIF", "Exif: " + orientation);
            }
            bmp3 = Bitmap.createBitmap(bmp3, 0, 0, bmp3.getWidth(), bmp3.getHeight(),
                    m, true);
        } catch (IOException e) {
            AppLogger.logError("CompressionHandler", e);
        }

        String filename = buildOutputPath(imagePath);

        FileOutputStream out = null;
        try {
            out = new FileOutputStream(filename);

            // PNG is lossless, so Bitmap.compress ignores the quality value of 100.
            bmp3.compress(Bitmap.CompressFormat.PNG, 100, out);

        } catch (Exception e) {
            AppLogger.logError("CompressionHandler", e);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    AppLogger.logError("CompressionHandler", e);
                }
            }
        }

        return filename;
    }

    /**
     * Keeps only the input file's name and places it in the app data directory, so "/x/photo.jpg"
     * maps to "photo.jpg" there.
     */
    private String buildOutputPath(String inputPath) {
        File file = new File(inputPath);
        String outputName = file.getName();
        File outputFile = new File(StorePulseUtils.getAppDataDirectory(context), outputName);
        return outputFile.getAbsolutePath();
    }

}
