package com.aldabex.take.notes.cloud.work

import android.content.Context
import android.content.pm.ServiceInfo
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.work.CoroutineWorker
import androidx.work.Data
import androidx.work.ForegroundInfo
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import com.aldabex.notes.data.AppRepo
import com.aldabex.notes.data.store.FileDataStore
import com.aldabex.take.notes.R
import com.aldabex.take.notes.cloud.CloudObjectFactory
import com.aldabex.take.notes.cloud.CloudUtils
import java.io.File

class CreateAppDataBackupWorker(
  context: Context,
  parameters: WorkerParameters,
  val repo: AppRepo,
  val dataFiles: FileDataStore,
) : CoroutineWorker(context, parameters) {

  /**
   * Read lazily, so enabled providers are only looked up when the notification is built.
   */
  private val cloudProviders: List<CloudObjectFactory.Provider> by lazy {
    CloudUtils.getEnabledProviders(applicationContext)
  }

  override suspend fun doWork(): Result {
    // The destination must come in the input data; without it requireNotNull throws, and the work
    // fails before any notification is shown.
    val backupDir = File(requireNotNull(inputData.getString("KEY_BACKUP_DESTINATION_DIR")))
    // Promoting to foreground before the backup starts keeps the notification and its cancel
    // action visible for the whole write.
    setForeground(createForegroundInfo())
    return if (writeBackup(applicationContext, backupDir, repo, dataFiles))
      // The output hands the destination path on under the key UploadWorker reads.
      Result.success(createOutputData(backupDir.absolutePath))
    else
      Result.failure()
  }

  /**
   * Creates a foregroundInfo info suitable for displaying a worker's progress centrally to the
   * users.
   *
   * @return the info for this worker
   */
  private fun createForegroundInfo(): ForegroundInfo {
    val context = applicationContext

    val cloudLabel = CloudUtils.describeProviders(context, cloudProviders, CloudUtils.Action.BACKUP)
    val title = context.getString(R.string.cloud_backup_creating_backup)
    val cancel = context.getString(R.string.cancel)
    // This PendingIntent can be used to cancel the worker.
    val intent = WorkManager.getInstance(context).createCancelPendingIntent(id)

    // From Android 8 the notification appears only if a channel with the id "backup" exists.
    val notification = NotificationCompat.Builder(context, "backup")
      .setSmallIcon(R.drawable.ic_stat_cloud_backup_24dp)
      .setOngoing(true)
      .setOnlyAlertOnce(true)
      .setContentTitle(title)
      .setContentText(cloudLabel)
      .setSubText(cloudLabel)
      .setContentIntent(CloudUtils.createSettingsPendingIntent(context))
      // Add the cancel action to the notification which can
      // be used to cancel the worker
      .addAction(R.drawable.ic_close_black_24dp, cancel, intent)
      .build()

    // From Android 10 the foreground service type is passed; both branches use notification id
    // 100.
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
      ForegroundInfo(100, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC)
    else
      ForegroundInfo(100, notification)
  }

  companion object {
    private fun createOutputData(destinationDir: String): Data = Data.Builder()
      .putString("KEY_UPLOAD_DIR", destinationDir)
      .build()

    fun buildInputData(destinationDir: String): Data = Data.Builder()
      .putString("KEY_BACKUP_DESTINATION_DIR", destinationDir)
      .build()

  }
}
