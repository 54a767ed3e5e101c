/*
 * Turns each char into its hexadecimal code and concatenates the results, so "A1" gives "4131".
 */
package com.valmeza.android.storepulse.util;

import android.support.annotation.NonNull;

public final class HexEncoder {
    @NonNull
    public static String toHex(String value) {
        String hex = "";
        for (char i : value.toCharArray()) {
            String part = Integer.toHexString(i);
            hex += part;
        }
        return hex;
    }

}
