/*
 * Models an error title as either literal text or a string resource id, each parceled as its
 * single field with a matching creator.
 */
package com.obvator.welritec.paylibnative.ui.screens.paymenterror

import android.os.Parcel
import android.os.Parcelable

internal sealed class PaymentErrorTitle : Parcelable {
    data class TextTitle(val text: String) : PaymentErrorTitle() {
        override fun toString(): String = "Text(text=$text)"

        override fun describeContents(): Int = 0

        /**
         * writeParcelable records the concrete class, so the reader finds this CREATOR rather than
         * looking for one on PaymentErrorTitle.
         */
        override fun writeToParcel(out: Parcel, flags: Int) {
            out.writeString(text)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<TextTitle> = TextTitleCreator()
        }
    }

    data class ResIdTitle(val stringResId: Int) : PaymentErrorTitle() {
        override fun toString(): String = "ResId(stringResId=$stringResId)"

        override fun describeContents(): Int = 0

        override fun writeToParcel(out: Parcel, flags: Int) {
            out.writeInt(stringResId)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<ResIdTitle> = ResIdTitleCreator()
        }
    }
}
