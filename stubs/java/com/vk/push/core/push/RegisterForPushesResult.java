// Stand-in for the VK push SDK (com.vk.push.core.push), which no registry serves: only the members
// that the program calls.
package com.vk.push.core.push;

/**
 * How a host app answered a client's registration for pushes.
 */
public enum RegisterForPushesResult {
    OK,
    ALREADY_REGISTERED
}
