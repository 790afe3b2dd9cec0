/*
 * Converts a ResponseWithCode into a PaylibDomainException with its meta, code, message and
 * description, also exposed as a reference.
 */
package payment.mapping

import app.domain.PaylibDomainException
import data.network.response.ResponseWithCode

internal fun ResponseWithCode.toDomainException() =
    PaylibDomainException(meta, code, errorMessage, errorDescription)

internal val TO_DOMAIN_EXCEPTION = ResponseWithCode::toDomainException
