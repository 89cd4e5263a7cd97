/*
 * Immutable pair of a string resource id and a drawable resource id.
 */
package com.aldabex.take.notes.presentation;

public final class ResourcePair {

    public final int titleRes;

    public final int iconRes;

    public ResourcePair(int titleRes, int iconRes) {
        this.titleRes = titleRes;
        this.iconRes = iconRes;
    }

}
