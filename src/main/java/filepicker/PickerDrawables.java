/*
 * Exposes the picker's icon resource ids as constants: the two hidden-files toggle icons and the
 * folder and file icons in the list.
 */
package filepicker;

import com.aldabex.take.notes.R;

/** The picker's icons. */
public final class PickerDrawables {
    public static final int hideHiddenIcon = R.drawable.mfp_ic_hide_hidden;
    public static final int showHiddenIcon = R.drawable.mfp_ic_show_hidden;
    public static final int folderIcon = R.drawable.mfp_ic_folder;
    public static final int fileIcon = R.drawable.ic_file_black_24dp;

    private PickerDrawables() {
    }
}
