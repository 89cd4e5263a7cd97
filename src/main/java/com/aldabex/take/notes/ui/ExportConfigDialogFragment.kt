/*
 * Shows a dialog where the user picks an export scope (all pages or one page) and a file format,
 * then posts the chosen settings as an ExportConfigEvent on the default EventBus. newInstance
 * packs the page count, current index and format lock into a parcelable Args stored in the
 * fragment arguments, and the code reads them back by casting saveState() to Args. onCreateDialog
 * binds the custom view and wires three radio-group listeners, each of which ends in
 * updateControls so visibility and enabled states stay consistent. On the positive button,
 * onPositiveClick turns the scope into page numbers and buildConfig turns the checked format into
 * a NoteExporter.Config.
 */
package com.aldabex.take.notes.ui

import android.app.Dialog
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.core.view.children
import de.greenrobot.event.EventBus
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.aldabex.take.notes.R
import com.aldabex.take.notes.exporters.NoteExporter
import com.aldabex.take.notes.ui.utils.StateSaver
import com.aldabex.take.notes.ui.utils.getFragmentArgs
import app.databinding.DialogExportConfigBinding
import events.ExportConfigEvent

class ExportConfigDialogFragment : BaseDialogFragment(), StateSaver {
    /**
     * Assigned in onCreateDialog; any helper that reads it before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var binding: DialogExportConfigBinding
    override fun saveState(): Parcelable = getFragmentArgs()

    companion object {
        @JvmStatic
        fun newInstance(
            noteCount: Int,
            index: Int,
            isFormatLocked: Boolean
        ): ExportConfigDialogFragment {
            val bundleArgs = Args(
                noteCount = noteCount,
                index = index,
                isFormatLocked = isFormatLocked
            )
            // Created through the no-argument constructor; the values travel only in the arguments
            // Bundle under "FRAGMENT_ARGS", not in constructor fields.
            return ExportConfigDialogFragment::class.java.newInstance().apply {
                arguments = Bundle().apply { putParcelable("FRAGMENT_ARGS", bundleArgs) }
            }
        }

        @Suppress("UNUSED_PARAMETER")
        private fun onPositiveClick(
            fragment: ExportConfigDialogFragment,
            dialog: MaterialDialog,
            which: DialogAction
        ) {
            // All pages yields 0-based indices from 0 until noteCount, e.g. noteCount 3 gives [0,
            // 1, 2]; otherwise only the stored index is exported.
            val pageNums = if (fragment.binding.radioBtnAllPages.isChecked) {
                IntArray((fragment.saveState() as Args).noteCount) { it }
            } else {
                intArrayOf((fragment.saveState() as Args).index)
            }

            // The dialog does not export anything itself; the config reaches whoever is subscribed
            // to ExportConfigEvent on the default bus.
            EventBus.getDefault().post(
                ExportConfigEvent(
                    config = fragment.buildConfig(
                        pageNums = pageNums
                    )
                )
            )
        }

        @Suppress("UNUSED_PARAMETER")
        private fun onScopeChanged(
            fragment: ExportConfigDialogFragment,
            group: RadioGroup,
            checkedId: Int
        ) {
            fragment.updateControls()
        }

        @Suppress("UNUSED_PARAMETER")
        private fun onPdfNoteFormatChanged(
            fragment: ExportConfigDialogFragment,
            group: RadioGroup,
            checkedId: Int
        ) {
            // If a button was checked in this group, make sure the other group is unchecked
            if (fragment.isChecked(fragment.binding.radioBtnGroupFileFormatPdfNote)) {
                // The PDF/note and image groups together form one format choice split across two
                // RadioGroups. Clearing the other group fires that group's own listener with
                // nothing checked, so that nested call skips the clearing and only refreshes the
                // controls.
                if (fragment.isChecked(fragment.binding.radioBtnGroupFileFormatImage)) {
                    fragment.binding.radioBtnGroupFileFormatImage.clearCheck()
                }
            }
            fragment.updateControls()
        }

        @Suppress("UNUSED_PARAMETER")
        private fun onImageFormatChanged(
            fragment: ExportConfigDialogFragment,
            group: RadioGroup,
            checkedId: Int
        ) {
            // If a button was checked in this group, make sure the other group is unchecked
            if (fragment.isChecked(fragment.binding.radioBtnGroupFileFormatImage)) {
                if (fragment.isChecked(fragment.binding.radioBtnGroupFileFormatPdfNote)) {
                    fragment.binding.radioBtnGroupFileFormatPdfNote.clearCheck()
                }
            }
            fragment.updateControls()
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The listeners call companion functions, which take the fragment as an explicit argument.
        val fragment = this // for listeners

        val dialogBuilder = MaterialDialog.Builder(requireContext())
            .customView(
                R.layout.dialog_export_config,
                true
            )
            .title(R.string.share_dialog_title)
            .positiveText(R.string.share_dialog_share_btn)
            .negativeText(R.string.cancel)
            .onPositive { dialog, which ->
                onPositiveClick(fragment, dialog, which)
            }.build()

        // The custom view was set on the builder just above, so it is non-null here. binding must
        // be assigned before the listeners or updateControls can touch it.
        val view = dialogBuilder.customView!!
        binding = DialogExportConfigBinding.bind(view)

        // Setup dynamic controls
        binding.radioBtnGroupScope.setOnCheckedChangeListener { group: RadioGroup, checkedId: Int ->
            onScopeChanged(fragment, group, checkedId)
        }
        binding.radioBtnGroupFileFormatPdfNote.setOnCheckedChangeListener { group: RadioGroup, checkedId: Int ->
            onPdfNoteFormatChanged(fragment, group, checkedId)
        }
        binding.radioBtnGroupFileFormatImage.setOnCheckedChangeListener { group: RadioGroup, checkedId: Int ->
            onImageFormatChanged(fragment, group, checkedId)
        }

        // Applies the rules once for the layout's initial checked states, because the listeners
        // fire only on later changes.
        updateControls()

        // Despite its name, this holds the built MaterialDialog, which is returned as the
        // fragment's Dialog.
        return dialogBuilder
    }

    private fun buildConfig(pageNums: IntArray): NoteExporter.Config {
        // The checks run in this order and the first checked button wins. With no format checked,
        // error throws IllegalStateException, so the positive button depends on some format being
        // selected.
        return when {
            binding.radioBtnPdf.isChecked -> {
                NoteExporter.Config.Pdf(
                    pageNums = pageNums,
                    removePassword = false
                )
            }
            binding.radioBtnPng.isChecked -> {
                // zipped is true only when the option box is both shown and ticked; see
                // isOptionBoxChecked.
                NoteExporter.Config.Image.Png(
                    pageNums = pageNums,
                    zipped = isOptionBoxChecked()
                )
            }
            binding.radioBtnJpg.isChecked -> {
                NoteExporter.Config.Image.Jpg(
                    pageNums = pageNums,
                    zipped = isOptionBoxChecked()
                )
            }
            binding.radioBtnNote.isChecked -> {
                NoteExporter.Config.Note
            }
            else -> {
                error("No known file format selected")
            }
        }
    }

    private fun isChecked(group: RadioGroup): Boolean {
        // Every child of the group must be a RadioButton, otherwise the cast throws
        // ClassCastException.
        return group.children.map { it as RadioButton }.any { it.isChecked }
    }

    private fun isImageFormatChecked(): Boolean {
        return binding.radioBtnPng.isChecked || binding.radioBtnJpg.isChecked
    }

    private fun isOptionBoxChecked(): Boolean {
        // A hidden box counts as unchecked even if it was ticked earlier, so a stale tick cannot
        // zip a single-page or one-note export.
        if (binding.checkBoxImageOption.visibility == View.VISIBLE) {
            return binding.checkBoxImageOption.isChecked
        }
        return false
    }

    private fun updateControls() {
        val isScopeRangeSelected = binding.radioBtnAllPages.isChecked
        // Only visible if all pages are selected, there is more than one page and an image format is checked
        binding.checkBoxImageOption.visibility = if (
            isScopeRangeSelected
            && (saveState() as Args).noteCount > 1
            && isImageFormatChecked()
        ) View.VISIBLE else View.GONE

        // Disabled while the note format is selected
        binding.radioBtnSinglePage.isEnabled = !binding.radioBtnNote.isChecked

        // The note format is offered only for the all-pages scope and only when the caller did not
        // lock the format. For example, isFormatLocked true disables it whatever the scope.
        binding.radioBtnNote.isEnabled = binding.radioBtnAllPages.isChecked && !(saveState() as Args).isFormatLocked
    }

    @Suppress("PARCEL_CREATOR_FOR_NON_PARCELIZE_CLASS")
    private class Args(
        val noteCount: Int,
        val index: Int,
        val isFormatLocked: Boolean,
    ) : Parcelable {
        override fun describeContents() = 0

        /**
         * Fields are written in a fixed order that createFromParcel must read back in the same
         * order; the Boolean is stored as 1 or 0.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeInt(noteCount)
            dest.writeInt(index)
            dest.writeInt(if (isFormatLocked) 1 else 0)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<Args> = ArgsCreator()
        }
    }

    @Suppress("PARCEL_CREATOR_FOR_NON_PARCELIZE_CLASS")
    private class ArgsCreator : Parcelable.Creator<Args> {
        override fun createFromParcel(source: Parcel) =
            Args(
                noteCount = source.readInt(),
                index = source.readInt(),
                isFormatLocked = source.readInt() != 0
            )

        /**
         * Required by Parcelable.Creator; it returns an array of nulls of the requested size.
         */
        override fun newArray(size: Int): Array<Args?> =
            arrayOfNulls(size)
    }
}
