/*
 * Keeps a list of navigation icons looked up by type id. Each icon loads its drawable tinted with
 * the theme's header text color. findIcon scans in order and returns the first match, so with
 * duplicate ids the earlier entry wins.
 */
package com.valmeza.android.storepulse.navigation;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;

import com.valmeza.android.storepulse.theme.StyleHelper;

import java.util.ArrayList;

public class NavigationIconList extends ArrayList<NavigationIconList.NavigationIcon> {
	public boolean hasIcon(int navigationIconType) {
		return findIcon(navigationIconType) != null;
	}

	@Nullable
	public NavigationIcon findIcon(int navigationIconType) {
		for (NavigationIcon icon : this) {
			if (icon.iconId == navigationIconType) {
				return icon;
			}
		}
		return null;
	}

	public static final class NavigationIcon {
		private final int iconId;
		private final int drawableRes;
		/**
		 * create passes null and is the only caller of the private constructor, so this field is
		 * always null.
		 */
		private final Drawable drawable;

		public static NavigationIcon create(int navigationIcon, @DrawableRes int drawableRes) {
			return new NavigationIcon(navigationIcon, drawableRes, null);
		}

		private NavigationIcon(int iconId, @DrawableRes int drawableRes, Drawable drawable) {
			this.iconId = iconId;
			this.drawableRes = drawableRes;
			this.drawable = drawable;
		}

		/**
		 * Loads from drawableRes and applies the tint again on every call, so the icon follows the
		 * current StyleHelper color. If the resource gives null, null is returned without tinting.
		 */
		public Drawable loadDrawable(@NonNull Context context) {
			if (drawable != null) {
				Drawable drawable = this.drawable;
				DrawableCompat.setTint(drawable, StyleHelper.getInstance().getColor("HEADER_TEXT_COLOR"));
				return drawable;
			} else {
				Drawable drawable = ContextCompat.getDrawable(context, drawableRes);
				if (drawable != null) {
					DrawableCompat.setTint(drawable, StyleHelper.getInstance().getColor("HEADER_TEXT_COLOR"));
				}
				return drawable;
			}
		}
	}
}
