package com.aldabex.take.notes.ui.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.aldabex.take.notes.R;

import tint.DrawableTinter;

/**
 * Styles the note-name text view from the theme's menuItemIconColor, tinting both the text and a
 * background drawable with it. The hint uses a fixed color resource. The background is shown only
 * while the view is clickable. Both onFinishInflate and setClickable call updateBackground to keep
 * this true.
 */
public class NoteEditorName extends TextView {
    private Drawable backgroundDrawable;

    public NoteEditorName(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void applyThemeColors() {
        ColorStateList color;

        // Text and background follow the theme's menu item icon color
        try {
            // Falls back to opaque black when the attribute gives no color or its resource is not
            // found.
            TypedArray a = getContext().getTheme().obtainStyledAttributes(new int[]{R.attr.menuItemIconColor});
            color = a.getColorStateList(0);
            a.recycle();
            if(color == null) {
                color = ColorStateList.valueOf(Color.BLACK);
            }
        } catch(Resources.NotFoundException e) {
            color = ColorStateList.valueOf(Color.BLACK);
        }

        // Both this tinted drawable and the text use the same color state list.
        backgroundDrawable = DrawableTinter.getTintedDrawable(getContext(), R.drawable.note_name_bg_alpha, color);
        setTextColor(color);
        setHintTextColor(ContextCompat.getColor(getContext(), R.color.toolbar_text_hint_default));
        updateBackground();
    }

    private void updateBackground() {
        // A view that is not clickable gets no background at all.
        if(isClickable()) {
            setBackground(backgroundDrawable);
        }
        else {
            setBackground(null);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Runs after inflation, once the XML attributes, including clickability, have been
        // applied.
        applyThemeColors();
    }

    @Override
    public void setClickable(boolean clickable) {
        super.setClickable(clickable);
        // Refreshes the background, so toggling clickability also shows or hides it.
        updateBackground();
    }
}
