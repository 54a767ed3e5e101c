/*
 * Shrinks a photo file for storage. The file is decoded at reduced resolution, scaled to a size
 * picked by CompressionType, turned upright using the source file's EXIF orientation, then encoded
 * as JPEG and written to a destination path. compressImage drives this whole path and returns the
 * final bitmap, so callers get both the written file and an in-memory copy. Only SIZE_BASED takes
 * its quality from the source file size; the fixed-size types keep quality 90.
 */
package com.valmeza.android.rws.ess.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import com.valmeza.android.common.ViewUtils;
import com.valmeza.android.rws.ess.helpers.EssLog;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageCompressor {
	private static final String logTag = "$" + ViewUtils.class.getSimpleName() + "$";

	/**
	 * Quality steps down by source size in whole kilobytes from integer division: up to 400 KB
	 * gives 100, up to 1024 KB gives 50, anything larger gives 25. A 716800-byte file is 700 KB
	 * and gets 50.
	 */
	private static int getCompressionQuality(File file) {
		long fileSizeinKB = file.length() / 1024;
		int compressionQuality = 25;

		if (fileSizeinKB <= 400)
			compressionQuality = 100;
		else if (fileSizeinKB <= 1024)
			compressionQuality = 50;
		return compressionQuality;

	}

	public static Bitmap compressImage(File file, String imgPath, Context context) {
		// The integer resource indexes CompressionType.values(), so it must be 0 to 3; any other
		// value throws ArrayIndexOutOfBoundsException.
		int ordinal = context.getResources().getInteger(R.integer.ess_compression_type);
		CompressionType compressionType = CompressionType.values()[ordinal];
		return compressImage(file, imgPath, compressionType, context);

	}

	public static Bitmap compressImage(File file, String imgPath, CompressionType compressionType, Context context) {
		Bitmap compressedBitmap = null;
		try {
			FileOutputStream out = null;

			// Decoding at one quarter of each dimension keeps memory low; a 4000x3000 photo
			// arrives here as about 1000x750.
			Bitmap tmpbitmap = decodeSampled(file);

			int newWidth = tmpbitmap.getWidth();
			int newHeight = tmpbitmap.getHeight();
			int compressionQuality = 90; // default quality is 90

			switch (compressionType) {
			case SIZE_BASED: {
				compressionQuality = getCompressionQuality(file);
				break;
			}
			// QVGA forces a 180x180 square whatever the aspect ratio.
			case QVGA: {
				newHeight = newWidth = 180;
				break;
			}
			case VGA: {
				// Portrait is decided on the unrotated pixels, and a square image counts as
				// landscape.
				if (tmpbitmap.getHeight() > tmpbitmap.getWidth()) {
					newHeight = 640;
					newWidth = 480;
				} else {
					newHeight = 480;
					newWidth = 640;
				}
				break;
			}
			case WVGA: {
				if (tmpbitmap.getHeight() > tmpbitmap.getWidth()) {
					newHeight = 800;
					newWidth = 480;
				} else {
					newHeight = 480;
					newWidth = 800;
				}
				break;
			}
			default: {
				compressionQuality = getCompressionQuality(file);
				break;
			}
			}

			compressedBitmap = Bitmap.createScaledBitmap(tmpbitmap, newWidth, newHeight, true);

			// Orientation is read from the source file because the decoded bitmap carries no EXIF
			// data. Rotation happens after scaling, so a 4000x3000 source tagged ROTATE_90 is
			// scaled to 640x480 for VGA and then turned to 480x640.
			ExifInterface exif = new ExifInterface(file.getPath());
			compressedBitmap = rotateByExif(exif, compressedBitmap);

			File dstFile = new File(imgPath);
			File dstDir = new File(dstFile.getParent());
			if (!dstDir.exists()) {
				dstDir.mkdirs();
			}
			if (dstFile.exists()) {
				dstFile.delete();
			}

			out = new FileOutputStream(dstFile);
			ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
			compressedBitmap.compress(Bitmap.CompressFormat.JPEG, compressionQuality, byteArrayOutputStream);

			if (out != null) {
				try {
					out.write(byteArrayOutputStream.toByteArray());
					out.flush();
				} finally {
					out.close();
				}
			} 

		} catch (FileNotFoundException e) {
			EssLog.infoException(logTag, e);
		} catch (IOException e) {
			EssLog.infoException(logTag, e);
		}
		return compressedBitmap;

	}

	private static Bitmap decodeSampled(File file) {
		BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
		bmpFactoryOptions.inSampleSize = 4;
		return BitmapFactory.decodeFile(file.getPath(), bmpFactoryOptions);
	}

	/**
	 * Only the three pure rotation orientations set an angle; mirrored or absent orientation
	 * leaves it 0. An OutOfMemoryError hands back the input bitmap unrotated.
	 */
	public static Bitmap rotateByExif(ExifInterface exif, Bitmap bmp) {
		Bitmap rotatedbmp = bmp;
		try {
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			int rotationAngle = 0;
			if (orientation == ExifInterface.ORIENTATION_ROTATE_90)
				rotationAngle += 90;
			if (orientation == ExifInterface.ORIENTATION_ROTATE_180)
				rotationAngle = 90 + 90;
			if (orientation == ExifInterface.ORIENTATION_ROTATE_270)
				rotationAngle = 90 + 90 + 90;
			rotatedbmp = rotateBitmap(rotationAngle, bmp);
		} catch (OutOfMemoryError ex) {
			rotatedbmp = bmp;
		}
		return rotatedbmp;
	}

	public static Bitmap rotateBitmap(int rotationAngle, Bitmap bmp) {
		Bitmap rotatedbmp = bmp;
		try {
			Matrix matrix = new Matrix();
			if (rotationAngle != 0) {
				matrix.postRotate(rotationAngle);
			}

			rotatedbmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);

		} catch (OutOfMemoryError ex) {
			rotatedbmp = bmp;
		}
		return rotatedbmp;
	}

	/**
	 * Constant order is part of the contract, because the ess_compression_type resource picks a
	 * constant by ordinal: 0 is SIZE_BASED through 3 for WVGA.
	 */
	public enum CompressionType {
		SIZE_BASED, QVGA, VGA, WVGA;
	}
}
