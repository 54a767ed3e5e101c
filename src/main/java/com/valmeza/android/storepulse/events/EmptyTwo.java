/*
 * Declares a class with no fields or methods, so only its type carries meaning.
 */
package com.valmeza.android.storepulse.events;

public class EmptyTwo {
}
