package com.aldabex.take.notes.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.aldabex.notes.data.AppRepo;
import com.aldabex.take.notes.application.AbstractApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class BackupRestoreTest {
    @Test
    public void localBackupRestoresDeletedNote() throws Exception {
        Context ctx = AbstractApp.getAppContext();
        AppRepo repo = (AppRepo) AbstractApp.getRepo();
        String id = repo.createNote("Kept", null).getId();
        Uri uri = Uri.fromFile(new File(ctx.getCacheDir(), "notes.bak"));
        Robolectric.buildService(LocalBackupService.class).create().get().onHandleIntent(new Intent().putExtra("EXTRA_URI", uri));
        repo.deleteNote(id);
        assertNull(repo.getNote(id)); // other tests' notes share the app's repository

        assertTrue(Backup.restoreFromUri(ctx, uri, repo, AbstractApp.getDataFiles()));
        assertEquals("Kept", repo.getNote(id).getTitle());
    }
}
