/*
 * Keeps one shared TaskSettings object for the app process: getInstance creates the holder on
 * first call and returns it afterwards, and getSettings returns null until setSettings runs.
 */
package com.valmeza.android.storepulse.project.schedule2;

public class SettingsHolder {
    private static SettingsHolder instance = null;

    private TaskSettings settings;

    public static SettingsHolder getInstance(){
        if(instance==null)
            instance = new SettingsHolder();
        return instance;
    }

    private SettingsHolder() {

    }

    public void setSettings(TaskSettings settings) {
        this.settings = settings;
    }

    public TaskSettings getSettings(){
        return settings;
    }
}
