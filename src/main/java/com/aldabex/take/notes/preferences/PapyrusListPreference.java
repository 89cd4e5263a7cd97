/*
 * Subclass of BaseListPreference whose constructors and setValue only delegate to the superclass.
 */
package com.aldabex.take.notes.preferences;

import android.content.Context;
import android.util.AttributeSet;

import preference.BaseListPreference;

public class PapyrusListPreference extends BaseListPreference {

    public PapyrusListPreference(Context context) {
        super (context);
    }

    public PapyrusListPreference(Context context, AttributeSet attrs) {
        super (context, attrs);
    }

    /**
     * Forwards the value unchanged; storage and display are handled by BaseListPreference.
     */
    @Override
    public void setValue(String value) {
        super.setValue (value);

    }

}
