/*
 * AuthState carrying the page URL and product type; receiving it shows the web view and loads that
 * URL.
 */
package app.sdk.compat

import ru.rustore.sdk.billingclient.impl.domain.model.UnauthorizedProductType

internal data class ContentState(
    val url: String,
    val productType: UnauthorizedProductType
) : AuthState {

    override fun toString(): String =
        "Content(url=" + "Url(value=" + url + ")" + ", productType=" + productType + ")"
}
