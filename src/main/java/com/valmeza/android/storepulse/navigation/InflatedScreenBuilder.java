/*
 * Builds a screen whose content is wrapped in a ScreenLayoutContent, which can add a title bar
 * above the layout. It starts from a copy of the config held by NavigationConfigHolder.
 */
package com.valmeza.android.storepulse.navigation;

import com.valmeza.android.storepulse.navigation.content.ContentFactory;
import com.valmeza.android.storepulse.navigation.content.ResourceContent;
import com.valmeza.android.storepulse.navigation.content.ScreenLayoutContent;

public class InflatedScreenBuilder extends ToolbarBuilder<InflatedScreenBuilder> {
	private boolean hasTitleBar;
	private boolean hasBottomNav;

	@Override
	protected InflatedScreenBuilder self() {
		return asSelf();
	}

	public static InflatedScreenBuilder forLayout(int resId) {
		return new InflatedScreenBuilder(new ResourceContent(resId));
	}

	public InflatedScreenBuilder(ContentFactory content) {
		// NavigationConfigHolder.setInstance must have run first. copy() relies on Object.clone,
		// so the int fields are this builder's own while the items and icons lists stay shared
		// with the holder's config.
		super(content, NavigationConfig.NavigationConfigHolder.getInstance().copy());
	}

	@Override
	public ContentFactory getContent() {
		// Each call builds a new wrapper around the base content, using the flags as they are at
		// that moment.
		return new ScreenLayoutContent(hasTitleBar, hasBottomNav, super.getContent());
	}

	public InflatedScreenBuilder withTitleBar() {
		hasTitleBar = true;
		return this;
	}

	protected InflatedScreenBuilder asSelf() {
		return this;
	}
}
