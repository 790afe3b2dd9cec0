/*
 * A Parcelable creator that rebuilds a PaperSizeEnum from one int read as its ordinal, so the
 * writer must store ordinal(); a value out of range throws ArrayIndexOutOfBoundsException.
 */
package com.e1c.mobile;

import android.os.Parcel;
import android.os.Parcelable;

public final class PaperSizeCreator implements android.os.Parcelable.Creator
{

    public PaperSizeCreator()
    {
    }

    @Override
    public final Object createFromParcel(Parcel parcel)
    {
        return (Object)PaperSizeEnum.values()[parcel.readInt()];
    }

    @Override
    public final Object[] newArray(int i)
    {
        return new PaperSizeEnum[i];
    }
}
