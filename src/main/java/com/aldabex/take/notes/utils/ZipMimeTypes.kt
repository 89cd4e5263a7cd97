/*
 * Lists three names under which a zip archive is reported, so a note file can be matched or
 * offered under any of them.
 */
package com.aldabex.take.notes.utils

/**
 * The MIME types a zip archive goes by; the note file is a zip and is shared under these.
 */
object ZipMimeTypes {
    @JvmField
    val zipMimeTypes = arrayOf("application/zip", "application/x-zip", "application/x-zip-compressed")
}
