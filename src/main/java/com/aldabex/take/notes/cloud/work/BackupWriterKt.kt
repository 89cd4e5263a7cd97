/*
 * Recreates a backup directory from scratch, writes a notice file, then streams repository and
 * data files into a backup file through Backup.writeBackup, returning its result.
 */
package com.aldabex.take.notes.cloud.work

import android.content.Context
import com.aldabex.notes.data.AppRepo
import com.aldabex.notes.data.store.FileDataStore
import com.aldabex.take.notes.cloud.Backup
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream

@Throws(FileNotFoundException::class)
fun writeBackup(ctx: Context, dir: File, repo: AppRepo, dataFiles: FileDataStore): Boolean {
    // Deleting first drops files left by any earlier run before the new ones are written.
    dir.deleteRecursively()
    dir.mkdirs()
    File(dir, "README.txt").writeText(
        "\"papyrus.bak\" is a backup of the Squid database on your device. " +
            "If you delete it, you will not be able to restore your notes."
    )
    return Backup.writeBackup(ctx, FileOutputStream(File(dir, "papyrus.bak")), repo, dataFiles)
}
