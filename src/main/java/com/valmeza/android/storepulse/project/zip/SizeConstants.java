package com.valmeza.android.storepulse.project.zip;

/**
 * Sizes kept as decimal strings, "8" and "16".
 */
public interface SizeConstants {

	public static final String EIGHT = String.valueOf(8);
	public static final String SIXTEEN = String.valueOf(16);
}
