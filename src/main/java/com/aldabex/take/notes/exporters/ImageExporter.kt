/*
 * Renders chosen note pages to PNG or JPEG bitmaps and writes them as a single image, a folder of
 * page images, or one zip archive. export runs exportInternal inside a flow, emitting a progress
 * outcome per page and then a success outcome listing the produced files, while any thrown error
 * becomes a failure outcome. exportInternal prepares the output, sizes each bitmap from the page
 * dimensions times DisplayUnits.pixelsPerCm, draws and compresses it, and for zipped multi-page
 * exports stages images in a cache folder that it deletes after zipping. A page that fails to
 * load, has zero size, runs out of memory or fails to write is skipped, and the export fails only
 * if no page was written.
 */
package com.aldabex.take.notes.exporters

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.RectF
import com.aldabex.take.notes.R
import com.aldabex.take.notes.application.AbstractApp
import com.aldabex.take.notes.application.getAppContext
import com.aldabex.take.notes.ui.drawers.drawPage
import com.aldabex.take.notes.ui.utils.DisplayUnits
import com.aldabex.take.notes.ui.utils.PageViewport
import com.aldabex.take.notes.utils.AnalyticsEvents
import com.aldabex.take.notes.utils.FileUtils
import com.aldabex.take.notes.utils.ZipUtils
import com.aldabex.take.notes.utils.formatZeroPadded
import com.aldabex.take.notes.utils.showLongFormattedToast
import com.aldabex.takenotes.data.NoteDocument
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import kotlin.math.ceil
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import outcome.ExportOutcome
import outcome.OutcomeFailure
import outcome.OutcomeProgress
import outcome.OutcomeSuccess

object ImageExporter : NoteExporter<NoteExporter.Config.Image> {
    override fun export(
        config: NoteExporter.Config.Image,
        note: NoteDocument,
        file: File,
    ): Flow<ExportOutcome<NoteExporter.ExportResult, NoteExporter.ExportProgress, Throwable>> = flow<ExportOutcome<NoteExporter.ExportResult, NoteExporter.ExportProgress, Throwable>> {
        // The progress lambda emits from inside this flow builder, so progress outcomes always
        // precede the single success outcome emitted after exportInternal returns.
        val files = exportInternal(
            note = note,
            pageNums = config.pageNums,
            outputFile = file,
            format = formatOf(config),
            zip = config.zipped,
            progress = { p -> emit(OutcomeProgress(p)) }
        )
        emit(OutcomeSuccess(NoteExporter.ExportResult(files)))
    }.catch { e -> emit(OutcomeFailure(e)) }

    private suspend fun exportInternal(
        note: NoteDocument,
        pageNums: IntArray,
        outputFile: File,
        format: Bitmap.CompressFormat,
        zip: Boolean,
        progress: (suspend (NoteExporter.ExportProgress) -> Unit)?,
    ): List<File> = coroutineScope {
        // With one page, outputFile itself is the image; with more, each page gets its own
        // generated file name.
        val multiplePages = pageNums.size > 1

        try {
            // The flag is true only for unzipped multi-page exports, where outputFile serves as
            // the folder that receives the page images.
            NoteExporter.Default.prepareOutput(outputFile, multiplePages && !zip)
        } catch (e: IOException) {
            AnalyticsEvents.logException(e)
            throw NoteExporter.ExportException(NoteExporter.ExportException.ExportError.ERROR_CANNOT_WRITE_TO_FILE)
        }

        val cacheDir = getAppContext().run { externalCacheDir ?: cacheDir }

        val pageSourceRect = PageViewport()
        val destination = RectF()
        val density = DisplayUnits.pixelsPerCm

        var exportedFiles: MutableList<File>? = null
        var exportedPageCount = 0

        var fileBaseName: String? = null
        var extension: String? = null
        var imageOutputDir: File? = null

        if (multiplePages) {
            exportedFiles = mutableListOf()
            extension = extensionOf(format)
            if (zip) {
                val name = outputFile.name
                // The base name is the text before the first dot, so "notes.zip" stages its images
                // in a cache folder named "notes".
                fileBaseName = name.substring(0, name.indexOf("."))
                // The staging folder is cleared and recreated so that it starts empty for this
                // export.
                imageOutputDir = File(cacheDir, fileBaseName).apply {
                    FileUtils.deleteRecursively(this)
                    mkdirs()
                }
            } else {
                fileBaseName = outputFile.name
                imageOutputDir = outputFile
            }
        }

        val totalPages = pageNums.size

        // count is the position within pageNums and drives progress, while i is the page number in
        // the note.
        pageNums.forEachIndexed { count, i ->
            ensureActive()
            progress?.invoke(NoteExporter.ExportProgress.PageProgress(count, totalPages))
            val pageNum = i
            val page = try {
                note.getPage(pageNum, false) ?: throw Exception("Failed to get page")
            } catch (e: Throwable) {
                AnalyticsEvents.logException(e)
                // A failed load skips only this page, and the loop moves on to the next requested
                // page.
                return@forEachIndexed
            }
            var contentWidth = page.pageWidth
            var contentHeight = page.pageHeight

            // Zero-size pages are skipped, since createBitmap rejects a width or height of zero.
            if (contentWidth == 0f || contentHeight == 0f) return@forEachIndexed

            if (!page.hasFixedWidth()) contentWidth += 1
            if (!page.hasFixedHeight()) contentHeight += 1
            destination.set(0f, 0f, contentWidth, contentHeight)

            // For example, a content width of 21 at 40 pixels per cm gives 840 pixels, and a
            // fractional product is rounded up so the whole page fits.
            val width = ceil(contentWidth * density).toInt()
            val height = ceil(contentHeight * density).toInt()
            // destination and pageSourceRect are shared across iterations and reset here for the
            // current page.
            pageSourceRect.setPage(destination, width, height, 1f)

            try {
                val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
                val canvas = Canvas(bitmap)

                drawPage(page, pageSourceRect, canvas)

                val pageFile = if (!multiplePages) {
                    outputFile
                } else {
                    File(
                        imageOutputDir,
                        getAppContext().getString(
                            R.string.filename_export_page,
                            fileBaseName,
                            formatZeroPadded(pageNum + 1, note.pageCount)
                        ) + extension!!
                    )
                }
                // Quality 100 matters only for JPEG, because PNG compression is lossless and
                // ignores it.
                FileOutputStream(pageFile).use { out ->
                    bitmap.compress(format, 100, out)
                }
                bitmap.recycle()

                ++exportedPageCount
                if (multiplePages) {
                    exportedFiles!! += pageFile
                }
            } catch (e: OutOfMemoryError) {
                // The toast is posted to the UI thread, and the export then continues with the
                // next page.
                AbstractApp.runOnUiThread {
                    getAppContext().showLongFormattedToast(
                        R.string.export_error_page_too_large,
                        pageNum + 1
                    )
                }
                AnalyticsEvents.logException(e)
            } catch (e: IOException) {
                AnalyticsEvents.logException(e)
            }
            // Closing happens after the render attempt, whether it succeeded or one of the catches
            // handled the error.
            page.close()
        }
        progress?.invoke(NoteExporter.ExportProgress.PageProgress(totalPages, totalPages))

        // Partial exports still succeed, and only a run where every page was skipped raises this
        // error.
        if (exportedPageCount == 0) {
            throw NoteExporter.ExportException(NoteExporter.ExportException.ExportError.ERROR_NOTHING_TO_EXPORT)
        }

        ensureActive()
        progress?.invoke(NoteExporter.ExportProgress.Completed)

        if (zip && multiplePages) {
            try {
                ZipUtils.zipFilesToFile(exportedFiles!!, outputFile)
            } catch (e: IOException) {
                AnalyticsEvents.logException(e)
                throw NoteExporter.ExportException(NoteExporter.ExportException.ExportError.ERROR_FAILED_TO_SAVE)
            } finally {
                // The finally block removes the staging folder whether zipping succeeded or
                // failed.
                if (imageOutputDir != null) {
                    FileUtils.deleteRecursively(imageOutputDir)
                }
            }
        }

        // Unzipped multi-page exports return every written page file, while single-page and zipped
        // exports return outputFile alone.
        if (multiplePages && !zip) exportedFiles!!.toList() else listOf(outputFile)
    }
    
    /**
     * formatOf only yields PNG or JPEG, so the else branch covers the remaining CompressFormat
     * values.
     */
    private fun extensionOf(format: Bitmap.CompressFormat) = when (format) {
        Bitmap.CompressFormat.PNG -> ".png"
        Bitmap.CompressFormat.JPEG -> ".jpg"
        else -> throw IllegalArgumentException("Unknown image format")
    }

    /**
     * The when has no else branch, so these two subtypes are the only kinds of Image config.
     */
    private fun formatOf(image: NoteExporter.Config.Image) = when (image) {
        is NoteExporter.Config.Image.Png -> Bitmap.CompressFormat.PNG
        is NoteExporter.Config.Image.Jpg -> Bitmap.CompressFormat.JPEG
    }
}
