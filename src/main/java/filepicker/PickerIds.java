/*
 * Exposes the file picker's view and menu item resource ids as constants, so picker code reads
 * them from one place; each field is a plain alias of the same-named id.
 */
package filepicker;

import com.aldabex.take.notes.R;

/**
 * The ids of the file picker's views and menu items.
 */
public final class PickerIds {

    public static final int name_input = R.id.name_input;
    public static final int toolbar = R.id.toolbar;
    public static final int viewPager = R.id.viewPager;
    public static final int tabLayout = R.id.tabLayout;
    public static final int bottomBar = R.id.bottomBar;
    public static final int confirmButton = R.id.confirmButton;
    public static final int fileNameInput = R.id.fileNameInput;
    public static final int actionToggleHidden = R.id.actionToggleHidden;
    public static final int actionCreateFolder = R.id.actionCreateFolder;

    private PickerIds() {
    }
}
