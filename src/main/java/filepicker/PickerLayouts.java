package filepicker;

import com.aldabex.take.notes.R;

/**
 * The file picker's layouts.
 */
public final class PickerLayouts {

    public static final int create_folder_dialog = R.layout.mfp_create_folder_dialog;
    public static final int rename_dialog = R.layout.mfp_rename_dialog;

    private PickerLayouts() {
    }
}
