/*
 * Takes the directory path that CreateAppDataBackupWorker puts in its output under the same key,
 * uploads it through the injected Uploader on the IO dispatcher, and maps the upload status to
 * success or failure, attaching the status and message as output either way.
 */
package com.aldabex.take.notes.cloud.work

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.Data
import androidx.work.WorkerParameters
import com.aldabex.take.notes.cloud.tasks.CloudTaskResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File
import upload.Uploader
import upload.UploadResult

/**
 * A worker that uploads the content of a directory into a cloud provider.
 */
class UploadWorker(
  context: Context,
  parameters: WorkerParameters,
  private val uploader: Uploader,
) : CoroutineWorker(context, parameters) {

  override suspend fun doWork(): Result {
    val uploadDir = File(requireNotNull(inputData.getString("KEY_UPLOAD_DIR")))
    // A missing path or a path that is not a directory throws IllegalArgumentException instead of
    // returning a failure result.
    require(uploadDir.exists())
    require(uploadDir.isDirectory)
    val result = withContext(Dispatchers.IO) { uploadAndDeleteDir(uploader, uploadDir) { } }
    return if (result.status == CloudTaskResult.Status.SUCCESS) Result.success(buildOutputData(result))
    else Result.failure(buildOutputData(result))
  }

  companion object {
    /**
     * The status is stored by its enum name, so readers must compare it against Status names.
     */
    private fun buildOutputData(result: UploadResult): Data = Data.Builder()
      .putString("KEY_RESULT_STATUS", result.status.name)
      .putString("KEY_RESULT_MSG", result.message)
      .build()
  }
}
