/*
 * Runs folder creation and file uploads across the enabled providers one at a time, stopping at
 * the first result that isn't SUCCESS, so later providers are not tried. Folders are made directly
 * through each provider's client: Dropbox in one call, Box one path segment at a time. Files go
 * through tasks run synchronously, so each call blocks its thread until every provider has
 * answered.
 */
package upload

import android.content.Context
import android.text.TextUtils
import cloud.tellarel.BoxItemLookup
import cloud.tellarel.BoxSessionManager
import cloud.tellarel.CloudAuthManager
import com.aldabex.take.notes.cloud.CloudObjectFactory
import com.aldabex.take.notes.cloud.CloudUtils
import com.aldabex.take.notes.cloud.tasks.CloudTaskResult
import com.box.androidsdk.content.BoxApiFolder
import com.box.androidsdk.content.BoxException
import com.dropbox.core.DbxException
import com.dropbox.core.v2.files.CreateFolderErrorException
import java.io.File

/**
 * Uploads to every enabled cloud provider, under [root] (e.g. "/My Tablet"), through the same
 * provider tasks the backup service uses. A call fails with the first provider's failure.
 */
class Uploader(private val context: Context, private val root: String) {

  /** Makes sure the folder exists on every provider; an existing folder counts as made. */
  fun createFolder(path: String): UploadResult {
    for (provider in CloudUtils.getEnabledProviders(context)) {
      val result = when (provider) {
        CloudObjectFactory.Provider.DROPBOX -> createDropboxFolder(root + path)
        CloudObjectFactory.Provider.BOX -> createBoxFolder(root + path)
      }
      if (result.status != CloudTaskResult.Status.SUCCESS) return result
    }
    return UploadResult(CloudTaskResult.Status.SUCCESS, null)
  }

  fun uploadFile(path: String, file: File): UploadResult {
    for (provider in CloudUtils.getEnabledProviders(context)) {
      // The remote path is root plus path with no separator added, so path should begin with "/".
      // For example, "/notes/a.png" under "/My Tablet" gives "/My Tablet/notes/a.png".
      val result = CloudObjectFactory.createUploadTask(provider, file.absolutePath, root + path).executeSync()
      if (result.status != CloudTaskResult.Status.SUCCESS) {
        return UploadResult(result.status, result.describeError(context))
      }
    }
    return UploadResult(CloudTaskResult.Status.SUCCESS, null)
  }

  private fun createDropboxFolder(path: String): UploadResult {
    // With no Dropbox client the call stops with ERROR_NOT_AUTHENTICATED and no message.
    val client = CloudAuthManager.getInstance().client
      ?: return UploadResult(CloudTaskResult.Status.ERROR_NOT_AUTHENTICATED, null)
    return try {
      client.files().createFolderV2(path)
      UploadResult(CloudTaskResult.Status.SUCCESS, null)
    } catch (e: CreateFolderErrorException) {
      // A path conflict means something already exists at the path, and it is counted as made.
      // This catch must come before the DbxException one because CreateFolderErrorException is one
      // of its subclasses.
      if (e.errorValue.isPath && e.errorValue.pathValue.isConflict) UploadResult(CloudTaskResult.Status.SUCCESS, null)
      else UploadResult(CloudTaskResult.Status.ERROR_SERVER, e.message)
    } catch (e: DbxException) {
      UploadResult(CloudTaskResult.Status.ERROR_NETWORK, e.message)
    }
  }

  /** Walks the app's Box folder down the path, creating each missing folder. */
  private fun createBoxFolder(path: String): UploadResult {
    val folders = BoxApiFolder(BoxSessionManager.getInstance().session)
    // Box's root folder has the id "0"; each found or created folder's id becomes the parent for
    // the next segment.
    var currentId = "0"
    return try {
      // The fixed prefix plus root plus path holds leading and doubled slashes, for example "//My
      // Tablet/notes". Splitting on "/" turns these into empty segments, which are skipped.
      for (name in "/Apps/Papyrus App/$path".split("/")) {
        if (TextUtils.isEmpty(name)) continue
        val found = BoxItemLookup.findItemName(folders, name, currentId)
        // A lookup that returns the parent's own id is taken as not found, so the folder is
        // created and its new id is used.
        currentId = if (found != currentId) found else folders.getCreateRequest(currentId, name).send().id
      }
      UploadResult(CloudTaskResult.Status.SUCCESS, null)
    } catch (e: BoxException) {
      // A Box failure partway leaves the folders made so far in place and reports ERROR_UNKNOWN
      // with the exception text.
      UploadResult(CloudTaskResult.Status.ERROR_UNKNOWN, e.message)
    }
  }
}
