/*
 * Subclasses supply the request; doWork enqueues it with WorkManager and reports success straight
 * away, so the launched work runs separately and its outcome never affects this worker's result.
 */
package com.aldabex.take.notes.cloud.work

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkManager
import androidx.work.WorkRequest
import androidx.work.WorkerParameters

/**
 * Helper worker that immediately launches given work and quits.
 */
abstract class JobLaunchWorker(context: Context, parameters: WorkerParameters) :
  CoroutineWorker(context, parameters) {

  override suspend fun doWork(): Result {
    WorkManager.getInstance(applicationContext).enqueue(createWorkRequest())
    return Result.success()
  }

  abstract fun createWorkRequest(): WorkRequest
}
