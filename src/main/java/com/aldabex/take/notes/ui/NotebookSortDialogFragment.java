/*
 * Lets the user choose how notebooks are sorted and turns the stored preference string into a
 * numeric sort code. onCreateDialog preselects the item whose value matches the saved preference.
 * Picking an item stores that value and posts a NotebookSortOrderChangedEvent with the matching
 * code. getNotebookSortOrder reads the same code without a dialog. It uses its own preference key
 * and arrays but the same sort_by_*_val strings as the note sort dialog, so both produce identical
 * codes for identical choices.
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

import events.NotebookSortOrderChangedEvent;

import de.greenrobot.event.EventBus;

public class NotebookSortDialogFragment extends BaseDialogFragment {

    /**
     * Uses sort_notebooks_by_default_value when nothing has been stored under the notebook key.
     */
    public static int getNotebookSortOrder(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String sortString = prefs
                .getString(context.getString(R.string.pref_key_sort_notebooks_by),
                        context.getString(R.string.sort_notebooks_by_default_value));
        return notebookSortOrderFromValue(context, sortString);
    }

    /**
     * Returns the first index whose element equals value, or -1 if none does. A null element in
     * values would throw.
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
     * Codes are fixed per value: name 5/6, created 1/2 and modified 3/4, for ascending and
     * descending respectively. Any unmatched string yields 0. For example, the modified-descending
     * value returns 4.
     */
    public static int notebookSortOrderFromValue(Context context, String value) {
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
     * values[selected] relies on sort_notebooks_by_values and sort_notebooks_by_entries having the
     * same order and length. The code is derived from val because the apply() write may not have
     * completed. Returning true accepts the selection.
     */
    private boolean onNotebookSortSelected(String[] values,
                                   SharedPreferences prefs,
                                   MaterialDialog materialDialog,
                                   View view, int selected,
                                   CharSequence text) {
        String val = values[selected];
        prefs.edit().putString(getString(R.string.pref_key_sort_notebooks_by), val).apply();
        int sortOrder = notebookSortOrderFromValue(requireContext(), val);

        EventBus.getDefault().post(new NotebookSortOrderChangedEvent(sortOrder));
        return true;
    }

    public static NotebookSortDialogFragment newInstance() {
        return new NotebookSortDialogFragment();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(requireContext());
        String existingSortValue = prefs.getString(getString(R.string.pref_key_sort_notebooks_by), getString(R.string.sort_notebooks_by_default_value));
        String[] values = getResources().getStringArray(R.array.sort_notebooks_by_values);
        // If neither the stored value nor the default is in the array, item 0 is preselected
        // rather than passing -1 to the dialog.
        int currentIndex = indexOfValue(values, existingSortValue);
        if (currentIndex == -1) {
            currentIndex = indexOfValue(values, getString(R.string.sort_notebooks_by_default_value));
            if (currentIndex == -1) {
                currentIndex = 0;
            }
        }

        return new MaterialDialog.Builder(requireContext())
                .title(R.string.sort_notebooks_by_dialog_title)
                .items(R.array.sort_notebooks_by_entries)
                .itemsCallbackSingleChoice(currentIndex, (materialDialog, view, selected, text) ->
                        onNotebookSortSelected(values, prefs, materialDialog,
                                view, selected, text))
                .negativeText(R.string.cancel)
                .build();
    }
}
