// Stand-in for the VK push SDK (its remote config), which no registry serves: the environment whose
// config is read, by name.
package com.vk.push.core.remote.config.omicron;

public interface OmicronEnvironment {
    String name();
}
