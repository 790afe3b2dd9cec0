/*
 * Collects floats into a growable buffer for kotlinx primitive array decoding. ensureCapacity
 * grows buffer, size counts the filled slots and is reported as position, and build returns a copy
 * trimmed to size.
 */
package app.billing.flow

import java.util.Arrays
import kotlinx.serialization.internal.PrimitiveArrayBuilder

internal class FloatArrayBuilder : PrimitiveArrayBuilder<FloatArray>() {
    lateinit var buffer: FloatArray

    @JvmField
    var size: Int = 0

    override fun build(): FloatArray {
        return Arrays.copyOf(this.buffer, this.size)
    }

    override fun ensureCapacity(capacity: Int) {
        var doubledIfFit: Int = 0
        if (this.buffer.size < capacity) {
            // Grows to the larger of double the current length or the requested capacity: a buffer
            // of 4 asked for 5 becomes 8, and asked for 20 becomes 20.
            doubledIfFit = 2 * this.buffer.size
            if (doubledIfFit < capacity) {
                doubledIfFit = capacity
            }
            this.buffer = Arrays.copyOf(this.buffer, doubledIfFit)
        }
    }

    override val position: Int
        get() = this.size
}
