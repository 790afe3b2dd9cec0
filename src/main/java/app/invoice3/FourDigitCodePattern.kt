/*
 * Holds a shared compiled regex matching a whole string of exactly four digits.
 */
package app.invoice3

import java.util.regex.Pattern

internal class FourDigitCodePattern {

    companion object {
        val fourDigitCodePattern: Pattern = Pattern.compile("^[0-9]{4}$")
    }
}
