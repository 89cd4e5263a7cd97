/*
 * Helpers the picker uses to filter and name files. Extensions come from the name alone, MIME
 * matching goes through the platform MimeTypeMap, and a name counts as valid when formatFileName
 * leaves it unchanged.
 */
package util;

import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

/** File names, extensions and MIME types for the file picker, and copying a file. */
public final class FileUtils {
    private FileUtils() {
    }

    /**
     * Returns false instead of throwing for any IOException, including a missing source or an
     * unwritable target; try-with-resources closes both streams either way.
     */
    public static boolean copyFile(File source, File target) {
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            // read returns -1 at end of stream, which ends the loop; each pass writes only the n
            // bytes just read.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** The part after the last dot, lower case; empty when there is none. */
    public static String getExtension(String fileName) {
        int dot = fileName.lastIndexOf('.');
        // Examples: "Photo.JPG" gives "jpg", "a.tar.gz" gives "gz", and "README" gives "".
        return dot < 0 ? "" : fileName.substring(dot + 1).toLowerCase(Locale.ROOT);
    }

    /** Whether the type takes any file: none, a wildcard, or "application/octet-stream" (any binary file). */
    public static boolean isAnyType(String type) {
        return type == null || type.equals("*/*") || type.equals("*") || type.equals("application/octet-stream");
    }

    /** Whether a file with this extension is of the MIME type ("image/png", "image/*" or any). */
    public static boolean isTypeMatch(String extension, String type) {
        if (isAnyType(type)) {
            return true;
        }
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        if (mime == null) {
            return false;
        }
        return type.endsWith("/*") ? mime.startsWith(type.substring(0, type.length() - 1)) : mime.equals(type);
    }

    public static String getDefaultExtension(String type) {
        // Gives null when the platform map knows no extension for the type.
        return MimeTypeMap.getSingleton().getExtensionFromMimeType(type);
    }

    /** The name with the characters a file name can't hold replaced. */
    public static String formatFileName(String fileName) {
        // Each of | \ ? * < " : > / becomes "_", then surrounding whitespace is trimmed, so "a:b/c
        // " gives "a_b_c".
        return fileName == null ? "" : fileName.replaceAll("[|\\\\?*<\":>/]", "_").trim();
    }

    public static boolean isValidFileName(String fileName) {
        // Expects a non-null name. Because formatFileName also trims, a name with leading or
        // trailing spaces fails, just as one with a forbidden character does.
        return !fileName.trim().isEmpty() && !fileName.equals(".") && !fileName.equals("..")
                && fileName.equals(formatFileName(fileName));
    }
}
