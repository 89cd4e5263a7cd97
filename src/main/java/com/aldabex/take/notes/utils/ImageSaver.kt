/*
 * Copies an image from a content URI into an app-named subfolder of the public Pictures directory,
 * as a JPEG named from the current time. saveImage picks the route by API level. From Q on, a
 * MediaStore row is inserted with a relative path and the bytes are streamed into its URI. Earlier
 * versions write a plain file and broadcast a media-scan intent so galleries index it.
 * hasStoragePermission only reports a missing permission for the older file route, and
 * IOExceptions are logged rather than rethrown.
 */
@file:JvmName("ImageSaver")

package com.aldabex.take.notes.utils

import android.Manifest
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import androidx.core.content.ContextCompat
import com.aldabex.take.notes.R
import com.aldabex.take.notes.application.getLocale
import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat

fun saveImage(ctx: Context, uri: Uri) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        saveToMediaStore(ctx, uri)
    } else {
        saveToExternalStorage(ctx, uri)
    }
}

fun hasStoragePermission(ctx: Context): Boolean {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
        return true // permission not required from Q on
    // Below M, permissions are granted at install time, so there is no runtime grant to check.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return true

    val storageWriteAccess = ContextCompat.checkSelfPermission(
        ctx,
        Manifest.permission.WRITE_EXTERNAL_STORAGE
    )

    return storageWriteAccess == PackageManager.PERMISSION_GRANTED
}


private fun formatFileName(time: Long): String {
    // The name has the form IMG_yyyyMMdd_HHmmss.jpg, formatted with the app locale, so two saves
    // within the same second produce the same name.
    return "IMG_" + SimpleDateFormat("yyyyMMdd_HHmmss", getLocale()).format(time) + ".jpg"
}

private fun saveToExternalStorage(context: Context, uri: Uri) {
    try {

        val time = System.currentTimeMillis()
        val displayName = formatFileName(time)

        val path =
            "${Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)}/${
                context.getString(R.string.media_store_dir_name)
            }/"

        // If the folder is missing and cannot be created, the method returns without saving or
        // logging anything.
        File(path).also {
            if (!it.exists()) {
                val isCreated = it.mkdirs()

                if (!isCreated)
                    return
            }
        }

        // The target file is created before the source is read, so if the resolver gives no input
        // stream the copy is skipped and an empty file remains.
        File(path, displayName).outputStream().use { imageOut ->
            context.contentResolver.openInputStream(uri).use { originalImage ->
                originalImage?.copyTo(imageOut)
            }
        }

        // Without this broadcast, the media scanner would not know about the new file and
        // galleries would not show it.
        Uri.fromFile(File(path, displayName)).also { f ->
            context.sendBroadcast(
                Intent(
                    Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                    f
                )
            )
        }
    } catch (e: IOException) {
        AnalyticsEvents.logException(e)
    }
}

private fun saveToMediaStore(context: Context, uri: Uri) {
    try {
        val time = System.currentTimeMillis()
        val displayName = formatFileName(time)

        val contentValues = ContentValues().apply {
            put(MediaStore.Images.ImageColumns.DISPLAY_NAME, displayName)
            put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")

            put(
                MediaStore.MediaColumns.RELATIVE_PATH,
                "${Environment.DIRECTORY_PICTURES}/${
                    context.getString(R.string.media_store_dir_name)
                }/"
            )
            put(MediaStore.MediaColumns.DATE_ADDED, time)
            put(MediaStore.MediaColumns.DATE_TAKEN, time)
        }

        context.contentResolver.also { resolver ->
            // insert uri for new image
            val imageUri: Uri =
                resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues)
                    ?: return

            resolver.openOutputStream(imageUri, "w").use { imageOut ->
                requireNotNull(imageOut) { return }

                resolver.openInputStream(uri).use { originalImage ->
                    originalImage?.copyTo(imageOut)
                }
            }
        }
    } catch (e: IOException) {
        AnalyticsEvents.logException(e)
    }
}
