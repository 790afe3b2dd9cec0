/*
 * Gives a String its own type; as an inline value class, it usually compiles to the bare String.
 */
package ru.rustore.sdk.billingclient.model.common

@JvmInline
value class ConsoleApplicationId(val value: String)
