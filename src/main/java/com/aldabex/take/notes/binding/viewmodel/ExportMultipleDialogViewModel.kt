/*
 * Exports several notes, either a whole notebook or a chosen set, as PDF or note files into the
 * share directory, and reports progress to a dialog through LiveData. exportNotebook or
 * exportNotes resolves the entries, and runExport then estimates pages, marks password-protected
 * notes as locked, and launches one child coroutine per remaining note. Each exportNote collects
 * the exporter's flow, updates per-note progress and the shared tallies, and calls updateProgress
 * after every emission. updateProgress is synchronized because exports run concurrently. It
 * detects when every note has reached a terminal state, zips results for notebook exports, and
 * shares automatically only when all notes succeeded.
 */
package com.aldabex.take.notes.binding.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.map
import androidx.lifecycle.viewModelScope
import com.aldabex.notes.NoteOpenException
import com.aldabex.notes.data.RepoAccess.NoteEntry
import com.aldabex.take.notes.application.getAppContext
import com.aldabex.take.notes.application.getRepo
import com.aldabex.take.notes.binding.viewmodel.ExportViewModel.ExportStatus
import com.aldabex.take.notes.cloud.CloudExportService
import com.aldabex.take.notes.exporters.NoteExporter
import com.aldabex.take.notes.ui.bus.ExportFinishedEvent
import com.aldabex.take.notes.utils.AnalyticsEvents
import com.aldabex.take.notes.utils.ShareUtils
import com.aldabex.take.notes.utils.ZipMimeTypes
import com.aldabex.take.notes.utils.ZipUtils
import com.aldabex.takenotes.data.NoteDocument
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger
import de.greenrobot.event.EventBus
import outcome.OutcomeFailure
import outcome.OutcomeProgress
import outcome.OutcomeSuccess

class ExportMultipleDialogViewModel : ViewModel() {

    /**
     * SHARED follows a posted share event, NOTHING_TO_EXPORT means no file completed, and CANCELED
     * comes only from cancel.
     */
    enum class Dismiss { SHARED, CANCELED, NOTHING_TO_EXPORT }

    val dismissEvent = MutableLiveData<Dismiss?>()
    val shareToggle = MutableLiveData(false)

    /**
     * Holds the sum of noteProgress values, in the same units as totalPages.
     */
    private val overallProgress = MutableLiveData(0)
    private val progressPercent = MutableLiveData(0)
    private val exportDetails = MutableLiveData<List<ExportViewModel>?>()
    /**
     * The number of notes requested, set once before runExport starts.
     */
    private val sharedCount = MutableLiveData(0)
    private val doneCount = MutableLiveData(0)
    private val errorCount = MutableLiveData(0)
    private val skippedCount = MutableLiveData(0)
    private val lockedCount = MutableLiveData(0)
    /**
     * Holds totalPages once the estimate pass ends, so isEmpty is also true in the initial state,
     * before anything is posted.
     */
    private val countSource = MutableLiveData(0)
    private val isEmpty = countSource.map { it == 0 }
    private val finished = MutableLiveData(false)
    private val busy = MutableLiveData(false)

    /**
     * Keyed by output file name. It is written by concurrent export coroutines while
     * updateProgress reads it, and its size is used as the success count.
     */
    private val completedFiles = ConcurrentHashMap<String, File>()
    private val noteProgress = ConcurrentHashMap<String, Int>()
    /**
     * Plain maps filled in runExport's first pass, before any export coroutine is launched.
     */
    private val pageCountMap = HashMap<String, Int>()
    private val exportDetailMap = HashMap<String, ExportViewModel>()

    /**
     * Failure tallies: Error statuses go to notFoundTally, Cancelled to cancelledTally, and Locked
     * to lockedTally.
     */
    private val notFoundTally = AtomicInteger(0)
    private val cancelledTally = AtomicInteger(0)
    private val lockedTally = AtomicInteger(0)

    private var totalNotes = 0
    private var totalPages = 0
    /**
     * Blocks a second start and gates the one-time completion block in updateProgress.
     */
    private var exporting = false
    private var startTime = 0L
    private var zipFile: File? = null
    /**
     * Set by the export entry point before anything reads it.
     */
    private lateinit var exportFormat: ExportFormat

    private val exportDir = ShareUtils.getShareDir(getAppContext())
    private val repository = getRepo()

    // LiveData accessors
    val completed: ConcurrentHashMap<String, File> get() = completedFiles
    val doneLive: MutableLiveData<Int> get() = doneCount
    val progressPercentLive: MutableLiveData<Int> get() = progressPercent
    val exportDetailsLive: MutableLiveData<List<ExportViewModel>?> get() = exportDetails
    val skippedLive: MutableLiveData<Int> get() = skippedCount
    val errorLive: MutableLiveData<Int> get() = errorCount
    val finishedLive: MutableLiveData<Boolean> get() = finished
    val emptyLive: LiveData<Boolean> get() = isEmpty
    val lockedLive: MutableLiveData<Int> get() = lockedCount
    val overallLive: MutableLiveData<Int> get() = overallProgress
    val countLive: MutableLiveData<Int> get() = countSource
    val sharedLive: MutableLiveData<Int> get() = sharedCount
    val busyLive: MutableLiveData<Boolean> get() = busy

    // ── Helpers ──────────────────────────────────────────────────────

    private fun extensionFor(format: ExportFormat): String = when (format) {
        ExportFormat.PDF -> ".pdf"
        ExportFormat.NOTE -> ".snowynote"
    }

    /**
     * Mime types for sharing individual files; a zipped notebook uses its own type instead.
     */
    private fun mimeTypesFor(format: ExportFormat): Array<String> = when (format) {
        ExportFormat.PDF -> arrayOf("application/pdf")
        ExportFormat.NOTE -> ZipMimeTypes.zipMimeTypes
    }

    /**
     * Counts failed notes of all three kinds; successes are counted separately through
     * completedFiles.size.
     */
    private fun terminalCount(): Int =
        notFoundTally.get() + cancelledTally.get() + lockedTally.get()

    /**
     * Adds one unit per progress emission, regardless of which page it reports.
     */
    private fun incrementProgress(noteId: String) {
        noteProgress[noteId] = (noteProgress[noteId] ?: 0) + 1
    }

    /**
     * Snaps a note to its full estimate so finished or failed notes count as complete. For
     * example, an estimate of 8 with 5 events received ends at 8.
     */
    private fun syncProgress(noteId: String) {
        noteProgress[noteId] = pageCountMap[noteId] ?: 0
    }

    /**
     * A failure bumps its tally, fills the note's progress and updates its row.
     */
    private fun markFailed(noteId: String, status: ExportStatus.Failure) {
        when (status) {
            is ExportStatus.Failure.Locked -> lockedTally.incrementAndGet()
            is ExportStatus.Failure.Cancelled -> cancelledTally.incrementAndGet()
            is ExportStatus.Failure.Error -> notFoundTally.incrementAndGet()
        }
        syncProgress(noteId)
        exportDetailMap[noteId]?.setExportStatus(status)
    }

    // ── Page estimates ───────────────────────────────────────────────

    private fun estimatePages(noteId: String): Int =
        repository.countPages(noteId).toInt() + 3

    // ── Exporting a single note ──────────────────────────────────────

    private suspend fun exportNote(noteId: String, file: File) {
        // Throwing a CancellationException ends only this child coroutine, since coroutines treat
        // it as cancellation, so sibling exports keep running.
        val doc = try {
            NoteDocument.openNote(noteId, null)
        } catch (e: NoteOpenException) {
            markFailed(noteId, ExportStatus.Failure.Locked)
            updateProgress()
            throw CancellationException("locked note")
        }
        // PDF exports every page, indices 0 through pageCount minus 1, and keeps the password.
        val config = when (exportFormat) {
            ExportFormat.PDF -> NoteExporter.Config.Pdf(
                pageNums = IntArray(doc.pageCount) { it }, removePassword = false
            )
            ExportFormat.NOTE -> NoteExporter.Config.Note
        }
        // onCompletion releases pages whether the flow finishes, fails or is cancelled.
        NoteExporter.export(config, doc, file)
            .onCompletion { doc.releasePages() }
            .collect { progressResult ->
                when (progressResult) {
                    is OutcomeSuccess -> {
                        syncProgress(noteId)
                        // Only the first output file of the result is recorded.
                        val output = progressResult.value.files[0]
                        completedFiles[output.name] = output
                        exportDetailMap[noteId]?.setExportStatus(ExportStatus.Success)
                    }

                    is OutcomeProgress -> {
                        // Every progress emission, Completed included, counts one unit.
                        incrementProgress(noteId)
                        when (val p = progressResult.value) {
                            is NoteExporter.ExportProgress.PageProgress -> {
                                exportDetailMap[noteId]?.apply {
                                    setExportStatus(ExportStatus.Idle)
                                    setProgress(p.current)
                                    setTotal(p.total)
                                }
                            }

                            is NoteExporter.ExportProgress.Completed -> {
                                exportDetailMap[noteId]?.apply {
                                    // Fills the row's progress to its total so it reads full.
                                    total.value?.let { setProgress(it) }
                                }
                            }

                            else -> {}
                        }
                    }

                    is OutcomeFailure -> {
                        val cause = progressResult.error
                        // Nothing-to-export counts as skipped; any other failure counts as an
                        // error. Only causes that are not ExportException are logged.
                        val status = if (cause is NoteExporter.ExportException &&
                            cause.error == NoteExporter.ExportException.ExportError.ERROR_NOTHING_TO_EXPORT
                        ) {
                            ExportStatus.Failure.Cancelled
                        } else {
                            ExportStatus.Failure.Error
                        }
                        markFailed(noteId, status)
                        if (cause != null && cause !is NoteExporter.ExportException) {
                            AnalyticsEvents.logException(cause)
                        }
                    }
                }
                // Runs after each emission, so the completion check sees the final success or
                // failure.
                updateProgress()
            }
    }

    // ── Run export ───────────────────────────────────────────────────

    private suspend fun runExport(notes: Set<NoteEntry>) = withContext(Dispatchers.IO) {
        // The same set goes to every noteFileName call so it can see names already taken.
        val usedNames = mutableSetOf<String>()
        val noteDestinations = mutableMapOf<String, File>()

        // This pass finishes before any export starts, so totalPages is complete before
        // updateProgress divides by it. For example, estimates of 5 and 8 give 13.
        for (note in notes) {
            exportDetailMap[note.id] = ExportViewModel(note)
            val pages = estimatePages(note.id)
            pageCountMap[note.id] = pages
            totalPages += pages

            // Password-protected notes are never opened; they are marked locked at once, and their
            // progress counts as full.
            if (!note.passwordHash.isNullOrBlank()) {
                markFailed(note.id, ExportStatus.Failure.Locked)
            } else {
                val name = CloudExportService.noteFileName(getAppContext(), note, usedNames)
                noteDestinations[note.id] = File(exportDir, name + extensionFor(exportFormat))
            }
        }

        exportDetails.postValue(exportDetailMap.values.toList())
        countSource.postValue(totalPages)
        // If every note is locked, or the set is empty, this call already reaches the terminal
        // count and finishes the run.
        updateProgress()

        // Children launch in the withContext scope, so runExport returns only after all of them
        // end. ensureActive stops launching if that scope is cancelled.
        for ((id, file) in noteDestinations) {
            ensureActive()
            launch { exportNote(id, file) }
        }
    }

    // ── Terminal / share handling ─────────────────────────────────────

    private fun shareCompleted() {
        val files = completedFiles.values.toList()
        if (files.isEmpty()) {
            dismissEvent.postValue(Dismiss.NOTHING_TO_EXPORT)
        } else {
            val zip = zipFile
            // A notebook export with a resolved name shares the single zip; otherwise the files go
            // out individually.
            if (zip != null) {
                EventBus.getDefault().post(
                    ExportFinishedEvent(
                        listOf(zip),
                        ExportFinishedEvent.Action.SHARE,
                        arrayOf("application/zip"),
                    )
                )
            } else {
                EventBus.getDefault().post(
                    ExportFinishedEvent(
                        files,
                        ExportFinishedEvent.Action.SHARE,
                        mimeTypesFor(exportFormat),
                    )
                )
            }
            dismissEvent.postValue(Dismiss.SHARED)
        }
    }

    // ── Progress update ─────────────────────────────────────────────

    @Synchronized
    private fun updateProgress() {
        // Synchronized so concurrent callers read consistent tallies and the completion block runs
        // once.
        val totalProgress = noteProgress.values.sum()
        val terminalNotes = completedFiles.size + terminalCount()

        overallProgress.postValue(totalProgress)
        errorCount.postValue(notFoundTally.get())
        skippedCount.postValue(cancelledTally.get())
        lockedCount.postValue(lockedTally.get())
        doneCount.postValue(terminalNotes)
        // For example, 6 of 13 units gives 46. When totalPages is 0, the float division yields
        // NaN, and NaN.toInt() is 0.
        progressPercent.postValue((totalProgress.toFloat() / totalPages * 100).toInt())

        // cancel clears exporting, so a cancelled run never reaches this block.
        if (terminalNotes == totalNotes && exporting) {
            val zip = zipFile
            if (zip != null) {
                val successFiles = completedFiles.values.toList()
                if (successFiles.isNotEmpty()) {
                    busy.postValue(true)
                    // Zipping runs on the caller's thread inside the lock, and busy brackets it.
                    ZipUtils.zipFilesToFile(successFiles, zip)
                    busy.postValue(false)
                }
            }
            exporting = false
            finished.postValue(true)

            // Shares automatically only when every note succeeded; otherwise the dialog can call
            // share for partial results. With zero notes, 0 equals 0 and shareCompleted posts
            // NOTHING_TO_EXPORT.
            if (completedFiles.size == totalNotes) {
                shareCompleted()
            }

            AnalyticsEvents.logExportResult(
                exportFormat = exportFormat,
                completed = completedFiles.size,
                cancelled = cancelledTally.get(),
                locked = lockedTally.get(),
                error = notFoundTally.get(),
                durationMs = System.currentTimeMillis() - startTime,
            )
        }
    }

    // ── User actions ────────────────────────────────────────────────

    fun exportNotebook(exportFormat: ExportFormat, notebookId: String) {
        // One run per instance: any prior success or failure also blocks a restart.
        if (exporting || completedFiles.isNotEmpty() || terminalCount() != 0) return
        exporting = true
        this.exportFormat = exportFormat

        viewModelScope.launch {
            startTime = System.currentTimeMillis()

            val dirName = withContext(Dispatchers.IO) {
                // A missing notebook gives no zip, and the files are then shared one by one.
                val entry = repository.getNotebook(notebookId) ?: return@withContext null
                CloudExportService.notebookDirName(getAppContext(), entry, mutableSetOf())
            }
            zipFile = dirName?.let { File(exportDir, "$it.zip") }

            val notes = withContext(Dispatchers.IO) {
                repository.listNotesInFolder(notebookId).toSet()
            }

            totalNotes = notes.size
            // Set directly because viewModelScope runs on the main thread.
            sharedCount.value = totalNotes

            runExport(notes)
        }
    }

    fun exportNotes(exportFormat: ExportFormat, noteIds: Set<String>) {
        if (exporting || completedFiles.isNotEmpty() || terminalCount() != 0) return
        exporting = true
        this.exportFormat = exportFormat

        viewModelScope.launch {
            startTime = System.currentTimeMillis()

            val noteEntries = withContext(Dispatchers.IO) {
                // Ids with no stored note are dropped, so totalNotes counts only the resolved
                // entries.
                noteIds.mapNotNull { repository.getNote(it) }.toSet()
            }

            totalNotes = noteEntries.size
            sharedCount.value = totalNotes

            runExport(noteEntries)
        }
    }

    /**
     * Lets the user share whatever completed, including after partial failures.
     */
    fun share() = shareCompleted()

    fun toggleShareEnabled() {
        // A null value is treated as false, so the first toggle posts true.
        shareToggle.postValue(shareToggle.value != true)
    }

    fun cancel() {
        // Clearing exporting keeps updateProgress from finishing, sharing or logging for this run.
        exporting = false
        dismissEvent.postValue(Dismiss.CANCELED)
    }
}
