/*
 * Holds a phone number and its SMS confirmation constraints as screen start parameters that can be
 * written to a Parcel.
 */
package com.obvator.welritec.paylibnative.ui.screens.mobileconfirm.viewobjects

import parcels.GenericParcelCreator
import com.obvator.welritec.paylibnative.ui.common.startparams.ScreenStartParams
import com.obvator.welritec.paylibpayment.api.network.entity.invoice.SmsConfirmConstraints

import android.os.Parcel
import android.os.Parcelable

internal data class MobileConfirmationStartParams(
    val phoneNumber: String,
    val smsConfirmConstraints: SmsConfirmConstraints,
) : ScreenStartParams {
    override fun describeContents(): Int = 0

    override fun writeToParcel(
        out: Parcel,
        flags: Int,
    ) {
        // The string goes before the nested parcelable, which gets the caller's flags; the creator
        // from GenericParcelCreator(11) must read them back in this order.
        out.writeString(phoneNumber)
        out.writeParcelable(smsConfirmConstraints, flags)
    }

    companion object {
        @Suppress("UNCHECKED_CAST")
        @JvmField
        val CREATOR: Parcelable.Creator<MobileConfirmationStartParams> =
            GenericParcelCreator(11) as Parcelable.Creator<MobileConfirmationStartParams>
    }
}
