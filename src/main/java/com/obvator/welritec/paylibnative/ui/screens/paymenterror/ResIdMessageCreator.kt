/*
 * Rebuilds a ResIdMessage by reading an int and then two nullable strings, the order
 * ResIdMessage.writeToParcel uses; newArray returns an array of nulls of the given size.
 */
package com.obvator.welritec.paylibnative.ui.screens.paymenterror

import android.os.Parcel
import android.os.Parcelable

internal class ResIdMessageCreator : Parcelable.Creator<PaymentErrorMessage.ResIdMessage> {
            override fun createFromParcel(parcel: Parcel): PaymentErrorMessage.ResIdMessage {
                return PaymentErrorMessage.ResIdMessage(
                    stringResId = parcel.readInt(),
                    traceId = parcel.readString(),
                    code = parcel.readString()
                )
            }

            override fun newArray(size: Int): Array<PaymentErrorMessage.ResIdMessage?> {
                return arrayOfNulls(size)
            }
        }
