package com.aldabex.take.notes.binding.viewmodel

/** What a note is exported as: a PDF or the app's own note file. */
enum class ExportFormat {
    PDF,
    NOTE,
}
