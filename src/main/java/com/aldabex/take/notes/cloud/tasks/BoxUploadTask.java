/*
 * Downloads the Box file at secondKey under "/Apps/Papyrus App/" into the local file named by
 * firstKey. attempt first makes sure the local file exists. It then resolves each folder name from
 * the root id through BoxItemLookup without creating anything, looks up the file in the last
 * folder and sends a download request into the local file. Failures on either side are mapped onto
 * CloudTaskResult.Status values in a PairTaskResult.
 */
package com.aldabex.take.notes.cloud.tasks;

import android.text.TextUtils;

import com.box.androidsdk.content.BoxException;
import com.box.androidsdk.content.models.BoxSession;
import com.aldabex.take.notes.cloud.CloudObjectFactory;
import com.aldabex.take.notes.utils.AnalyticsEvents;

import com.box.androidsdk.content.BoxApiFile;
import com.box.androidsdk.content.BoxApiFolder;
import cloud.tellarel.BoxItemLookup;
import cloud.tellarel.BoxSessionManager;
import gartario.AsyncRunner;
import gartario.PairCloudTask;
import gartario.PairTaskResult;

import java.io.File;
import java.io.IOException;

public class BoxUploadTask extends PairCloudTask {
    private BoxUploadTask(String localPath, String remotePath) {
        super(localPath, remotePath);
    }

    public static AsyncRunner create(String localPath, String remotePath) {
        return new AsyncRunner<>(new BoxUploadTask(localPath, remotePath));
    }

    @Override
    public PairTaskResult attempt() {
        PairTaskResult result = new PairTaskResult(CloudObjectFactory.Provider.BOX, firstKey, secondKey);
        File fileContents = new File(firstKey);
        try {
            // createNewFile returns false and leaves the file alone when it already exists. It
            // throws IOException when the file cannot be made, for example when its parent
            // directory is missing, and then the task returns without any network call.
            fileContents.createNewFile();
        } catch (IOException e) {
            AnalyticsEvents.logException(e);
            result.setStatus(CloudTaskResult.Status.ERROR_LOCAL_FILE_ERROR);
            result.setErrorMessage(e.getMessage());
            return result;
        }

        String filePath = "/Apps/Papyrus App/" + secondKey;
        String pathParts[] = filePath.split("/");
        BoxSession session = BoxSessionManager.getInstance().getSession();
        BoxApiFile fileClient = new BoxApiFile(session);
        BoxApiFolder folderClient = new BoxApiFolder(session);
        String currentId = "0";
        try {
            // find each directory
            for (int i = 0; i < pathParts.length - 1; i++) {
                String directoryName = pathParts[i];
                if (TextUtils.isEmpty(directoryName)) {
                    // The first part of this array will always be an empty string if
                    // the path starts with '/'
                    continue;
                }

                // Folders are only looked up here, never created, and each result becomes the
                // parent for the next part.
                currentId = BoxItemLookup.findItemName(folderClient, directoryName, currentId);
            }

            // The last part is the file name, for example "papyrus.bak" for secondKey
            // "notes/Backup/papyrus.bak".
            String fileName = pathParts[pathParts.length - 1];
            String fileId = BoxItemLookup.findItemName(folderClient, fileName, currentId);
            // The download writes into the File prepared above, and only a send that returns
            // normally leads to SUCCESS.
            fileClient.getDownloadRequest(fileContents, fileId).send();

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
        } catch (IOException e) {
            // IOException from the local-file side of the download gets the same local-file status
            // as a createNewFile failure and keeps its message.
            AnalyticsEvents.logException(e);
            result.setStatus(CloudTaskResult.Status.ERROR_LOCAL_FILE_ERROR);
            result.setErrorMessage(e.getMessage());
        }

        return result;
    }
}
