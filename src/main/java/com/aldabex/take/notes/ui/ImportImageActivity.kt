/*
 * Handles an image shared by ACTION_SEND when AbstractApp.canImport allows it: it opens the note
 * editor with an import intent for "unfiled_notes" and the default page config, logs the event,
 * and finishes on every path.
 */
package com.aldabex.take.notes.ui

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import com.aldabex.take.notes.R
import com.aldabex.take.notes.application.AbstractApp
import com.aldabex.take.notes.ui.utils.PageConfigUtils
import com.aldabex.take.notes.utils.AnalyticsEvents

/**
 * This activity will import an image into a new note and open the editor.
 */
class ImportImageActivity : BaseActivity() {
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle("")

        setContentView(R.layout.indeterminate_progress_center)

        // A recreated instance finishes without importing again.
        if (savedInstanceState != null) {
            finish()
            return
        }

        val intent = intent

        if (AbstractApp.canImport(this)) {
            if (Intent.ACTION_SEND == intent.action) {
                val type = intent.type
                // The MIME check is a prefix match: "image/png" passes, while "application/pdf" or
                // a null type is ignored silently.
                if (type != null && type.startsWith("image/")) {
                    val input = intent.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)
                    if (input != null) {
                        val openIntent = NoteEditorActivity.createImportIntent(
                            this, null, "unfiled_notes",
                            PageConfigUtils.getDefaultPageConfig(), input
                        )
                        openIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)

                        startActivity(openIntent)
                        AnalyticsEvents.logEventParam("Import image", "method", "system intent")
                    }
                }
            }
        }
        // Reached on every branch, so the activity never stays open after handing off or ignoring
        // the intent.
        finish()
    }
}
