package upload

import com.aldabex.take.notes.cloud.tasks.CloudTaskResult

/**
 * Outcome of one Uploader call: its status and, on failure, the message to show.
 */
class UploadResult(val status: CloudTaskResult.Status, val message: String?)
