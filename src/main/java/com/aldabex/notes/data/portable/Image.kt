package com.aldabex.notes.data.portable

/**
 * hash keys the stored content; pageId links the image to its page.
 */
data class Image(
  val hash: String,
  val pageId: String
)
