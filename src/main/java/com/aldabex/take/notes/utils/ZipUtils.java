/*
 * Extracts ZIP streams into a directory and packs files or directory trees into ZIP output. unzip
 * reads entries one by one from a ZipInputStream, checks that each resolved path stays under the
 * destination, then either creates a directory or copies the entry's bytes through writeEntry.
 * Zipping goes the other way: zipFilesToFile opens a file stream and hands it to zipFilesToStream,
 * which walks directories recursively with addDirectoryToZip and copies each regular file with
 * addFileToZip.
 */
package com.aldabex.take.notes.utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import lombok.SneakyThrows;

public class ZipUtils {

  public static byte[] LOCAL_HEADER_SIGNATURE = new byte[]{0x50, 0x4b, 0x03, 0x04};

  /**
   * Delegates the check to FileUtils.contentEquals with the signature bytes, so the result rests
   * entirely on how that helper compares a file with them.
   */
  public static boolean isZipFile(File file) {
    return FileUtils.contentEquals(file, LOCAL_HEADER_SIGNATURE);
  }

  public static void unzip(InputStream inputStream, File destinationDir)
      throws IOException {
    // Creates the destination and any missing parents before any entry is written under it.
    destinationDir.mkdirs();

    try (ZipInputStream zipInputStream = new ZipInputStream(inputStream)) {
      ZipEntry entry;
      while ((entry = zipInputStream.getNextEntry()) != null) {
        File entryFile = new File(destinationDir, entry.getName());

        // Canonical paths resolve ".." segments, so an entry name such as "../x" is judged by
        // where it really lands rather than by its text.
        String destinationDirPath = destinationDir.getCanonicalPath();
        String entryFilePath = entryFile.getCanonicalPath();
        // Compare against the directory path with a trailing separator so that sibling
        // directories sharing the same prefix are rejected.
        String destinationDirPrefix = destinationDirPath.endsWith(File.separator)
            ? destinationDirPath : destinationDirPath + File.separator;
        // With destination /data/out, an entry "../outx/a" resolves to /data/outx/a, which starts
        // with "/data/out" but not with "/data/out/", so it is rejected; an entry resolving to the
        // destination itself, such as "./", passes.
        if (!entryFilePath.equals(destinationDirPath)
            && !entryFilePath.startsWith(destinationDirPrefix)) {
          throw new SecurityException(
              "Path traverses outside destination directory");
        }

        if (entry.isDirectory()) {
          // mkdir creates only the last path element; file entries create their own parents in
          // writeEntry, so an archive without directory entries still extracts.
          entryFile.mkdir();
        } else {
          writeEntry(zipInputStream, entryFile);
        }
        zipInputStream.closeEntry();
      }
    }
  }

  private static void writeEntry(ZipInputStream zipInputStream, File entryFile)
      throws IOException {
    // An entry may name a nested path such as "a/b/c.txt" with no separate directory entries, so
    // the parents are created here.
    entryFile.getParentFile().mkdirs();
    try (BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(
        new FileOutputStream(entryFile), 4096)) {
      byte[] buffer = new byte[4096];
      int len;
      // read on a ZipInputStream returns -1 at the end of the current entry, not of the whole
      // archive, so this loop copies exactly one entry.
      while ((len = zipInputStream.read(buffer)) != -1) {
        bufferedOutputStream.write(buffer, 0, len);
      }
    }
  }

  @SneakyThrows
  public static void zipFilesToFile(List<File> files, File outputZipFile) {
    if (files.isEmpty()) {
      throw new IllegalArgumentException("No files to zip");
    }
    zipFilesToStream(files, new FileOutputStream(outputZipFile));
  }

  /**
   * Closing the ZipOutputStream in try-with-resources also closes the caller's outputZipFile
   * stream. Top-level files become entries named by their file name alone, and top-level
   * directories become prefixes such as "notes/".
   */
  @SneakyThrows
  public static void zipFilesToStream(List<File> files, OutputStream outputZipFile) {
    if (files.isEmpty()) {
      throw new IllegalArgumentException("No files to zip");
    }
    try (ZipOutputStream zos = new ZipOutputStream(outputZipFile)) {
      for (File file : files) {
        if (file.isDirectory()) {
          addDirectoryToZip(file, "", zos);
        } else {
          addFileToZip(file, "", zos);
        }
      }
    }
  }

  private static void addDirectoryToZip(File folder, String parentPath,
      ZipOutputStream zos) throws IOException {
    // Each level appends its own name and a slash, so file c.txt in directory b inside directory a
    // becomes "a/b/c.txt". No entry is written for a directory itself, so empty directories do not
    // appear in the archive.
    String folderPath = parentPath + folder.getName() + "/";
    for (File child : folder.listFiles()) {
      if (child.isDirectory()) {
        addDirectoryToZip(child, folderPath, zos);
      } else {
        addFileToZip(child, folderPath, zos);
      }
    }
  }

  private static void addFileToZip(File file, String parentPath,
      ZipOutputStream zos) throws IOException {
    // parentPath is "" for top-level files, which places them at the archive root.
    String filePath = parentPath + file.getName();
    ZipEntry entry = new ZipEntry(filePath);
    zos.putNextEntry(entry);

    try (BufferedInputStream bis = new BufferedInputStream(
        new FileInputStream(file), 4096)) {
      byte[] buffer = new byte[4096];
      int len;
      while ((len = bis.read(buffer)) != -1) {
        zos.write(buffer, 0, len);
      }
    } finally {
      // The entry is closed even when reading the source file throws, before the exception leaves
      // this method.
      zos.closeEntry();
    }
  }
}
