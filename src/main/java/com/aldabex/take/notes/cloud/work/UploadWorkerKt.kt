/*
 * Uploads a local directory tree, mirroring each folder path in the cloud and deleting local files
 * and folders once they are uploaded. The entry point starts an AtomicInteger at zero that all
 * recursive coroutines share. It rises once per created folder and once per uploaded file, and
 * each new value is passed to the progress callback. A folder's files upload concurrently before
 * its subfolders do.
 */
@file:JvmName("UploadWorkerKt")

package com.aldabex.take.notes.cloud.work

import com.aldabex.take.notes.cloud.tasks.CloudTaskResult
import java.io.File
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import upload.Uploader
import upload.UploadResult

/**
 * Recursively uploads a directory and its contents to the cloud, deleting
 * each uploaded file and finally the directory itself.
 * Returns success or failure.
 */
@Suppress("NAME_SHADOWING")
private suspend fun recursiveUploadAndDeleteDir(
    uploader: Uploader,
    dir: File,
    parentPath: String,
    uploadProgressCallback: (progress: Int) -> Unit,
    counter: AtomicInteger
): UploadResult = coroutineScope {
    require(dir.exists())
    require(dir.isDirectory)

    /* Create dir in cloud */
    val res = uploader.createFolder("$parentPath/${dir.name}")
    // A failed folder creation returns at once, before anything in that folder is uploaded or
    // deleted.
    if (res.status != CloudTaskResult.Status.SUCCESS) return@coroutineScope res

    uploadProgressCallback(counter.incrementAndGet())

    val newParentPath = "$parentPath/${dir.name}"

    /* Upload files and delete them */
    val (subDirs, files) = requireNotNull(dir.listFiles()).partition { it.isDirectory }
    val fileUploads = files.map { file ->
        async {
            require(file.exists())
            require(!file.isDirectory)
            val cloudFilePath = "$newParentPath/${file.name}"
            val res = uploader.uploadFile(cloudFilePath, file)
            /* If successful, delete the file */
            if (res.status == CloudTaskResult.Status.SUCCESS) {
                uploadProgressCallback(counter.incrementAndGet())
                check(file.delete())
            }
            res
        }
    }.awaitAll()

    // Any failed file result ends this level before subfolders start, though files that succeeded
    // here are already deleted locally.
    fileUploads.firstOrNull { it.status != CloudTaskResult.Status.SUCCESS }
        ?.let { return@coroutineScope it }

    val dirUploads = subDirs.map { subDir ->
        async { recursiveUploadAndDeleteDir(uploader, subDir, newParentPath, uploadProgressCallback, counter) }
    }.awaitAll()

    dirUploads.firstOrNull { it.status != CloudTaskResult.Status.SUCCESS }
        ?.let { return@coroutineScope it }

    /* Finally, delete the dir */
    check(dir.delete())

    // Returns the folder-creation result, since every child succeeded.
    res
}

/**
 * The top-level path starts empty, so a folder named notes maps to /notes.
 */
suspend fun uploadAndDeleteDir(uploader: Uploader, dir: File, uploadProgressCallback: (progress: Int) -> Unit) =
    recursiveUploadAndDeleteDir(uploader, dir, "", uploadProgressCallback, counter = AtomicInteger(0))
