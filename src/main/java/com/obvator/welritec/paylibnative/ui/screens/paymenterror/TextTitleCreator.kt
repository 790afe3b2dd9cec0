/*
 * Rebuilds a TextTitle from one string and asserts it is non-null, so a null in the parcel throws
 * NullPointerException; newArray gives a null-filled array.
 */
package com.obvator.welritec.paylibnative.ui.screens.paymenterror

import android.os.Parcel
import android.os.Parcelable

internal class TextTitleCreator : Parcelable.Creator<PaymentErrorTitle.TextTitle> {
            override fun createFromParcel(parcel: Parcel): PaymentErrorTitle.TextTitle {
                return PaymentErrorTitle.TextTitle(
                    text = parcel.readString()!!
                )
            }

            override fun newArray(size: Int): Array<PaymentErrorTitle.TextTitle?> {
                return arrayOfNulls(size)
            }
        }
