/*
 * Stores the default zoom for fixed-size pages as two ints in the default SharedPreferences: a
 * mode (0 fit width, 1 fit height, 2 fit screen, 3 custom) and a percentage. Static getters read
 * these keys directly, so callers need no instance: the mode maps to a FitMode and the percentage
 * to a float scale. The dialog shows a spinner, and choosing position 3 reveals a text field that
 * the base class validator checks. Pressing OK saves through applySelection. The mode and zoom
 * fields are cached copies loaded in the constructor, updated on each save and used for the
 * summary and to prefill the dialog.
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
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.aldabex.notes.data.RepoAccess;
import com.aldabex.take.notes.R;

/**
 * Preference to set the default zoom properties. If a custom value is used, it can be between
 * '10' and '1000'.
 *
 * 设置默认缩放属性的首选项。如果使用自定义值，则该值可以在“10”和“1000”之间。
 */
public class DefaultZoomFixedSizePagePreference extends DefaultZoomPreference {
    /**
     * Both keys come from string resources so the static readers and the instance use the same
     * names.
     */
    private final String modeKey;
    private final String zoomKey;
    private int mode;
    private int zoom;

    public DefaultZoomFixedSizePagePreference(Context context) {
        this(context, null);
    }

    public DefaultZoomFixedSizePagePreference(Context context, AttributeSet attrs) {
        super(context, attrs);

        modeKey = this.getContext().getString(R.string.pref_key_default_zoom_fixed_size_page_mode);
        zoomKey = this.getContext().getString(R.string.pref_key_default_zoom_fixed_size_page_zoom);

        // These defaults (2 and 100) must stay equal to the ones in readMode and readZoom, or the
        // summary and the static getters would disagree for a fresh install.
        mode = prefs.getInt(modeKey, 2); // 默认为 FIT SCREEN
        zoom = prefs.getInt(zoomKey, 100); // default to 100%

        updateSummary();
    }

    /**
     * @return Default zoom {@link com.aldabex.notes.data.RepoAccess.PageEntry.FitMode}
     */
    public static RepoAccess.PageEntry.FitMode getFitMode(Context context) {
        // Any stored value outside 0..3 falls to the default branch and yields NONE.
        int mode = readMode(context, PreferenceManager.getDefaultSharedPreferences(context));
        switch (mode) {
            case 0:
                return RepoAccess.PageEntry.FitMode.WIDTH;
            case 1:
                return RepoAccess.PageEntry.FitMode.HEIGHT;
            case 2:
                return RepoAccess.PageEntry.FitMode.SCREEN;
            case 3:
                // 自定义缩放没有FitMode等效项。自定义情况应使用{@link #getZoom（Context）}
                // Custom zoom has no FitMode equivalent. The custom case should use #getZoom(Context)
                return RepoAccess.PageEntry.FitMode.NONE;
            default:
                return RepoAccess.PageEntry.FitMode.NONE;
        }
    }

    private static int readMode(Context context, SharedPreferences prefs) {
        String modeKey = context.getString(R.string.pref_key_default_zoom_fixed_size_page_mode);
        return prefs.getInt(modeKey, 2);
    }

    /**
     * @return Default zoom as a float, where 1 means 100%
     */
    public static float getZoom(Context context) {
        int zoom = readZoom(context, PreferenceManager.getDefaultSharedPreferences(context));
        // The stored value is a percentage, e.g. 150 becomes 1.5f and 10 becomes 0.1f.
        return (float) zoom / 100;
    }

    private static int readZoom(Context context, SharedPreferences prefs) {
        String zoomKey = context.getString(R.string.pref_key_default_zoom_fixed_size_page_zoom);
        return prefs.getInt(zoomKey, 100);
    }

    /**
     * Spinner positions equal the stored mode numbers. Position 3 parses the text field, and
     * Integer.parseInt throws on non-numeric text, so this relies on OK being enabled only when
     * the validator accepts the text.
     */
    private void applySelection(Spinner zoomSpinner, EditText zoomValue, MaterialDialog dialog, DialogAction which) {
        int selection = zoomSpinner.getSelectedItemPosition();
        switch (selection) {
            case 0:
                saveMode(0); // FIT WIDTH
                break;
            case 1:
                saveMode(1); // FIT HEIGHT
                break;
            case 2:
                saveMode(2); // FIT SCREEN
                break;
            case 3:
                // saveCustomZoom also stores mode 3, so picking custom records both values.
                saveCustomZoom(Integer.parseInt(zoomValue.getText().toString()));
                break;
        }
    }

    private void onDialogDismiss(DialogInterface dialog) {
        setPositiveEnabled(false);
    }

    private void saveMode(int mode) {
        this.mode = mode;
        // Only the mode is written, so the last custom percentage stays stored and can prefill the
        // field next time. apply() persists asynchronously, but the field is set first so the
        // summary updates at once.
        prefs.edit()
                .putInt(modeKey, this.mode).apply();
        updateSummary();
    }

    private void saveCustomZoom(int zoom) {
        this.zoom = zoom;
        this.mode = 3;
        // Mode and zoom go in one editor, so both values are applied together.
        prefs.edit()
                .putInt(modeKey, this.mode)
                .putInt(zoomKey, this.zoom).apply();
        updateSummary();
    }

    private void updateSummary() {
        // An unknown mode leaves the summary as it was.
        switch (mode) {
            case 0:
                setSummary(R.string.zoom_fit_width); break;
            case 1:
                setSummary(R.string.zoom_fit_height); break;
            case 2:
                setSummary(R.string.zoom_fit_screen); break;
            case 3:
                // For example, zoom 150 shows "150 %"; %% prints a literal percent sign.
                setSummary(String.format("%d %%", zoom)); break;
        }
    }

    @Override
    protected void showDialog(Bundle state) {
        View layout = LayoutInflater.from(getContext())
                .inflate(R.layout.default_zoom_fixed_size_page_dialog, null);
        InputMethodManager imm = (InputMethodManager) getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        Spinner zoomSpinner = (Spinner) layout.findViewById(R.id.zoom_spinner);
        View customZoomContainer = layout.findViewById(R.id.custom_zoom_container);
        EditText zoomValue = (EditText) layout.findViewById(R.id.zoom_value);

        // The positive callback reads the spinner and text at press time, not at build time.
        dialog = new MaterialDialog.Builder(getContext())
                .title(getTitle())
                .customView(layout, false)
                .positiveText(R.string.ok)
                .negativeText(R.string.cancel)
                .onPositive((dialog, which) -> applySelection(zoomSpinner, zoomValue, dialog, which))
                .dismissListener(this::onDialogDismiss)
                .build();

        // Picking custom shows the field, focuses it with the cursor at the end, sets OK from the
        // current text and asks for the keyboard. Any other choice hides the field and keyboard
        // and enables OK.
        zoomSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position == 3) {
                    customZoomContainer.setVisibility(View.VISIBLE);
                    zoomValue.requestFocus();
                    zoomValue.setSelection(zoomValue.getText().length()); // 将光标移到末尾
                    setPositiveEnabled(isValidZoom(zoomValue.getText().toString()));
                    imm.showSoftInput(zoomValue, InputMethodManager.SHOW_IMPLICIT);
                } else {
                    customZoomContainer.setVisibility(View.GONE);
                    setPositiveEnabled(true);
                    imm.hideSoftInputFromWindow(zoomValue.getWindowToken(), 0);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });

        addZoomValidator(zoomValue);

        // After recreation the dialog's own saved bundle is restored instead of resetting the
        // spinner from the cached mode.
        if (state != null) {
            dialog.onRestoreInstanceState(state);
        } else {
            switch (mode) {
                case 0: zoomSpinner.setSelection(0); customZoomContainer.setVisibility(View.GONE); break;
                case 1: zoomSpinner.setSelection(1); customZoomContainer.setVisibility(View.GONE); break;
                case 2: zoomSpinner.setSelection(2); customZoomContainer.setVisibility(View.GONE); break;
                case 3: zoomSpinner.setSelection(3); customZoomContainer.setVisibility(View.VISIBLE); break;
            }

            // The field is prefilled even when the mode is not custom, so switching to custom
            // shows the last saved percentage; a stored value of 0 or below is not shown.
            if (zoom > 0) {
                zoomValue.setText(String.valueOf(zoom)); // 从首选项加载自定义缩放
                zoomValue.setSelection(zoomValue.getText().length()); // 将光标移到末尾
            }
        }

        dialog.show();
    }
}
