/*
 * Adds nothing to `LogoutStrategy`; `SessionChecker` picks it for type 1 and unknown types.
 */
package com.valmeza.android.session;

public class LogoutStrategyDefault extends LogoutStrategy {

}
