// Stand-in for Crashlytics' CrashlyticsCore (crash-report service; no registry serves it).
package com.crashlytics.android.core;

import java.util.LinkedHashMap;
import java.util.Map;

/** Holds the keys and user values that a crash report would carry. */
public class CrashlyticsCore {

    private final boolean disabled;
    /**
     * Keys and user values only stay in this map and are never sent; the real CrashlyticsCore
     * attaches them to the crash reports it uploads.
     */
    private final Map<String, String> keys = new LinkedHashMap<>();
    private String userIdentifier;
    private String userName;

    private CrashlyticsCore(boolean disabled) {
        this.disabled = disabled;
    }

    public synchronized void setString(String key, String value) {
        if (!disabled) {
            keys.put(key, value);
        }
    }

    public synchronized void setUserIdentifier(String identifier) {
        if (!disabled) {
            userIdentifier = identifier;
        }
    }

    public synchronized void setUserName(String name) {
        if (!disabled) {
            userName = name;
        }
    }

    public static class Builder {
        private boolean disabled;

        public Builder disabled(boolean isDisabled) {
            disabled = isDisabled;
            return this;
        }

        public CrashlyticsCore build() {
            return new CrashlyticsCore(disabled);
        }
    }
}
