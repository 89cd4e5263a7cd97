/*
 * A square help icon with a fixed size that shows a help text in a dialog with an OK button. The
 * text is passed directly or as a string resource.
 */
package com.aldabex.take.notes.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.afollestad.materialdialogs.MaterialDialog;
import com.aldabex.take.notes.R;
import com.zennerix.android.common.view.TintedImageView;

public class HelpButton extends TintedImageView {
    private final int iconSize;

    public HelpButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HelpButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        float density = context.getResources().getDisplayMetrics().density;
        // At density 2, the 36 dp icon becomes 72 px and the 9 dp padding 18 px on each side,
        // which leaves 36 px for the image.
        iconSize = (int)Math.ceil(36 * density);
        int padding = (int)Math.ceil(9 * density);

        setPadding(padding, padding, padding, padding);

        setImageResource(R.drawable.ic_help_outline_black_24dp);
    }

    public void showHelpResource(int resId) {
        // Looks the string up in the view's context, then shows it the same way as a plain
        // message.
        String message = getContext().getString(resId);
        showHelpMessage(message);
    }

    public void showHelpMessage(String message) {
        new MaterialDialog.Builder(getContext())
            .content(message)
            .positiveText(R.string.ok)
            .show();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores both measure specs, so the view always takes iconSize on each side.
        setMeasuredDimension(iconSize, iconSize);
    }
}
