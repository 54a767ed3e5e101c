/*
 * Publishes launcher app shortcuts for the Incoming or Calendar, Messaging and Smart Search
 * screens on API 25 and later, chosen from the signed-in user's permissions. refreshShortcuts
 * gathers the entries, each built by createShortcut and buildShortcut with a tinted icon and an
 * intent that reopens the splash activity with a permission key. It publishes them only if the
 * launcher allows that many. clearShortcuts removes the dynamic set.
 */
package com.valmeza.android.storepulse.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.valmeza.android.components.ValmezaApplication;
import com.valmeza.android.components.activities.RSPSplashActivity;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.data.AppPreferences;
import com.valmeza.android.storepulse.model.session.UserSession;
import com.valmeza.android.storepulse.permission.PermissionStore;

import java.util.ArrayList;
import java.util.List;

public class ShortcutHelper {

    /**
     * These IDs double as the shortcut ID strings, such as "1111", and as the keys getShortcutIcon
     * maps to drawables.
     */
    private static final int SHORTCUT_ID_TASK = 1111;
    private static final int SHORTCUT_ID_MESSAGES = 2222;
    private static final int SHORTCUT_ID_CALENDAR = 3333;
    private static final int SHORTCUT_ID_SMART_SEARCH = 4444;

    /**
     * Used for system services, resources and strings for the helper's whole lifetime.
     */
    Context context;

    public ShortcutHelper(Context context) {
        this.context = context;
    }

    /**
     * Runs only when the boolean preference under key "101" is true and the device is on API 25 or
     * later, where ShortcutManager exists. With no UserSession the list stays empty, so nothing is
     * published or removed and shortcuts from an earlier refresh remain.
     */
    public void refreshShortcuts() {
        if(AppPreferences.getInstance().getBoolean("101") && Build.VERSION.SDK_INT >=  Build.VERSION_CODES.N_MR1) {
            ShortcutManager shortcutManager = context.getSystemService(ShortcutManager.class);
            ArrayList<ShortcutInfo> dynamicShortcuts = new ArrayList<ShortcutInfo>(0);

            if(UserSession.getInstance() != null) {

                // Calendar is only offered when Incoming is not permitted
                if(PermissionStore.getInstance().hasIncoming()) {
                    dynamicShortcuts.add(createShortcut(context.getString(R.string.INCOMING), context.getString(R.string.INCOMING), context.getString(R.string.mwconfig_PERM_INCOMING), SHORTCUT_ID_TASK, true));
                } else if(PermissionStore.getInstance().hasCalendar()) {
                    dynamicShortcuts.add(createShortcut(context.getString(R.string.CALENDAR), context.getString(R.string.CALENDAR), ValmezaApplication.getInstance().getString(R.string.mwconfig_PERM_CALENDAR), SHORTCUT_ID_CALENDAR, true));
                }

                if(PermissionStore.getInstance().hasMessaging()) {
                    dynamicShortcuts.add(createShortcut(context.getString(R.string.MESSAGING), context.getString(R.string.MESSAGING), context.getString(R.string.mwconfig_PERM_MESSAGING), SHORTCUT_ID_MESSAGES, true));
                }

                if(PermissionStore.getInstance().hasSmartSearch()) {
                    dynamicShortcuts.add(createShortcut(context.getString(R.string.SMART_SERACH), context.getString(R.string.SMART_SERACH), context.getString(R.string.mwconfig_PERM_SMART_SEARCH), SHORTCUT_ID_SMART_SEARCH, true));
                }
              }

            // Example: a user with Incoming, Messaging and Smart Search gets three entries. With a
            // launcher limit of four they replace the current dynamic set, but with a limit of two
            // none are published and pinned shortcuts are disabled instead.
            if(shortcutManager != null && !StorePulseUtils.isEmptyList(dynamicShortcuts)) {
                int maxShortcuts = shortcutManager.getMaxShortcutCountPerActivity();

                List<String> disabledIds =  new ArrayList<>(0);
                for(ShortcutInfo info : dynamicShortcuts) {
                    // A disabled message is set only for entries built with isPrimary false; their
                    // IDs are disabled right after publishing.
                    if(!TextUtils.isEmpty(info.getDisabledMessage())) {
                        disabledIds.add(info.getId());
                    }
                }

                if (maxShortcuts >= dynamicShortcuts.size()) {
                    shortcutManager.setDynamicShortcuts(dynamicShortcuts);
                    if(!StorePulseUtils.isEmptyList(disabledIds))
                        shortcutManager.disableShortcuts(disabledIds);
                } else {
                    //Disable all pinned shortcuts.
                    disablePinnedShortcuts();
                }
            }
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.N_MR1)
     private void disablePinnedShortcuts() {
        ShortcutManager shortcutManager = context.getSystemService(ShortcutManager.class);
        if(shortcutManager != null) {
            List<ShortcutInfo> pinnedShortcuts = shortcutManager.getPinnedShortcuts();
            if (!StorePulseUtils.isEmptyList(pinnedShortcuts)) {
                List<String> shortcutIds = new ArrayList<String>(0);
                for (ShortcutInfo info : pinnedShortcuts) {
                    shortcutIds.add(info.getId());
                }
                shortcutManager.disableShortcuts(shortcutIds, context.getString(R.string.SHORTCUT_DISABLE));
            }
        }
    }

    /**
     * Removes only dynamic shortcuts, so pinned ones stay on the launcher. On devices below API 25
     * it does nothing.
     */
    public void clearShortcuts() {
        if (Build.VERSION.SDK_INT >=  Build.VERSION_CODES.N_MR1) {
            ShortcutManager shortcutManager = context.getSystemService(ShortcutManager.class);
            if (shortcutManager != null) {
                shortcutManager.removeAllDynamicShortcuts();
            }
        }
    }


    @RequiresApi(api = Build.VERSION_CODES.N_MR1)
    private ShortcutInfo createShortcut(String shortcutShortLabelText, String shortcutLongLabelText, String permissionKey, int iconResId, boolean isPrimary) {

        // The splash activity receives the permission key under the extra "permKey".
        Intent intent = new Intent(context, RSPSplashActivity.class);
        intent.putExtra("permKey", permissionKey );
        // ShortcutInfo rejects intents that have no action, so ACTION_VIEW must be set before
        // building.
        intent.setAction(Intent.ACTION_VIEW);
        return buildShortcut(shortcutShortLabelText, shortcutLongLabelText, new Intent[]{intent}, iconResId, isPrimary);
    }

    @RequiresApi(api = Build.VERSION_CODES.N_MR1)
    private ShortcutInfo buildShortcut(String shortLabel, String longlabel, Intent[] intents, int iconResId, boolean isPrimary) {
        // A decoded resource bitmap is immutable by default, and a Canvas needs a mutable one to
        // draw on, so the drawable is copied as a mutable ARGB_8888 bitmap.
        Bitmap bip = BitmapFactory.decodeResource(context.getResources(), getShortcutIcon(iconResId));
        Bitmap mutableBitmap = bip.copy(Bitmap.Config.ARGB_8888, true);
        Paint paint = new Paint();
        // SRC_IN keeps each source pixel's alpha but replaces its colour with HEADER_COLOR, so
        // drawing the original onto the copy recolours the icon's shape in the header colour.
        ColorFilter filter = new PorterDuffColorFilter(ContextCompat.getColor(context, R.color.HEADER_COLOR), PorterDuff.Mode.SRC_IN);
        paint.setColorFilter(filter);
        Canvas canvas = new Canvas(mutableBitmap);
        canvas.drawBitmap(bip, 0, 0, paint);
        Icon icon = Icon.createWithBitmap(mutableBitmap);
        // The numeric ID becomes the shortcut's string ID, so rebuilding an entry with the same
        // number updates the same shortcut.
        ShortcutInfo.Builder builder = new ShortcutInfo.Builder(context, String.valueOf(iconResId))
                .setShortLabel(shortLabel)
                .setLongLabel(longlabel)
                .setIcon(icon)
                .setIntents(intents);
        if (!isPrimary){
            builder.setDisabledMessage(context.getString(R.string.SHORTCUT_DISABLE));
        }
        return builder.build();
    }

    /**
     * Maps a shortcut ID to its tab icon; unknown IDs fall back to the Incoming icon.
     */
    private int getShortcutIcon(int iconResId) {
        switch(iconResId) {
            case SHORTCUT_ID_TASK:
                return R.drawable.tab_incoming_selected;
            case SHORTCUT_ID_MESSAGES :
                return R.drawable.tab_messaging_selected;
            case SHORTCUT_ID_CALENDAR :
                return R.drawable.tab_calendar_selected;
            case SHORTCUT_ID_SMART_SEARCH :
                return R.drawable.tab_search_selected;
            default :
                return R.drawable.tab_incoming_selected;
        }
    }

}
