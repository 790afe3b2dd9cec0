// Stand-in for the VK push SDK (com.vk.push.common.messaging), which no registry serves: only the
// members that the program calls (none: the program only names the type).
package com.vk.push.common.messaging;

/**
 * What a tap on a push notification opens.
 */
public enum ClickActionType {
}
