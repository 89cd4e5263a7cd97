package com.aldabex.take.notes.ui.bus

import java.io.File

/**
 * Carries the exported files, their MIME types (may be null) and whether to share or print them.
 */
class ExportFinishedEvent(@JvmField val files: List<File>, @JvmField val action: Action, @JvmField val mimeTypes: Array<String>?) {
    enum class Action {
        SHARE, PRINT
    }
}
