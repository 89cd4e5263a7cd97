/*
 * Adds nothing to ListPreference; both constructors pass straight to it, and the AttributeSet one
 * is what XML inflation calls.
 */
package preference;

import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;

/**
 * Base of the app's list preferences: a framework {@link ListPreference} that stores the chosen
 * entry value as a string.
 */
public class BaseListPreference extends ListPreference {

    public BaseListPreference(Context context) {
        super(context);
    }

    public BaseListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
