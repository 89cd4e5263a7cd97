/*
 * Exposes the picker's flip-duration integer resource id as a constant.
 */
package filepicker;

import com.aldabex.take.notes.R;

/**
 * The picker's integer resources.
 */
public final class ViewIds {

    public static final int resourceId;

    static {
        resourceId = R.integer.mfp_flip_duration;
    }
}
