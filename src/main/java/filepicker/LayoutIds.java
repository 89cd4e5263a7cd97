/*
 * Exposes the picker fragment's layout resource id under a short constant name.
 */
package filepicker;

import com.aldabex.take.notes.R;

/** The picker fragment's layout: the folder's file list. */
public final class LayoutIds {
    public static final int pickerFragment = R.layout.mfp_fragment_picker;

    private LayoutIds() {
    }
}
