/*
 * Downloads the Dropbox file at secondKey into the local file at firstKey and records the outcome
 * in a PairTaskResult. attempt first checks for a client. It then opens the local file in a
 * try-with-resources block, so the stream is closed on every path, streams the download into it,
 * and maps each kind of failure onto a Status.
 */
package com.aldabex.take.notes.cloud.tasks;

import com.dropbox.core.DbxException;
import com.dropbox.core.v2.files.DownloadErrorException;
import com.aldabex.take.notes.cloud.CloudObjectFactory;
import com.aldabex.take.notes.utils.AnalyticsEvents;

import cloud.tellarel.CloudAuthManager;
import gartario.AsyncRunner;
import gartario.PairTaskResult;
import gartario.PairCloudTask;

import com.dropbox.core.v2.DbxClientV2;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class DropboxDownloadTask extends PairCloudTask {
    private DropboxDownloadTask(String localPath, String remotePath) {
        super(localPath, remotePath);
    }

    public static AsyncRunner create(String localPath, String remotePath) {
        return new AsyncRunner<>(new DropboxDownloadTask(localPath, remotePath));
    }

    @Override
    public PairTaskResult attempt() {
        PairTaskResult result = new PairTaskResult(CloudObjectFactory.Provider.DROPBOX, firstKey, secondKey);
        DbxClientV2 client = CloudAuthManager.getInstance().getClient();
        if (client == null) {
            result.setStatus(CloudTaskResult.Status.ERROR_NOT_AUTHENTICATED);
            return result;
        }

        // FileOutputStream creates or truncates the local file before the request is sent, so a
        // failed download leaves only whatever bytes were written before the failure.
        try (FileOutputStream outputStream = new FileOutputStream(new File(firstKey))){
            client.files().download(secondKey).download(outputStream);
            result.setStatus(CloudTaskResult.Status.SUCCESS);
        } catch (FileNotFoundException e) {
            // This is caught before IOException, its superclass. It is not logged and sets no
            // message, so describeError shows the generic local-file text.
            result.setStatus(CloudTaskResult.Status.ERROR_LOCAL_FILE_ERROR);
        } catch (DownloadErrorException e) {
            AnalyticsEvents.logException(e);
            result.setStatus(CloudTaskResult.Status.ERROR_NETWORK);
            result.setErrorMessage(e.getMessage());
        } catch (DbxException e) {
            AnalyticsEvents.logException(e);
            result.setStatus(CloudTaskResult.Status.ERROR_SERVER);
            result.setErrorMessage(e.getMessage());
        } catch (IOException e) {
            // Other IOExceptions, such as a failure writing to or closing the local stream, are
            // reported as local-file errors with their message.
            AnalyticsEvents.logException(e);
            result.setStatus(CloudTaskResult.Status.ERROR_LOCAL_FILE_ERROR);
            result.setErrorMessage(e.getMessage());
        } catch (Exception e) {
            AnalyticsEvents.logException(e);
            result.setStatus(CloudTaskResult.Status.ERROR_UNKNOWN);
            result.setErrorMessage(e.getMessage());
        }

        return result;
    }
}
