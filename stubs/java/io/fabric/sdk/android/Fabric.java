// Stand-in for Fabric (crash-report service; no registry serves it).
package io.fabric.sdk.android;

import android.content.Context;

/** Starts the given kits once for the process. */
public class Fabric {

    private static Fabric singleton;

    public static synchronized Fabric with(Context context, Kit... kits) {
        if (singleton == null) {
            singleton = new Fabric();
            for (Kit kit : kits) {
                kit.onStart(context);
            }
        }
        return singleton;
    }
}
