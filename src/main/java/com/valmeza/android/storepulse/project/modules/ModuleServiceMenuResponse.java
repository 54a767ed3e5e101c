/*
 * Gson wrapper whose JSON "DATA" array becomes the list of top-level menus; the list stays null
 * when the key is absent.
 */
package com.valmeza.android.storepulse.project.modules;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ModuleServiceMenuResponse {

    @SerializedName("DATA")
    public ArrayList<ModuleServiceMenu> menus;

    public ArrayList<ModuleServiceMenu> getMenus() {
        return menus;
    }

}
