// Stand-in for the VK push SDK (com.vk.push.core.filedatastore), which no registry serves: turns a
// stored JSON object back into its value.
package com.vk.push.core.filedatastore

import org.json.JSONObject

interface JsonDeserializer<T> {
    fun JSONObject.fromJson(): T
}
