package com.aldabex.take.notes.ui.bus

import java.io.File

/**
 * Carries the exported files and whether to share or print them; paths may be null.
 */
class ExportFinishedEvent(val files: List<File>, val action: Action, val paths: Array<String>?) {
    enum class Action {
        SHARE, PRINT
    }
}
