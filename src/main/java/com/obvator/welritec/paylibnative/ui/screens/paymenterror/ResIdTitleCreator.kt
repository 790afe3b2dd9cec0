/*
 * Rebuilds a ResIdTitle from the single int that ResIdTitle.writeToParcel writes, and newArray
 * gives a null-filled array of the requested size.
 */
package com.obvator.welritec.paylibnative.ui.screens.paymenterror

import android.os.Parcel
import android.os.Parcelable

internal class ResIdTitleCreator : Parcelable.Creator<PaymentErrorTitle.ResIdTitle> {
            override fun createFromParcel(parcel: Parcel): PaymentErrorTitle.ResIdTitle {
                return PaymentErrorTitle.ResIdTitle(
                    stringResId = parcel.readInt()
                )
            }

            override fun newArray(size: Int): Array<PaymentErrorTitle.ResIdTitle?> {
                return arrayOfNulls(size)
            }
        }
