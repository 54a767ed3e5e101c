/*
 * Inflates a layout resource each time createView runs.
 */
package com.valmeza.android.storepulse.navigation.content;

import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class ResourceContent implements ContentFactory {
	private final int layoutRes;

	public ResourceContent(int layoutRes) {
		this.layoutRes = layoutRes;
	}

	@Override
	public View createView(LayoutInflater inflater, @Nullable ViewGroup container) {
		// With attachToRoot set to false, the container only supplies layout params, and the
		// caller adds the view to its parent.
		return inflater.inflate(layoutRes, container, false);
	}
}
