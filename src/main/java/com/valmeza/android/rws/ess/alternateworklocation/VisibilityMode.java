/*
 * Package-private enum with two constants, GONE and RIGHT_VISIBLE.
 */
package com.valmeza.android.rws.ess.alternateworklocation;

enum VisibilityMode {
  GONE,
  RIGHT_VISIBLE
}
