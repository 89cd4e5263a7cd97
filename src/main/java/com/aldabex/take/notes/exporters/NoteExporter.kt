/*
 * Defines the export contract: an exporter takes a config, a note and a destination file and
 * returns a flow of outcomes carrying progress, a result listing the written files, or a
 * throwable. The sealed, Parcelable Config hierarchy picks the format, and two small interfaces
 * add page selection and zipping. The companion object is the default exporter: it dispatches on
 * the config type to the PDF, image or note exporter. It also offers helpers that derive an output
 * path in the share directory and reset that path before writing.
 */
package com.aldabex.take.notes.exporters

import android.content.Context
import android.os.Parcelable
import com.aldabex.take.notes.R
import com.aldabex.take.notes.application.getLocale
import com.aldabex.take.notes.utils.FileUtils
import com.aldabex.take.notes.utils.ShareUtils
import com.aldabex.takenotes.data.NoteDocument
import kotlinx.coroutines.flow.Flow
import kotlinx.parcelize.Parcelize
import java.io.File
import java.io.IOException
import java.text.DateFormat
import java.util.Date
import outcome.ExportOutcome

interface NoteExporter<T : NoteExporter.Config> {
    fun export(config: T, note: NoteDocument, file: File): Flow<ExportOutcome<ExportResult, ExportProgress, Throwable>>

    sealed class ExportProgress {
        class PageProgress(val current: Int, val total: Int) : ExportProgress()
        object Completed : ExportProgress()
    }

    data class ExportResult(val files: List<File>)

    class ExportException(val error: ExportError) : Exception() {
        enum class ExportError {
            ERROR_NOTHING_TO_EXPORT, ERROR_CANNOT_WRITE_TO_FILE, ERROR_FAILED_TO_SAVE, ERROR_NATIVE_EXCEPTION,
        }
    }

    sealed class Config : Parcelable {
        interface PagedConfig {
            val pageNums: IntArray
        }

        interface ZippedConfig {
            val zipped: Boolean
        }

        @Parcelize
        class Pdf(
            override val pageNums: IntArray,
            val removePassword: Boolean
        ) : PagedConfig, Config()

        sealed class Image : PagedConfig, ZippedConfig, Config() {
            @Parcelize
            class Jpg(
                override val pageNums: IntArray,
                override val zipped: Boolean
            ) : Image()

            @Parcelize
            class Png(
                override val pageNums: IntArray,
                override val zipped: Boolean
            ) : Image()
        }

        @Parcelize
        object Note : Config()
    }

    companion object Default : NoteExporter<NoteExporter.Config> {
        /**
         * Each run of disallowed characters in the title becomes one space, so "a/:b" turns into
         * "a b". If nothing is left, the name is the untitled string plus the current date and
         * time, with such characters replaced by dots.
         */
        fun resolveOutputFile(context: Context, config: Config, note: NoteDocument): File {
            // Characters that are not allowed in file names are replaced
            var fileBaseName =
                note.noteEntry.title
                    ?.replace("[|\\\\?*<\":>+\\[\\]/\']+".toRegex(), " ")
                    ?.trim() ?: ""
            if (fileBaseName.isEmpty()) {
                fileBaseName = DateFormat
                    .getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT, getLocale())
                    .format(Date()).replace("[|\\\\?*<\":>+\\[\\]/\']+".toRegex(), ".")
                fileBaseName = context.getString(R.string.untitled_note) + " - " + fileBaseName
            }
            if (config is Config.PagedConfig) {
                // Only a single selected page of a note with two or more pages adds its 1-based
                // number, so pageNums [2] on a 5-page note passes "3".
                if (config.pageNums.size == 1 && note.pageCount >= 2)
                    fileBaseName =
                        context.getString(R.string.filename_export_page, fileBaseName, (config.pageNums[0] + 1).toString())
            }

            val fileExtension = when (config) {
                is Config.Pdf -> ".pdf"
                is Config.Image.Png -> {
                    if (config.pageNums.size == 1) {
                        ".png"
                    } else {
                        // With several pages and no zipping, the name gets no extension at all.
                        if (config.zipped) ".zip"
                        else ""
                    }
                }
                is Config.Image.Jpg -> {
                    if (config.pageNums.size == 1) {
                        ".jpg"
                    } else {
                        if (config.zipped) ".zip"
                        else ""
                    }
                }
                is Config.Note -> ".snowynote"
            }

            return File(ShareUtils.getShareDir(context), fileBaseName + fileExtension)
        }

        @Throws(IOException::class)
        fun prepareOutput(file: File, isDirectory: Boolean) {
            // Removes any earlier file or directory at this path so the new output starts empty.
            FileUtils.deleteRecursively(file)
            if (isDirectory) {
                file.mkdirs()
                // Creating and deleting a probe file makes an unwritable or missing directory fail
                // here with the declared IOException, since mkdirs only reports failure through
                // its ignored return value.
                val tmpFile = File(file, ".tmp")
                tmpFile.createNewFile()
                tmpFile.delete()
            } else {
                file.createNewFile()
            }
        }

        override fun export(
            config: Config,
            note: NoteDocument,
            file: File
        ): Flow<ExportOutcome<ExportResult, ExportProgress, Throwable>> {
            // The when is exhaustive over the sealed Config, so adding a subtype forces a new
            // branch here.
            return when (config) {
                is Config.Pdf -> PdfExporter.export(config, note, file)
                is Config.Image -> ImageExporter.export(config, note, file)
                is Config.Note -> SquidNoteExporter.export(config, note, file)
            }
        }
    }
}
