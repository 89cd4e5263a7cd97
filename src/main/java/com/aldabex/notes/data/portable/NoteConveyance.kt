/*
 * Copies one note, with its documents, pages and the images of each page, from a portable source
 * into this target and returns the id the note ends up with. The import strategy picks a transform
 * that either keeps the original ids or gives the note and its pages fresh UUIDs and timestamps.
 * The redacting variant also clears the name and view state. For each document, image and page,
 * the data is copied from the source store before its row is written. The note row is written
 * last, after all its pages.
 */
package com.aldabex.notes.data.portable

import com.aldabex.notes.data.RepoAccess.NoteEntry
import java.util.UUID
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.ensureActive

internal suspend fun PortableTarget.copyNoteFrom(
  source: PortableSource,
  noteId: String,
  strategy: NoteImportStrategy,
  progress: (suspend (current: Int, total: Int) -> Unit)?,
): String {
  // coroutineScope provides the ensureActive checks below and lets the skip branch leave early
  // with return@coroutineScope.
  return coroutineScope {
    val original = source.findNotebook(noteId)
    // require throws IllegalArgumentException when the source has no note with this id.
    require(original != null) {
      "Note ($noteId) not found in note provider."
    }

    val transform = when (strategy) {
      // When the target already holds the note, this returns the original noteId without copying
      // anything.
      NoteImportStrategy.CONFLICT_SKIP -> if (!noteExists(original)) Transform.NONE else return@coroutineScope noteId
      NoteImportStrategy.CONFLICT_OVERWRITE -> TODO()
      // Keeps the original ids when there is no conflict. Otherwise the copy gets a new id and
      // sits beside the existing note.
      NoteImportStrategy.CONFLICT_NEW -> {
        if (noteExists(original)) {
          Transform.NEW
        } else {
          Transform.NONE
        }
      }
      NoteImportStrategy.ALWAYS_NEW_REDACTED -> {
        Transform.NEW_REDACT
      }
    }

    val conveyedNotebook = original.transformNote(transform)
    val sourceStore = source.dataStore
    val target = mutableDataStore

    source.listFolders(original.id)
      .forEach { document ->
        ensureActive()
        target.copyDocument(sourceStore, document.hash)
        // Document rows are re-pointed at the conveyed note id, which differs from the original
        // only under NEW or NEW_REDACT.
        writeDocument(document.copy(noteId = conveyedNotebook.id))
      }

    ensureActive()
    val pages = source.listPages(original.id)
    // progress gets the zero-based index before each page. With 3 pages it sees (0,3), (1,3) and
    // (2,3), then (3,3) after the note row is written.
    pages.forEachIndexed { index, page ->
      progress?.invoke(index, pages.size)
      val conveyedPage = page.transformPage(conveyedNotebook.id, transform)

      // Each image is copied and written under the new page id before the page itself is copied.
      source.listStrokes(page.pageId)
        .forEach { image ->
          ensureActive()
          target.copyImage(sourceStore, image.hash)
          writeImage(image.copy(pageId = conveyedPage.pageId))
        }

      ensureActive()
      target.copyPage(sourceStore, page.pageId, conveyedPage.pageId)
      writePage(conveyedPage)
    }
    writeNote(conveyedNotebook)
    progress?.invoke(pages.size, pages.size)
    ensureActive()
    conveyedNotebook.id
  }
}

/**
 * NEW keeps the content but sets a fresh UUID and the current time for created and modified.
 * NEW_REDACT also blanks the name, unstars the note, resets uiMode to EDIT and sets currentPage to
 * 0. Password and version are kept in every case.
 */
private fun Note.transformNote(transform: Transform): Note = when (transform) {
  Transform.NONE -> this
  Transform.NEW -> {
    val timestamp = System.currentTimeMillis()
    copy(
      id = UUID.randomUUID().toString(),
      created = timestamp,
      modified = timestamp
    )
  }
  Transform.NEW_REDACT -> {
    val timestamp = System.currentTimeMillis()
    copy(
      id = UUID.randomUUID().toString(),
      name = "",
      created = timestamp,
      modified = timestamp,
      starred = false,
      uiMode = NoteEntry.UiMode.EDIT,
      currentPage = 0,
    )
  }
}

/**
 * Both new modes move the page to newNoteId with a fresh UUID and timestamps. NEW_REDACT also
 * resets the viewport to offset 0,0 and zoom 1, while NONE returns the page unchanged.
 */
private fun Page.transformPage(newNoteId: String, transform: Transform): Page = when (transform) {
  Transform.NONE -> this
  Transform.NEW -> {
    val timestamp = System.currentTimeMillis()
    copy(
      pageId = UUID.randomUUID().toString(),
      noteId = newNoteId,
      created = timestamp,
      modified = timestamp
    )
  }
  Transform.NEW_REDACT -> {
    val timestamp = System.currentTimeMillis()
    copy(
      pageId = UUID.randomUUID().toString(),
      noteId = newNoteId,
      created = timestamp,
      modified = timestamp,
      offsetX = 0.0f,
      offsetY = 0.0f,
      zoom = 1.0f
    )
  }
}
