/*
 * Base for fluent builders holding the picker options shared with the intent it produces. Each
 * field starts from the matching static default in MaterialFilePicker, so an option never set
 * keeps that default. Each setter stores one value and returns this as T, which lets a subclass
 * such as MaterialFilePicker.Builder chain its own methods after the shared ones.
 */
package filepicker;

public abstract class BaseBuilder<T extends BaseBuilder> {
    /**
     * These defaults are read when the builder is constructed; subclasses read the fields directly
     * when writing their output.
     */
    protected String type = MaterialFilePicker.getDefaultType();
    protected boolean selectFile = MaterialFilePicker.isSelectFileDefault();
    protected boolean selectFolder = MaterialFilePicker.isSelectFolderDefault();
    protected boolean selectMultiple = MaterialFilePicker.isSelectMultipleDefault();
    protected boolean showFolders = MaterialFilePicker.isShowFoldersDefault();
    protected boolean showHidden = MaterialFilePicker.isShowHiddenDefault();
    protected boolean showGrid = MaterialFilePicker.isShowGridDefault();
    protected boolean showFancy = MaterialFilePicker.isShowFancyDefault();
    protected boolean writeDir = MaterialFilePicker.isWriteDirDefault();
    protected boolean newFile = MaterialFilePicker.isNewFileDefault();

    public T setType(String type) {
        this.type = type;
        // The cast matches when a subclass passes itself as T, as MaterialFilePicker.Builder does,
        // so chained calls keep the subclass type.
        return (T) this;
    }

    public T setNewFile(boolean newFile) {
        this.newFile = newFile;
        return (T) this;
    }

    public T setSelectFile(boolean selectFile) {
        this.selectFile = selectFile;
        return (T) this;
    }

    public T setSelectFolder(boolean selectFolder) {
        this.selectFolder = selectFolder;
        return (T) this;
    }

    public T setSelectMultiple(boolean selectMultiple) {
        this.selectMultiple = selectMultiple;
        return (T) this;
    }

    public T setShowFolders(boolean showFolders) {
        this.showFolders = showFolders;
        return (T) this;
    }

    public T setWriteDir(boolean writeDir) {
        this.writeDir = writeDir;
        return (T) this;
    }

    public T setShowFancy(boolean showFancy) {
        this.showFancy = showFancy;
        return (T) this;
    }

    public T setShowGrid(boolean showGrid) {
        this.showGrid = showGrid;
        return (T) this;
    }

    public T setShowHidden(boolean showHidden) {
        this.showHidden = showHidden;
        return (T) this;
    }
}
