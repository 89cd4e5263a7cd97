package com.aldabex.take.notes.cloud.work

import android.content.Context
import androidx.work.ListenableWorker
import androidx.work.OneTimeWorkRequest
import androidx.work.Operation
import androidx.work.WorkManager
import androidx.work.WorkerFactory
import androidx.work.WorkerParameters
import com.aldabex.notes.data.AppRepo
import com.aldabex.take.notes.application.AbstractApp
import com.aldabex.take.notes.cloud.CloudObjectFactory
import java.io.File
import upload.Uploader

/**
 * Builds the cloud workers with what their constructors take beyond the context and parameters:
 * the repository and data files for the backup, an uploader rooted at this device's cloud folder
 * for the upload. Other workers are left to WorkManager's default factory. The app hands it to
 * WorkManager in its Configuration (Configuration.Builder().setWorkerFactory(CloudWorkerFactory())).
 */
class CloudWorkerFactory : WorkerFactory() {

  override fun createWorker(
    appContext: Context,
    workerClassName: String,
    workerParameters: WorkerParameters
  ): ListenableWorker? = when (workerClassName) {
    CreateAppDataBackupWorker::class.java.name ->
      CreateAppDataBackupWorker(appContext, workerParameters, AbstractApp.repo as AppRepo, AbstractApp.dataFiles)
    UploadWorker::class.java.name ->
      // "/<device>/Backup/" less its last folder: the upload dir itself is named "Backup".
      UploadWorker(appContext, workerParameters,
        Uploader(appContext, File(CloudObjectFactory.backupDirPath(appContext)).parent ?: ""))
    else -> null
  }

  companion object {
    /**
     * Writes a backup into the cache and then uploads it to every enabled provider, as the backup
     * service does, under /<device>/Backup/.
     */
    @JvmStatic
    fun enqueueBackup(context: Context): Operation {
      val dir = File(context.cacheDir, "cloud-work/Backup")
      val backup = OneTimeWorkRequest.Builder(CreateAppDataBackupWorker::class.java)
        .setInputData(CreateAppDataBackupWorker.buildInputData(dir.absolutePath))
        .build()
      val upload = OneTimeWorkRequest.Builder(UploadWorker::class.java).build()
      return WorkManager.getInstance(context).beginWith(backup).then(upload).enqueue()
    }
  }
}
