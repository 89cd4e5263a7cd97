package com.aldabex.take.notes.ui.utils;

import android.os.Parcelable;

/**
 * The Parcelable return type lets the saved state be written into a Parcel or Bundle.
 */
public interface StateSaver {
    Parcelable saveState();
}
