package com.box.androidsdk.content.requests;

import com.box.androidsdk.content.BoxApi;
import com.box.androidsdk.content.BoxException;
import com.box.androidsdk.content.models.BoxDownload;
import com.box.androidsdk.content.models.BoxFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for the Box Android Content SDK's file requests, run against the local store (BoxApi).
 */
public class BoxRequestsFile {
    public static class UploadFile {
        private final BoxApi api;
        private final InputStream stream;
        private final String name;
        private final String folderId;

        public UploadFile(BoxApi api, InputStream stream, String name, String folderId) {
            this.api = api;
            this.stream = stream;
            this.name = name;
            this.folderId = folderId;
        }

        public BoxFile send() throws BoxException {
            File target = new File(api.fileFor(folderId), name);
            if (target.exists()) throw new BoxException(name + " exists", BoxException.ErrorType.ITEM_NAME_IN_USE);
            BoxApi.copy(stream, target);
            return (BoxFile) api.itemFor(target);
        }
    }

    public static class UploadNewVersion {
        private final BoxApi api;
        private final File file;
        private final String fileId;

        public UploadNewVersion(BoxApi api, File file, String fileId) {
            this.api = api;
            this.file = file;
            this.fileId = fileId;
        }

        public BoxFile send() throws BoxException {
            File target = api.fileFor(fileId);
            try {
                BoxApi.copy(new FileInputStream(file), target);
            } catch (IOException e) {
                throw new BoxException(e.getMessage(), BoxException.ErrorType.INVALID_REQUEST);
            }
            return (BoxFile) api.itemFor(target);
        }
    }

    public static class DownloadFile {
        private final BoxApi api;
        private final File target;
        private final String fileId;

        public DownloadFile(BoxApi api, File target, String fileId) {
            this.api = api;
            this.target = target;
            this.fileId = fileId;
        }

        public BoxDownload send() throws BoxException {
            File source = api.fileFor(fileId);
            if (!source.isFile()) throw new BoxException(fileId + " is not a file", BoxException.ErrorType.INVALID_REQUEST);
            try {
                BoxApi.copy(new FileInputStream(source), target);
            } catch (IOException e) {
                throw new BoxException(e.getMessage(), BoxException.ErrorType.NETWORK_ERROR);
            }
            return new BoxDownload(target, source.length());
        }
    }
}
