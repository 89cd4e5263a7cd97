/*
 * Builds a duplicated note's name by filling the app's template string, using the untitled-note
 * string for a null or blank name.
 */
package com.aldabex.take.notes.ui

import com.aldabex.take.notes.R
import com.aldabex.take.notes.application.getAppContext

fun getDuplicateNoteName(rawName: String?): String = buildDuplicateName(rawName)

private fun buildDuplicateName(rawName: String?): String =
    getAppContext().run {
        val name = if (rawName.isNullOrBlank()) getString(R.string.untitled_note) else rawName
        getString(R.string.duplicate_note_name_template, name)
    }
