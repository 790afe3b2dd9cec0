/*
 * Carries three polling settings, a first wait and a retry wait in seconds and a retry limit,
 * across a Parcel.
 */
package com.obvator.welritec.paylibnative.ui.core.longpolling

import app.parcel.ParcelCreator

import android.os.Parcel
import android.os.Parcelable

internal data class LongPollingParams(
    val firstWaitSec: Long,
    val retryWaitSec: Long,
    val retriesLimit: Int,
) : Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(
        out: Parcel,
        flags: Int,
    ) {
        // Write order is two longs then an int, and the reader from ParcelCreator(0) must read
        // them in that same order.
        out.writeLong(firstWaitSec)
        out.writeLong(retryWaitSec)
        out.writeInt(retriesLimit)
    }

    companion object {
        @Suppress("UNCHECKED_CAST")
        @JvmField
        val CREATOR: Parcelable.Creator<LongPollingParams> =
            ParcelCreator(0) as Parcelable.Creator<LongPollingParams>
    }
}
