// Stand-in for the VK push SDK (com.vk.push.common), which no registry serves: only the members
// that the program calls.
package com.vk.push.common;

/**
 * An app that takes part in VK push, such as the host app that a client binds to.
 */
public final class AppInfo {

    private final String packageName;

    public AppInfo(String packageName) {
        this.packageName = packageName;
    }

    public String getPackageName() {
        return packageName;
    }
}
