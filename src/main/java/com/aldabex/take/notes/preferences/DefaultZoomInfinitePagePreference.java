/*
 * Stores one default zoom percentage for infinite pages in the default SharedPreferences and shows
 * it as "N %". The static getters need no instance: getFitMode is fixed at NONE and getZoom
 * converts the stored percentage to a scale. The dialog holds one text field checked by the base
 * class validator. Its show listener sets OK from the prefilled text, and OK saves the parsed
 * value and refreshes the summary.
 */
package com.aldabex.take.notes.preferences;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.aldabex.notes.data.RepoAccess;
import com.aldabex.take.notes.R;

/**
 * Preference to set the default zoom properties. '10' is the minimum value and '1000' is the maximum.
 */
public class DefaultZoomInfinitePagePreference extends DefaultZoomPreference {
    private final String zoomKey;
    private int zoom;

    public DefaultZoomInfinitePagePreference(Context context) {
        this(context, null);
    }

    public DefaultZoomInfinitePagePreference(Context context, AttributeSet attrs) {
        super(context, attrs);

        zoomKey = this.getContext().getString(R.string.pref_key_default_zoom_infinite_page_zoom);
        zoom = prefs.getInt(zoomKey, 100); // default to 100%

        updateSummary();
    }

    /**
     * @return Default zoom {@link com.aldabex.notes.data.RepoAccess.PageEntry.FitMode}
     */
    public static RepoAccess.PageEntry.FitMode getFitMode(Context context) {
        // The context is not used; infinite pages have no fit mode, so callers should use getZoom.
        return RepoAccess.PageEntry.FitMode.NONE; // 无限页没有FIT模式
    }

    /**
     * @return Default zoom as a float, where 1 means 100%
     */
    public static float getZoom(Context context) {
        int zoom = readZoom(context, PreferenceManager.getDefaultSharedPreferences(context));
        // For example, a stored 250 returns 2.5f.
        return (float) zoom / 100;
    }

    private static int readZoom(Context context, SharedPreferences prefs) {
        String zoomKey = context.getString(R.string.pref_key_default_zoom_infinite_page_zoom);
        return prefs.getInt(zoomKey, 100);
    }

    private void applyZoomInput(EditText zoomValue, MaterialDialog dialog, DialogAction which) {
        // parseInt throws on non-numeric text, so this depends on OK being enabled only while the
        // text passes validation.
        saveZoom(Integer.parseInt(zoomValue.getText().toString()));
    }

    private void onDialogDismiss(EditText zoomValue, DialogInterface dialog) {
        // Despite its name, this is wired as the show listener: on open it enables OK only if the
        // prefilled text is a valid zoom, e.g. "100".
        setPositiveEnabled(isValidZoom(zoomValue.getText().toString()));
    }

    private void saveZoom(int zoom) {
        this.zoom = zoom;
        prefs.edit().putInt(zoomKey, this.zoom).apply();
        updateSummary();
    }

    private void updateSummary() {
        setSummary(String.format("%d %%", zoom));
    }

    @Override
    protected void showDialog(Bundle state) {
        View layout = LayoutInflater.from(getContext())
                .inflate(R.layout.default_zoom_infinite_page_dialog, null);
        EditText zoomValue = (EditText) layout.findViewById(R.id.zoom_value);

        dialog = new MaterialDialog.Builder(getContext())
                .title(getTitle())
                .customView(layout, false)
                .positiveText(R.string.ok)
                .negativeText(R.string.cancel)
                .onPositive((dialog, which) -> applyZoomInput(zoomValue, dialog, which))
                .showListener((d) -> onDialogDismiss(zoomValue, d))
                .build();

        addZoomValidator(zoomValue);

        // Opens the soft keyboard together with the dialog, since the text field is the only
        // input.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        if (state != null) {
            dialog.onRestoreInstanceState(state);
        } else {
            // When restored, the field text comes from the dialog bundle; otherwise the cached
            // zoom is loaded with the cursor at the end.
            if (zoom > 0) {
                zoomValue.setText(String.valueOf(zoom)); // Load custom zoom from preference
                zoomValue.setSelection(zoomValue.getText().length()); // Move cursor to end
            }
        }

        dialog.show();
    }
}
