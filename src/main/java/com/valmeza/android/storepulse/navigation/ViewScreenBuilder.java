/*
 * Builder that uses its content as given, with no layout wrapper. It shares the holder's
 * NavigationConfig instance rather than a copy.
 */
package com.valmeza.android.storepulse.navigation;

import com.valmeza.android.storepulse.navigation.content.ContentFactory;

public class ViewScreenBuilder extends ToolbarBuilder<ViewScreenBuilder> {
	@Override
	protected ViewScreenBuilder self() {
		return asSelf();
	}

	public ViewScreenBuilder(ContentFactory content) {
		super(content, NavigationConfig.NavigationConfigHolder.getInstance());
	}

	protected ViewScreenBuilder asSelf() {
		return this;
	}
}
