/*
 * Wraps other content in a vertical LinearLayout that can place a title bar above it and a 56dp
 * bottom navigation bar below it.
 */
package com.valmeza.android.storepulse.navigation.content;

import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.util.ViewUtils;

public class ScreenLayoutContent implements ContentFactory {
	private final boolean showTitleBar;
	private final boolean showBottomNav;
	private final ContentFactory content;

	public ScreenLayoutContent(boolean showTitleBar, boolean showBottomNav, ContentFactory content) {
		this.showTitleBar = showTitleBar;
		this.showBottomNav = showBottomNav;
		this.content = content;
	}

	@Override
	public View createView(LayoutInflater inflater, @Nullable ViewGroup container) {
		LinearLayout vg = new LinearLayout(inflater.getContext());
		vg.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		vg.setOrientation(LinearLayout.VERTICAL);
		// Created with vg as the container so it gets layout params from vg. It is added only
		// after the title bar so it sits below it.
		View inner = content.createView(inflater, vg);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		// Weight 1 lets the content give up space to the fixed bar. For example, in a 600dp-tall
		// layout with no title bar, the content gets 544dp.
		if (showBottomNav) {
			lp.weight = 1.0f;
		}
		if (showTitleBar) {
			// Inflating with a root attaches the title bar at once, making it the first child.
			inflater.inflate(R.layout.titlebar, vg);
		}
		// A null inner view is replaced by an empty View, so the layout still has a content slot.
		vg.addView(inner != null ? inner : new View(vg.getContext()), lp);
		if (showBottomNav) {
			AHBottomNavigation nav = new AHBottomNavigation(vg.getContext());
			// Uses the id ToolbarBuilder looks up by default, so ToolbarFragment finds and fills
			// this bar.
			nav.setId(R.id.bottomNavigation);
			vg.addView(nav, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) ViewUtils.dpToPx(vg.getContext(), 56f)));
		}
		return vg;
	}
}
