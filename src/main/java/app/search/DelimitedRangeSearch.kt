package app.search

/**
 * Finds the next delimiter in a sequence. Kind 0 looks for any char of a [CharArray] query,
 * other kinds for any string of a [List] query. Returns the match's index and length,
 * or null when nothing matches.
 */
class DelimitedRangeSearch(
    val kind: Int,
    val query: Any
) : Function2<CharSequence, Int, Pair<Int, Int>?> {

    /**
     * The returned pair is (match index, match length); a char match always has length 1.
     */
    override fun invoke(sequence: CharSequence, startIndex: Int): Pair<Int, Int>? {
        val index = if (kind == 0) {
            sequence.indexOfAny(
                query as CharArray, startIndex, ignoreCase = false
            )
        } else {
            // String queries report the length of the string that matched, not 1.
            return findAnyOfStrings(sequence, startIndex)
        }
        return if (index < 0) null else index to 1
    }

    private fun findAnyOfStrings(
        sequence: CharSequence,
        startIndex: Int
    ): Pair<Int, Int>? {
        val list = query as List<*>
        // A single string goes straight to indexOf; the scan below is only needed to pick among
        // several candidates.
        val result: Pair<Int, String>? = if (list.size == 1) {
            val single = list.single() as String
            val index = sequence.indexOf(single, startIndex, ignoreCase = false)
            if (index < 0) null else index to single
        } else {
            searchMany(sequence, list, startIndex)
        }
        return result?.let { it.first to it.second.length }
    }

    private fun searchMany(
        sequence: CharSequence,
        list: List<*>,
        startIndex: Int
    ): Pair<Int, String>? {
        // A negative start is treated as 0; a start past the end returns null.
        val start = startIndex.coerceAtLeast(0)
        val last = sequence.length
        var index = start
        if (index !in 0..last) return null
        // Every position up to and including the length is tried, so an empty string in the list
        // matches at the end. At each index the first listed string that matches wins, so list
        // order breaks ties.
        while (true) {
            val matched = list.firstOrNull {
                (it as String).regionMatches(0, sequence, index, it.length, false)
            } as? String
            if (matched != null) {
                return index to matched
            }
            if (index == last) break
            index += 1
        }
        return null
    }
}
