/*
 * Database hands this to NotesDatabase for the page FitMode column; decode narrows the Long to Int
 * and looks the value up with FitMode.valueOf.
 */
package com.aldabex.notes.data.database

import com.aldabex.notes.data.RepoAccess
import com.squareup.sqldelight.ColumnAdapter

/**
 * Stores the fit mode as its integer value.
 */
internal object PageFitModeAdapter : ColumnAdapter<RepoAccess.PageEntry.FitMode, Long> {
    override fun encode(value: RepoAccess.PageEntry.FitMode): Long = value.value.toLong()
    override fun decode(databaseValue: Long): RepoAccess.PageEntry.FitMode = RepoAccess.PageEntry.FitMode.valueOf(databaseValue.toInt())
}
