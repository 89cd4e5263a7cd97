package com.box.androidsdk.content.models;

import java.io.File;

/**
 * Stand-in for the Box Android Content SDK's BoxDownload: the file written and its length.
 */
public class BoxDownload {
    private final File outputFile;
    private final long contentLength;

    public BoxDownload(File outputFile, long contentLength) {
        this.outputFile = outputFile;
        this.contentLength = contentLength;
    }

    public File getOutputFile() {
        return outputFile;
    }

    public long getContentLength() {
        return contentLength;
    }
}
