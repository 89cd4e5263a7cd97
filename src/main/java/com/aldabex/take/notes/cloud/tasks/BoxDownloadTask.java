/*
 * Uploads the local file named by firstKey to Box at secondKey beneath "/Apps/Papyrus App/",
 * creating any missing folders on the way. attempt resolves each folder name from the root id and
 * creates the absent ones inside a class-wide lock. It then either sends a new version of an
 * existing file or uploads a new one. The outcome goes into a PairLookupResult. create hands every
 * instance to the same static SerialExecutor.
 */
package com.aldabex.take.notes.cloud.tasks;

import android.text.TextUtils;
import android.util.Log;

import com.box.androidsdk.content.BoxException;
import com.box.androidsdk.content.models.BoxFolder;
import com.box.androidsdk.content.models.BoxSession;
import com.aldabex.take.notes.cloud.CloudObjectFactory;
import com.aldabex.take.notes.utils.AnalyticsEvents;
import com.aldabex.take.notes.utils.DebugFlags;
import com.aldabex.take.notes.utils.SerialExecutor;

import com.box.androidsdk.content.BoxApiFile;
import com.box.androidsdk.content.BoxApiFolder;
import cloud.tellarel.BoxItemLookup;
import cloud.tellarel.BoxSessionManager;
import gartario.AsyncRunner;
import gartario.PairLookupCloudTask;
import gartario.PairLookupResult;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.concurrent.Executor;

public class BoxDownloadTask extends PairLookupCloudTask {
    /**
     * Log tag used only by the debug output written when a folder is created.
     */
    private static final String TAG = "c";
    /**
     * One executor, shared by every task built through create.
     */
    private static final Executor EXECUTOR =
            new SerialExecutor();

    private BoxDownloadTask(String localPath, String remotePath) {
        super(localPath, remotePath);
    }

    public static AsyncRunner create(String localPath, String remotePath) {
        // Unlike the other tasks here, this one passes the shared EXECUTOR to AsyncRunner.
        return new AsyncRunner<>(new BoxDownloadTask(localPath, remotePath), EXECUTOR);
    }



    @Override
    public PairLookupResult attempt() {
        PairLookupResult result = new PairLookupResult(CloudObjectFactory.Provider.BOX, firstKey, secondKey);
        File localFile = new File(firstKey);
        String remotePath = "/Apps/Papyrus App/" + secondKey;
        String currentId = "0";
        // With secondKey "notes/Backup/papyrus.bak" the parts are "", "Apps", "Papyrus App",
        // "notes", "Backup" and "papyrus.bak". The loop below stops before the last part, which is
        // the file name.
        String pathParts[] = remotePath.split("/");
        BoxSession session = BoxSessionManager.getInstance().getSession();
        BoxApiFile fileClient = new BoxApiFile(session);
        BoxApiFolder folderClient = new BoxApiFolder(session);

        try {
            // find each directory
            for (int i = 0; i < pathParts.length - 1; i++) {
                String directoryName = pathParts[i];
                if (TextUtils.isEmpty(directoryName)) {
                    // The first part of this array will always be an empty string if
                    // the path starts with '/'
                    continue;
                }

                // Create the folder if it does not exist yet
                synchronized (BoxDownloadTask.class) {
                    // The lookup and the create request share one block locked on the class, so
                    // two tasks in this process cannot both see a folder as missing and each
                    // create it. A found id equal to the parent id means the folder does not exist
                    // yet.
                    String testId = BoxItemLookup.findItemName(folderClient, directoryName, currentId);
                    if (testId.equals(currentId)) {
                        // The new folder's id becomes the parent for the next part, so a chain of
                        // missing folders is built top-down in a single pass.
                        BoxFolder entity = folderClient.getCreateRequest(testId, directoryName).send();
                        currentId = entity.getId();

                        if (DebugFlags.enabled)
                            Log.d(TAG,entity.getId() + ": " + directoryName);
                    } else {
                        currentId = testId;
                    }
                }
            }

            String fileName = pathParts[pathParts.length - 1];

            String fileId = BoxItemLookup.findItemName(folderClient, fileName, currentId);
            // A different id means a file with that name already exists in the folder, so its
            // content is replaced by a new version instead of a second file with the same name
            // being created.
            if (!fileId.equals(currentId)) {
                // Replace the existing file
                fileClient.getUploadNewVersionRequest(localFile, fileId).send();
            } else {
                // Create the file
                FileInputStream stream = new FileInputStream(localFile);
                // The stream is opened only in this branch. If the local file is missing, the
                // FileInputStream constructor throws FileNotFoundException before any upload is
                // sent.
                fileClient.getUploadRequest(stream, fileName, currentId).send();
            }

            result.setStatus(CloudTaskResult.Status.SUCCESS);

        } catch (BoxException e) {
            AnalyticsEvents.logException(e);
            switch (e.getErrorType()) {
                case ACCESS_DENIED:
                    result.setStatus(CloudTaskResult.Status.ERROR_FORBIDDEN);
                    break;
                case INVALID_REQUEST:
                    result.setStatus(CloudTaskResult.Status.ERROR_MALFORMED_REQUEST);
                    break;
                case UNAUTHORIZED_DEVICE:
                    result.setStatus(CloudTaskResult.Status.ERROR_NOT_AUTHENTICATED);
                    break;
                case NETWORK_ERROR:
                    result.setStatus(CloudTaskResult.Status.ERROR_NETWORK);
                    break;
                default:
                    result.setStatus(CloudTaskResult.Status.ERROR_UNKNOWN);
                    result.setErrorMessage(e.getMessage());
                    break;
            }
        } catch (FileNotFoundException e) {
            AnalyticsEvents.logException(e);
            // A missing local file is reported as a malformed request with no message, so
            // describeError shows the malformed-request text.
            result.setStatus(CloudTaskResult.Status.ERROR_MALFORMED_REQUEST);
        }

        return result;
    }
}
