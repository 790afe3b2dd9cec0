/*
 * Rebuilds a TextMessage from three strings in write order; the text is asserted non-null, so a
 * null there throws, while traceId and code may be null.
 */
package com.obvator.welritec.paylibnative.ui.screens.paymenterror

import android.os.Parcel
import android.os.Parcelable

internal class TextMessageCreator : Parcelable.Creator<PaymentErrorMessage.TextMessage> {
            override fun createFromParcel(parcel: Parcel): PaymentErrorMessage.TextMessage {
                return PaymentErrorMessage.TextMessage(
                    text = parcel.readString()!!,
                    traceId = parcel.readString(),
                    code = parcel.readString()
                )
            }

            override fun newArray(size: Int): Array<PaymentErrorMessage.TextMessage?> {
                return arrayOfNulls(size)
            }
        }
