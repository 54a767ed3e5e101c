// Stand-in for play-services-vision's Barcode (camera barcode scanning; no registry serves it).
package com.google.android.gms.vision.barcode;

/** One barcode read from a camera frame. */
public class Barcode {

    public static final int QR_CODE = 256;

    public String displayValue;
}
