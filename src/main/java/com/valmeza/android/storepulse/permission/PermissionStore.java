/*
 * Persists a user's granted menu permissions and answers per-feature checks against them.
 * savePermissions writes a true flag for each menu id into the TEMP_USER_PERM encrypted
 * preferences, keyed by the hex form of the id, and stores a sorted list of tab entries plus a few
 * single values in AppPreferences. Each has... method reopens the same preferences, hex-encodes
 * one configured permission id the same way and reads its flag with a default of false. A check
 * therefore answers true only once a save has written that id's flag.
 */
package com.valmeza.android.storepulse.permission;

import android.content.SharedPreferences;

import com.valmeza.android.components.ValmezaApplication;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.data.AppPreferences;
import com.valmeza.android.storepulse.data.EncryptedSharedPreferences;
import com.valmeza.android.storepulse.model.session.MenuItem2;
import com.valmeza.android.storepulse.util.HexEncoder;
import com.valmeza.android.storepulse.util.StorePulseUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Singleton holding no fields of its own; all state lives in the encrypted preferences and
 * AppPreferences.
 */
public class PermissionStore {
    private static PermissionStore instance;

    /**
     * Created on the first call and the same instance is returned afterwards.
     */
    public static PermissionStore getInstance() {
        if (instance == null) {
            instance = new PermissionStore();
        }
        return instance;
    }

    private PermissionStore() {

    }

    /**
     * Returns an empty string on success and the USER_NO_PERMISSION text otherwise. That happens
     * for a null or empty list, when no item is both tracked and has a positive sequence number,
     * or when a sequence number is not numeric. Example: items calendar (seq "2"), an untracked id
     * (seq "1") and incoming (seq "0") all get flags. Only calendar becomes a tab entry with
     * tabPosition 2, so the call returns "".
     */
    public String savePermissions(List<MenuItem2> permissionsApp) {
        String userVerifyMsg = ValmezaApplication.getInstance().getString(R.string.USER_NO_PERMISSION);
        boolean isEmpty = StorePulseUtils.isEmptyList(permissionsApp);
        // Opened before the try so the finally block can apply it on every exit path, including
        // the early returns.
        SharedPreferences.Editor editor = EncryptedSharedPreferences.open(ValmezaApplication.getInstance(), MenuItem2.TEMP_USER_PERM).edit(); //init sharedpreferences
        try {
            if (!isEmpty) {
                ArrayList<MenuItem2> permissionRequied = new ArrayList<>();
                for (int i = 0; i < permissionsApp.size(); i++) {
                    MenuItem2 permissionApp = permissionsApp.get(i);
                    // The flag is written before the tab checks, so every id in the list is
                    // flagged even when it never becomes a tab.
                    editor.putBoolean(HexEncoder.toHex(permissionApp.getMenuId()), true);  //saving permissionid
                 // A null sequence is skipped. A non-numeric one makes parseInt throw
                 // NumberFormatException, which aborts the loop and is handled below. Only ids
                 // accepted by isTrackedKey can become tab entries.
                 if (permissionApp.getSequenceNo() !=null && Integer.parseInt(permissionApp.getSequenceNo()) > 0 && isTrackedKey(permissionApp.getMenuId())) {
                     permissionApp.setTabPosition(Integer.parseInt(permissionApp.getSequenceNo()));
                      permissionRequied.add(permissionApp);
                 }
                    /* the page refresh permission carries its value in the sort order */
                    if(ValmezaApplication.getInstance().getString(R.string.mwconfig_PERM_PAGE_REFRESH).equals(permissionApp.getMenuId())){
                        // Each matching item overwrites the previous value, so the last
                        // page-refresh item in the list wins.
                        AppPreferences.getInstance().putString("25", permissionApp.getSortOrder());
                    }

                        if(ValmezaApplication.getInstance().getString(R.string.mwconfig_PERM_STORE_PROJECTS).equals(permissionApp.getMenuId())){
                            // Stores the store-projects id string under itself as a marker in
                            // AppPreferences, separate from the encrypted flag.
                            AppPreferences.getInstance().putString(ValmezaApplication.getInstance().getString(R.string.mwconfig_PERM_STORE_PROJECTS), ValmezaApplication.getInstance().getString(R.string.mwconfig_PERM_STORE_PROJECTS));
                        } else if (ValmezaApplication.getInstance().getString(R.string.mwconfig_PERM_STORE_SUGGESTED_DATE_PROJECTS).equals(permissionApp.getMenuId())){
                            AppPreferences.getInstance().putString(ValmezaApplication.getInstance().getString(R.string.mwconfig_PERM_STORE_SUGGESTED_DATE_PROJECTS), ValmezaApplication.getInstance().getString(R.string.mwconfig_PERM_STORE_PROJECTS));
                        }
                }
                if (!StorePulseUtils.isEmptyList(permissionRequied)) {
                    // Sorts with MenuItem2's natural ordering before the list is stored under key
                    // "17".
                    Collections.sort(permissionRequied);
                    AppPreferences.getInstance().putObject("17", permissionRequied);
                } else {
                    // Per the SharedPreferences contract, a clear takes effect before the puts
                    // queued on the same editor. On apply this removes flags from earlier saves,
                    // while the flags put in this call are still written.
                    editor.clear();
                    return userVerifyMsg;
                }
            } else {
                editor.clear();
                return userVerifyMsg;
            }
            // Reached only when at least one tab entry was stored. Flags from earlier saves are
            // not cleared on this path.
            return "";
        } catch (NumberFormatException e) {
      /* a non-numeric sequence number clears the saved permissions */
            editor.clear();
            return userVerifyMsg;
        } finally {
            // Asynchronous write. It runs after the return value is chosen, so the flags may not
            // be on disk when the caller gets the result.
            editor.apply();
        }
    }

    /**
     * Reads the flag for the incoming permission. The key must be hex-encoded exactly as
     * savePermissions does, or the default false is returned.
     */
    public boolean hasIncoming() {
        SharedPreferences hash = EncryptedSharedPreferences.open(ValmezaApplication.getInstance(), MenuItem2.TEMP_USER_PERM);
        boolean b = hash.getBoolean(HexEncoder.toHex(ValmezaApplication.getInstance().getString(R.string.mwconfig_PERM_INCOMING)), false);
        return b;
    }

    public boolean hasCalendar(){
        SharedPreferences hash = EncryptedSharedPreferences.open(ValmezaApplication.getInstance(), MenuItem2.TEMP_USER_PERM);
        boolean b = hash.getBoolean(HexEncoder.toHex(ValmezaApplication.getInstance().getString(R.string.mwconfig_PERM_CALENDAR)), false);
        return b;
    }

    public boolean hasMessaging(){
        SharedPreferences hash = EncryptedSharedPreferences.open(ValmezaApplication.getInstance(), MenuItem2.TEMP_USER_PERM);
        boolean b = hash.getBoolean(HexEncoder.toHex(ValmezaApplication.getInstance().getString(R.string.mwconfig_PERM_MESSAGING)), false);
        return b;
    }

    public boolean hasSmartSearch(){
        SharedPreferences hash = EncryptedSharedPreferences.open(ValmezaApplication.getInstance(), MenuItem2.TEMP_USER_PERM);
        boolean b = hash.getBoolean(HexEncoder.toHex(ValmezaApplication.getInstance().getString(R.string.mwconfig_PERM_SMART_SEARCH)), false);
        return b;
    }

    /**
     * Reads only the encrypted flag, not the separate store-projects marker kept in
     * AppPreferences.
     */
    public boolean hasStoreProjects(){
        SharedPreferences hash = EncryptedSharedPreferences.open(ValmezaApplication.getInstance(), MenuItem2.TEMP_USER_PERM);
        boolean b = hash.getBoolean(HexEncoder.toHex(ValmezaApplication.getInstance().getString(R.string.mwconfig_PERM_STORE_PROJECTS)), false);
        return b;
    }

    public boolean hasForm(){
        SharedPreferences hash = EncryptedSharedPreferences.open(ValmezaApplication.getInstance(), MenuItem2.TEMP_USER_PERM);
        boolean b = hash.getBoolean(HexEncoder.toHex(ValmezaApplication.getInstance().getString(R.string.mwconfig_PERM_FORM)), false);
        return b;
    }

    public boolean hasFormsSubmitted(){
        SharedPreferences hash = EncryptedSharedPreferences.open(ValmezaApplication.getInstance(), MenuItem2.TEMP_USER_PERM);
        boolean b = hash.getBoolean(HexEncoder.toHex(ValmezaApplication.getInstance().getString(R.string.mwconfig_PERM_FORMS_SUBMITTED)), false);
        return b;
    }

    public boolean hasFormsPublished(){
        SharedPreferences hash = EncryptedSharedPreferences.open(ValmezaApplication.getInstance(), MenuItem2.TEMP_USER_PERM);
        boolean b = hash.getBoolean(HexEncoder.toHex(ValmezaApplication.getInstance().getString(R.string.mwconfig_PERM_FORMS_PUBLISHED)), false);
        return b;
    }

    public boolean hasFormsAwaitApproval(){
        SharedPreferences hash = EncryptedSharedPreferences.open(ValmezaApplication.getInstance(), MenuItem2.TEMP_USER_PERM);
        boolean b = hash.getBoolean(HexEncoder.toHex(ValmezaApplication.getInstance().getString(R.string.mwconfig_PERM_FORMS_AWAIT_APPROVAL)), false);
        return b;
    }

    public boolean hasFormsAwaitAuthorize(){
        SharedPreferences hash = EncryptedSharedPreferences.open(ValmezaApplication.getInstance(), MenuItem2.TEMP_USER_PERM);
        boolean b = hash.getBoolean(HexEncoder.toHex(ValmezaApplication.getInstance().getString(R.string.mwconfig_PERM_FORMS_AWAIT_AUTHORIZE)), false);
        return b;
    }

    public boolean hasStoreWalk(){
        SharedPreferences hash = EncryptedSharedPreferences.open(ValmezaApplication.getInstance(), MenuItem2.TEMP_USER_PERM);
        boolean b = hash.getBoolean(HexEncoder.toHex(ValmezaApplication.getInstance().getString(R.string.mwconfig_PERM_STORE_WALK)), false);
        return b;
    }

    public boolean hasConductWalk(){
        SharedPreferences hash = EncryptedSharedPreferences.open(ValmezaApplication.getInstance(), MenuItem2.TEMP_USER_PERM);
        boolean b = hash.getBoolean(HexEncoder.toHex(ValmezaApplication.getInstance().getString(R.string.mwconfig_PERM_CONDUCT_WALK)), false);
        return b;
    }

    public boolean hasScheduleWalk(){
        SharedPreferences hash = EncryptedSharedPreferences.open(ValmezaApplication.getInstance(), MenuItem2.TEMP_USER_PERM);
        boolean b = hash.getBoolean(HexEncoder.toHex(ValmezaApplication.getInstance().getString(R.string.mwconfig_PERM_SCHEDULE_WALK)), false);
        return b;
    }

    public boolean hasActOnWalk(){
        SharedPreferences hash = EncryptedSharedPreferences.open(ValmezaApplication.getInstance(), MenuItem2.TEMP_USER_PERM);
        boolean b = hash.getBoolean(HexEncoder.toHex(ValmezaApplication.getInstance().getString(R.string.mwconfig_PERM_ACT_ON_WALK)), false);
        return b;
    }

    public boolean hasActOnWalkTemplate(){
        SharedPreferences hash = EncryptedSharedPreferences.open(ValmezaApplication.getInstance(), MenuItem2.TEMP_USER_PERM);
        boolean b = hash.getBoolean(HexEncoder.toHex(ValmezaApplication.getInstance().getString(R.string.mwconfig_PERM_ACT_ON_WALK_TEMPLATE)), false);
        return b;
    }

    public boolean hasStoreWalkCal(){
        SharedPreferences hash = EncryptedSharedPreferences.open(ValmezaApplication.getInstance(), MenuItem2.TEMP_USER_PERM);
        boolean b = hash.getBoolean(HexEncoder.toHex(ValmezaApplication.getInstance().getString(R.string.mwconfig_PERM_STORE_WALK_CAL)), false);
        return b;
    }

    public boolean hasGeneralMessages(){
        SharedPreferences hash = EncryptedSharedPreferences.open(ValmezaApplication.getInstance(), MenuItem2.TEMP_USER_PERM);
        boolean b = hash.getBoolean(HexEncoder.toHex(ValmezaApplication.getInstance().getString(R.string.mwconfig_PERM_GENERAL_MESSAGES)), false);
        return b;
    }

    public boolean hasStoreView(){
        SharedPreferences hash = EncryptedSharedPreferences.open(ValmezaApplication.getInstance(), MenuItem2.TEMP_USER_PERM);
        boolean b = hash.getBoolean(HexEncoder.toHex(ValmezaApplication.getInstance().getString(R.string.mwconfig_PERM_STORE_VIEW)), false);
        return b;
    }

    /**
     * Like the other checks, it opens the preferences on every call, so a save applied in between
     * is reflected.
     */
    public boolean hasEnableActNow() {
        SharedPreferences hash = EncryptedSharedPreferences.open(ValmezaApplication.getInstance(), MenuItem2.TEMP_USER_PERM);
        boolean b = hash.getBoolean(HexEncoder.toHex(ValmezaApplication.getInstance().getString(R.string.mwconfig_PERM_ENABLE_ACT_NOW)), false);
        return b;
    }

    /**
     * Compares the raw menu id passed in against six configured permission ids. Only these can
     * become tab entries in savePermissions.
     */
    private boolean isTrackedKey(String toHex) {
       return (ValmezaApplication.getInstance().getString(R.string.mwconfig_PERM_INCOMING).equals(toHex)
                 || ValmezaApplication.getInstance().getString(R.string.mwconfig_PERM_CALENDAR).equals(toHex)
                 || ValmezaApplication.getInstance().getString(R.string.mwconfig_PERM_MESSAGING).equals(toHex)
                 || ValmezaApplication.getInstance().getString(R.string.mwconfig_PERM_SMART_SEARCH).equals(toHex)
                 || ValmezaApplication.getInstance().getString(R.string.mwconfig_PERM_FORM).equals(toHex)
                 || ValmezaApplication.getInstance().getString(R.string.mwconfig_PERM_STORE_WALK).equals(toHex));
    }

}
