/*
 * Lets the user choose how notes are sorted and turns the stored preference string into a numeric
 * sort code. The dialog reads the saved string, finds its position in sort_notes_by_values to
 * preselect an item, and on a pick writes the chosen value back and posts a
 * NoteSortOrderChangedEvent carrying the code from noteSortOrderFromValue. getNoteSortOrder gives
 * other code the same code without showing the dialog. The values array and the
 * sort_notes_by_entries array are indexed in parallel, so their orders must match.
 */
package com.aldabex.take.notes.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.aldabex.take.notes.R;

import events.NoteSortOrderChangedEvent;

import de.greenrobot.event.EventBus;

public class NoteSortDialogFragment extends BaseDialogFragment {

    /**
     * Falls back to sort_notes_by_default_value when the key has never been written.
     */
    public static int getNoteSortOrder(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String sortString = prefs
                .getString(context.getString(R.string.pref_key_sort_notes_by),
                        context.getString(R.string.sort_notes_by_default_value));
        return noteSortOrderFromValue(context, sortString);
    }

    /**
     * Linear search using equals on each element, so elements must not be null. Returns -1 when
     * the value is absent or the array is empty.
     */
    private static int indexOfValue(Object[] values, Object value) {
        for (int i = 0; i < values.length; i++) {
            if (values[i].equals(value)) {
                return i;
            }
        }
        // Not found
        return -1;
    }

    /**
     * Compares value against each sort resource string. For example, the name-ascending value
     * gives 5 and the created-descending value gives 2. Any other string, such as a stored value
     * that no longer matches, gives 0. value must be non-null because equals is called on it.
     */
    public static int noteSortOrderFromValue(Context context, String value) {
        if (value.equals(context.getString(R.string.sort_by_name_asc_val))) {
            return 5;
        } else if (value.equals(context.getString(R.string.sort_by_name_desc_val))) {
            return 6;
        } else if (value.equals(context.getString(R.string.sort_by_created_asc_val))) {
            return 1;
        } else if (value.equals(context.getString(R.string.sort_by_created_desc_val))) {
            return 2;
        } else if (value.equals(context.getString(R.string.sort_by_modified_asc_val))) {
            return 3;
        } else if (value.equals(context.getString(R.string.sort_by_modified_desc_val))) {
            return 4;
        }

        return 0;
    }

    /**
     * selected is a position in the entries list and is used directly as an index into values. The
     * event's code comes from val rather than from prefs, because apply() writes asynchronously.
     * Returning true lets MaterialDialog keep the new choice checked.
     */
    private boolean onNoteSortSelected(String[] values,
                                   SharedPreferences prefs,
                                   MaterialDialog materialDialog,
                                   View view, int selected,
                                   CharSequence text) {
        String val = values[selected];

        prefs.edit().putString(getString(R.string.pref_key_sort_notes_by), val).apply();
        int sortOrder = noteSortOrderFromValue(requireContext(), val);

        EventBus.getDefault().post(new NoteSortOrderChangedEvent(sortOrder));
        return true;
    }

    public static NoteSortDialogFragment newInstance() {
        return new NoteSortDialogFragment();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(requireContext());
        String existingSortValue = prefs.getString(getString(R.string.pref_key_sort_notes_by), getString(R.string.sort_notes_by_default_value));
        String[] values = getResources().getStringArray(R.array.sort_notes_by_values);
        // Preselection falls back in order: the stored value, then the default value, then index
        // 0. So a stored value missing from the array still opens the dialog on a valid item.
        int currentIndex = indexOfValue(values, existingSortValue);
        if (currentIndex == -1) {
            currentIndex = indexOfValue(values, getString(R.string.sort_notes_by_default_value));
            if (currentIndex == -1) {
                currentIndex = 0;
            }
        }

        return new MaterialDialog.Builder(requireContext())
                .title(R.string.sort_notes_by_dialog_title)
                .items(R.array.sort_notes_by_entries)
                .itemsCallbackSingleChoice(currentIndex, (materialDialog, view, selected, text) ->
                        onNoteSortSelected(values, prefs, materialDialog, view,selected, text))
                .negativeText(R.string.cancel)
                .build();
    }
}
