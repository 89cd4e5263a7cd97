/*
 * Uploads a local file to a Dropbox path, overwriting any file already there and stamping it with
 * the local file's last-modified time, then reports the outcome as a status plus an optional
 * message. createTask wraps each task in an AsyncRunner that uses one executor shared by all these
 * tasks. attempt gets the authenticated client and picks one of two paths: a single request for
 * files up to 16 MiB, or an upload session for larger ones. Both paths retry up to UPLOAD_ATTEMPTS
 * times and translate Dropbox and I/O failures into statuses; anything else they throw becomes
 * ERROR_UNKNOWN.
 */
package com.aldabex.take.notes.cloud.tasks;

import android.util.Log;

import com.dropbox.core.DbxException;
import com.dropbox.core.NetworkIOException;
import com.dropbox.core.v2.files.CommitInfo;
import com.dropbox.core.v2.files.UploadErrorException;
import com.dropbox.core.v2.files.UploadSessionCursor;
import com.dropbox.core.v2.files.UploadSessionFinishErrorException;
import com.dropbox.core.v2.files.UploadSessionLookupErrorException;
import com.dropbox.core.v2.files.WriteMode;
import com.aldabex.take.notes.cloud.CloudObjectFactory;
import com.aldabex.take.notes.utils.AnalyticsEvents;
import com.aldabex.take.notes.utils.DebugFlags;
import com.aldabex.take.notes.utils.SerialExecutor;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.Executor;

import cloud.tellarel.CloudAuthManager;

import com.dropbox.core.v2.DbxClientV2;

import gartario.AsyncRunner;
import gartario.PairLookupCloudTask;
import gartario.PairLookupResult;

public class DropboxUploadTask extends PairLookupCloudTask {
    /**
     * Static, so every task made by createTask is handed to this same executor instance.
     */
    private static final Executor EXECUTOR = new SerialExecutor();
    /**
     * Status and message produced by one upload path; attempt copies both into the result. The
     * message is null for SUCCESS and ERROR_CANCELED.
     */
    private static class UploadOutcome {
        CloudTaskResult.Status status;
        String message;

        UploadOutcome(CloudTaskResult.Status status) {
            this(status, null);
        }
        UploadOutcome(CloudTaskResult.Status status, String message) {
            this.status = status;
            this.message = message;
        }
    }
    private DropboxUploadTask(String source, String dest) {
        super(source, dest);
    }

    /**
     * The constructor is private, so this is the only way to build the task. src is opened as a
     * local File and dst is used as the remote Dropbox path.
     */
    public static AsyncRunner createTask(String src, String dst) {
        PairLookupCloudTask task = new DropboxUploadTask(src, dst);
        return new AsyncRunner<>(task, EXECUTOR);
    }

    @Override
    public PairLookupResult attempt() {
        // The result carries the provider and both keys whatever the outcome, so the caller can
        // match it to its request.
        PairLookupResult result = new PairLookupResult(
                CloudObjectFactory.Provider.DROPBOX, firstKey, secondKey);

        DbxClientV2 client = CloudAuthManager.getInstance().getClient();
        // Without a client the task reports ERROR_NOT_AUTHENTICATED and never touches the local
        // file.
        if (client == null) {
            result.setStatus(CloudTaskResult.Status.ERROR_NOT_AUTHENTICATED);
        } else {
            File toUpload = new File(firstKey);
            try {
                UploadOutcome outcome;
                // The boundary is inclusive: a file of exactly 16,777,216 bytes goes through one
                // request, and one byte more switches to the session path.
                if (toUpload.length() <= SINGLE_REQUEST_SIZE) {
                    outcome = uploadSimple(client, toUpload, secondKey);
                } else {
                    outcome = uploadChunked(client, toUpload, secondKey);
                }

                result.setStatus(outcome.status);
                result.setErrorMessage(outcome.message);
            } catch (Exception e) {
                AnalyticsEvents.logException(e);
                result.setStatus(CloudTaskResult.Status.ERROR_UNKNOWN);
                result.setErrorMessage(e.getMessage());
            }
        }

        return result;
    }

    /**
     * Debug-only progress line. For example, 8,388,608 of 20,971,520 bytes prints 40.00%.
     */
    private static void logProgress(long uploaded, long totalSize) {
        if (DebugFlags.enabled) {
            Log.d("DropboxUploadTask", String.format(
                    "Uploaded %12d / %12d bytes (%5.2f%%)\n", uploaded, totalSize, ((double) uploaded) / totalSize * 100.0));
        }
    }

    /**
     * Bytes sent per session request: 8 MiB, or 8,388,608 bytes.
     */
    private static final long CHUNK_SIZE = 8 * 1024 * 1024;

    // The maximum size of a file to upload in a single request of the simple method.
    private static final long SINGLE_REQUEST_SIZE = 16 * 1024 * 1024;

    /**
     * Single-request upload. It returns on the first attempt that completes, and it loops again
     * only after a RetryException.
     */
    private static UploadOutcome uploadSimple(
            DbxClientV2 client,
            File toUpload,
            String remotePath)
    {
        DbxException exception = null;
        for (int attempt = 0; attempt < UPLOAD_ATTEMPTS; ++attempt) {
            // Each attempt reopens the file because a failed attempt may already have consumed
            // part of the stream.
            try (InputStream in = new FileInputStream(toUpload)) {
                client.files().uploadBuilder(remotePath)
                        .withMode(WriteMode.OVERWRITE)
                        .withClientModified(new java.util.Date(toUpload.lastModified()))
                        .uploadAndFinish(in);
                return new UploadOutcome(CloudTaskResult.Status.SUCCESS);
            } catch (com.dropbox.core.RetryException e) {
                exception = e;
                // Delay time provided in the exception. Wait and retry.
                try {
                    Thread.sleep(e.getBackoffMillis());
                } catch (InterruptedException ie) {
                    AnalyticsEvents.logException(exception);
                    return new UploadOutcome(CloudTaskResult.Status.ERROR_CANCELED);
                }
            } catch (UploadErrorException e) {
                AnalyticsEvents.logException(e);
                return new UploadOutcome(CloudTaskResult.Status.ERROR_NETWORK, e.getMessage());
            } catch (DbxException e) {
                AnalyticsEvents.logException(e);
                return new UploadOutcome(CloudTaskResult.Status.ERROR_SERVER, e.getMessage());
            } catch (IOException e) {
                AnalyticsEvents.logException(e);
                return new UploadOutcome(CloudTaskResult.Status.ERROR_LOCAL_FILE_ERROR, e.getMessage());
            }
        }
        // Only reached when all attempts ended in RetryException, so exception holds the last of
        // them.
        String dbgMessage = "E/DropboxUploadTask: Maxed out upload attempts to Dropbox. "
                + "Most recent error: " + exception.getMessage();

        AnalyticsEvents.logException(exception);
        return new UploadOutcome(CloudTaskResult.Status.ERROR_NETWORK, exception.getMessage());
    }
    /**
     * Shared by both upload paths. After a retry exception the backoff sleep runs even on the
     * final attempt.
     */
    private static final int UPLOAD_ATTEMPTS = 5;

    /**
     * Session upload. It keeps the byte offset and the session id across attempts, so a retry
     * resumes where the server left off instead of starting over.
     */
    private static UploadOutcome uploadChunked(
            DbxClientV2 client,
            File toUpload,
            String remotePath)
    {
        long size = toUpload.length();

        // Not reached from attempt, whose threshold is larger than CHUNK_SIZE, but it keeps direct
        // calls on smaller files correct.
        if (size < CHUNK_SIZE) {
            if (DebugFlags.enabled) {
                Log.d("DropboxUploadTask", "File smaller than chunk size, using simple upload instead.");
            }
            return uploadSimple(client, toUpload, remotePath);
        }

        // uploaded counts the bytes the server has accepted, and sessionId stays null until the
        // first chunk has opened a session.
        long uploaded = 0L;
        DbxException thrown = null;
        String sessionId = null;

        for (int i = 0; i < UPLOAD_ATTEMPTS; i++) {
            if (i > 0 && DebugFlags.enabled) {
                Log.d("DropboxUploadTask", String.format("Retrying chunked upload (%d / %d attempts)", i+1, UPLOAD_ATTEMPTS));
            }

            try (InputStream in = new FileInputStream(toUpload)) {
                // Resume at the current offset; start a new upload session if none is open yet.
                in.skip(uploaded);
                if (sessionId == null) {
                    // Opening the session also sends the first full chunk.
                    sessionId = client.files().uploadSessionStart().uploadAndFinish(in, CHUNK_SIZE).getSessionId();
                    uploaded += CHUNK_SIZE;
                    logProgress(uploaded, size);
                }

                UploadSessionCursor cursor = new UploadSessionCursor(sessionId, uploaded);

                // Upload chunk by chunk
                while (size - uploaded > CHUNK_SIZE) {
                    client.files().uploadSessionAppendV2(cursor)
                            .uploadAndFinish(in, CHUNK_SIZE);
                    uploaded += CHUNK_SIZE;
                    logProgress(uploaded, size);
                    // The cursor must carry the new offset, or the next append would be rejected
                    // as an incorrect offset.
                    cursor = new UploadSessionCursor(sessionId, uploaded);
                }

                // Finish the session
                long remaining = size - uploaded;
                // Same overwrite mode and modification time as the single-request path, so both
                // paths give the same remote result.
                CommitInfo commitInfo = CommitInfo.newBuilder(remotePath)
                        .withMode(WriteMode.OVERWRITE)
                        .withClientModified(new java.util.Date(toUpload.lastModified()))
                        .build();
                client.files().uploadSessionFinish(cursor, commitInfo)
                        .uploadAndFinish(in, remaining);
                return new UploadOutcome(CloudTaskResult.Status.SUCCESS);
            } catch (UploadSessionLookupErrorException e) {
                thrown = e;
                // Rewind (incorrect offset provided)
                if (e.errorValue.isIncorrectOffset()) {
                    uploaded = e.errorValue.getIncorrectOffsetValue().getCorrectOffset();
                } else {
                    AnalyticsEvents.logException(thrown);
                    return new UploadOutcome(CloudTaskResult.Status.ERROR_UNKNOWN, thrown.getMessage());
                }
            } catch (UploadSessionFinishErrorException e) {
                thrown = e;
                // Rewind (incorrect offset provided)
                if (e.errorValue.isLookupFailed()) {
                    if (e.errorValue.getLookupFailedValue().isIncorrectOffset()) {
                        uploaded = e.errorValue.getLookupFailedValue().getIncorrectOffsetValue().getCorrectOffset();
                    } else {
                        AnalyticsEvents.logException(thrown);
                        return new UploadOutcome(CloudTaskResult.Status.ERROR_UNKNOWN, thrown.getMessage());
                    }
                } else {
                    AnalyticsEvents.logException(thrown);
                    return new UploadOutcome(CloudTaskResult.Status.ERROR_UNKNOWN, thrown.getMessage());
                }
            } catch (com.dropbox.core.RetryException e) {
                thrown = e;
                // delay was provided by Dropbox
                try {
                    Thread.sleep(e.getBackoffMillis());
                } catch (InterruptedException ie) {
                    AnalyticsEvents.logException(thrown);
                    return new UploadOutcome(CloudTaskResult.Status.ERROR_CANCELED);
                }
            } catch (NetworkIOException e) {
                thrown = e;
            } catch (DbxException e) {
                AnalyticsEvents.logException(e);
                return new UploadOutcome(CloudTaskResult.Status.ERROR_NETWORK, e.getMessage());
            } catch (IOException e) {
                AnalyticsEvents.logException(e);
                return new UploadOutcome(CloudTaskResult.Status.ERROR_LOCAL_FILE_ERROR, e.getMessage());
            }
        }
        // Gave it our best shot, but upload failed.
        String dbgMessage = "E/DropboxUploadTask: Maxed out upload attempts to Dropbox. "
                + "Most recent error: " + thrown.getMessage();

        // thrown holds the exception from the last attempt, which was one of the retryable kinds.
        AnalyticsEvents.logException(thrown);
        return new UploadOutcome(CloudTaskResult.Status.ERROR_NETWORK, thrown.getMessage());
    }
}
