/*
 * Input field description with required hint, code and validator strings, encoded by
 * InputParamsJsonSerializer.
 */
package invoice

import kotlinx.serialization.Serializable

@Serializable(with=InputParamsJsonSerializer::class)
public data class InputParamsJson(
    public val hint: String,
    public val code: String,
    public val validator: String
)
