/*
 * Hides the soft keyboard from the window that the given view belongs to.
 */
package com.valmeza.android.storepulse.project.zip;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public abstract class KeyboardUtils {

	public static final void hideKeyboard(View view, Context context) {
		// A null view, or no input method service, makes the call do nothing.
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm != null)
				imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

}
