/*
 * Each call builds a new UriMatcher whose root matches NO_MATCH.
 */
package device.id.provider

import android.content.UriMatcher

internal object UriMatcherProvider : () -> UriMatcher {
    override fun invoke() = UriMatcher(UriMatcher.NO_MATCH)
}
