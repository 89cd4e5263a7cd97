/*
 * Stores the zoom used for a two-finger double tap on an infinite page as a mode code and a custom
 * zoom percent in shared preferences. showDialog maps the stored mode to a spinner position. On
 * OK, saveSelection maps the position back and writes it through saveMode or saveCustomZoom, and
 * both refresh the summary. The static getFitMode and getZoomFactor read the same keys for callers
 * that have no instance, and they defer to DefaultZoomInfinitePagePreference in mode 0. Custom
 * zoom is the last spinner entry but is stored as code 1, so the two orders differ.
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

public class TwoFingerDoubleTapInfinitePagePreference extends DefaultZoomPreference {
    /**
     * Field initializers run after the superclass constructor, so getContext() and prefs are
     * usable here. They also run before updateSummary() in the constructor, so mode and zoom are
     * already loaded by then.
     */
    private final String modeKey = getContext().getString(R.string.pref_key_two_finger_double_tap_infinite_page_mode);
	private final String zoomKey = getContext().getString(R.string.pref_key_two_finger_double_tap_infinite_page_zoom);

    /** Stored mode: 0 = default zoom, 1 = custom zoom, 2 = fit width, 3 = fit height, 4 = fit screen */
    private int mode = prefs.getInt(modeKey, 0);

    /** Custom zoom in percent, used when the mode is 1 */
    private int zoom = prefs.getInt(zoomKey, 100);

    public TwoFingerDoubleTapInfinitePagePreference(Context context) {
		this(context, null);
	}

	public TwoFingerDoubleTapInfinitePagePreference(Context context, AttributeSet attrs) {
		super(context, attrs);
        updateSummary();
	}

	/**
	 * Static versions of the mode and zoom fields that read the same keys with the same defaults,
	 * 0 and 100.
	 */
	private static int getModeSetting(Context context, SharedPreferences prefs) {
	    return prefs.getInt(context.getString(R.string.pref_key_two_finger_double_tap_infinite_page_mode), 0);
    }

	private static int getZoomSetting(Context context, SharedPreferences prefs) {
        return prefs.getInt(context.getString(R.string.pref_key_two_finger_double_tap_infinite_page_zoom), 100);
    }

    public static RepoAccess.PageEntry.FitMode getFitMode(Context cxt) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(cxt);

        // For example, stored mode 2 returns WIDTH. A value outside 0 to 4, such as 7, matches no
        // case and returns NONE.
        switch (getModeSetting(cxt, prefs)) {
            case 0:
                return DefaultZoomInfinitePagePreference.getFitMode(cxt);
            case 1:
                return RepoAccess.PageEntry.FitMode.NONE;
            case 2:
                return RepoAccess.PageEntry.FitMode.WIDTH;
            case 3:
                return RepoAccess.PageEntry.FitMode.HEIGHT;
            case 4:
                return RepoAccess.PageEntry.FitMode.SCREEN;
        }

        return RepoAccess.PageEntry.FitMode.NONE;
    }

    public static float getZoomFactor(Context cxt) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(cxt);
        int modeSetting = getModeSetting(cxt, prefs);

        // For example, custom mode 1 with a stored zoom of 150 returns 1.5f. Modes 2 to 4 also
        // return the stored zoom divided by 100, which is 1.0f with the default of 100.
        if (modeSetting == 0) {
            return DefaultZoomInfinitePagePreference.getZoom(cxt);
        } else {
            int zoomFactor = getZoomSetting(cxt, prefs);
            return zoomFactor / 100f;
        }
    }

    private void onDialogDismissed(@SuppressWarnings("unused") DialogInterface di) {
        // Runs on every dismissal, whether by OK or Cancel.
        setPositiveEnabled(false);
    }

    /**
     * Look at the current spinner selection and set appropriate preferences
     */
    private void saveSelection(Spinner mode_spinner, EditText zoom_value, MaterialDialog dialog, DialogAction e) {
        //noinspection SwitchIntDef
        switch (mode_spinner.getSelectedItemPosition()) {
            // Spinner positions map to stored codes as 0→0, 1→2, 2→3 and 3→4. Position 4 is custom
            // zoom, which saveCustomZoom stores as mode 1 along with the typed percent.
            case 0:
                saveMode(0);
                break;
            case 1:
                saveMode(2);
                break;
            case 2:
                saveMode(3);
                break;
            case 3:
                saveMode(4);
                break;
            case 4:
                // Reached only through OK, and for position 4 the spinner listener enables OK only
                // when isValidZoom accepts the field's text.
                saveCustomZoom(Integer.parseInt(zoom_value.getText().toString()));
                break;
        }
    }

    /** Save the mode and update summary */
    private void saveMode(int newMode) {
        // The field is updated first so that updateSummary reads the new mode. apply() writes the
        // preference asynchronously.
        mode = newMode;
		prefs.edit().putInt(modeKey, mode).apply();
		updateSummary();
	}

	private void saveCustomZoom(int newZoom) {
	    zoom = newZoom;
		// Choosing a custom zoom always forces mode 1, and both keys go into a single edit so the
		// stored mode and zoom are written together.
		mode = 1;
		prefs.edit().putInt(modeKey, mode).putInt(zoomKey, zoom).apply();
		updateSummary();
	}

	private void updateSummary() {
	    //noinspection SwitchIntDef
        switch (mode) {
            // A mode outside 0 to 4 matches no case and leaves the previous summary as it was.
            case 0:
                setSummary(R.string.pref_two_finger_double_tap_default_zoom);
                break;
            case 1:
                // For example, a zoom of 150 gives "150 %", since %% writes a literal percent
                // sign.
                setSummary(String.format("%d %%", zoom));
                break;
            case 2:
                setSummary(R.string.zoom_fit_width);
                break;
            case 3:
                setSummary(R.string.zoom_fit_height);
                break;
            case 4:
                setSummary(R.string.zoom_fit_screen);
                break;
        }
	}
	
	@Override
    @SuppressWarnings("deprecation")
	protected void showDialog(Bundle state) {
	    final View container = LayoutInflater.from(getContext())
	            .inflate(R.layout.dialog_pref_two_finger_double_tap_infinite_page, null);

        final InputMethodManager imm = (InputMethodManager) getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);

        final Spinner modeSpinner = (Spinner) container.findViewById(R.id.zoom_spinner);
        final View customZoomContainer = container.findViewById(R.id.custom_zoom_container);
        final EditText customZoomField = (EditText) container.findViewById(R.id.zoom_value);

        // OK calls saveSelection with the spinner and field captured from this layout. Any
        // dismissal calls onDialogDismissed.
        dialog = new MaterialDialog.Builder(getContext()).title(getTitle()).customView(container, false).positiveText(R.string.ok).negativeText(R.string.cancel).onPositive((dialog, e) -> saveSelection(modeSpinner, customZoomField, dialog, e)).dismissListener((di) -> onDialogDismissed(di)).build();
		
		modeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			    // Position 4 shows the custom field, focuses it with the caret at the end, enables
			    // OK only for valid text and asks for the keyboard. Every other position hides the
			    // field, enables OK and hides the keyboard.
			    if (position == 4) {
                    customZoomContainer.setVisibility(View.VISIBLE);
                    customZoomField.requestFocus();
                    customZoomField.setSelection(customZoomField.getText().length());
                    setPositiveEnabled(isValidZoom(customZoomField.getText().toString()));
					imm.showSoftInput(customZoomField, InputMethodManager.SHOW_IMPLICIT);

                } else {
                    customZoomContainer.setVisibility(View.GONE);
                    setPositiveEnabled(true);
                    imm.hideSoftInputFromWindow(customZoomField.getWindowToken(), 0);
                }
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			    // Nothing
			}

        });

        addZoomValidator(customZoomField);

        // When a saved state exists, the dialog restores its own view state and the preset
        // selection below is skipped.
        if (state != null) {
            dialog.onRestoreInstanceState(state);

        } else {
            // This reverses the saveSelection mapping. For example, mode 3 selects position 2 and
            // mode 1 selects position 4 with the field shown.
            switch (mode) {
                case 0:
                    modeSpinner.setSelection(0);
                    customZoomContainer.setVisibility(View.GONE);
                    break;
                case 1:
                    modeSpinner.setSelection(4);
                    customZoomContainer.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    modeSpinner.setSelection(1);
                    customZoomContainer.setVisibility(View.GONE);
                    break;
                case 3:
                    modeSpinner.setSelection(2);
                    customZoomContainer.setVisibility(View.GONE);
                    break;
                case 4:
                    modeSpinner.setSelection(3);
                    customZoomContainer.setVisibility(View.GONE);
                    break;
            }

            // The field is filled with the stored zoom even when the mode is not custom, so
            // switching to custom starts from the last saved percent, which is 100 by default.
            if (zoom > 0) {
                customZoomField.setText(String.valueOf(zoom));
                customZoomField.setSelection(customZoomField.getText().length());
            }
        }

	    dialog.show();
	}

}
