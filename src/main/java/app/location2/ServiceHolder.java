/*
 * Holds one shared handler whose target is replaced by a PluginRegistry when this class
 * initializes.
 */
package app.location2;

import app.plugins.PluginRegistry;

public abstract class ServiceHolder {

    public static final MultiTypeHandler pluginHolder;

    static {
        MultiTypeHandler handler = new MultiTypeHandler(0);
        handler.target = new PluginRegistry(9, (byte) 0);
        pluginHolder = handler;
    }
}
