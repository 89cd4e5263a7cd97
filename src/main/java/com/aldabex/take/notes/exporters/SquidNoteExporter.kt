/*
 * Exports one note as an archive. The note is copied from the repository's portable source into a
 * fresh portable database and file store inside a throwaway cache directory, a note-info file is
 * written beside them, and all of it is zipped into the target file. The flow forwards page-copy
 * progress, then Completed, then a success listing the target file. Any exception along the way
 * becomes a failure emission through catch.
 */
package com.aldabex.take.notes.exporters

import app.database.DatabaseFactory
import com.aldabex.notes.data.portable.NoteImportStrategy
import com.aldabex.notes.data.portable.PortableSource
import com.aldabex.notes.data.portable.copyNoteFrom
import com.aldabex.notes.data.store.FileDataStore
import com.aldabex.take.notes.application.getAppContext
import com.aldabex.take.notes.application.getRepo
import com.aldabex.take.notes.database.portable.DatabasePortableWriter
import com.aldabex.take.notes.database.portable.NoteInfo
import com.aldabex.take.notes.database.portable.encodeNoteInfo
import com.aldabex.take.notes.database.portable.writeNoteArchive
import com.aldabex.take.notes.exporters.NoteExporter.Config
import com.aldabex.take.notes.exporters.NoteExporter.ExportProgress
import com.aldabex.take.notes.exporters.NoteExporter.ExportResult
import com.aldabex.takenotes.data.NoteDocument
import java.io.File
import java.util.UUID
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import outcome.ExportOutcome
import outcome.OutcomeFailure
import outcome.OutcomeProgress
import outcome.OutcomeSuccess

object SquidNoteExporter : NoteExporter<Config.Note> {
    override fun export(
        config: Config.Note,
        note: NoteDocument,
        file: File
    ): Flow<ExportOutcome<ExportResult, ExportProgress, Throwable>> = flow<ExportOutcome<ExportResult, ExportProgress, Throwable>> {
        // exportNoteToZip is suspending and calls the callback in the same coroutine, so emitting
        // from it stays inside the flow builder.
        exportNoteToZip(getRepo().getPortableSource(), note.noteEntry.id, file, getAppContext().cacheDir) {
            emit(OutcomeProgress(it))
        }
        // Reached only after the archive is written; any throw skips it.
        emit(OutcomeSuccess(ExportResult(listOf(file))))
    }.catch {
        emit(OutcomeFailure(it))
    }
}

internal suspend fun exportNoteToZip(
	source: PortableSource,
	noteId: String,
	zipFile: File,
	tempDir: File,
	progress: (suspend (NoteExporter.ExportProgress) -> Unit)?
) {
	// Build a portable database plus note data in a temporary work directory, then zip it.
	val workDir = File(tempDir, UUID.randomUUID().toString())
	// Every path gets its own random UUID under workDir, so concurrent exports never share names.
	val srcNotesDir = File(workDir, UUID.randomUUID().toString())
	val srcMediaDir = File(workDir, UUID.randomUUID().toString())
	val srcDataStore = FileDataStore(srcNotesDir, srcMediaDir)
	val dbFile = File(workDir, UUID.randomUUID().toString())
	val noteInfoFile = File(workDir, UUID.randomUUID().toString())

	try {
		// Write the portable DB and copy the note out of `source`.
		DatabaseFactory.openDatabase(dbFile.absolutePath).use { database ->
			val writer = DatabasePortableWriter(srcDataStore, database)
			// The copy's current and total are passed on unchanged as PageProgress.
			writer.copyNoteFrom(source, noteId, NoteImportStrategy.CONFLICT_SKIP) { current, total ->
				progress?.invoke(NoteExporter.ExportProgress.PageProgress(current, total))
			}
		}
		// Sent after use has closed the database, but before the note info and archive are
		// written.
		progress?.invoke(NoteExporter.ExportProgress.Completed)

		// Note in the 'source' database
		val note = requireNotNull(source.findNotebook(noteId))
		// Name and modified time come from the source, not from the copy. A missing note makes
		// requireNotNull throw, which the exporter's catch reports as a failure.
		NoteInfo(noteId, note.name, note.modified).encodeNoteInfo(noteInfoFile)

		// Create ZIP file
		writeNoteArchive(zipFile, noteInfoFile, dbFile, srcDataStore)
	} finally {
		// Runs on success and on failure, so the temporary database and data store never outlive
		// the export.
		workDir.deleteRecursively()
	}
}
