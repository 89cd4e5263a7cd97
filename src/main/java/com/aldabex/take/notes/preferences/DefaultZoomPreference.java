/*
 * Abstract base for the zoom preferences. It holds the default SharedPreferences and the current
 * MaterialDialog, which subclasses build and assign in showDialog. The 10..1000 range is checked
 * in two ways: a static test, and a live TextWatcher that shows errors and turns the OK button on
 * or off. A click opens the dialog unless one is already showing. Instance-state save and restore
 * wrap the showing dialog's bundle in SavedState so it can be rebuilt after recreation.
 */
package com.aldabex.take.notes.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.aldabex.take.notes.R;

/**
 * Preference to set the default zoom properties. If a custom value is used, it can be between
 * '10' and '1000'.
 */
public abstract class DefaultZoomPreference extends Preference {
    protected final SharedPreferences prefs;
    /**
     * Assigned by subclass showDialog; it keeps pointing at the last dialog after dismissal, so
     * callers check isShowing.
     */
    protected MaterialDialog dialog;

    public DefaultZoomPreference(Context context) {
        this(context, null);
    }

    public DefaultZoomPreference(Context context, AttributeSet attrs) {
        super(context, attrs);

        prefs = PreferenceManager.getDefaultSharedPreferences (context);
    }

    /**
     * isDigitsOnly rejects signs and spaces. A digit string too long for int makes parseInt fail,
     * which leaves 0 and returns false. For example, "5" gives false and "250" gives true.
     */
    protected static boolean isValidZoom(String s) {
        if (TextUtils.isEmpty(s) || !TextUtils.isDigitsOnly(s))
            return false;
        int zoom = 0;
        try {
            zoom = Integer.parseInt(s);
        } catch (NumberFormatException nfe) {}
        return zoom >= 10 && zoom <= 1000;
    }

    /**
     * Does nothing when no dialog has been built or it has no positive button.
     */
    protected void setPositiveEnabled(boolean enabled) {
        if (dialog != null) {
            View pos = dialog.getActionButton(DialogAction.POSITIVE);
            if (pos != null)
                pos.setEnabled(enabled);
        }
    }

    protected void addZoomValidator(final EditText zoomValue) {
        // 将文本字段限制为最大长度
        // Confine text field to a maxLength
        String maxZoom = Integer.toString(1000);
        // The limit is the length of "1000", i.e. 4 characters, so "9999" can be typed but fails
        // the range check.
        zoomValue.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxZoom.length())});

        zoomValue.addTextChangedListener (new TextWatcher() {
             // A single Runnable instance, so removeCallbacks can cancel a pending error posted by
             // an earlier keystroke.
             final Runnable rangeErrorTask = () -> showRangeError(zoomValue);

            private void showRangeError(EditText zoomValue) {
                zoomValue.setError(getContext().getString(R.string.zoom_custom_dialog_error_range_text,
                        10, 1000));
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                String text = s.toString();

                // Cancels any pending range error so that typing "1" on the way to "150" does not
                // flash an error.
                zoomValue.removeCallbacks(rangeErrorTask);

                boolean enable = false;
                if (!TextUtils.isEmpty(text)) {
                    if (TextUtils.isDigitsOnly(text)) {
                        int zoom = 0;
                        try {
                            // On failure the text is replaced by "0" with the cursor after it,
                            // which re-runs this watcher on the new text.
                            zoom = Integer.parseInt(text);
                        } catch (NumberFormatException nfe) {
                            // Replace the entire text by '0'
                            // Keeping the cursor at the end
                            zoomValue.setText(Integer.toString(0));
                            zoomValue.setSelection(1);
                        }
                        if (zoom < 10) {
                            // Values below 10 get their error only if the text stays unchanged for
                            // 1000 ms.
                            zoomValue.postDelayed(rangeErrorTask, 1000);
                        } else if (zoom <= 1000) {
                            enable = true; // Valid
                        } else {
                            // Values above 1000, e.g. "1500", get the error at once because more
                            // typing cannot bring them back into range.
                            zoomValue.setError(getContext().getString(R.string.zoom_custom_dialog_error_range_text,
                                    10, 1000));
                        }

                        // Don't accept a leading '0'
                        if (text.length() > 1 && text.charAt(0) == '0') {
                            zoomValue.setText(Integer.toString(zoom));
                            zoomValue.setSelection(zoomValue.getText().length()); // Move cursor to end
                        }
                    } else {
                        zoomValue.setError(getContext().getString(R.string.zoom_custom_dialog_error_nan));
                    }
                }
                // Empty or non-numeric text leaves enable false, so OK is disabled.
                setPositiveEnabled(enable);
            }
        });
    }

    @Override
    protected void onClick() {
        // Prevents a second dialog from stacking on one that is already open.
        if (dialog == null || !dialog.isShowing()) {
            showDialog(null);
        }
    }

    protected abstract void showDialog(Bundle state);

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // State not produced by onSaveInstanceState here, including null, goes straight to the
        // superclass.
        if (state == null || !state.getClass().equals(SavedState.class)) {
            super.onRestoreInstanceState(state);
            return;
        }

        SavedState dialogState = (SavedState) state;
        super.onRestoreInstanceState(dialogState.getSuperState());
        // Rebuilds the dialog through the subclass, which then restores the saved dialog bundle.
        if (dialogState.hasDialog) {
            showDialog(dialogState.dialogState);
        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        // SavedState is created only while a dialog is showing; otherwise the plain superclass
        // state is returned.
        if (dialog == null || !dialog.isShowing()) return superState;

        SavedState dialogState = new SavedState(superState);
        dialogState.hasDialog = true;
        dialogState.dialogState = dialog.onSaveInstanceState();
        return dialogState;
    }

    /**
     * The parcel order is the superclass state, then hasDialog as 1 or 0, then the dialog bundle.
     * The Parcel constructor must read the fields in that same order.
     */
    private static class SavedState extends BaseSavedState {
        public static final Parcelable.Creator<SavedState> CREATOR
                = new Parcelable.Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel parcel) {
                return new SavedState(parcel);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
        boolean hasDialog;
        Bundle dialogState;

        public SavedState(Parcelable superState) {
            super (superState);
        }

        public SavedState(Parcel source) {
            super (source);
            hasDialog = source.readInt() == 1;
            dialogState = source.readBundle();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel (dest, flags);
            dest.writeInt(hasDialog ? 1 : 0);
            dest.writeBundle(dialogState);
        }
    }
}
