/*
 * A preference choosing how a page is fitted on a two-finger double tap. Mode 0 defers to
 * DefaultZoomFixedSizePagePreference, modes 1 to 3 fit width, height or screen, and mode 4 uses a
 * custom zoom percent. Mode and zoom are stored as ints in shared preferences and mirrored in
 * fields. The static getFitMode and getZoomScale read the stored values directly, so callers need
 * no instance. The dialog's spinner positions match the mode numbers, a zoom field appears only at
 * position 4, and OK writes the choice and refreshes the summary.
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

public class TwoFingerDoubleTapFixedSizePagePreference extends DefaultZoomPreference {
	private final String modeKey;
	private final String zoomKey;
	/**
	 * Same numbering as the spinner positions, 0 to 4; defaults to 0.
	 */
	private int mode;
	/**
	 * Zoom percent, defaulting to 100; the summary shows it only in mode 4.
	 */
	private int zoom;

	public TwoFingerDoubleTapFixedSizePagePreference(final Context context) {
		this(context, null);
	}

	public TwoFingerDoubleTapFixedSizePagePreference(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		modeKey = getContext().getString(R.string.pref_key_two_finger_double_tap_fixed_size_page_mode);
		zoomKey = getContext().getString(R.string.pref_key_two_finger_double_tap_fixed_size_page_zoom);
		// prefs is inherited from the superclass; the fields are loaded before updateSummary so
		// the first summary matches the stored choice.
		mode = prefs.getInt(modeKey, 0);
		zoom = prefs.getInt(zoomKey, 100);
		updateSummary();
	}

	public static RepoAccess.PageEntry.FitMode getFitMode(final Context context) {
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		final int mode = getMode(context, prefs);

		switch (mode) {
			case 0:
				return DefaultZoomFixedSizePagePreference.getFitMode(context);
			case 1:
				return RepoAccess.PageEntry.FitMode.WIDTH;
			case 2:
				return RepoAccess.PageEntry.FitMode.HEIGHT;
			case 3:
				return RepoAccess.PageEntry.FitMode.SCREEN;
			case 4:
				// Mode 4, the custom zoom, has no fit, and any unknown stored value is treated the
				// same way.
				return RepoAccess.PageEntry.FitMode.NONE;
			default:
				return RepoAccess.PageEntry.FitMode.NONE;
		}
	}

	private static int getMode(final Context context, final SharedPreferences prefs) {
		return prefs.getInt(context.getString(R.string.pref_key_two_finger_double_tap_fixed_size_page_mode), 0);
	}

	public static float getZoomScale(final Context context) {
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		final int mode = getMode(context, prefs);

		switch (mode) {
			case 0:
				return DefaultZoomFixedSizePagePreference.getZoom(context);
			default:
				// Every non-zero mode, fit modes included, returns the stored percent as a scale,
				// e.g. 150 gives 1.5f.
				return getZoomValue(context, prefs) / 100.0f;
		}
	}

	private static int getZoomValue(final Context context, final SharedPreferences prefs) {
		return prefs.getInt(context.getString(R.string.pref_key_two_finger_double_tap_fixed_size_page_zoom), 100);
	}

	private void onDialogConfirmed(final Spinner spinner, final EditText zoomValue, final MaterialDialog dialog, final DialogAction which) {
		final int index = spinner.getSelectedItemPosition();

		switch (index) {
			case 0:
				setMode(0);
				break;
			case 1:
				setMode(1);
				break;
			case 2:
				setMode(2);
				break;
			case 3:
				setMode(3);
				break;
			case 4:
				// Choosing custom zoom stores mode 4 and the typed percent together in one edit.
				final String zoomStr = zoomValue.getText().toString();
				final int zoom = Integer.parseInt(zoomStr);
				setCustomZoom(zoom);
				break;
		}
	}

	private void onDialogDismissed(final DialogInterface dialogInterface) {
		// OK is disabled on dismissal; in the next showDialog the spinner listener enables it
		// again for the selected position.
		setPositiveEnabled(false);
	}

	private void setMode(final int mode) {
		this.mode = mode;
		// apply updates the in-memory preferences at once, so the static getters see the new mode
		// before the disk write finishes.
		prefs.edit().putInt(modeKey, this.mode).apply();
		updateSummary();
	}

	private void setCustomZoom(final int zoom) {
		this.zoom = zoom;
		mode = 4;
		prefs.edit().putInt(modeKey, mode).putInt(zoomKey, this.zoom).apply();
		updateSummary();
	}

	private void updateSummary() {
		switch (mode) {
			case 0:
				setSummary(R.string.pref_two_finger_double_tap_default_zoom);
				break;
			case 1:
				setSummary(R.string.zoom_fit_width);
				break;
			case 2:
				setSummary(R.string.zoom_fit_height);
				break;
			case 3:
				setSummary(R.string.zoom_fit_screen);
				break;
			case 4:
				// %% emits a literal percent sign, e.g. zoom 125 shows "125 %".
				setSummary(String.format("%d %%", zoom));
				break;
		}
	}

	@Override
	protected void showDialog(final Bundle savedInstanceState) {
		final LayoutInflater inflater = LayoutInflater.from(getContext());
		final View radioPanel = inflater.inflate(R.layout.dialog_pref_two_finger_double_tap_fixed_size_page, null);
		final InputMethodManager inputMethodManager = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		final Spinner spinner = (Spinner)radioPanel.findViewById(R.id.zoom_spinner);
		final View customZoomContainer = radioPanel.findViewById(R.id.custom_zoom_container);
		final EditText zoomValue = (EditText)radioPanel.findViewById(R.id.zoom_value);

		dialog = new MaterialDialog.Builder(getContext())
			.title(getTitle())
			.customView(radioPanel, false)
			.positiveText(R.string.ok)
			.negativeText(R.string.cancel)
			.onPositive((dialog, which) -> onDialogConfirmed(spinner, zoomValue, dialog, which))
			.dismissListener(dialogInterface -> onDialogDismissed(dialogInterface))
			.build();

		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(final AdapterView<?> adapterView, final View view, final int index, final long id) {
				// Position 4 reveals the zoom field, puts the cursor at its end and enables OK
				// only for a valid typed value; any other position hides the field and always
				// enables OK.
				if (index == 4) {
					customZoomContainer.setVisibility(View.VISIBLE);
					zoomValue.requestFocus();
					zoomValue.setSelection(zoomValue.getText().length());
					setPositiveEnabled(isValidZoom(zoomValue.getText().toString()));
					inputMethodManager.showSoftInput(zoomValue, InputMethodManager.SHOW_IMPLICIT);
				} else {
					customZoomContainer.setVisibility(View.GONE);
					setPositiveEnabled(true);
					inputMethodManager.hideSoftInputFromWindow(zoomValue.getWindowToken(), 0);
				}
			}

			@Override
			public void onNothingSelected(final AdapterView<?> adapterView) { }
		});
		addZoomValidator(zoomValue);

		// After recreation, the dialog's saved state is restored instead of seeding the views from
		// the fields.
		if (savedInstanceState != null)
			dialog.onRestoreInstanceState(savedInstanceState);
		else {
			switch (mode) {
				case 0:
					spinner.setSelection(0);
					customZoomContainer.setVisibility(View.GONE);
					break;
				case 1:
					spinner.setSelection(1);
					customZoomContainer.setVisibility(View.GONE);
					break;
				case 2:
					spinner.setSelection(2);
					customZoomContainer.setVisibility(View.GONE);
					break;
				case 3:
					spinner.setSelection(3);
					customZoomContainer.setVisibility(View.GONE);
					break;
				case 4:
					spinner.setSelection(4);
					customZoomContainer.setVisibility(View.VISIBLE);
					break;
			}

			// The field is prefilled with the current percent even in fit modes, so switching to
			// custom starts from the last stored zoom.
			if (zoom > 0) {
				zoomValue.setText(String.valueOf(zoom));
				zoomValue.setSelection(zoomValue.getText().length());
			}
		}

		dialog.show();
	}
}
