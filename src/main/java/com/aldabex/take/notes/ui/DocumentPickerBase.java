/*
 * Supplies two chooser targets for picking a document of a single MIME type: the in-app file
 * picker and the system ACTION_GET_CONTENT picker. The type comes from the "ARG_MIME_TYPE_KEY"
 * argument and falls back to "application/pdf" when there are no arguments or the key is absent.
 */
package com.aldabex.take.notes.ui;

import android.content.ComponentName;
import android.content.Intent;

import filepicker.MaterialFilePicker;

import java.util.List;

public abstract class DocumentPickerBase extends IntentChooserDialog {

    @Override
    public void populateTargets(List<ChooserTarget> targetList) {
        String mimeType = "application/pdf";
        if (getArguments() != null) {
            mimeType = getArguments().getString("ARG_MIME_TYPE_KEY", "application/pdf");
        }

        // The in-app picker opens at its default path, shows folders, allows only a single file to
        // be chosen, and uses a list rather than a grid.
        Intent dooIntent = new MaterialFilePicker.Builder()
                .setPath(MaterialFilePicker.getDefaultPath())
                .setType(mimeType)
                .setShowFolders(true)
                .setNewFile(true)
                .setSelectFile(true)
                .setSelectFolder(false)
                .setSelectMultiple(false)
                .setShowGrid(false)
                .createIntent(requireContext());

        targetList.add(new ChooserTarget(
                false,
                dooIntent
        ));

        Intent getIntent = new Intent(Intent.ACTION_GET_CONTENT);
        getIntent.setType(mimeType);
        getIntent.addCategory(Intent.CATEGORY_OPENABLE);
        // Extra read by the system document picker to show its advanced storage locations.
        getIntent.putExtra("android.content.extra.SHOW_ADVANCED", true);
        targetList.add(new ChooserTarget(
                false,
                getIntent
        ));
    }

    @Override
    public ComponentName[] getExcludedComponents() {
        return null;
    }
}
