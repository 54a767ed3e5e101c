/*
 * Callbacks for item selection, logout prompts, drawer toggling and request item clicks.
 */
package com.valmeza.android.common;

import android.view.View;

public interface NavigationListener {

    void onSelect(int id);

    void showLogoutDialog();

    void toggleDrawer(View button);

    void onRequestClick(View requestView, int itemId, int position);
}
