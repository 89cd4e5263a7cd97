package com.aldabex.notes.data.portable

/**
 * hash keys the stored content that copyInto transfers.
 */
data class Document(
  val hash: String,
  val noteId: String,
  val password: String?
)
