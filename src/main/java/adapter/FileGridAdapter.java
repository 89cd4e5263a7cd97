/*
 * A picker file list drawn with the grid item layout; listing, order and clicks all come from
 * FileAdapter.
 */
package adapter;

import java.io.File;

import filepicker.PickerLayouts;
import util.PickerSettings;

/** The folder's files as tiles. */
public class FileGridAdapter extends FileAdapter {
    public FileGridAdapter(File dir, PickerSettings settings, Callbacks callbacks) {
        super(dir, settings, callbacks, PickerLayouts.gridItemLayout);
    }
}
