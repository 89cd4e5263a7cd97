/*
 * Both constructors pass straight to TextInputLayout, so the floating label and all other
 * behaviour are the material library's.
 */
package com.zennerix.materialfilepicker.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.textfield.TextInputLayout;

/**
 * A text field's layout whose hint floats above the field as a label once text is entered.
 */
public class FloatLabelLayout extends TextInputLayout {

    public FloatLabelLayout(Context context) {
        super(context);
    }

    public FloatLabelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
