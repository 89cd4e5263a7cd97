/*
 * A picker file list drawn with the row item layout; listing, order and clicks all come from
 * FileAdapter.
 */
package adapter;

import java.io.File;

import filepicker.PickerLayouts;
import util.PickerSettings;

/** The folder's files as rows. */
public class FileListAdapter extends FileAdapter {
    public FileListAdapter(File dir, PickerSettings settings, Callbacks callbacks) {
        super(dir, settings, callbacks, PickerLayouts.listItemLayout);
    }
}
