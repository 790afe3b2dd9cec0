/*
 * Exposes ResponseWithCode's code getter as a reusable function reference.
 */
package payment.mapping

import data.network.response.ResponseWithCode

internal val CODE = ResponseWithCode::code
