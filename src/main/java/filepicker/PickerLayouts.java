/*
 * Exposes the file picker's layout resource ids as constants, covering the two dialogs, the
 * activity, its tabs, and the list and grid forms of a file entry.
 */
package filepicker;

import com.aldabex.take.notes.R;

/**
 * The file picker's layouts.
 */
public final class PickerLayouts {

    public static final int create_folder_dialog = R.layout.mfp_create_folder_dialog;
    public static final int rename_dialog = R.layout.mfp_rename_dialog;
    public static final int pickerLayout = R.layout.mfp_activity_picker;
    public static final int tabItemLayout = R.layout.mfp_tab_item;
    public static final int listItemLayout = R.layout.mfp_file_list_item;
    public static final int gridItemLayout = R.layout.mfp_file_grid_item;

    private PickerLayouts() {
    }
}
