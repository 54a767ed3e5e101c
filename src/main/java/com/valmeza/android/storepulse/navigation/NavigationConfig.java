/*
 * Holds navigation settings: bottom-navigation items, icons keyed by type, the icon type and tab
 * index a screen starts with, and the listener for the navigation icon. One instance is kept in
 * NavigationConfigHolder, and builders either use it directly or take a copy. Setters return this
 * so calls can be chained.
 */
package com.valmeza.android.storepulse.navigation;

import android.support.annotation.DrawableRes;
import android.view.View;

public final class NavigationConfig implements Cloneable {
	/**
	 * Does nothing. navigationListener has no setter, so every config returns this listener.
	 */
	private static final View.OnClickListener defaultListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

		}
	};
	private int navigationIconType;
	private NavigationItemList items = new NavigationItemList();
	private NavigationIconList icons = new NavigationIconList();
	private View.OnClickListener navigationListener = defaultListener;
	private int tabIndex;

	public static final class NavigationConfigHolder {
		/**
		 * Null until setInstance is called, so getInstance returns null before that.
		 */
		private static NavigationConfig instance;

		public static void setInstance(NavigationConfig config) {
			instance = config;
		}

		public static NavigationConfig getInstance() {
			return instance;
		}
	}

	public NavigationConfig() {
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		// Goes through copy, which catches the exception, so this never throws.
		return copy();
	}

	public NavigationConfig addItem(int id, int titleRes, int iconRes, int color) {
		return addItem(NavigationItemList.NavigationItem.create(id, titleRes, iconRes, color));
	}

	public NavigationConfig addItem(NavigationItemList.NavigationItem item) {
		items.add(item);
		return this;
	}

	public NavigationConfig addIcon(int navIcon, @DrawableRes int drawableRes) {
		return addIcon(NavigationIconList.NavigationIcon.create(navIcon, drawableRes));
	}

	public NavigationConfig addIcon(NavigationIconList.NavigationIcon icon) {
		icons.add(icon);
		return this;
	}

	public NavigationConfig setNavigationIconType(int navigationIconType) {
		this.navigationIconType = navigationIconType;
		return this;
	}

	public NavigationConfig setTabIndex(int tabIndex) {
		this.tabIndex = tabIndex;
		return this;
	}

	/**
	 * super.clone is a shallow Object.clone: the ints and the listener are copied, but the copy
	 * shares the same items and icons lists. Because the class implements Cloneable, the catch
	 * branch is not reached in practice. If it were, it would return the shared instance itself.
	 */
	public NavigationConfig copy() {
		try {
			return (NavigationConfig) super.clone();
		} catch (CloneNotSupportedException e) {
			return NavigationConfigHolder.getInstance();
		}
	}

	public NavigationItemList getItems() {
		return items;
	}

	public NavigationIconList getIcons() {
		return icons;
	}

	public View.OnClickListener getNavigationListener() {
		return navigationListener;
	}

	public int getNavigationIconType() {
		return navigationIconType;
	}

	public int getTabIndex() {
		return tabIndex;
	}
}
