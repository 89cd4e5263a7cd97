package com.box.androidsdk.content;

import com.box.androidsdk.content.models.BoxSession;
import com.box.androidsdk.content.requests.BoxRequestsFile;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for the Box Android Content SDK's BoxApiFile: upload, new version and download against
 * the local store (see BoxApi).
 */
public class BoxApiFile extends BoxApi {
    public BoxApiFile(BoxSession session) {
        super(session);
    }

    public BoxRequestsFile.UploadFile getUploadRequest(InputStream stream, String name, String folderId) {
        return new BoxRequestsFile.UploadFile(this, stream, name, folderId);
    }

    public BoxRequestsFile.UploadNewVersion getUploadNewVersionRequest(File file, String fileId) {
        return new BoxRequestsFile.UploadNewVersion(this, file, fileId);
    }

    public BoxRequestsFile.DownloadFile getDownloadRequest(File target, String fileId) throws IOException {
        if (!target.exists()) throw new java.io.FileNotFoundException(target.getPath());
        return new BoxRequestsFile.DownloadFile(this, target, fileId);
    }
}
