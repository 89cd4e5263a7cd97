/*
 * Holds one picker configuration, built once through the nested builder. Only the hidden-file and
 * grid toggles can change afterwards. Those two are written to a Bundle and read back from it, so
 * they survive the host being recreated.
 */
package util;

import android.os.Bundle;

/**
 * What the file picker shows and lets the user pick: the MIME type filter, folders, hidden files,
 * list or grid, and the selection modes. The toggles the user changes are kept across restarts.
 */
public class PickerSettings {
    /**
     * The MIME type filter as given to the builder; null when the builder never set it.
     */
    private final String type;
    private final boolean showFolders;
    /**
     * The only mutable fields, changed by the toggle or by restoreState.
     */
    private boolean showHidden;
    private boolean showGrid;
    private final boolean selectMultiple;
    private final boolean selectFolder;
    private final boolean selectFile;

    private PickerSettings(Builder b) {
        type = b.type;
        showFolders = b.showFolders;
        showHidden = b.showHidden;
        // The grid flag is the builder's showFancy value under another name.
        showGrid = b.showFancy;
        selectMultiple = b.selectMultiple;
        selectFolder = b.selectFolder;
        selectFile = b.selectFile;
    }

    public String getType() { return type; }
    public boolean isShowFolders() { return showFolders; }
    public boolean isShowHidden() { return showHidden; }
    public boolean isShowGrid() { return showGrid; }
    public boolean isSelectMultiple() { return selectMultiple; }
    public boolean isSelectFolder() { return selectFolder; }
    public boolean isSelectFile() { return selectFile; }

    public void toggleShowHidden() {
        showHidden = !showHidden;
    }

    /**
     * Writes only the two user toggles, under fixed keys that restoreState reads back.
     */
    public void saveState(Bundle state) {
        state.putBoolean("mfp__show_hidden", showHidden);
        state.putBoolean("mfp__show_grid", showGrid);
    }

    public void restoreState(Bundle state) {
        // The current value is the default, so a Bundle without the key leaves the builder's
        // choice in place.
        showHidden = state.getBoolean("mfp__show_hidden", showHidden);
        showGrid = state.getBoolean("mfp__show_grid", showGrid);
    }

    public static class Builder {
        private String type;
        /**
         * Every flag starts false until its setter is called.
         */
        private boolean showFolders, showHidden, selectMultiple, showFancy, fromStream, selectFolder, selectFile, writeDir, newFile;

        public Builder type(String type) { this.type = type; return this; }
        public Builder showFolders(boolean v) { showFolders = v; return this; }
        public Builder showHidden(boolean v) { showHidden = v; return this; }
        public Builder selectMultiple(boolean v) { selectMultiple = v; return this; }
        public Builder showFancy(boolean v) { showFancy = v; return this; }
        public Builder fromStream(boolean v) { fromStream = v; return this; }
        public Builder selectFolder(boolean v) { selectFolder = v; return this; }
        public Builder selectFile(boolean v) { selectFile = v; return this; }
        public Builder writeDir(boolean v) { writeDir = v; return this; }
        public Builder newFile(boolean v) { newFile = v; return this; }

        public PickerSettings build() {
            return new PickerSettings(this);
        }
    }
}
