/*
 * Declares a final class with no members, so only its type carries meaning.
 */
package com.valmeza.android.storepulse.events;

public final class EmptyThree {
}
