package com.aldabex.take.notes.preferences;

/**
 * A fragment for showing preferences.
 */
public class PreferencesFragmentDev extends BasePreferenceFragment {
}
