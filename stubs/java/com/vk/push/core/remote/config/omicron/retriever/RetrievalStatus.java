// Stand-in for the VK push SDK (com.vk.push.core.remote.config.omicron), which no registry serves:
// only the members that the program calls.
package com.vk.push.core.remote.config.omicron.retriever;

/**
 * How a retrieval of remote config data ended.
 */
public enum RetrievalStatus {
    SUCCESS,
    NOT_MODIFIED,
    FAILED
}
