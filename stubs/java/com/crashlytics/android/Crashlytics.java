// Stand-in for Crashlytics (crash-report service; no registry serves it).
package com.crashlytics.android;

import android.content.Context;

import com.crashlytics.android.core.CrashlyticsCore;

import io.fabric.sdk.android.Kit;

/** The crash-report kit; its static setters reach the core once Fabric.with has started it. */
public class Crashlytics extends Kit {

    private static Crashlytics started;

    public final CrashlyticsCore core;

    private Crashlytics(CrashlyticsCore core) {
        this.core = core;
    }

    @Override
    protected void onStart(Context context) {
        super.onStart(context);
        started = this;
    }

    public static void setString(String key, String value) {
        if (started != null) {
            started.core.setString(key, value);
        }
    }

    public static void setInt(String key, int value) {
        setString(key, Integer.toString(value));
    }

    public static void setUserIdentifier(String identifier) {
        if (started != null) {
            started.core.setUserIdentifier(identifier);
        }
    }

    public static void setUserName(String name) {
        if (started != null) {
            started.core.setUserName(name);
        }
    }

    public static class Builder {
        private CrashlyticsCore core;

        public Builder core(CrashlyticsCore core) {
            this.core = core;
            return this;
        }

        public Crashlytics build() {
            return new Crashlytics(core != null ? core : new CrashlyticsCore.Builder().build());
        }
    }
}
