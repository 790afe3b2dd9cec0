/*
 * Holds a shared CharArray pool and its size limit.
 */
package app.reporting

object JsonPoolConfig {
    var pooledSize: Int = 0

    val pool: ArrayDeque<CharArray> = ArrayDeque()

    /**
     * A missing or non-numeric property, or any exception while reading it, gives 1048576.
     */
    val poolSize: Int = try {
        System.getProperty("kotlinx.serialization.json.pool.size")?.toIntOrNull() ?: 1048576
    } catch (e: Throwable) {
        1048576
    }
}
