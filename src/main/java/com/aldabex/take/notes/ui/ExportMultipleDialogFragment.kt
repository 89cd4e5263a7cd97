/*
 * Runs a bulk export of either a notebook or a set of notes, shows its progress, and lets the user
 * toggle sharing, cancel, or share the result. The factory methods pack the format and target into
 * a parcelable Args bundle. onCreateDialog reads those arguments back through saveState, binds the
 * view model to the layout, wires the click listeners and observers, and then starts the export.
 * From then on the view model drives the UI: shareToggle rotates the arrow icon, and dismissEvent
 * closes the dialog.
 */
package com.aldabex.take.notes.ui

import android.animation.ObjectAnimator
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import androidx.fragment.app.viewModels
import app.databinding.ExportMultipleDialogBinding
import com.afollestad.materialdialogs.MaterialDialog
import com.aldabex.take.notes.R
import com.aldabex.take.notes.binding.viewmodel.ExportFormat
import com.aldabex.take.notes.binding.viewmodel.ExportMultipleDialogViewModel
import com.aldabex.take.notes.ui.utils.StateSaver
import com.aldabex.take.notes.ui.utils.getFragmentArgs
import kotlinx.parcelize.Parcelize

class ExportMultipleDialogFragment : BaseDialogFragment(), StateSaver {

    private val viewModel: ExportMultipleDialogViewModel by viewModels()

    /**
     * Both factories store a single Args under the same key, setting either noteIds or notebookId
     * and leaving the other null.
     */
    companion object Factory {
        fun newInstanceForNotebook(
            format: ExportFormat,
            notebookId: String
        ): ExportMultipleDialogFragment {
            return ExportMultipleDialogFragment().apply {
                arguments = Bundle().apply {
                    putParcelable("FRAGMENT_ARGS", Args(format = format, notebookId = notebookId))
                }
            }
        }

        @JvmStatic
        fun newInstanceForNotes(
            format: ExportFormat,
            noteIds: Set<String>
        ): ExportMultipleDialogFragment {
            return ExportMultipleDialogFragment().apply {
                arguments = Bundle().apply {
                    putParcelable("FRAGMENT_ARGS", Args(format = format, noteIds = noteIds))
                }
            }
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): MaterialDialog {
        val builder = MaterialDialog.Builder(requireContext())

        val binding: ExportMultipleDialogBinding =
            ExportMultipleDialogBinding.inflate(layoutInflater, null, false).apply {
                // The progress text takes its format from the fragment arguments, so a fragment
                // built without a factory fails here, before any export starts.
                setListener(ExportProgressTextProvider(requireContext(), (saveState() as Args).format))
                setViewModel(this@ExportMultipleDialogFragment.viewModel)
                // The lifecycle owner lets the layout's LiveData bindings refresh as the view
                // model changes.
                lifecycleOwner = this@ExportMultipleDialogFragment
            }
        // Back presses and outside touches cannot close the dialog mid-export; closing goes
        // through the dismiss event observer.
        isCancelable = false

        // Set listeners.
        binding.progressContainer.setOnClickListener(::onTopActionClick)
        binding.cancelButton.setOnClickListener(::onMiddleActionClick)
        binding.shareButton.setOnClickListener(::onBottomActionClick)

        // Watch changes to share toggle.
        viewModel.shareToggle.observe(this) { animateArrow(binding, it) }

        // Watch dismiss events.
        viewModel.dismissEvent.observe(this) { onDismiss(it) }

        // Set adapters.
        binding.formatList.adapter = BindingListAdapter(this)

        // Start export.
        val args = saveState() as Args
        // noteIds wins if both are set; a notebook instance has null noteIds, so the notebook
        // branch runs, and if both are null, dialog creation throws.
        if (args.noteIds != null) {
            viewModel.exportNotes(args.format, args.noteIds)
        } else if (args.notebookId != null) {
            viewModel.exportNotebook(args.format, args.notebookId)
        } else {
            throw IllegalArgumentException("Missing Notebook or Notes to bulk export")
        }

        // Passing false keeps MaterialDialogs from wrapping the custom view in a scroll view.
        return builder.customView(binding.root, false).build()
    }

    // region Callbacks
    private fun onTopActionClick(view: View) = viewModel.toggleShareEnabled()

    private fun onMiddleActionClick(view: View) = viewModel.cancel()

    private fun onBottomActionClick(view: View) = viewModel.share()
    // endregion

    // region LiveData Observers
    private fun animateArrow(binding: ExportMultipleDialogBinding, show: Boolean) {
        if (show) {
            // The rotation animates from the current angle, so each toggle flips the icon between
            // 0 and 180 degrees.
            ObjectAnimator.ofFloat(binding.closeIcon, "rotation", 180F).start()
        } else {
            ObjectAnimator.ofFloat(binding.closeIcon, "rotation", 0F).start()
        }
    }

    /**
     * Every dismiss value, null included, closes the dialog, and only NOTHING_TO_EXPORT adds a
     * toast first.
     */
    private fun onDismiss(dismiss: ExportMultipleDialogViewModel.Dismiss?) {
        if (dismiss == ExportMultipleDialogViewModel.Dismiss.NOTHING_TO_EXPORT) {
            showLongToast(R.string.export_error_nothing_to_export)
        }

        this.dismiss()
    }
    // endregion

    override fun saveState(): Parcelable? = getFragmentArgs()

    /**
     * saveState returns these arguments, which carry the format and one export target.
     */
    @Parcelize
    private data class Args(
        val format: ExportFormat,
        val noteIds: Set<String>? = null,
        val notebookId: String? = null
    ) : Parcelable
}
