/*
 * Exposes the plural string resources for the selection count title, for items, files and folders,
 * as constants set in a static initializer.
 */
package filepicker;

import com.aldabex.take.notes.R;

/**
 * Plural resource ids of the picker's selection title.
 */
public final class LabelIds {

    public static final int selectedItems;
    public static final int selectedFiles;
    public static final int selectedFolders;

    static {
        selectedItems = R.plurals.mfp_selected_items;
        selectedFiles = R.plurals.mfp_selected_files;
        selectedFolders = R.plurals.mfp_selected_folders;
    }
}
