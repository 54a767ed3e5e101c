/*
 * Produces the root view of a screen. The container is the intended parent and may be null.
 */
package com.valmeza.android.storepulse.navigation.content;

import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public interface ContentFactory {
	View createView(LayoutInflater inflater, @Nullable ViewGroup container);
}
