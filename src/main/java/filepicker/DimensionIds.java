/*
 * Exposes the dimension resource for the picker grid's minimum column width, read by
 * FilePickerFragment.
 */
package filepicker;

import com.aldabex.take.notes.R;

/**
 * Dimension resource ids.
 */
public final class DimensionIds {

    public static final int minColumnWidthRes;

    static {
        minColumnWidthRes = R.dimen.mfp_min_column_width;
    }
}
