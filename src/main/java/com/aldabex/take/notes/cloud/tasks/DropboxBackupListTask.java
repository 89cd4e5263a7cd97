/*
 * Lists the names of entries in the Dropbox folder at key that are folders containing a "Backup"
 * folder with a "papyrus.bak" file. attempt pages through the top folder and passes each entry to
 * hasBackupFile. hasBackupFile pages through that entry's children and hands any Backup folder to
 * hasPapyrusBak, which pages through it looking for the file. Both helpers follow the
 * listFolder/listFolderContinue cursor protocol and return at the first match. A DbxException
 * thrown in either helper ends the whole listing with an error status.
 */
package com.aldabex.take.notes.cloud.tasks;

import com.dropbox.core.DbxException;
import com.dropbox.core.v2.files.FileMetadata;
import com.dropbox.core.v2.files.FolderMetadata;
import com.dropbox.core.v2.files.ListFolderContinueErrorException;
import com.dropbox.core.v2.files.ListFolderErrorException;
import com.dropbox.core.v2.files.ListFolderResult;
import com.dropbox.core.v2.files.Metadata;
import com.aldabex.take.notes.cloud.CloudObjectFactory;
import com.aldabex.take.notes.utils.AnalyticsEvents;

import cloud.tellarel.CloudAuthManager;
import gartario.AsyncRunner;
import gartario.SingleKeyCloudTask;
import gartario.StringArrayTaskResult;

import com.dropbox.core.v2.DbxClientV2;

import java.util.ArrayList;
import java.util.List;

public class DropboxBackupListTask extends SingleKeyCloudTask {
    private DropboxBackupListTask(String key) {
        super(key);
    }

    public static AsyncRunner create(String key) {
        return new AsyncRunner<>(new DropboxBackupListTask(key));
    }

    @Override
    public StringArrayTaskResult attempt() {
        StringArrayTaskResult result = new StringArrayTaskResult(CloudObjectFactory.Provider.DROPBOX, key);
        // Without a client from CloudAuthManager no request is made, and the result reports
        // ERROR_NOT_AUTHENTICATED.
        DbxClientV2 client = CloudAuthManager.getInstance().getClient();
        if (client == null) {
            result.setStatus(CloudTaskResult.Status.ERROR_NOT_AUTHENTICATED);
            return result;
        }

        try {
            List<String> filteredFileNames = new ArrayList<>();
            // The key is used as the Dropbox path directly, with no fixed prefix added.
            ListFolderResult entries = client.files().listFolder(key);
            while (true) {
                for (Metadata entry : entries.getEntries()) {
                    if (hasBackupFile(client, entry)) {
                        filteredFileNames.add(entry.getName());
                    }
                }

                // Dropbox returns folder listings in pages. While getHasMore is true, the current
                // page's cursor fetches the next page, so a large folder is read in full.
                if (!entries.getHasMore()) {
                    break;
                } else {
                    entries = client.files().listFolderContinue(entries.getCursor());
                }
            }
            // Names keep their listing order. An empty folder yields an empty array with SUCCESS.
            result.setValues(filteredFileNames.toArray(new String[filteredFileNames.size()]));
            result.setStatus(CloudTaskResult.Status.SUCCESS);
        } catch (ListFolderErrorException e) {
            // Listing errors from the first page or a later page are both reported as network
            // errors. These catches come before DbxException because they are its subclasses, and
            // Java requires the narrower catch first.
            AnalyticsEvents.logException(e);
            result.setStatus(CloudTaskResult.Status.ERROR_NETWORK);
            result.setErrorMessage(e.getMessage());
        } catch (ListFolderContinueErrorException e) {
            AnalyticsEvents.logException(e);
            result.setStatus(CloudTaskResult.Status.ERROR_NETWORK);
            result.setErrorMessage(e.getMessage());
        } catch (DbxException e) {
            AnalyticsEvents.logException(e);
            result.setStatus(CloudTaskResult.Status.ERROR_SERVER);
            result.setErrorMessage(e.getMessage());
        } catch (Exception e) {
            AnalyticsEvents.logException(e);
            result.setStatus(CloudTaskResult.Status.ERROR_UNKNOWN);
            result.setErrorMessage(e.getMessage());
        }

        return result;
    }

    private boolean hasBackupFile(DbxClientV2 client, Metadata entry) throws DbxException {
        // Top-level files are never opened; only folders can hold a Backup folder.
        if (entry instanceof FolderMetadata) {
            ListFolderResult entries = client.files().listFolder(entry.getPathLower());
            while (true) {
                for (Metadata backupEntry : entries.getEntries()) {
                    // The name match is exact and case-sensitive on the display name, so "backup"
                    // does not count. The lowercase path is used for the next request.
                    if (backupEntry instanceof FolderMetadata && backupEntry.getName().equals("Backup")) {
                        // A Backup folder without the file does not end the scan, so the rest of
                        // this page and any later pages are still checked.
                        if (hasPapyrusBak(client, backupEntry.getPathLower())) {
                            return true;
                        }
                    }
                }

                if (!entries.getHasMore()) {
                    break;
                }
                entries = client.files().listFolderContinue(entries.getCursor());
            }
        }

        return false;
    }

    private boolean hasPapyrusBak(DbxClientV2 client, String pathLower) throws DbxException {
        ListFolderResult entries = client.files().listFolder(pathLower);
        while (true) {
            for (Metadata backupEntry : entries.getEntries()) {
                // Only a file entry named exactly "papyrus.bak" counts; a folder with that name is
                // ignored.
                if (backupEntry instanceof FileMetadata && backupEntry.getName().equals("papyrus.bak")) {
                    return true;
                }
            }

            if (!entries.getHasMore()) {
                break;
            }
            entries = client.files().listFolderContinue(entries.getCursor());
        }
        return false;
    }
}
