// Stands in for the uni-app runtime, the host that loads this plug-in: no registry serves it.
package io.dcloud.feature.uniapp.bridge;

/** A JavaScript function handed to a module method; invoke passes it one result. */
public interface UniJSCallback {
    void invoke(Object data);
}
