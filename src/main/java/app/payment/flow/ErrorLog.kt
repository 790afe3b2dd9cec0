/*
 * Lazily builds an error log message as a no-argument function. Kind 0 and kind 1 each have their
 * own wording, and any other kind uses the Throwable form.
 */
package app.payment.flow

import app.payment.ErrorFormatter
import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Lambda

class ErrorLog(private val kind: Int, private val cause: Throwable?) : Lambda<String>(0), Function0<String> {
    override fun invoke(): String = when (kind) {
        0 -> "loadInvoiceDetails onFailure error = $cause"
        1 -> "showError error(${cause?.let(ErrorFormatter::format)})"
        else -> "Throwable: ${ErrorFormatter.format(cause)}"
    }
}
