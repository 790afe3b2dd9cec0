/*
 * Splits text into lines lazily, treating \n, \r and \r\n as separators and leaving them out of
 * each returned line. hasNext scans ahead once and caches the line end and separator length; next
 * consumes that result and moves position past the separator. A last line without a separator sets
 * separatorLength to -1, which ends iteration on the next check, so text ending in a separator
 * yields a trailing empty line.
 */
package app.search

import java.util.NoSuchElementException

class LineIterator : Iterator<String> {
    val text: String

    constructor(text: String) {
        this.text = text
    }

    // 0: not computed yet, 1: a line is ready, 2: exhausted
    var state: Int = 0
    var position: Int = 0
    var lineEnd: Int = 0
    // -1 marks that the last line had no separator after it
    var separatorLength: Int = 0

    final override fun hasNext(): Boolean {
        val current = state
        if (current != 0) {
            return current == 1
        }
        val previousSeparator = separatorLength
        if (previousSeparator < 0) {
            state = 2
            return false
        }
        val source = text
        var length: Int = source.length
        var separator = -1
        var end = position
        while (end < source.length) {
            val charAt = source[end]
            if (charAt != '\n' && charAt != '\r') {
                end++
                continue
            }
            val afterEnd = end + 1
            // For "a\r\nb" the scan stops at index 1 with separator 2, so next returns "a" and
            // position becomes 3; the next scan finds no separator and returns "b" ending at 4.
            separator = if (charAt == '\r' && afterEnd < source.length && source[afterEnd] == '\n') 2 else 1
            length = end
            break
        }
        state = 1
        separatorLength = separator
        lineEnd = length
        return true
    }

    final override fun next(): String {
        if (!hasNext()) throw NoSuchElementException()
        state = 0
        val start = position
        val end = lineEnd
        // After the last line this adds -1, but hasNext stops before position is read again.
        position = end + separatorLength
        return text.substring(start, end)
    }
}
