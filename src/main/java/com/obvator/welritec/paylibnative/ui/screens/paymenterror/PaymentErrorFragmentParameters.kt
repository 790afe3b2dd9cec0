/*
 * Bundles error screen data, a title, message, action, cancel flag, close reason and optional
 * start parameters, into one Parcelable read back by GenericParcelCreator(18).
 */
package com.obvator.welritec.paylibnative.ui.screens.paymenterror

import parcels.GenericParcelCreator
import com.obvator.welritec.paylibnative.ui.common.WelritecCloseReason
import com.obvator.welritec.paylibnative.ui.common.startparams.ScreenStartParams
import com.obvator.welritec.paylibnative.ui.routing.ErrorRouteAction

import android.os.Parcel
import android.os.Parcelable

internal data class PaymentErrorFragmentParameters(
    val errorTitle: PaymentErrorTitle? = null,
    val errorMessage: PaymentErrorMessage,
    val errorAction: ErrorRouteAction,
    val errorCancellationAvailable: Boolean = true,
    val errorReason: WelritecCloseReason,
    val screenStartParameters: ScreenStartParams? = null
) : Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        // writeParcelable accepts null, fitting the optional title and start parameters, while
        // action and reason write only their own fields with no class marker, so they must be
        // non-null.
        out.writeParcelable(errorTitle, flags)
        out.writeParcelable(errorMessage, flags)
        errorAction.writeToParcel(out, flags)
        // The flag is stored as 1 or 0, so the reader must turn the int back into a boolean.
        out.writeInt(if (errorCancellationAvailable) 1 else 0)
        errorReason.writeToParcel(out, flags)
        out.writeParcelable(screenStartParameters, flags)
    }

    companion object {
        @Suppress("UNCHECKED_CAST")
        @JvmField
        val CREATOR: Parcelable.Creator<PaymentErrorFragmentParameters> =
            GenericParcelCreator(18) as Parcelable.Creator<PaymentErrorFragmentParameters>
    }
}
