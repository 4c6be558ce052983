// Stands in for the uni-app runtime, the host that loads this plug-in: no registry serves it.
package io.dcloud.feature.uniapp;

import android.content.Context;

/** The page that a module belongs to, and the Android Context it runs in. */
public class UniSDKInstance {
    private final Context context;

    public UniSDKInstance(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}
