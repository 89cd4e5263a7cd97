/*
 * Chooses one export progress title from three phase flags and the export format fixed at
 * construction.
 */
package com.aldabex.take.notes.ui

import android.content.Context
import com.aldabex.take.notes.R
import com.aldabex.take.notes.binding.viewmodel.ExportFormat

class ExportProgressTextProvider(
    private val context: Context,
    private val format: ExportFormat) {
    fun getProgressText(
        preparing: Boolean,
        savingToFile: Boolean,
        sharing: Boolean,
    ): CharSequence {
        // The flags are tested in order and the first true one wins, so preparing=true with
        // sharing=true gives the preparing title.
        val title: CharSequence = if (preparing) {
            context.getText(R.string.export_progress_preparing_title)
        } else if (savingToFile) {
            context.getText(R.string.export_progress_saving_title)
        } else if (sharing) {
            context.getText(R.string.export_progress_ready_to_share)
        } else {
            // This runs only when all three flags are false. The when has no else, so it must
            // cover every ExportFormat value to compile.
            val formatName = when (format) {
                ExportFormat.PDF -> context.getString(R.string.file_type_name_pdf)
                ExportFormat.NOTE -> context.getString(R.string.file_type_name_note)
            }
            context.getString(R.string.export_progress_exporting_title, formatName)
        }
        return title
    }
}
