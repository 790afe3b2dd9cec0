/*
 * Lets a paper size travel in a Parcel as a single int.
 */
package com.e1c.mobile;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Paper sizes of a print job; a parcel carries one as its ordinal, read back by PaperSizeCreator.
 */
public enum PaperSizeEnum implements Parcelable
{
    A4, A5, LETTER, LEGAL;

    public static final Parcelable.Creator CREATOR = new PaperSizeCreator();

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags)
    {
        // Only the ordinal is written, so a parcel's meaning depends on declaration order;
        // reordering the constants changes what a written value reads back as.
        parcel.writeInt(ordinal());
    }
}
