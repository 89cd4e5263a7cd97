/*
 * Defines the intent extra keys and the default values for the picker, and carries them in both
 * directions. Builder fills an explicit intent for the picker's permission activity, with one
 * extra per option. IntentParams reads such an intent back, taking each extra only when its key is
 * present and otherwise keeping the default. A stream extra then overrides the selection flags
 * based on the intent action, and normalizeSelection finally lets the new-file flag win over
 * multiple and folder selection.
 */
package filepicker;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;

public class MaterialFilePicker {
    public static final String EXTRA_FILE_PATH = "mfp_extra_file_path";
    public static final String EXTRA_SUGGESTED_FILE_NAME = "mfp_extra_suggested_file_name";
    public static final String EXTRA_SHOW_FOLDERS = "mfp_extra_show_folders";
    public static final String EXTRA_SHOW_HIDDEN = "mfp_extra_show_hidden";
    public static final String EXTRA_SELECT_FILE = "mfp_extra_select_file";
    public static final String EXTRA_SELECT_FOLDER = "mfp_extra_select_folder";
    public static final String EXTRA_SELECT_MULTIPLE = "mfp_extra_select_multiple";
    private static final String EXTRA_SHOW_GRID = "mfp_extra_show_grid";
    public static final String EXTRA_SHOW_FANCY = "mfp_extra_show_fancy";
    public static final String EXTRA_WRITE_DIR = "mfp_extra_write_dir";
    public static final String EXTRA_NEW_FILE = "mfp_extra_new_file";

    public static String getDefaultPath() {
        // Absolute path of the external storage root; the default folder for both Builder and
        // IntentParams.
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    public static String getDefaultType() {
        // A MIME pattern that matches any type.
        return "*/*";
    }

    public static String getDefaultFileName() {
        return "test.txt";
    }

    public static boolean isSelectMultipleDefault() {
        return false;
    }

    public static boolean isNewFileDefault() {
        return false;
    }

    public static boolean isStreamDefault() {
        // IntentParams sets this true only when the intent carries EXTRA_STREAM.
        return false;
    }

    public static boolean isSelectFileDefault() {
        return true;
    }

    public static boolean isSelectFolderDefault() {
        return false;
    }

    public static boolean isShowFancyDefault() {
        return true;
    }

    public static boolean isShowFoldersDefault() {
        return true;
    }

    public static boolean isShowGridDefault() {
        return true;
    }

    public static boolean isShowHiddenDefault() {
        return false;
    }

    public static boolean isWriteDirDefault() {
        return false;
    }

    /**
     * Builds an explicit intent for the picker, which first asks for storage access; the shared options come from
     * BaseBuilder.
     */
    public static class Builder extends BaseBuilder<Builder> {
        /**
         * Starts at the external storage root; setPath replaces it.
         */
        private String path = getDefaultPath();
        private String suggestedFileName = getDefaultFileName();
        private Uri uri = null;

        public Intent createIntent(Context context) {
            Intent intent = new Intent();
            // Type comes from BaseBuilder; IntentParams reads it back and falls back to the
            // default when it is null.
            intent.setType(type);

            // With a stream Uri the intent goes to the picker as ACTION_SEND, the case
            // IntentParams reads as a single-file save. Without one it has no action.
            if (uri != null) {
                intent.setAction(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                // Both branches target the same permission activity by class name; only the stream
                // case also sets an action and a stream extra.
                intent.setComponent(new ComponentName(context, "com.zennerix.materialfilepicker.internal.FilePickerPermissionActivity"));
            } else {
                intent.setComponent(new ComponentName(context, "com.zennerix.materialfilepicker.internal.FilePickerPermissionActivity"));
            }

            // Each option goes as an extra under the keys above, so IntentParams finds every key
            // present.
            intent.putExtra(EXTRA_FILE_PATH, path);
            intent.putExtra(EXTRA_SUGGESTED_FILE_NAME, suggestedFileName);
            intent.putExtra(EXTRA_SHOW_FOLDERS, showFolders);
            intent.putExtra(EXTRA_SHOW_HIDDEN, showHidden);
            intent.putExtra(EXTRA_SELECT_FILE, selectFile);
            intent.putExtra(EXTRA_SELECT_FOLDER, selectFolder);
            intent.putExtra(EXTRA_SELECT_MULTIPLE, selectMultiple);
            intent.putExtra(EXTRA_SHOW_GRID, showGrid);
            intent.putExtra(EXTRA_SHOW_FANCY, showFancy);
            intent.putExtra(EXTRA_WRITE_DIR, writeDir);
            intent.putExtra(EXTRA_NEW_FILE, newFile);

            return intent;
        }

        public Builder setPath(String path) {
            this.path = path;
            return this;
        }
    }

    public static class IntentParams {
        private String type = getDefaultType();
        private String filePath = getDefaultPath();
        private String fileName = getDefaultFileName();
        private boolean showFolders = MaterialFilePicker.isShowFoldersDefault();
        private boolean showHidden = MaterialFilePicker.isShowHiddenDefault();
        private boolean selectFile = MaterialFilePicker.isSelectFileDefault();
        private boolean selectFolder = MaterialFilePicker.isSelectFolderDefault();
        private boolean selectMultiple = MaterialFilePicker.isSelectMultipleDefault();
        private boolean showFancy = MaterialFilePicker.isShowFancyDefault();
        private boolean writeDir = MaterialFilePicker.isWriteDirDefault();
        private boolean newFile = MaterialFilePicker.isNewFileDefault();
        private boolean fromStream = MaterialFilePicker.isStreamDefault();

        private ArrayList<File> files;

        public static IntentParams fromIntent(Intent intent) {
            // A null intent yields null, not an instance holding the defaults.
            return intent != null ? new IntentParams(intent) : null;
        }

        private IntentParams(Intent intent) {
            type = (intent.getType() != null ? intent.getType() : getDefaultType());

            Bundle args = intent.getExtras();
            // Each option is read only when its key is present and otherwise keeps the field
            // default; for example, an intent holding only EXTRA_SELECT_FOLDER=true gives
            // selectFolder true and selectFile true, the default.
            if (args != null) {
                if (args.containsKey(MaterialFilePicker.EXTRA_FILE_PATH)) {
                    filePath = args.getString(MaterialFilePicker.EXTRA_FILE_PATH, getDefaultPath());
                }

                if (args.containsKey(MaterialFilePicker.EXTRA_SUGGESTED_FILE_NAME)) {
                    fileName = args.getString(MaterialFilePicker.EXTRA_SUGGESTED_FILE_NAME, getDefaultFileName());
                }

                if (args.containsKey(MaterialFilePicker.EXTRA_SHOW_FOLDERS)) {
                    showFolders = args.getBoolean(MaterialFilePicker.EXTRA_SHOW_FOLDERS, isShowFoldersDefault());
                }

                if (args.containsKey(MaterialFilePicker.EXTRA_SHOW_HIDDEN)) {
                    showHidden = args.getBoolean(MaterialFilePicker.EXTRA_SHOW_HIDDEN, isShowHiddenDefault());
                }

                if (args.containsKey(MaterialFilePicker.EXTRA_SELECT_FILE)) {
                    selectFile = args.getBoolean(MaterialFilePicker.EXTRA_SELECT_FILE, isSelectFileDefault());
                }

                if (args.containsKey(MaterialFilePicker.EXTRA_SELECT_FOLDER)) {
                    selectFolder = args.getBoolean(MaterialFilePicker.EXTRA_SELECT_FOLDER, isSelectFolderDefault());
                }

                if (args.containsKey(MaterialFilePicker.EXTRA_SELECT_MULTIPLE)) {
                    selectMultiple = args.getBoolean(MaterialFilePicker.EXTRA_SELECT_MULTIPLE, isSelectMultipleDefault());
                }

                if (args.containsKey(MaterialFilePicker.EXTRA_SHOW_FANCY)) {
                    showFancy = args.getBoolean(MaterialFilePicker.EXTRA_SHOW_FANCY, isShowFancyDefault());
                }

                if (args.containsKey(MaterialFilePicker.EXTRA_WRITE_DIR)) {
                    writeDir = args.getBoolean(MaterialFilePicker.EXTRA_WRITE_DIR, isWriteDirDefault());
                }

                if (args.containsKey(MaterialFilePicker.EXTRA_NEW_FILE)) {
                    newFile = args.getBoolean(MaterialFilePicker.EXTRA_NEW_FILE, isNewFileDefault());
                }

                // Runs after the plain extras, so a stream overrides any selection flags they set
                // and always turns off multiple selection.
                if (args.containsKey(Intent.EXTRA_STREAM)) {
                    fromStream = true;
                    selectMultiple = false;

                    String action = intent.getAction();
                    // ACTION_SEND means saving one file: only files can be selected, a new file is
                    // requested, and the suggested name becomes the last segment of the Uri path,
                    // e.g. a path of /sdcard/docs/a.txt gives "a.txt".
                    if (Intent.ACTION_SEND.equals(action)) {
                        selectFile = true;
                        selectFolder = false;
                        newFile = true;

                        files = new ArrayList<>(1);

                        Uri uri = args.getParcelable(Intent.EXTRA_STREAM);
                        if (uri != null) {
                            File file = new File(uri.getPath());
                            files.add(file);

                            fileName = file.getName();
                        } else {
                            throw new IllegalArgumentException(Intent.EXTRA_STREAM + " must have a valid Uri path for " + Intent.ACTION_SEND);
                        }
                    } else if (Intent.ACTION_SEND_MULTIPLE.equals(action)) {
                        // ACTION_SEND_MULTIPLE switches to choosing a folder; each Uri's path
                        // becomes one entry in files, in the same order.
                        selectFile = false;
                        selectFolder = true;

                        ArrayList<Uri> uris = args.getParcelableArrayList(Intent.EXTRA_STREAM);
                        if (uris != null) {
                            files = new ArrayList<>(uris.size());
                            for (Uri uri : uris) {
                                files.add(new File(uri.getPath()));
                            }
                        } else {
                            throw new IllegalArgumentException(Intent.EXTRA_STREAM + " must have a valid Uri path for " + Intent.ACTION_SEND_MULTIPLE);
                        }
                    } else {
                        // A stream under any other action, including no action at all, is
                        // rejected.
                        throw new IllegalArgumentException(Intent.EXTRA_STREAM + " currently is only supported for " + Intent.ACTION_SEND_MULTIPLE + " and " + Intent.ACTION_SEND);
                    }
                }
            }

            // Called last, so a new-file request wins over multiple or folder selection from any
            // source; for example, EXTRA_NEW_FILE=true with EXTRA_SELECT_MULTIPLE=true leaves
            // selectMultiple false.
            normalizeSelection();
        }

        private void normalizeSelection() {
            if (newFile) {
                selectMultiple = false;
                selectFolder = false;
            }
        }

        public File getFile() {
            // A new File on each call, built from the path extra or the storage-root default.
            return new File(filePath);
        }

        public ArrayList<File> getFiles() {
            // Null unless the intent carried EXTRA_STREAM with a send action.
            return files;
        }

        public String getType() {
            return type;
        }

        public String getFileName() {
            return fileName;
        }

        public boolean isSelectMultiple() {
            return selectMultiple;
        }

        public boolean isNewFile() {
            return newFile;
        }

        public boolean isFromStream() {
            return fromStream;
        }

        public boolean isSelectFile() {
            return selectFile;
        }

        public boolean isSelectFolder() {
            return selectFolder;
        }

        public boolean isShowFancy() {
            return showFancy;
        }

        public boolean isShowFolders() {
            return showFolders;
        }

        public boolean isShowHidden() {
            return showHidden;
        }

        public boolean isWriteDir() {
            return writeDir;
        }
    }
}
