/*
 * Callback interface that reports either a downloaded file or an error message with its cause.
 */
package cloud.tellarel;

import java.io.File;

public interface BoxDownloadCallback {
    void onDownloaded(File file);

    void onError(String message, Throwable t);
}
