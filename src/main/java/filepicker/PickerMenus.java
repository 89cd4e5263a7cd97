/*
 * Exposes the picker activity's options menu resource id as a constant.
 */
package filepicker;

import com.aldabex.take.notes.R;

/** The picker activity's options menu. */
public final class PickerMenus {
    public static final int pickerMenu = R.menu.mfp_picker;

    private PickerMenus() {
    }
}
