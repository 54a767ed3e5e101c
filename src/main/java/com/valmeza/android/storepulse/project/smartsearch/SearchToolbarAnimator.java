/*
 * Toggles a search bar between shown and hidden based on its current visibility, and manages the
 * soft keyboard and the search text along the way. On Lollipop and later the change is a 300 ms
 * circular reveal centered near the bar's top right; earlier versions switch visibility at once.
 * Hiding clears the field and disables the bar immediately, while the bar becomes GONE and the
 * keyboard closes only once the shrink animation ends.
 */
package com.valmeza.android.storepulse.project.smartsearch;

import android.animation.Animator;
import android.content.Context;
import android.os.Build;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.valmeza.android.storepulse.util.StorePulseUtils;

public class SearchToolbarAnimator {

	public static void toggleSearchBar(final Context context, final View searchBar, Toolbar topToolbar, EditText searchField){
		Animation downwards = AnimationUtils.loadAnimation(context.getApplicationContext(), android.R.anim.fade_in);
		Animation upwards = AnimationUtils.loadAnimation(context.getApplicationContext(), android.R.anim.fade_out);

		if(searchBar.getVisibility() == View.VISIBLE) {

						//hide the search view
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
							// The reveal center sits 56 dp in from the right edge and 23 dp down,
							// both converted to pixels for the current screen density.
							int cx = searchBar.getWidth()-StorePulseUtils.dpToPx(56);
							int cy = StorePulseUtils.dpToPx(23);
							// The bar's diagonal, so the circle covers every corner from any
							// center inside the bar; a 400 by 300 px bar gives a radius of 500.
							float finalRadius = (float) Math.hypot(searchBar.getWidth(),searchBar.getHeight());
							Animator circularReveal = ViewAnimationUtils.createCircularReveal(searchBar, cx, cy, finalRadius, 0);
							circularReveal.addListener(new Animator.AnimatorListener() {
								@Override
								public void onAnimationStart(Animator animation) {}

								@Override
								public void onAnimationEnd(Animator animation) {
									// Visibility changes only after the shrink finishes; setting
									// GONE earlier would hide the bar before the animation could
									// play.
									searchBar.setVisibility(View.GONE);
									((InputMethodManager)context.getSystemService(context.INPUT_METHOD_SERVICE))
											.hideSoftInputFromWindow(searchBar.getWindowToken(), 0);
								}

								@Override
								public void onAnimationCancel(Animator animation) {}

								@Override
								public void onAnimationRepeat(Animator animation) {}
							});
							circularReveal.setDuration(300);
							circularReveal.start();
						} else {
							((InputMethodManager)context.getSystemService(context.INPUT_METHOD_SERVICE))
									.hideSoftInputFromWindow(searchBar.getWindowToken(), 0);
							searchBar.setVisibility(View.GONE);
						}
			//clear the search text field
			searchField.setText("");
			// Runs right away, before the animation ends, so the cleared and disabled bar is still
			// on screen while it shrinks.
			searchBar.setEnabled(false);
		} else {
			//show the search view
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
							int cx = searchBar.getWidth()-StorePulseUtils.dpToPx(56);
							int cy = StorePulseUtils.dpToPx(23);;
							float finalRadius = (float) Math.hypot(searchBar.getWidth(),searchBar.getHeight());
							Animator circularReveal = ViewAnimationUtils.createCircularReveal(searchBar, cx, cy, 0, finalRadius);
							circularReveal.addListener(new Animator.AnimatorListener() {
								@Override
								public void onAnimationStart(Animator animation) {}

								// The keyboard is forced open only once the bar has finished
								// expanding.
								@Override
								public void onAnimationEnd(Animator animation) {
									//show the keyboard
									((InputMethodManager)context.getSystemService(context.INPUT_METHOD_SERVICE))
											.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
								}

								@Override
								public void onAnimationCancel(Animator animation) {}

								@Override
								public void onAnimationRepeat(Animator animation) {}
							});
							// The reveal animates a visible view, so the bar is made visible
							// before the animator grows it from radius 0.
							searchBar.setVisibility(View.VISIBLE);
							if(searchBar.getVisibility() == View.VISIBLE) {
								circularReveal.setDuration(300);
								circularReveal.start();
								searchBar.setEnabled(true);
						}
				downwards.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {}

					@Override
					public void onAnimationEnd(Animation animation) {
					}

					@Override
								public void onAnimationRepeat(Animation animation) {}

						});
			}
			//before Lollipop the view is shown without animation
			else {
				// Without the reveal API, the bar is shown, enabled and given the keyboard in one
				// step.
				searchBar.setVisibility(View.VISIBLE);
				searchBar.setEnabled(true);
				//show the keyboard
				((InputMethodManager) context.getSystemService(context.INPUT_METHOD_SERVICE))
						.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
			}
	}
  }
}
