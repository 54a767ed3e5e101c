/*
 * Base contextual action bar callback. It inflates the contextual menu when the mode starts and,
 * before each display, forces the download action onto the bar with a black icon. Subclasses
 * supply the item-click and destroy handling.
 */
package com.valmeza.android.storepulse.project.document.selection;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.valmeza.android.rws.ess.quickcheck.quickchek.R;

public abstract class ActionModeCallback implements ActionMode.Callback {

    private Context context;
    public ActionModeCallback(Context context){
        this.context =context;
    }


    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        MenuInflater inflater = mode.getMenuInflater();
        inflater.inflate(R.menu.menu_contextual_appbar, menu);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        MenuItem menuItem = menu.findItem(R.id.actionDownload);
        menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        Drawable drawable = menuItem.getIcon();
        // The tint is applied through a DrawableCompat wrapper, so the wrapped drawable, not the
        // original, must be set back on the item.
        drawable = DrawableCompat.wrap(drawable);
        DrawableCompat.setTint(drawable, Color.BLACK);
        menuItem.setIcon(drawable);
        return true;
    }


}
