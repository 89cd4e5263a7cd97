/*
 * Runs the picker: it reads the starting intent into flags and a shared PickerSettings, then shows
 * one FilePickerFragment page per directory level in a ViewPager with sliding tabs. Fragments
 * report selections and opened files back through the host callbacks. Those callbacks update the
 * selectedFiles set, the toolbar title, the navigation icon and the confirm button. Dialogs for
 * create, rename, delete, copy, overwrite info and path confirmation call back into the matching
 * listener methods. Every successful exit goes through setResultWithFiles, which packs the chosen
 * absolute paths and the last directory into a result intent and finishes. Selection, directory,
 * page and multi-select state survive recreation through the mfp__ bundle keys.
 */
package com.zennerix.materialfilepicker.internal;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.balysv.materialmenu.MaterialMenuDrawable;
import com.zennerix.materialfilepicker.ui.view.SlidingTabLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import filepicker.FilePickerFragment;
import filepicker.LabelIds;
import filepicker.MaterialFilePicker;
import filepicker.PickerDrawables;
import filepicker.PickerIds;
import filepicker.PickerLayouts;
import filepicker.PickerMenus;
import filepicker.PickerStrings;

import util.FileUtils;
import util.PickerSettings;

import adapter.FilePagerAdapter;

import app.dialog.ConfirmPathDialog;
import app.dialog.CopyFileDialog;
import app.dialog.CreateFolderDialog;
import app.dialog.DeleteFileDialog;
import app.dialog.FileInfoDialog;
import app.dialog.RenameFileDialog;

/**
 * The file picker activity with its multiple fragments, one for each directory level.
 */
public class FilePickerActivity extends AppCompatActivity implements
        FilePickerFragment.FilePickerHost,
        CreateFolderDialog.FolderListener,
        DeleteFileDialog.DeleteListener,
        RenameFileDialog.RenameListener,
        FileInfoDialog.InfoListener,
        CopyFileDialog.CopyListener,
        ConfirmPathDialog.PathConfirmListener,
        View.OnClickListener {

    /**
     * Tabs which are sliding one after another
     **/
    private SlidingTabLayout tabLayout = null;

    /**
     * Pager for the each fragments
     **/
    private ViewPager viewPager;

    /**
     * Fragment adapter
     **/
    private FilePagerAdapter pagerAdapter;

    /**
     * The actionBar's toolbar
     **/
    private Toolbar actionBarToolbar;

    /**
     * Navigation icon that shows an arrow while nothing is selected and an X otherwise. Tapping it
     * goes to onClick, which clears the selection or closes the picker. It is only created when
     * the toolbar view exists.
     */
    private MaterialMenuDrawable menuDrawable;

    /**
     * The settings for this Activity
     **/
    private PickerSettings settings;

    /**
     * The current directory
     **/
    private File currentDir;
    /**
     * Directory the pager adapter is built from. It is saved under mfp__curr_dir and moved by
     * onFileOpened, while currentDir follows whichever page is selected.
     */
    private File pagerDir;

    /**
     * Requested type string, used to check or append a file extension before a new file path is
     * completed.
     */
    private String type;

    /**
     * Pick multiple files at a time
     **/
    private boolean selectMultiple;

    /**
     * Can select files
     **/
    boolean selectFile;

    /**
     * Can select folders
     **/
    boolean selectFolder;

    /**
     * Can create a new file
     **/
    boolean newFile;

    /**
     * Show the create folder action
     **/
    boolean writeDir;

    /**
     * Create folder menu
     **/
    MenuItem createFolderItem;

    /**
     * Confirmation button if any required
     **/
    private Button confirmButton;

    /**
     * Input text for new file name if any required
     **/
    private EditText fileNameInput;

    /**
     * Set of the selected files
     **/
    private HashSet<File> selectedFiles;

    /**
     * When set, the files in streamFiles are copied into the chosen location instead of the picker
     * only returning paths. In new-file mode only the first stream file is used.
     */
    boolean fromStream;
    ArrayList<File> streamFiles;

    /**
     * Clears the selection and refreshes the previously selected items in every fragment
     * that shows them.
     */
    private void refreshSelectedItems() {
        // The copy lets the loop still visit every previously selected file after the set has been
        // emptied.
        List<File> copy = new ArrayList<>(selectedFiles);
        selectedFiles.clear();

        for (File file : copy) {
            // Each former selection is offered to every picker fragment, and only fragments whose
            // current folder contains it refresh that row.
            for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                if (fragment instanceof FilePickerFragment) {
                    FilePickerFragment filePickerFragment = (FilePickerFragment) fragment;
                    if (filePickerFragment.isInCurrentFolder(file)) {
                        filePickerFragment.refreshItem(file);
                    }
                }
            }
        }
    }

    /**
     * The path is a name relative to currentDir in new-file mode. Otherwise it is ignored and the
     * selection itself is returned. With fromStream and no new file, at least one file must be
     * selected, because the first element of the set is read.
     */
    private void completeSelection(String path) {
        if (newFile) {
            // For example, currentDir /sdcard/Docs with path a.txt gives /sdcard/Docs/a.txt.
            File target = new File(currentDir, path);
            // An existing target opens FileInfoDialog, and its onShowInfo callback then copies
            // onto it or returns it.
            if (target.exists()) {
                // Get confirmation from user for overwrite and then copy from stream if necessary
                FileInfoDialog.newInstance(target).show(getSupportFragmentManager(), FileInfoDialog.class.getName());
            } else {
                if (fromStream) {
                    // The copy runs in the dialog, and onCopyFinished sets the result once it
                    // reports back.
                    CopyFileDialog.newInstance(streamFiles.get(0), target).show(getSupportFragmentManager(), CopyFileDialog.class.getName());
                } else {
                    // No file to copy, we are done
                    finishWithFile(this, target.getAbsolutePath(), currentDir.getAbsolutePath());
                }
            }
        } else {
            if (fromStream) {
                // HashSet order is undefined, so with several selected folders any one of them may
                // receive the copies.
                File target = selectedFiles.iterator().next();
                for (File file : streamFiles) {
                    FileUtils.copyFile(file, new File(target, file.getName()));
                }
            }
            finishWithFiles(this, getSelectedPaths(), currentDir.getAbsolutePath());
        }
    }

    /**
     * Absolute paths in HashSet iteration order, so the order is not stable across calls.
     * onSaveInstanceState and the result intent both use this list.
     */
    private ArrayList<String> getSelectedPaths() {
        ArrayList<String> paths = new ArrayList<>(selectedFiles.size());
        for (File file : selectedFiles) {
            paths.add(file.getAbsolutePath());
        }

        return paths;
    }

    /**
     * With nothing selected, a prompt string is chosen from the multiple, file and folder flags,
     * and the item prompt is the fallback when both or neither of file and folder apply. With a
     * selection, a quantity string is used.
     */
    private String buildTitle() {
        if (selectedFiles.isEmpty()) {
            return getString(selectMultiple ?
                            selectFile ?
                                    selectFolder ?
                                            PickerStrings.promptSelectMultipleItems :
                                            PickerStrings.promptSelectMultipleFiles :
                                    selectFolder ?
                                            PickerStrings.promptSelectMultipleFolders :
                                            PickerStrings.promptSelectMultipleItems :
                            selectFile ?
                                    selectFolder ?
                                            PickerStrings.promptSelectItem :
                                            PickerStrings.promptSelectFile :
                                    selectFolder ?
                                            PickerStrings.promptSelectFolder :
                                            PickerStrings.promptSelectItem);
        }

        // The format argument is the count when several items are selected and the single file's
        // name otherwise. For example, three selected files give quantity 3 with argument 3, while
        // one file photo.jpg gives quantity 1 with argument photo.jpg.
        boolean plural = selectedFiles.size() > 1;
        int qId = selectFile ?
                selectFolder ?
                        LabelIds.selectedItems :
                        LabelIds.selectedFiles :
                selectFolder ?
                        LabelIds.selectedFolders :
                        LabelIds.selectedItems;
        return getResources().getQuantityString(qId,
                selectedFiles.size(), plural ? selectedFiles.size()
                        : selectedFiles.iterator().next().getName());
    }

    /**
     * Must run after settings and selectedFiles exist and after setupToolbar has created
     * menuDrawable. onCreate calls it before building the pager adapter so that a restored
     * pagerDir roots the pages.
     */
    private void restoreSavedState(Bundle state) {
        if (state != null) {
            settings.restoreState(state);
            if (state.containsKey("mfp__curr_dir")) {
                pagerDir = new File(state.getString("mfp__curr_dir"));
            }

            if (state.containsKey("mfp__curr_sel")) {
                for (String path : state.getStringArrayList("mfp__curr_sel")) {
                    selectedFiles.add(new File(path));
                }

                // The icon is set without animation, because the view is being rebuilt rather than
                // changed by the user.
                menuDrawable.setIconState(selectedFiles.size() > 0 ? MaterialMenuDrawable.IconState.X : MaterialMenuDrawable.IconState.ARROW);
            }

            if (state.containsKey("mfp__multi_sel")) {
                // The saved flag overrides the value that was just read from the intent.
                selectMultiple = state.getBoolean("mfp__multi_sel");
            }
        }
    }

    private static void setResultWithFile(Activity activity, int result, String file, String dir) {
        // The single path is wrapped in an ArrayList because Bundle.putStringArrayList needs that
        // concrete type.
        setResultWithFiles(activity, result, new ArrayList<>(Collections.singletonList(file)), dir);
    }

    /**
     * Sets the selected Files as result and finishes the Activity.
     */
    private static void setResultWithFiles(Activity activity, int result, ArrayList<String> files, String dir) {
        // Callers read the paths and last directory from these extras, and the intent data carries
        // the first path as a file Uri when the list is not empty.
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("mfp_result_extra_files", files);
        bundle.putString("mfp_result_extra_last_dir", dir);
        Intent intent = new Intent("mfp_action_result");
        intent.putExtras(bundle);
        if (files.size() > 0) {
            intent.setData(Uri.fromFile(new File(files.get(0))));
        }

        // When this activity is embedded in a parent activity, the result goes to the parent
        // instead.
        if (activity.getParent() == null) {
            activity.setResult(result, intent);
        } else {
            activity.getParent().setResult(result, intent);
        }

        activity.finish();
    }

    /**
     * Sets the selected File as result and finishes the Activity.
     */
    private static void finishWithFile(Activity activity, String file, String dir) {
        // Always reports RESULT_OK. Failure codes go through setResultWithFile instead.
        setResultWithFiles(activity, RESULT_OK, new ArrayList<>(Collections.singletonList(file)), dir);
    }

    /**
     * Sets all selected Files as result and finishes the Activity.
     */
    private static void finishWithFiles(Activity activity, ArrayList<String> files, String dir) {
        setResultWithFiles(activity, RESULT_OK, files, dir);
    }

    /**
     * Selecting a non-directory in single-file mode ends the interaction at once. In new-file mode
     * it only fills the name field for the user to confirm, and otherwise the picker finishes with
     * that file.
     */
    private void updateSelection(File file, boolean isSelected) {
        if (isSelected) {
            selectedFiles.add(file);
        } else {
            selectedFiles.remove(file);
        }

        // Special handling for single file selections
        if (!file.isDirectory() && isSelected && selectFile && !selectMultiple) {
            if (newFile) {
                fileNameInput.setText(file.getName());
            } else {
                finishWithFiles(this, getSelectedPaths(), currentDir.getAbsolutePath());
            }
        }

        updateState();
    }

    /**
     * The icon animates only on the 0 and 1 transitions. Counts above 1 keep the X that was
     * already shown.
     */
    private void updateTitle() {
        int size = selectedFiles.size();
        if (size == 0) {
            menuDrawable.animateIconState(MaterialMenuDrawable.IconState.ARROW, false);
        } else if (size == 1) {
            menuDrawable.animateIconState(MaterialMenuDrawable.IconState.X, false);
        }

        setTitle(buildTitle());
    }

    /**
     * The confirm button is enabled by any selection, or in new-file mode by a writable currentDir
     * together with a valid typed name. confirmButton and fileNameInput are assigned together in
     * onCreate, so a non-null button means the input exists.
     */
    private void updateState() {
        if (confirmButton != null) {
            confirmButton.setEnabled(!selectedFiles.isEmpty() || (newFile && currentDir.canWrite() && FileUtils.isValidFileName(fileNameInput.getText().toString())));
        }
        updateTitle();
    }

    @Override
    public void setFileSelected(File file, boolean isSelected) {
        // In single-select mode the previous selection is dropped first, so at most one file stays
        // selected.
        if (!selectMultiple) {
            refreshSelectedItems();
        }

        updateSelection(file, isSelected);
        updateState();
    }

    @Override
    public void onDeleteFailed(File file) {
        Toast.makeText(this, getString(PickerStrings.deleteFailed, file.getName()), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onCopyFinished(boolean success) {
        // The reported path is rebuilt from the current input text and currentDir, with the
        // extension appended as onClick does.
        String name = fileNameInput.getText().toString();
        // Matches onClick: a name such as report with the wrong extension becomes report plus the
        // type's default extension, unless any type is accepted.
        if (!FileUtils.isTypeMatch(FileUtils.getExtension(name), type) && !FileUtils.isAnyType(type)) {
            name += "." + FileUtils.getDefaultExtension(type);
        }
        // 49 is the result code for a failed copy
        setResultWithFile(this, success ? RESULT_OK : 49,
                new File(currentDir, name).getAbsolutePath(), currentDir.getAbsolutePath());
    }

    /**
     * Callback when the user confirms saving to a path
     */
    @Override
    public void onPathConfirmed(String path) {
        // The path is the typed name, already given a matching extension or approved by the user
        // in ConfirmPathDialog.
        completeSelection(path);

    }

    protected Toolbar setupToolbar() {
        // The null check makes repeated calls return the same toolbar without creating a second
        // icon.
        if (actionBarToolbar == null) {
            actionBarToolbar = (Toolbar) findViewById(PickerIds.toolbar);
            if (actionBarToolbar != null) {
                setSupportActionBar(actionBarToolbar);
                menuDrawable = new MaterialMenuDrawable(this, Color.WHITE, MaterialMenuDrawable.Stroke.THIN);
                actionBarToolbar.setNavigationIcon(menuDrawable);
                menuDrawable.setNeverDrawTouch(true);
                menuDrawable.setIconState(MaterialMenuDrawable.IconState.ARROW);
                // Navigation taps reach onClick and fall through to its non-confirm branch.
                actionBarToolbar.setNavigationOnClickListener(this);
            }
        }
        return actionBarToolbar;
    }

    @Override
    public void onShowInfo(File file) {
        if (fromStream) {
            CopyFileDialog.newInstance(streamFiles.get(0), file).show(getSupportFragmentManager(), CopyFileDialog.class.getName());
        } else {
            finishWithFile(this, file.getAbsolutePath(), currentDir.getAbsolutePath());
        }
    }

    @Override
    public void onFileRemoved(File file) {
        // Stub function
    }

    /**
     * Removes the renamed file's page from the pager.
     */
    @Override
    public void onFileRenamed(File target, File result) {
        // Rebinding the tab strip makes the tabs match the adapter's pages after one is removed.
        // The new file is not used here.
        pagerAdapter.removeFile(target);
        tabLayout.setViewPager(this.viewPager);
    }

    @Override
    public boolean isSelected(File file) {
        // File equality compares path strings, so two spellings of the same location count as
        // different entries.
        return selectedFiles.contains(file);
    }

    @Override
    public void onFolderCreateFailed(File file) {
        Toast.makeText(this, getString(PickerStrings.folderCreateFailed, file.getName()), Toast.LENGTH_LONG).show();
    }

    @Override
    public PickerSettings getConfig() {
        return settings;
    }

    @Override
    public void onFolderCreated(File file) {
        // A new folder is handled as if the user had opened it, so the pager moves into it.
        onFileOpened(file);
    }

    /**
     * Shows an opened directory in the pager, or picks the file when a single file
     * is being selected.
     */
    @Override
    public void onFileOpened(File file) {
        if (file.isDirectory()) {
            // The page index comes from the adapter. pagerDir is updated so that a saved state
            // reopens at this directory, and currentDir changes later through onPageSelected.
            viewPager.setCurrentItem(pagerAdapter.indexOf(file), true);
            tabLayout.setViewPager(this.viewPager);
            pagerDir = file;
        } else if (selectFile && !selectMultiple) {
            if (newFile) {
                fileNameInput.setText(file.getName());
            } else {
                finishWithFile(this, file.getAbsolutePath(), currentDir.getAbsolutePath());
            }
        }
    }

    /**
     * Removes the deleted file's page from the pager.
     */
    @Override
    public void onDeleted(File file) {
        pagerAdapter.removeFile(file);
        tabLayout.setViewPager(this.viewPager);
    }

    @Override
    public void onClick(View view) {
        // When the typed extension does not match, a specific type gets its default extension
        // appended and completes directly. An any-type request first asks the user in
        // ConfirmPathDialog.
        if (view == confirmButton) {
            boolean confirm = false;
            String fileName = fileNameInput.getText().toString();
            if (!FileUtils.isTypeMatch(FileUtils.getExtension(fileName), type)) {
                if (FileUtils.isAnyType(type)) {
                    confirm = true;
                } else {
                    // Add an extension to match the requested type
                    fileName += "." + FileUtils.getDefaultExtension(type);
                }
            }

            if (confirm) {
                ConfirmPathDialog.newInstance(fileName).show(getSupportFragmentManager(), ConfirmPathDialog.class.getName());
            } else {
                completeSelection(fileName);
            }
        } else {
            // Any other view is the toolbar navigation icon. It clears an existing selection
            // first, and finishes only when nothing is selected, without setting a result, so the
            // caller receives RESULT_CANCELED.
            if (selectedFiles.size() > 0) {
                refreshSelectedItems();
                updateState();
            } else {
                finish();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters here: setupToolbar creates menuDrawable before restoreSavedState uses it,
        // and selectedFiles and settings must exist before that restore.
        super.onCreate(savedInstanceState);
        setContentView(PickerLayouts.pickerLayout);
        setupToolbar();

        final MaterialFilePicker.IntentParams params = MaterialFilePicker.IntentParams.fromIntent(this.getIntent());
        // An unreadable intent ends the activity before any view state is used.
        if (params == null) {
            Log.e(FilePickerActivity.class.getName(), "Cannot read starting intent", new IllegalArgumentException("Invalid intent to start File Picker"));
            finish();
            return;
        }

        // Both directories start at the intent's file. They diverge as the user switches or opens
        // pages.
        currentDir = pagerDir = params.getFile();
        selectedFiles = new HashSet<>();

        selectFile = params.isSelectFile();
        selectFolder = params.isSelectFolder();
        selectMultiple = params.isSelectMultiple();

        fromStream = params.isFromStream();
        streamFiles = params.getFiles();

        writeDir = params.isWriteDir();
        newFile = params.isNewFile();
        String fileName = params.getFileName();

        type = params.getType();

        // This instance is shared with the fragments through getConfig, and the hidden-file toggle
        // changes it in place. fromStream is always false in these settings, whatever the intent
        // says.
        settings = new PickerSettings.Builder()
                .type(type)
                .showFolders(params.isShowFolders())
                .showHidden(params.isShowHidden())
                .selectMultiple(selectMultiple)
                .showFancy(params.isShowFancy())
                .fromStream(false)
                .selectFolder(selectFolder)
                .selectFile(selectFile)
                .writeDir(writeDir)
                .newFile(newFile)
                .build();

        restoreSavedState(savedInstanceState);

        pagerAdapter = new FilePagerAdapter(getSupportFragmentManager(), pagerDir);

        // Set up the ViewPager with the sections adapter.
        viewPager = (ViewPager) findViewById(PickerIds.viewPager);
        viewPager.setAdapter(pagerAdapter);

        tabLayout = (SlidingTabLayout) findViewById(PickerIds.tabLayout);
        tabLayout.setTabViewIds(PickerLayouts.tabItemLayout, android.R.id.text1);

        tabLayout.setSelectedIndicatorColors(0xFFFFFFFF);
        tabLayout.setDistributeEvenly(false);
        tabLayout.setViewPager(viewPager);

        // The bottom bar appears only when a confirm step is needed. The name field stays visible
        // only in new-file mode.
        if (selectMultiple || selectFolder || newFile) {
            findViewById(PickerIds.bottomBar).setVisibility(View.VISIBLE);
            confirmButton = (Button) findViewById(PickerIds.confirmButton);
            confirmButton.setOnClickListener(this);
            fileNameInput = (EditText) findViewById(PickerIds.fileNameInput);

            if (!newFile) {
                fileNameInput.setVisibility(View.GONE);
            } else {
                fileNameInput.setText(FileUtils.formatFileName(fileName));
            }

            // Each edit re-checks the typed name so that the confirm button state follows the
            // input.
            fileNameInput.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    updateState();
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    // Do nothing
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Do nothing
                }
            });
        }

        tabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Do nothing
            }

            /**
             * Update the current directory and announce that directory when a new fragment is selected.
             */
            @Override
            public void onPageSelected(int position) {
                final FilePickerFragment fragment = (FilePickerFragment) pagerAdapter.getItem(position);
                // currentDir only moves when the page's fragment reports a directory, but the
                // title and button are refreshed either way.
                if (fragment != null && fragment.getCurrentDir() != null) {
                    File current = fragment.getCurrentDir();
                    currentDir = current;
                    if (createFolderItem != null) {
                        boolean canWrite = current.canWrite();
                        createFolderItem.setEnabled(canWrite);
                        // 0xFF is fully opaque, and 0x4D is about 30 percent alpha, which dims the
                        // disabled icon.
                        createFolderItem.getIcon().setAlpha(canWrite? 0xFF : 0x4D);
                    }
                    // announceForAccessibility exists only from API 16, Jelly Bean.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        tabLayout.announceForAccessibility(current.getName());
                    }
                }
                updateState();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Do nothing
            }
        });

        int pos = -1;
        if (savedInstanceState != null && savedInstanceState.containsKey("mfp__curr_pos")) {
            pos = savedInstanceState.getInt("mfp__curr_pos");
        }

        // A fresh start opens the last page, and a recreated activity returns to its saved page.
        viewPager.setCurrentItem(pos < 0 ? pagerAdapter.getCount() - 1 : pos, false);

        // Disable the activity transition animation.
        overridePendingTransition(0, 0);

        updateState();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        getMenuInflater().inflate(PickerMenus.pickerMenu, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == PickerIds.actionToggleHidden) {
            // The flag lives in the shared settings, so every fragment reload sees the new value.
            // invalidateOptionsMenu then re-runs onPrepareOptionsMenu to swap the icon and title.
            settings.toggleShowHidden();
            for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                if (fragment instanceof FilePickerFragment) {
                    ((FilePickerFragment) fragment).reload();
                }
            }
            invalidateOptionsMenu();
            return true;
        } else if (item.getItemId() == PickerIds.actionCreateFolder) {

            // The folder is created in the directory of the visible page, which can differ from
            // pagerDir.
            CreateFolderDialog.newInstance(currentDir).show(getSupportFragmentManager(), CreateFolderDialog.class.getName());
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        final MenuItem item = menu.findItem(PickerIds.actionToggleHidden);
        // The icon and title describe the action a tap would take, such as offering to hide hidden
        // files while they are shown.
        item.setIcon(settings.isShowHidden() ? PickerDrawables.hideHiddenIcon : PickerDrawables.showHiddenIcon);
        item.setTitle(settings.isShowHidden() ? PickerStrings.hideHiddenFiles : PickerStrings.showHiddenFiles);

        // createFolderItem is only assigned here, so without writeDir it stays null and
        // onPageSelected skips its enable logic.
        if (writeDir) {
            createFolderItem = menu.findItem(PickerIds.actionCreateFolder);
            createFolderItem.setVisible(true);
        }
        return true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // These keys mirror restoreSavedState, except mfp__curr_pos, which onCreate reads directly
        // when it picks the starting page.
        outState.putString("mfp__curr_dir", pagerDir.getAbsolutePath());
        outState.putInt("mfp__curr_pos", viewPager.getCurrentItem());
        outState.putStringArrayList("mfp__curr_sel", getSelectedPaths());
        outState.putBoolean("mfp__multi_sel", selectMultiple);
        settings.saveState(outState);

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onRenameFailed(File file) {
        Toast.makeText(this, getString(PickerStrings.renameFailed, file.getName()), Toast.LENGTH_LONG).show();
    }
}
