/*
 * Models an error message as either literal text or a string resource id, each with an optional
 * trace id and code. Each variant parcels itself and has its own creator.
 */
package com.obvator.welritec.paylibnative.ui.screens.paymenterror

import android.os.Parcel
import android.os.Parcelable

internal sealed class PaymentErrorMessage : Parcelable {
    data class TextMessage(
        val text: String,
        override val traceId: String?,
        override val code: String?
    ) : PaymentErrorMessage() {
        override fun toString(): String = "Text(text=$text, traceId=$traceId, code=$code)"

        override fun describeContents(): Int = 0

        /**
         * Writes text, traceId and code in that order, matching TextMessageCreator;
         * writeParcelable records this concrete class, so the reader finds this CREATOR and not
         * one on the sealed parent.
         */
        override fun writeToParcel(out: Parcel, flags: Int) {
            out.writeString(text)
            out.writeString(traceId)
            out.writeString(code)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<TextMessage> = TextMessageCreator()
        }
    }

    data class ResIdMessage(
        val stringResId: Int,
        override val traceId: String?,
        override val code: String?
    ) : PaymentErrorMessage() {
        override fun toString(): String = "ResId(stringResId=$stringResId, traceId=$traceId, code=$code)"

        override fun describeContents(): Int = 0

        override fun writeToParcel(out: Parcel, flags: Int) {
            // Same layout as TextMessage except that the first field is an int, so neither variant
            // can be read with the other's creator.
            out.writeInt(stringResId)
            out.writeString(traceId)
            out.writeString(code)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<ResIdMessage> = ResIdMessageCreator()
        }
    }

    /**
     * Both variants override these, so callers read the code and trace id without checking which
     * variant they hold.
     */
    abstract val code: String?
    abstract val traceId: String?
}
