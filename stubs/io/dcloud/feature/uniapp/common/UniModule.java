// Stands in for the uni-app runtime, the host that loads this plug-in: no registry serves it.
package io.dcloud.feature.uniapp.common;

import io.dcloud.feature.uniapp.UniSDKInstance;

/** Base of a native module; the host sets mUniSDKInstance before JavaScript calls the module. */
public abstract class UniModule {
    public UniSDKInstance mUniSDKInstance;
}
