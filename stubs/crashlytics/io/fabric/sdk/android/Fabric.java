package io.fabric.sdk.android;

import android.content.Context;

/**
 * Stand-in for the Fabric kit loader of the crash-report service, which can't be had here: it
 * starts none of the kits it is given.
 */
public class Fabric {

    public static Fabric with(Context context, Object... kits) {
        return new Fabric();
    }
}
