/*
 * Bank details with four nullable strings, all defaulting to null, encoded by
 * InvoiceBankInfoJsonSerializer.
 */
package invoice

import kotlinx.serialization.Serializable

@Serializable(with=InvoiceBankInfoJsonSerializer::class)
public data class InvoiceBankInfoJson(
    public val name: String? = null,
    public val countryCode: String? = null,
    public val countryName: String? = null,
    public val image: String? = null
)
