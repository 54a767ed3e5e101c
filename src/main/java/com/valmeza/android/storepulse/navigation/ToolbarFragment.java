/*
 * Builds the content view from a ToolbarBuilder, then finds the toolbar and bottom navigation
 * inside it and applies the builder's settings to them. onCreateView must run before
 * onViewCreated, because the latter reads builder. Subclasses supply their screen through
 * createBuilder and react to tab taps through handleTabSelected. Tab positions are mapped back to
 * item ids through the builder's config.
 */
package com.valmeza.android.storepulse.navigation;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.valmeza.android.storepulse.navigation.content.ContentFactory;
import com.valmeza.android.storepulse.navigation.content.ViewContent;
import com.valmeza.android.storepulse.menu.MenuClickListener;
import com.valmeza.android.storepulse.theme.StyleHelper;
import com.valmeza.android.storepulse.util.ProgressPagerFragment;
import com.valmeza.android.storepulse.util.ViewUtils;

public class ToolbarFragment extends ProgressPagerFragment implements AHBottomNavigation.OnTabSelectedListener {

	protected ToolbarBuilder<?> builder;
	/**
	 * A ViewContent over null returns a null view, so the default builder produces no content.
	 */
	private static final ContentFactory emptyContent = new ViewContent(null);
	protected Toolbar toolbar;
	protected AHBottomNavigation bottomNavigation;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// A new builder is created on each view creation, so the settings reflect createBuilder at
		// that moment.
		builder = createBuilder();
		View v = builder.getContent().createView(inflater, container);
		return v;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		// If either lookup gives null, applyConfig skips that part.
		toolbar = (Toolbar) ViewUtils.findView(view, builder.toolbarId);
		bottomNavigation = (AHBottomNavigation) ViewUtils.findView(view, builder.bottomNavId);
		applyConfig();
	}

	private void applyConfig() {
		if (toolbar != null) {
			applyToolbar(toolbar);
		}
		if (bottomNavigation != null) {
			applyBottomNavigation(bottomNavigation);
		}
	}

	protected void applyToolbar(Toolbar toolbar) {
		// The resource id wins. With titleRes 0 the CharSequence title is used, and null clears
		// the title.
		if (builder.titleRes != 0) {
			toolbar.setTitle(builder.titleRes);
		} else {
			toolbar.setTitle(builder.title);
		}
		if (builder.subtitleRes != 0) {
			toolbar.setSubtitle(builder.subtitleRes);
		} else {
			toolbar.setSubtitle(builder.subtitle);
		}
		if (builder.logoRes != 0) {
			toolbar.setLogo(builder.logoRes);
		} else {
			toolbar.setLogo(builder.logo);
		}
		// The icon and its click listener are cleared together when there is no icon to show.
		if (builder.navigationIconType == -1 || builder.getConfig().getIcons().findIcon(builder.navigationIconType) == null) {
			toolbar.setNavigationIcon(null);
			toolbar.setNavigationOnClickListener(null);
		} else {
			// The type is registered here. A type that was never added as an icon is handled
			// above as no icon.
			toolbar.setNavigationIcon(builder.getConfig().getIcons().findIcon(builder.navigationIconType).loadDrawable(toolbar.getContext()));
			toolbar.setNavigationOnClickListener(getNavigationClickListener());
		}
		// Clearing first stops a second apply from adding duplicate items from earlier inflations.
		Menu menu = toolbar.getMenu();
		if (menu != null) {
			menu.clear();
		}
		if (!builder.menuIds.isEmpty()) {
			// Built once from the merged builder and shared by all inflated menus.
			final MenuClickListener menuListener = builder.menuBuilder.build();
			for (Integer menuId : builder.menuIds) {
				toolbar.inflateMenu(menuId);
			}
			Menu props = toolbar.getMenu();
			// Tints each item icon with SRC_IN, so the header color replaces the icon's own color
			// and keeps its shape.
			for (int i = 0; i < props.size(); i++) {
				MenuItem item = props.getItem(i);
				Drawable drawable = item.getIcon();
				if (drawable != null) {
					drawable.setColorFilter(StyleHelper.getInstance().getColor("HEADER_TEXT_COLOR"), PorterDuff.Mode.SRC_IN);
				}
			}
			toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
				@Override
				public boolean onMenuItemClick(MenuItem item) {
					return menuListener.onMenuItemClick(item);
				}
			});
		}
	}

	protected void applyBottomNavigation(AHBottomNavigation bottomNavigation) {
		NavigationItemList items = builder.getConfig().getItems();
		// Removing the items before adding them again stops repeated calls from stacking tabs.
		bottomNavigation.removeAllItems();
		bottomNavigation.addItems(items.getBottomNavItems());
		// tabIndex holds an item id, not a position. For example, with ids 10, 20 and 30 and
		// tabIndex 20, position 1 is selected. An unknown id gives -1.
		bottomNavigation.setCurrentItem(items.indexOfId(builder.tabIndex), false);
		bottomNavigation.setOnTabSelectedListener(this);
		bottomNavigation.setTitleState(AHBottomNavigation.TitleState.ALWAYS_SHOW);
		bottomNavigation.setColored(true);
	}

	protected View.OnClickListener getNavigationClickListener() {
		// Returns the config's listener, which is always the no-op default. Subclasses can
		// override this.
		return builder.getConfig().getNavigationListener();
	}

	// Disables fragment transition animations
	@Override
	public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
		// Animation is abstract, so an empty anonymous subclass is used. It is returned for every
		// transit, and nextAnim is ignored.
		Animation a = new Animation() {

		};
		a.setDuration(0);
		return a;
	}

	@Override
	public final boolean onTabSelected(int position, boolean wasSelected) {
		// Turns the widget position into the item id. For example, position 1 over ids 10, 20 and
		// 30 gives 20. Declared final, so subclasses handle tabs through handleTabSelected.
		return handleTabSelected(builder.getConfig().getItems().get(position).getItemId(), wasSelected);
	}

	protected ToolbarBuilder createBuilder() {
		// Subclasses override this to supply their screen. The default has no content.
		return new ViewScreenBuilder(emptyContent);
	}

	/**
	 * By default it accepts every tab and does nothing. The return value is passed back to
	 * AHBottomNavigation.
	 */
	public boolean handleTabSelected(int tabId, boolean wasSelected) {
		return true;
	}
}
