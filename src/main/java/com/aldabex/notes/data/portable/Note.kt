package com.aldabex.notes.data.portable

import com.aldabex.notes.data.RepoAccess.NoteEntry

/**
 * Fields match the notes columns other than _id and trashed.
 */
data class Note(
  val id: String,
  val name: String,
  val created: Long,
  val modified: Long,
  val starred: Boolean,
  val uiMode: NoteEntry.UiMode,
  val currentPage: Int,
  val password: String?,
  val version: Int
)
