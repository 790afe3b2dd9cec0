// Stand-in for the VK push SDK (com.vk.push.core.remote.config.omicron), which no registry serves:
// only the members that the program calls.
package com.vk.push.core.remote.config.omicron.retriever;

/**
 * A request for the current remote config data, handed to the retriever.
 */
public final class DataQuery {
}
