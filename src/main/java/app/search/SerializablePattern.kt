package app.search

import java.io.Serializable
import java.util.regex.Pattern

/**
 * Serializable holder of a compiled [Pattern].
 */
class SerializablePattern(pattern: String) : Serializable {
    /**
     * The regex is compiled once when the holder is built, and a bad pattern throws
     * PatternSyntaxException there.
     */
    val pattern: Pattern = Pattern.compile(pattern)

    /**
     * This returns the source regex string.
     */
    override fun toString(): String {
        return pattern.toString()
    }
}
