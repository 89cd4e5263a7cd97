/*
 * A list preference choosing finger or pen as the primary input, backed by the enable-active-pen
 * boolean preference rather than its own saved value. onSetInitialValue ignores the restore flag
 * and default and picks pen or finger from that boolean. Each real value change rebuilds a summary
 * with the chosen name in bold and writes the boolean back. Entry labels are format strings,
 * filled with the active pen's title at construction.
 */
package com.aldabex.take.notes.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.util.AttributeSet;

import com.aldabex.take.notes.R;
import com.aldabex.take.notes.utils.AppUtils;

public class PrimaryInputMethodListPreference extends PapyrusListPreference {
	/**
	 * Cached so getSummary returns the styled text set by setSummary, including the bold span from
	 * buildSummary.
	 */
	private CharSequence summaryText;

	public enum InputMethod {
		FINGER,
		PEN
	}

	public PrimaryInputMethodListPreference(final Context context) {
		super(context);
		init();
	}

	public PrimaryInputMethodListPreference(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public InputMethod getInputMethod() {
		return parseInputMethod(getValue());
	}

	@Override
	public CharSequence getSummary() {
		return summaryText;
	}

	public InputMethod parseInputMethod(final String valueStr) {
		if (getStringById(R.string.pref_primary_input_method_finger).equals(valueStr))
			return InputMethod.FINGER;

		if (getStringById(R.string.pref_primary_input_method_pen).equals(valueStr))
			return InputMethod.PEN;

		// Any other value, including null, maps to null.
		return null;
	}

	@Override
	protected void onSetInitialValue(final boolean restoreValue, final Object defaultValue) {
		final SharedPreferences prefs = getSharedPreferences();
		final String value = getStringById(prefs.getBoolean(getStringById(R.string.pref_key_enable_active_pen), false)
			? R.string.pref_primary_input_method_pen
			: R.string.pref_primary_input_method_finger);

		setValue(value);
	}

	@Override
	public void setSummary(final CharSequence summary) {
		super.setSummary(summary);
		this.summaryText = summary;
	}

	@Override
	public void setValue(final String value) {
		final String currentValue = getValue();
		super.setValue(value);

		// TextUtils.equals treats two nulls as equal; only a differing value rebuilds the summary
		// and rewrites the boolean, so picking the current option again writes nothing.
		if (!TextUtils.equals(currentValue, value)) {
			final InputMethod inputMethod = parseInputMethod(value);
			setSummary(buildSummary(inputMethod));

			final boolean enableActivePen = inputMethod == InputMethod.PEN;
			final SharedPreferences prefs = getSharedPreferences();
			prefs.edit().putBoolean(getStringById(R.string.pref_key_enable_active_pen), enableActivePen).apply();
		}
	}

	private CharSequence buildSummary(final InputMethod inputMethod) {
		String inputMethodDisplayedName = "";

		switch (inputMethod) {
			case FINGER:
				inputMethodDisplayedName = getStringById(R.string.pref_primary_input_method_summary_option_finger);
				break;
			case PEN:
				inputMethodDisplayedName = AppUtils.getActivePenShortName(getContext());
				break;
		}

		final String label = getFormattedString(R.string.pref_primary_input_method_summary, inputMethodDisplayedName);
		final SpannableString summary = new SpannableString(label);
		// The bold span covers the first occurrence of the name, e.g. label "Primary input: Pen"
		// with name "Pen" gives start 15 and end 18.
		final int start = label.indexOf(inputMethodDisplayedName);
		final int end = start + inputMethodDisplayedName.length();
		summary.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		return summary;
	}

	private String getStringById(final int resourceId) {
		return getContext().getString(resourceId);
	}

	private String getFormattedString(final int resourceId, final Object... formatArgs) {
		return getContext().getString(resourceId, formatArgs);
	}

	private void init() {
		updateEntries();
	}

	private void updateEntries() {
		final CharSequence[] entries = getEntries();

		if (entries != null) {
			// Entries are rewritten in place, so a placeholder in each label becomes the pen
			// title; labels without one come back unchanged, and a null array is skipped.
			for (int i = 0; i < entries.length; i++) {
				final String unformattedText = entries[i].toString();
				final String formattedText = String.format(unformattedText, AppUtils.getActivePenTitle(getContext()));
				entries[i] = formattedText;
			}
		}
	}
}
