/*
 * Lists bottom-navigation entries, each pairing an app-level id with the AHBottomNavigationItem
 * shown for it. getBottomNavItems keeps list order, so a tab's position in the widget equals its
 * index here.
 */
package com.valmeza.android.storepulse.navigation;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigationItem;

import java.util.ArrayList;
import java.util.List;

public class NavigationItemList extends ArrayList<NavigationItemList.NavigationItem> {
	public List<AHBottomNavigationItem> getBottomNavItems() {
		List<AHBottomNavigationItem> list = new ArrayList<>();
		for (NavigationItem item : this) {
			list.add(item.item);
		}
		return list;
	}

	/**
	 * Maps an id back to its tab position. Returns the first matching index, or -1 when no item
	 * has the id.
	 */
	public int indexOfId(int tabId) {
		for (int i = 0; i < size(); i++) {
			NavigationItem item = get(i);
			if (item.itemId == tabId) {
				return i;
			}
		}
		return -1;
	}

	public static final class NavigationItem {
		private final int itemId;
		private final AHBottomNavigationItem item;

		public static NavigationItem create(int tabId, int titleRes, int iconRes, int color) {
			return new NavigationItem(tabId,new AHBottomNavigationItem(titleRes,iconRes,color));
		}

		public NavigationItem(int itemId, AHBottomNavigationItem item) {
			this.itemId = itemId;
			this.item = item;
		}

		public int getItemId() {
			return itemId;
		}
	}
}
