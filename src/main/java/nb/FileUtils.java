/*
 * Streams one file into another through an 8 KB buffer, reporting failure as false instead of
 * throwing.
 */
package nb;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File copying for the file picker's copy dialog.
 */
public final class FileUtils {

    private FileUtils() {
    }

    /**
     * Copies src to dst, replacing dst. Returns false, leaving no partial dst, when it fails.
     */
    public static boolean copy(File src, File dst) {
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dst)) {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return true;
        } catch (IOException e) {
            // Try-with-resources has closed both streams before this block runs, so dst can be
            // deleted.
            dst.delete();
            return false;
        }
    }
}
