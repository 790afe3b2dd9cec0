// Stand-in for the VK push SDK (com.vk.push.common.analytics), which no registry serves: only the
// members that the program calls.
package com.vk.push.common.analytics

/**
 * An analytics event of the push SDK: its name and the parameters sent with it.
 */
abstract class BaseAnalyticsEvent(val name: String) {
    abstract fun getParams(): Map<String, Any>
}
