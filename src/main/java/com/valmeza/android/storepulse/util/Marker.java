/*
 * Declares an empty interface with no methods, so implementing it only tags a type.
 */
package com.valmeza.android.storepulse.util;

public interface Marker {
}
