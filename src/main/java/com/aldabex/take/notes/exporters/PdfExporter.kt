/*
 * Turns a note's selected pages into one PDF file. Each page's content is drawn onto either a page
 * imported from its background PDF or a new blank page sized from the note page. Both entry points
 * run the same suspending routine. export wraps it in a Flow of progress, success or failure
 * outcomes. exportAsync runs it on a caller-supplied executor and reports through callbacks. The
 * routine owns the output Document and every Document it obtains through h, calling a() on each
 * before it returns or throws.
 */
package com.aldabex.take.notes.exporters

import com.google.common.collect.ArrayListMultimap
import com.radaee.pdf.Document
import com.radaee.pdf.Page
import com.aldabex.take.notes.application.getAppContext
import com.aldabex.take.notes.application.getAppScope
import com.aldabex.take.notes.exporters.NoteExporter.Config
import com.aldabex.take.notes.exporters.NoteExporter.ExportException
import com.aldabex.take.notes.exporters.NoteExporter.ExportException.ExportError
import com.aldabex.take.notes.exporters.NoteExporter.ExportProgress
import com.aldabex.take.notes.exporters.NoteExporter.ExportProgress.Completed
import com.aldabex.take.notes.exporters.NoteExporter.ExportProgress.PageProgress
import com.aldabex.take.notes.exporters.NoteExporter.ExportResult
import com.aldabex.take.notes.ui.drawers.BackgroundDrawer
import com.aldabex.take.notes.utils.AnalyticsEvents
import com.aldabex.takenotes.data.NoteDocument
import annotation.PdfBackground
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import outcome.ExportOutcome
import outcome.OutcomeFailure
import outcome.OutcomeProgress
import outcome.OutcomeSuccess
import java.io.File
import java.io.IOException
import java.security.SecureRandom
import java.util.LinkedHashMap
import java.util.concurrent.CancellationException
import java.util.concurrent.ExecutorService
import kotlin.coroutines.coroutineContext

object PdfExporter : NoteExporter<Config.Pdf> {
    /**
     * The Flow emits one progress outcome per step reported by exportInternal, then a single
     * success holding the target file. Any exception thrown upstream becomes a failure outcome.
     */
    override fun export(
        config: Config.Pdf,
        note: NoteDocument,
        file: File
    ): Flow<ExportOutcome<ExportResult, ExportProgress, Throwable>> = flow<ExportOutcome<ExportResult, ExportProgress, Throwable>> {
        exportInternal(note, config.pageNums, config.removePassword, file) { progress: ExportProgress ->
            emit(OutcomeProgress(progress))
        }

        emit(OutcomeSuccess(ExportResult(listOf(file))))
    }.catch { e ->
        emit(OutcomeFailure(e))
    }

    /**
     * pageNums gives the note pages to export, in output order. Progress is reported only when
     * onProgress is non-null, as the exportAsync path shows.
     */
    private suspend fun exportInternal(
        note: NoteDocument,
        pageNums: IntArray,
        removePassword: Boolean,
        file: File,
        onProgress: (suspend (ExportProgress) -> Unit)? = null
    ) {
        val max = pageNums.size

        try {
            // If the target cannot be prepared, an IOException is logged and replaced by
            // ERROR_CANNOT_WRITE_TO_FILE before any Document is created.
            NoteExporter.prepareOutput(file, false)
        } catch (e: IOException) {
            AnalyticsEvents.logException(e)
            throw ExportException(ExportError.ERROR_CANNOT_WRITE_TO_FILE)
        }

        val tmpFile = File(file.parentFile, file.name + ".tmp")
        val doc = Document()
        doc.b(tmpFile.absolutePath)
        doc.p(File(getAppContext().cacheDir, "pdf_tmp_" + note.noteEntry.id + ".dat").absolutePath)

        val srcDocs = LinkedHashMap<Document, Document.e_2>()
        // source page last imported through each import context
        val pageMap = ArrayListMultimap.create<Document.e_2, Int>()

        // idx counts pages actually added to the output, while index walks pageNums. Skipped pages
        // leave no gaps: with pageNums [3, 5, 7] and page 5 unreadable, pages 3 and 7 land at
        // positions 0 and 1.
        var idx = 0
        for (index in 0 until max) {
            // Cancellation is checked once per page. Every Document obtained so far gets a()
            // before the CancellationException is thrown.
            if (!coroutineContext.isActive) {
                for (srcDoc in srcDocs.values) {
                    srcDoc.a()
                }
                doc.a()
                throw CancellationException()
            }

            if (null != onProgress) {
                onProgress(PageProgress(index, max))
            }

            val pageNum = pageNums[index]

            val page: com.aldabex.takenotes.data.Page2?
            try {
                // A page that cannot be loaded is logged and skipped rather than failing the whole
                // export.
                page = note.getPage(pageNum, false)
                if (page == null) {
                    throw Exception("Failed to get page")
                }
            } catch (throwable: Throwable) {
                AnalyticsEvents.logException(throwable)
                continue
            }


            var newPage: Page? = null

            val bg = page.background
            if (bg is PdfBackground) {
                val srcPageNum = bg.pageNumber
                val pdfDoc: Document = bg.document.document
                val pdfUri: String = bg.document.uri
                // Locking on the interned URI string makes every thread working with the same
                // source PDF synchronize on one shared object.
                synchronized(pdfUri.intern()) {
                    var srcDoc = srcDocs[pdfDoc]
                    if (srcDoc == null) {
                        srcDoc = doc.h(pdfDoc)!!
                        srcDocs[pdfDoc] = srcDoc
                    } else if (pageMap.containsEntry(srcDoc, srcPageNum)) {
                        srcDoc.a()
                        srcDoc = doc.h(pdfDoc)!!
                        srcDocs[pdfDoc] = srcDoc
                    }

                    try {
                        // A false result only logs an error. newPage then stays null, and the note
                        // page gets a blank page instead. A thrown exception aborts the whole
                        // export.
                        if (srcDoc.b(srcPageNum, idx)) {
                            newPage = doc.d(idx)
                            pageMap.put(srcDoc, srcPageNum)
                        } else {
                            AnalyticsEvents.logError("Failed to import page from exiting PDF")
                        }
                    } catch (e: Exception) {
                        AnalyticsEvents.logException(e)
                        for (tmp in srcDocs.values) {
                            tmp.a()
                        }
                        doc.a()
                        throw ExportException(ExportError.ERROR_NATIVE_EXCEPTION)
                    }
                }
            }

            if (null == newPage) {
                var pageWidth = page.pageWidth
                var pageHeight = page.pageHeight
                // Pages with zero width or height are skipped without advancing idx.
                if (pageWidth == 0f || pageHeight == 0f) {
                    continue
                }

                // For each dimension that is not fixed, one centimetre is added before conversion.
                // A 21 cm free width becomes 22 cm, which is about 623.6 points.
                if (!page.hasFixedWidth()) pageWidth += 1f

                if (!page.hasFixedHeight()) pageHeight += 1f

                // centimetres to PDF points
                val width = pageWidth * 28.346456692913385f
                val height = pageHeight * 28.346456692913385f

                newPage = doc.m(idx, width, height)
                if (null == newPage) {
                    AnalyticsEvents.logError("Failed to create new PDF page")
                    continue
                }
            }

            // idx advances only after a page exists at that position, so the next insert goes
            // directly after it.
            idx++


            BackgroundDrawer.drawPage(page, newPage)

            // The note page is closed only after its content has been drawn onto the PDF page.
            page.close()

            newPage?.f()
        }

        // The final page-count progress is reported before checking whether anything was exported.
        if (null != onProgress) {
            onProgress(PageProgress(max, max))
        }

        for (tmp in srcDocs.values) {
            tmp.a()
        }

        // If every selected page was skipped, nothing is saved and ERROR_NOTHING_TO_EXPORT is
        // thrown.
        if (idx <= 0) {
            doc.a()
            throw ExportException(ExportError.ERROR_NOTHING_TO_EXPORT)
        }

        if (null != onProgress) {
            onProgress(Completed)
        }

        val pwd = note.getTitle()

        val saved: Boolean
        try {
            // With a non-null title and removePassword false, c receives the title for both string
            // arguments along with 32 fresh random bytes. Otherwise the file is written through o.
            saved = if (pwd != null && !removePassword) {
                val sec = ByteArray(32)
                SecureRandom().nextBytes(sec)
                doc.c(file.absolutePath, pwd, pwd, -4, 4, sec)
            } else {
                doc.o(file.absolutePath, false)
            }
        } catch (e: Exception) {
            AnalyticsEvents.logException(e)
            doc.a()
            throw ExportException(ExportError.ERROR_NATIVE_EXCEPTION)
        }

        // A false result from either save call is treated as a failure distinct from a native
        // exception.
        if (!saved) {
            AnalyticsEvents.logError("Failed to save exported note")
            doc.a()
            throw ExportException(ExportError.ERROR_FAILED_TO_SAVE)
        }

        doc.a()
    }

    /**
     * The export work runs on the executor's dispatcher. Both callbacks run afterwards in the app
     * scope's own context.
     */
    @JvmStatic
    fun exportAsync(
        note: NoteDocument,
        pageNums: IntArray,
        removePassword: Boolean,
        file: File,
        executor: ExecutorService,
        onSuccess: SuccessCallback,
        onError: ErrorCallback
    ) {
        getAppScope().launch {
            // Catch order matters here. ExportException is passed on without logging.
            // CancellationException is rethrown so cancellation is not reported as an error. Only
            // the remaining exceptions are logged before onError.
            try {
                withContext(executor.asCoroutineDispatcher()) {
                    exportInternal(
                        note = note,
                        pageNums = pageNums,
                        removePassword = removePassword,
                        file = file
                    )
                }
                onSuccess.accept(ExportResult(listOf(file)))
            } catch (e: ExportException) {
                onError.accept(e)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                AnalyticsEvents.logException(e)
                onError.accept(e)
            }
        }

    }

    /**
     * Declared as fun interfaces so callers can supply each callback as a lambda.
     */
    fun interface SuccessCallback {
        fun accept(result: ExportResult)
    }

    fun interface ErrorCallback {
        fun accept(error: Exception)
    }
}
