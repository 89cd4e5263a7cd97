package com.aldabex.take.notes.exporters

import com.aldabex.take.notes.application.getAppContext
import com.aldabex.take.notes.application.getServices
import com.aldabex.take.notes.exporters.NoteExporter.Config
import com.aldabex.take.notes.exporters.NoteExporter.ExportProgress
import com.aldabex.take.notes.exporters.NoteExporter.ExportResult
import com.aldabex.takenotes.data.NoteDocument
import java.io.File
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import outcome.ExportOutcome
import outcome.OutcomeFailure
import outcome.OutcomeProgress
import outcome.OutcomeSuccess

object SquidNoteExporter : NoteExporter<Config.Note> {
    fun export(
        config: Config.Note,
        note: NoteDocument,
        file: File
    ): Flow<ExportOutcome<ExportResult, ExportProgress, Throwable>> = flow {
        // Each progress report from the zip export is passed on as it arrives.
        exportNoteToZip(getServices().getPortableSource(), note.noteEntry.id, file, getAppContext().cacheDir) {
            emit(OutcomeProgress(it))
        }
        // Success is emitted only after the zip export returns without throwing.
        emit(OutcomeSuccess(ExportResult(listOf(file))))
    }.catch {
        emit(OutcomeFailure(it))
    }
}
