/*
 * Adds nothing to `LogoutStrategy`; `SessionChecker` picks it for timeout type 2.
 */
package com.valmeza.android.session;

public class LogoutStrategyAlt extends LogoutStrategy {

}
