package com.aldabex.take.notes.ui.utils;

import android.os.Parcelable;

/**
 * The Parcelable bound lets the saved state be written into a Parcel or Bundle.
 */
public interface StateSaver<T extends Parcelable> {
    T saveState();
}
