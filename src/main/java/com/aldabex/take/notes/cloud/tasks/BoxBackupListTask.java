/*
 * Lists the names of Box subfolders, under the fixed "/Apps/Papyrus App/" prefix plus the key,
 * that contain a "Backup" folder holding a "papyrus.bak" item. attempt resolves the path one name
 * at a time from the root id through BoxItemLookup. It then lists the resolved folder and probes
 * each subfolder with two more lookups. The outcome is a StringArrayTaskResult holding either the
 * names or a mapped error status. The constructor is private, so create, which wraps a new task in
 * an AsyncRunner, is the only way to build one.
 */
package com.aldabex.take.notes.cloud.tasks;

import android.text.TextUtils;

import com.box.androidsdk.content.BoxException;
import com.box.androidsdk.content.models.BoxFolder;
import com.box.androidsdk.content.models.BoxItem;
import com.box.androidsdk.content.models.BoxSession;
import com.aldabex.take.notes.cloud.CloudObjectFactory;
import com.aldabex.take.notes.utils.AnalyticsEvents;

import com.box.androidsdk.content.BoxApiFolder;
import cloud.tellarel.BoxItemLookup;
import cloud.tellarel.BoxSessionManager;
import gartario.AsyncRunner;
import gartario.SingleKeyCloudTask;
import gartario.StringArrayTaskResult;

import java.util.ArrayList;
import java.util.List;

public class BoxBackupListTask extends SingleKeyCloudTask {
    private BoxBackupListTask(String key) {
        super(key);
    }

    public static AsyncRunner create(String key) {
        return new AsyncRunner<>(new BoxBackupListTask(key));
    }

    @Override
    public StringArrayTaskResult attempt() {
        // First get a list of objects in the current folder
        StringArrayTaskResult result = new StringArrayTaskResult(CloudObjectFactory.Provider.BOX, key);
        // The key is appended to the fixed prefix, so a key of "notes" gives "/Apps/Papyrus
        // App/notes", and split yields "", "Apps", "Papyrus App" and "notes".
        String filePath = "/Apps/Papyrus App/" + key;
        String pathParts[] = filePath.split("/");

        BoxSession session = BoxSessionManager.getInstance().getSession();
        BoxApiFolder folderClient = new BoxApiFolder(session);
        // The walk starts from "0", the id the Box API uses for the root folder, and each resolved
        // name replaces it with the child's id.
        String currentId = "0";
        try {
            for (int i = 0; i < pathParts.length; i++) {
                String directoryName = pathParts[i];
                if (TextUtils.isEmpty(directoryName)) {
                    // The first part of this array will always be an empty string if
                    // the path starts with '/'
                    continue;
                }

                // Every part is resolved here, including the last, because the last part is the
                // folder whose contents are listed below.
                currentId = BoxItemLookup.findItemName(folderClient, directoryName, currentId);
            }

            List<String> fileNames = new ArrayList<>();
            // Entries that are not folders are skipped, so plain files in the listed folder never
            // appear in the result.
            for (BoxItem entry : folderClient.getItemsRequest(currentId).send()) {
                if (entry instanceof BoxFolder) {
                    // has there been a backup yet?
                    String backupFolderId = BoxItemLookup.findItemName(folderClient, "Backup", entry.getId());
                    // A lookup result equal to the id passed in is treated as "not found", so the
                    // folder's name is kept only when both "Backup" and "papyrus.bak" resolve to
                    // ids different from their parents.
                    if (!backupFolderId.equals(entry.getId()) &&
                            !BoxItemLookup.findItemName(folderClient, "papyrus.bak", backupFolderId).equals(backupFolderId)) {
                        fileNames.add(entry.getName());
                    }
                }
            }
            result.setValues(fileNames.toArray(new String[fileNames.size()]));
            result.setStatus(CloudTaskResult.Status.SUCCESS);
        } catch (BoxException e) {
            AnalyticsEvents.logException(e);
            // Box error types are mapped onto the shared Status values. Only the fallback case
            // stores the exception message, which describeError then shows instead of the status
            // text.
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
        }

        return result;
    }

}
