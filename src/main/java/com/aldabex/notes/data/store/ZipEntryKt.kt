/*
 * Looks up a zip entry, retrying with the leading slash toggled, e.g. "/imgs/a" then "imgs/a".
 */
package com.aldabex.notes.data.store

import java.util.zip.ZipFile

internal fun ZipFile.findEntry(path : String) = getEntry(path) ?: getEntry(if (path.startsWith("/")) path.substring(1) else "/$path")
