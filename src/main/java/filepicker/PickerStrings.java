/*
 * Exposes the file picker's string resource ids as constants; every field is a plain alias of one
 * resource id, so renaming a resource means changing only its alias here.
 */
package filepicker;

import com.aldabex.take.notes.R;

/**
 * The file picker's strings.
 */
public final class PickerStrings {

    /**
     * Dialog texts come in sets of title, message where one exists, then positive and negative
     * button labels, one set per dialog.
     */
    public static final int confirm_path_title = R.string.mfp_confirm_path_title;
    public static final int confirm_path_message = R.string.mfp_confirm_path_message;
    public static final int confirm_path_positive = R.string.mfp_confirm_path_positive;
    public static final int confirm_path_negative = R.string.mfp_confirm_path_negative;
    /**
     * Message shown while a copy is in progress.
     */
    public static final int copy_progress_message = R.string.mfp_copy_progress_message;
    /**
     * The create-folder and rename dialogs have no message string, only a title and button labels,
     * since their layouts supply an input field.
     */
    public static final int create_folder_title = R.string.mfp_create_folder_title;
    public static final int create_folder_positive = R.string.mfp_create_folder_positive;
    public static final int create_folder_negative = R.string.mfp_create_folder_negative;
    public static final int delete_title = R.string.mfp_delete_title;
    public static final int delete_message = R.string.mfp_delete_message;
    public static final int delete_positive = R.string.mfp_delete_positive;
    public static final int delete_negative = R.string.mfp_delete_negative;
    public static final int file_info_title = R.string.mfp_file_info_title;
    public static final int file_info_message = R.string.mfp_file_info_message;
    public static final int file_info_positive = R.string.mfp_file_info_positive;
    public static final int file_info_negative = R.string.mfp_file_info_negative;
    public static final int rename_title = R.string.mfp_rename_title;
    public static final int rename_positive = R.string.mfp_rename_positive;
    public static final int rename_negative = R.string.mfp_rename_negative;
    /**
     * Prompts come in single and multiple forms, each for items of any kind, files only or folders
     * only.
     */
    public static final int promptSelectItem = R.string.mfp_prompt_select_item;
    public static final int promptSelectFile = R.string.mfp_prompt_select_file;
    public static final int promptSelectFolder = R.string.mfp_prompt_select_folder;
    public static final int promptSelectMultipleItems = R.string.mfp_prompt_select_multiple_items;
    public static final int promptSelectMultipleFiles = R.string.mfp_prompt_select_multiple_files;
    public static final int promptSelectMultipleFolders = R.string.mfp_prompt_select_multiple_folders;
    /**
     * Messages for a delete, folder creation or rename that did not succeed.
     */
    public static final int deleteFailed = R.string.mfp_delete_failed;
    public static final int folderCreateFailed = R.string.mfp_folder_create_failed;
    public static final int renameFailed = R.string.mfp_rename_failed;
    /**
     * Labels for the menu action that toggles whether hidden files are listed.
     */
    public static final int hideHiddenFiles = R.string.mfp_hide_hidden_files;
    public static final int showHiddenFiles = R.string.mfp_show_hidden_files;

    private PickerStrings() {
    }
}
