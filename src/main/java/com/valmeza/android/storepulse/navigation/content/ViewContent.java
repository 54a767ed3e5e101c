/*
 * Returns the same preset view on every call and ignores the inflater and container. A null view
 * gives null.
 */
package com.valmeza.android.storepulse.navigation.content;

import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class ViewContent implements ContentFactory {
	private final View view;

	public ViewContent(View view) {
		this.view = view;
	}

	@Override
	public View createView(LayoutInflater inflater, @Nullable ViewGroup container) {
		return view;
	}
}
