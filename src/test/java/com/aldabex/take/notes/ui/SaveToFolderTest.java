/*
 * Checks that the save-to-device screen copies several exported files into a folder the user
 * picks. FolderProvider serves a real directory through the documents API, using plain file paths
 * as document ids. The test registers it under its own authority, starts the screen with two
 * one-byte files, answers the screen's folder request with a tree URI on that directory, waits
 * until the screen finishes and compares the bytes written into the folder.
 */
package com.aldabex.take.notes.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.DocumentsContract.Document;
import android.provider.DocumentsProvider;

import com.aldabex.take.notes.Screens;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Saving several exported files: the user picks a folder and each file is copied into it. */
@RunWith(RobolectricTestRunner.class)
public class SaveToFolderTest {

    /** A device folder as the system's folder picker hands it over: document ids are paths. */
    public static class FolderProvider extends DocumentsProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * Roots and child listings are not served; both queries return null.
         */
        @Override public Cursor queryRoots(String[] projection) { return null; }
        @Override public Cursor queryChildDocuments(String parentId, String[] projection, String sortOrder) { return null; }
        /**
         * A child is any id under the parent path followed by a slash: parent /x/Documents covers
         * /x/Documents/one.pdf but not /x/Documents2.
         */
        @Override public boolean isChildDocument(String parentId, String id) { return id.startsWith(parentId + "/"); }

        @Override
        public Cursor queryDocument(String id, String[] projection) {
            // One row per lookup with the id, a MIME type (directory or a generic binary type, by
            // what is on disk) and the file's name.
            MatrixCursor row = new MatrixCursor(new String[]{Document.COLUMN_DOCUMENT_ID, Document.COLUMN_MIME_TYPE, Document.COLUMN_DISPLAY_NAME});
            File file = new File(id);
            row.addRow(new Object[]{id, file.isDirectory() ? Document.MIME_TYPE_DIR : "application/octet-stream", file.getName()});
            return row;
        }

        @Override
        public String createDocument(String parentId, String mimeType, String name) throws FileNotFoundException {
            File file = new File(parentId, name);
            try {
                // Creates a directory or an empty file by MIME type; when the name is taken, mkdir
                // or createNewFile returns false and this throws FileNotFoundException, the only
                // checked exception the method may throw.
                if (Document.MIME_TYPE_DIR.equals(mimeType) ? !file.mkdir() : !file.createNewFile()) throw new FileNotFoundException(file.getPath());
            } catch (IOException e) {
                throw new FileNotFoundException(e.getMessage());
            }
            // The new document's id is its path, so later open calls reach the file directly.
            return file.getPath();
        }

        @Override
        public ParcelFileDescriptor openDocument(String id, String mode, CancellationSignal signal) throws FileNotFoundException {
            // The mode string, such as w or rw, is turned into open flags for the file.
            return ParcelFileDescriptor.open(new File(id), ParcelFileDescriptor.parseMode(mode));
        }
    }

    @Test
    public void severalFilesAreCopiedIntoTheChosenFolder() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        ProviderInfo info = new ProviderInfo();
        info.authority = "test.folders";
        info.exported = true;
        info.grantUriPermissions = true;
        // Attaching a DocumentsProvider fails unless it is exported, grants URI permissions and is
        // guarded by MANAGE_DOCUMENTS.
        info.readPermission = info.writePermission = android.Manifest.permission.MANAGE_DOCUMENTS;
        Robolectric.buildContentProvider(FolderProvider.class).create(info);

        File one = new File(app.getCacheDir(), "one.pdf");
        File two = new File(app.getCacheDir(), "two.pdf");
        // One distinct byte per file, so the checks at the end can tell which file landed where.
        Files.write(one.toPath(), new byte[]{1});
        Files.write(two.toPath(), new byte[]{2});
        File folder = new File(app.getFilesDir(), "Documents");
        folder.mkdirs();

        Intent save = SaveToDeviceActivity.createLaunchIntent(app, "t", "Saving", new String[]{"application/pdf"}, false, one, two);
        ActivityController<SaveToDeviceActivity> controller = Robolectric.buildActivity(SaveToDeviceActivity.class, save).setup();
        // The screen asks for a folder as soon as it is set up; the request is read from the
        // shadow's started-for-result list.
        Intent picker = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.getAction());

        // The tree's document id is the directory's path, matching the ids FolderProvider uses.
        Uri tree = DocumentsContract.buildTreeDocumentUri("test.folders", folder.getPath());
        shadowOf(controller.get()).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(tree));
        // Copying finishes the screen; up to 10000 is allowed, as idleUntil takes it.
        Screens.idleUntil(() -> controller.get().isFinishing(), 10000);

        assertArrayEquals(new byte[]{1}, Files.readAllBytes(new File(folder, "one.pdf").toPath()));
        assertArrayEquals(new byte[]{2}, Files.readAllBytes(new File(folder, "two.pdf").toPath()));
    }
}
