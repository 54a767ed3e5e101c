/*
 * Collects toolbar settings for a screen, which ToolbarFragment reads directly through these
 * package-private fields. The type parameter T with self() lets chained setters return the
 * concrete subclass. The starting icon type and tab index come from the NavigationConfig given to
 * the constructor.
 */
package com.valmeza.android.storepulse.navigation;

import android.graphics.drawable.Drawable;

import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.navigation.content.ContentFactory;
import com.valmeza.android.storepulse.menu.MenuClickListener;

import java.util.ArrayList;
import java.util.List;

public abstract class ToolbarBuilder<T extends ToolbarBuilder<T>> {
	/**
	 * ToolbarFragment.applyToolbar uses a nonzero resource id before the text. The same rule holds
	 * for subtitle and logo.
	 */
	int titleRes;
	CharSequence title;
	int subtitleRes;
	CharSequence subtitle;
	int logoRes;
	Drawable logo;
	/**
	 * Ids looked up in the created content to find the toolbar and the bottom navigation. Either
	 * view may be absent.
	 */
	int toolbarId = R.id.nav_toolbar;
	int bottomNavId = R.id.bottomNavigation;
	List<Integer> menuIds = new ArrayList<>();
	MenuClickListener.Builder menuBuilder = new MenuClickListener.Builder();
	private final ContentFactory content;
	int navigationIconType;
	int tabIndex;
	private final NavigationConfig config;

	public ToolbarBuilder(ContentFactory content, NavigationConfig config) {
		this.content = content;
		this.config = config;
		this.navigationIconType = config.getNavigationIconType();
		this.tabIndex = config.getTabIndex();
	}

	public ContentFactory getContent() {
		return content;
	}

	public NavigationConfig getConfig() {
		return config;
	}

	// -1 means the toolbar shows no navigation icon
	public T setNavigationIconType(int navigationIconType) {
		// Accepts only a type registered in the config's icons, or -1. For example, with icons for
		// types 1 and 2, passing 3 throws.
		if (config.getIcons().hasIcon(navigationIconType) || navigationIconType == -1) {
			this.navigationIconType = navigationIconType;
			return self();
		} else {
			throw new IllegalArgumentException("There is no navigation icon for type: " + navigationIconType);
		}
	}

	public T setTitle(CharSequence charSequence) {
		this.title = charSequence;
		return self();
	}

	public T setSubtitle(CharSequence charSequence) {
		this.subtitle = charSequence;
		return self();
	}

	/**
	 * Menus are inflated in the order they are added. Each builder is fed into menuBuilder.putAll,
	 * so a single listener is later built for all menus.
	 */
	public T addMenu(int menuId, MenuClickListener.Builder builder) {
		menuIds.add(menuId);
		menuBuilder.putAll(builder);
		return self();
	}

	protected abstract T self();
}
