// Stand-in for Fabric's Kit (crash-report service; no registry serves it).
package io.fabric.sdk.android;

import android.content.Context;

/** A feature that Fabric.with starts with the app's context. */
public abstract class Kit {

    protected Context context;

    protected void onStart(Context context) {
        this.context = context.getApplicationContext();
    }
}
