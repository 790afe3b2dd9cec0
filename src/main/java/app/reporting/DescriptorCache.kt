/*
 * Caches values per descriptor in two levels: the outer map is keyed by descriptor and each inner
 * map by DescriptorLookup.cacheKey. getOrPut reads through get and creates a descriptor's inner
 * map on its first miss.
 */
package app.reporting

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger

class DescriptorCache {
    val cache: ConcurrentHashMap<Any, Any>
    /**
     * kind 1 builds the outer map with default capacity; every other kind uses capacity 1.
     */
    constructor(kind: Int) {
        when (kind) {
            1 -> {
                cache = ConcurrentHashMap()
                AtomicInteger(0)
            }
            else -> {
                cache = ConcurrentHashMap(1)
            }
        }
    }

    fun get(descriptor: yb.g_2): Any? {
        var obj2: Any? = null
        val key = DescriptorLookup.cacheKey
        val obj = cache.get(descriptor)
        if (obj != null) {
            obj2 = (obj as Map<*, *>).get(key)
        }
        return obj2
    }

    fun getOrPut(descriptor: yb.g_2, factory: () -> Any): Any {
        val key = DescriptorLookup.cacheKey
        val existing = get(descriptor)
        // factory runs only on a miss; an already stored value is returned without calling it.
        if (existing == null) {
            val value = factory()
            val concurrentHashMap = this.cache
            var descriptorMap = concurrentHashMap.get(descriptor)
            if (descriptorMap == null) {
                descriptorMap = ConcurrentHashMap<Any, Any>(1)
                concurrentHashMap.put(descriptor, descriptorMap)
            }
            (descriptorMap as MutableMap<Any, Any>).put(key, value)
            return value
        }
        return existing
    }
}
