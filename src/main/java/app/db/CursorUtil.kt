/*
 * Provides standalone helpers for four jobs: looking up cursor columns, converting a nullable
 * Boolean to a byte and back, checking an owned-items Bundle, and running a Callable with disk
 * access allowed under StrictMode. getColumnIndexOrThrow builds on getColumnIndex and adds an
 * error message that lists the cursor's columns. booleanToByte and byteToBoolean are inverses over
 * 1, 0 and -1. The helpers share no state, and runWithLaxStrictMode changes the calling thread's
 * policy only while the callable runs.
 */
package app.db

import android.content.Context
import android.database.Cursor
import android.os.Build
import android.os.Bundle
import android.os.StrictMode
import android.util.Log
import app.credential.ResponseResult
import app.reporting.PaymentButtonIcon
import billing.BillingResults
import com.google.android.gms.internal.ads.Ya_2
import com.google.android.gms.internal.ads.sa_2
import com.google.android.gms.internal.play_billing.m_2
import helpers.Appendables
import java.util.concurrent.Callable
import strings.StringHelpers

/**
 * Convenience method for [android.database.Cursor.getColumnIndex].
 *
 * @param c the cursor.
 * @param name a column name.
 * @return Index of the column.
 * @throws [IllegalArgumentException] If the column does not exist.
 */
fun getColumnIndexOrThrow(c: Cursor, name: String): Int {
    // Delegates to getColumnIndex, so the backtick and suffix fallbacks apply here too; only a
    // negative result leads to the exception.
    val index = getColumnIndex(c, name)
    if (index >= 0) {
        return index
    }
    // Collect the available column names for the exception message
    val availableColumns: String = try {
        val columnNames = c.columnNames
        val sb = StringBuilder()
        sb.append("")
        val size = columnNames.size
        var count = 0
        for (i in 0 until size) {
            val columnName: String = columnNames[i]
            // The counter is incremented before the test, so the separator goes before every name
            // except the first.
            if (++count > 1) {
                sb.append(", ")
            }
            Appendables.appendElement(sb, columnName, null)
        }
        sb.append("")
        sb.toString()
    } catch (e: Exception) {
        // A failure while reading the names is only logged and replaced by "unknown", so the
        // caller still gets the exception for the missing column.
        Log.d("RoomCursorUtil", "Cannot collect column names for debug purposes", e)
        "unknown"
    }
    throw IllegalArgumentException("column '$name' does not exist. Available columns: $availableColumns")
}

/**
 * Convenience method for [android.database.Cursor.getColumnIndex] that also tries the name in
 * backticks and, on SDK 25 and below, a column whose name ends with '.name' or '.name`'.
 *
 * @param c    the cursor.
 * @param name a column name.
 * @return Index of the column, or -1 if it is not found.
 */
fun getColumnIndex(c: Cursor, name: String): Int {
    val sdk = Build.VERSION.SDK_INT
    // An exact match wins first, then the name wrapped in backticks, then the suffix scan.
    val index = c.getColumnIndex(name)
    if (index >= 0) {
        return index
    }
    var index2 = c.getColumnIndex("`$name`")
    // The suffix scan runs only on SDK 25 and lower and only for a non-empty name; on newer SDKs a
    // miss on both lookups returns -1 directly.
    if (index2 < 0 && sdk <= 25 && name.isNotEmpty()) {
        val columnNames: Array<String> = c.columnNames
        val suffix = ".$name"
        val quotedSuffix =
            StringHelpers.concatWithChar(".", name, '`')
        for ((i, s) in columnNames.withIndex()) {
            // The length bound leaves room for at least one character before the dot, and the
            // first matching column wins. Example: name "id" with columns ["user.id"] on SDK 25
            // gives -1 from both lookups, then "user.id" has length 7 ≥ 4 and ends with ".id", so
            // 0 is returned.
            if (s.length >= name.length + 2 &&
                (s.endsWith(suffix) || s[0] == '`' && s.endsWith(quotedSuffix))
            ) {
                return i
            }
        }
    }
    return if (index2 >= 0) index2 else -1
}
/**
 * Encodes true as 1, false as 0 and null as -1, the values byteToBoolean maps back.
 */
fun booleanToByte(value: Boolean?): Byte {
    return when (value) {
        true -> 1.toByte()
        false -> 0.toByte()
        null -> (-1).toByte()
    }
}

/**
 * Checks the Bundle step by step and stops at the first problem, logging it and returning an error
 * result with a number that differs per check (54, 23, 55, 56, 57, 58), always with 14 last. Only
 * a zero response code with all three lists present and non-null yields BillingResults.okResult
 * and 1; the lists themselves are not returned.
 */
fun parseOwnedItems(ownedItems: Bundle?, method: String): PaymentButtonIcon {
    val billingResult = BillingResults.errorResult
    if (ownedItems == null) {
        m_2.e(
            "BillingClient",
            "$method got null owned items list"
        )
        return PaymentButtonIcon(
            billingResult,
            54,
            14
        )
    }
    val respCode = m_2.a(ownedItems, "BillingClient")
    val debugMessage = m_2.c(ownedItems, "BillingClient")
    val builder = ResponseResult.createDefault()
    builder.responseCode = respCode
    builder.debugMessage = debugMessage
    // This result carries the code and message from the Bundle but is used only for the non-zero
    // code branch; the other failures return the generic error result.
    val defaultResult = builder.build()
    if (respCode != 0) {
        m_2.e(
            "BillingClient",
            "$method failed. Response code: $respCode"
        )
        return PaymentButtonIcon(
            defaultResult,
            23,
            14
        )
    }
    // All three keys must exist; a key that holds a null value passes this test and is caught by
    // the null checks below.
    if (!ownedItems.containsKey("INAPP_PURCHASE_ITEM_LIST")
        || !ownedItems.containsKey("INAPP_PURCHASE_DATA_LIST")
        || !ownedItems.containsKey("INAPP_DATA_SIGNATURE_LIST")
    ) {
        m_2.e(
            "BillingClient",
            "Bundle returned from $method doesn't contain required fields."
        )
        return PaymentButtonIcon(
            billingResult,
            55,
            14
        )
    }
    val ownedSkus = ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST")
    val purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST")
    val signatureList = ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST")
    if (ownedSkus == null) {
        m_2.e(
            "BillingClient",
            "Bundle returned from $method contains null SKUs list."
        )
        return PaymentButtonIcon(
            billingResult,
            56,
            14
        )
    }
    if (purchaseDataList == null) {
        m_2.e(
            "BillingClient",
            "Bundle returned from $method contains null purchases list."
        )
        return PaymentButtonIcon(
            billingResult,
            57,
            14
        )
    }
    // Reached only after the code and the SKU and data lists have passed, so a non-null signature
    // list is the last condition for success.
    if (signatureList != null) {
        return PaymentButtonIcon(
            BillingResults.okResult,
            1,
            14
        )
    }
    m_2.e(
        "BillingClient",
        "Bundle returned from $method contains null signatures list."
    )
    return PaymentButtonIcon(
        billingResult,
        58,
        14
    )
}

/**
 * Runs the callable with disk reads and writes added to the thread's current StrictMode policy,
 * then puts the old policy back.
 */
fun runWithLaxStrictMode(context: Context, callable: Callable<Any?>): Any? {
    try {
        val prevPolicy = StrictMode.getThreadPolicy()
        try {
            StrictMode.setThreadPolicy(
                StrictMode.ThreadPolicy.Builder(prevPolicy)
                    .permitDiskReads()
                    .permitDiskWrites()
                    .build()
            )
            return callable.call()
        } finally {
            // Restoring in finally stops the relaxed policy from leaking into later work on this
            // thread when the callable throws.
            StrictMode.setThreadPolicy(prevPolicy)
        }
    } catch (t: Throwable) {
        sa_2.q("Unexpected exception.", t)
        Ya_2.f(context).d("StrictModeUtil.runWithLaxStrictMode", t)
        return null
    }
}

/**
 * Inverse of booleanToByte: 0 and 1 map back to false and true, while -1 and every other byte give
 * null.
 */
fun byteToBoolean(value: Byte): Boolean? {
    return when (value.toInt()) {
        0 -> false
        1 -> true
        else -> null
    }
}
