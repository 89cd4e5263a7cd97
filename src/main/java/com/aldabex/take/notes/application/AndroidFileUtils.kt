/*
 * Deletes files off the caller's thread by launching one job on the IO dispatcher in the app
 * scope. The two overloads differ only in collection type, and the delete results are not read.
 */
@file:JvmName("AndroidFileUtils")

package com.aldabex.take.notes.application

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.io.File

fun deleteFilesAsync(files: List<File>) {
    getAppScope().launch(Dispatchers.IO) {
        files.forEach { it.delete() }
    }
}

fun deleteFilesAsync(files: Array<File>) {
    getAppScope().launch(Dispatchers.IO) {
        for (f in files) f.delete()
    }
}
