/*
 * Builds a portable note archive. writeNoteArchive pairs each source file or folder with its path
 * in the zip, and writeZipEntries writes all of them into one ZipOutputStream. Folders are walked
 * recursively, and each file becomes an entry under its folder's prefix. require checks each path
 * before its entry is written. encodeNoteInfo produces the note.json content that becomes one of
 * these entries.
 */
package com.aldabex.take.notes.database.portable

import com.aldabex.notes.data.store.FileDataStore
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import okio.BufferedSink
import okio.buffer
import okio.sink
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

fun writeNoteArchive(
    zipFile: File,
    noteInfoFile: File,
    databaseFile: File,
    dataFiles: FileDataStore
) {
    // These paths must match what PortableNoteFile reads: note.json and note.db at the root, and
    // the three data prefixes ending in a slash.
    writeZipEntries(
        zipFile,
        noteInfoFile to PortableNoteFile.NOTE_INFO_FILE,
        databaseFile to PortableNoteFile.DATABASE_FILE,
        dataFiles.pagesDir to "data/pages/",
        dataFiles.imagesDir to "data/imgs/",
        dataFiles.docsDir to "data/docs/"
    )
}

private fun writeZipEntries(
    file: File,
    vararg values: Pair<File, String>
) {
    ZipOutputStream(file.outputStream()).use { zip ->
        for ((input, name) in values) {
            // Folder paths must end with a slash and file paths must not; if one breaks this rule,
            // require throws and use still closes the partly written zip.
            if (input.isDirectory) {
                zip.addDirectory(input, name)
            } else {
                zip.addFile(input, name)
            }
        }
    }
}

fun NoteInfo.encodeNoteInfo(file: File): BufferedSink {
    // use closes the sink after writing, so the BufferedSink that is returned is already closed.
    return file.sink().buffer().use {
        it.writeUtf8(
            Json.encodeToString(this)
        )
    }
}

private fun ZipOutputStream.addDirectory(
    fromDir: File, zipPath: String
) {
    require(fromDir.isDirectory)
    require(zipPath.endsWith('/')) {
        "Directory path must end with a /"
    }
    require(!zipPath.startsWith('/')) {
        "Directory path must not start with a /"
    }
    // listFiles gives null on an I/O error, and the folder is then skipped; an empty folder adds
    // no entry at all.
    val files = fromDir.listFiles()
    if (files != null) {
        for (subFile in files) {
            if (subFile.isDirectory) {
                addDirectory(
                    subFile,
                    "$zipPath${subFile.name}/"
                )
            } else {
                // For example, pagesDir/a/x.png becomes the entry data/pages/a/x.png by way of the
                // recursive call with prefix data/pages/a/.
                addFile(subFile, "$zipPath${subFile.name}")
            }
        }
    }
}

private fun ZipOutputStream.addFile(
    file: File, zipPath: String
) {
    require(file.isFile)
    require(!zipPath.endsWith('/')) {
        "File path must not end with a /"
    }
    require(!zipPath.startsWith('/')) {
        "File path must not start with a /"
    }
    putNextEntry(
        ZipEntry(zipPath)
    )
    // closeEntry runs in finally, so the entry is finished even when copying the file fails.
    try {
        file.inputStream().use {
            it.copyTo(this)
        }
    } finally {
        closeEntry()
    }
}
