package com.valmeza.android.storepulse.project.zip;

/**
 * Keys kept as decimal strings: "8" for an argument, "16" for a result extra.
 */
public interface SizeConstants {

	public static final String ARG_LIST_MODE = String.valueOf(8);
	public static final String EXTRA_SELECTED_PATHS = String.valueOf(16);
}
