/*
 * Copies local files to a place the user picks through the Storage Access Framework.
 * createLaunchIntent chooses ACTION_CREATE_DOCUMENT for a single regular file or
 * ACTION_OPEN_DOCUMENT_TREE for several files or a directory, and packs that target intent with
 * the files into the launch intent. onCreate starts the target on first creation, and
 * onActivityResult starts a FileSaveTask that copies on the io scheduler and reports on the main
 * thread. The task is carried across configuration changes as the non-configuration instance; its
 * callback is detached in onDestroy and reattached in onCreate. The activity finishes on
 * completion, error or cancel, deleting the source files afterwards when asked.
 */
package com.aldabex.take.notes.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.MimeTypeMap;

import androidx.documentfile.provider.DocumentFile;

import com.afollestad.materialdialogs.MaterialDialog;
import com.aldabex.take.notes.R;
import com.aldabex.take.notes.application.AbstractApp;
import com.aldabex.take.notes.application.AndroidFileUtils;
import com.aldabex.take.notes.utils.AnalyticsEvents;
import com.aldabex.take.notes.utils.ShareUtils;

import com.google.common.base.Predicates;
import com.google.common.collect.FluentIterable;
import com.google.common.io.Files;
import rx.Completable;
import rx.CompletableSubscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;

public class SaveToDeviceActivity extends BaseActivity {
    /**
     * Receives the copy outcome on the main thread, because the task observes on
     * AndroidSchedulers.mainThread.
     */
    interface SaveCallback {
        void onError(Throwable error);
        void onComplete();
    }

    //Copies the files in the background and reports the result to the current callback
    private static class FileSaveTask implements CompletableSubscriber {
        /**
         * May be null while the activity is being recreated; finished and error record the outcome
         * so setCallback can replay it to the next callback.
         */
        private SaveCallback callback;
        private boolean finished;
        private Throwable error;

        FileSaveTask(File src, Uri dst, SaveCallback callback) {
            this.callback = callback;
            // Subscribing in the constructor means the copy starts as soon as the task is created;
            // no separate start call exists.
            Completable.fromCallable(() -> writeFileInBackground(src, dst))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this);
        }

        FileSaveTask(File[] src, DocumentFile dst, SaveCallback callback) {
            this.callback = callback;
            Completable.fromCallable(() -> writeFilesInBackground(src, dst))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this);
        }

        /**
         * Returns null only because Completable.fromCallable needs a Callable; the value is
         * discarded.
         */
        private Object writeFileInBackground(File src, Uri dst) throws IOException {
            copyFileToUri(src, dst);
            return null;
        }

        private Object writeFilesInBackground(File[] src, DocumentFile dst) throws IOException {
            copyFilesToTree(src, dst);
            return null;
        }

        @Override
        public void onSubscribe(Subscription d) {
        }

        @Override
        public void onError(Throwable e) {
            error = e;
            if(callback != null) {
                callback.onError(e);
            }
        }

        @Override
        public void onCompleted() {
            finished = true;
            if(callback != null) {
                callback.onComplete();
            }
        }

        void copyFileToUri(File src, Uri dst) throws IOException {
            // Mode "rwt" truncates the target, so an existing document is fully overwritten
            // instead of keeping trailing old bytes. If the resolver returns no stream, nothing is
            // written and the task still completes.
            try(OutputStream out = AbstractApp.getAppContext().getContentResolver().openOutputStream(dst, "rwt")) {
                if(out != null) {
                    Files.copy(src, out);
                }
            }
        }

        /**
         * Recurses through the sources: a directory becomes a subdirectory of dst with its
         * children copied into it, and a file becomes a new document typed by getMimeType. For
         * example, sources [a.pdf, imgs/] create a.pdf in dst plus dst/imgs holding the files of
         * imgs.
         */
        void copyFilesToTree(File[] src, DocumentFile dst) throws IOException {
            for(File f : src) {
                if(f.isDirectory()) {
                    copyFilesToTree(f.listFiles(), dst.createDirectory(f.getName()));
                } else {
                    DocumentFile newFile = dst.createFile(getMimeType(AbstractApp.getAppContext(), f), f.getName());
                    copyFileToUri(f, newFile.getUri());
                }
            }
        }

        /**
         * Replays an outcome that arrived while no callback was attached, so a recreated activity
         * still finishes. Passing null detaches without clearing the recorded outcome.
         */
        void setCallback(SaveCallback callback) {
            this.callback = callback;
            if(this.callback != null) {
                if(finished) {
                    this.callback.onComplete();
                } else if(error != null) {
                    this.callback.onError(error);
                }
            }
        }
    }

    /**
     * These four fields are read from the launch intent extras written by createLaunchIntent.
     */
    Intent targetIntent;
    File[] files;
    boolean deleteFiles;
    CharSequence message;

    FileSaveTask saveTask;

    MaterialDialog progressDialog;

    SaveCallback saveCallback = new SaveCallback() {
        @Override
        public void onError(Throwable error) {
            AnalyticsEvents.logException(error);
            // The exception's localized message is appended directly after the error string
            // resource.
            showShortToast(getString(R.string.save_to_device_error) + error.getLocalizedMessage());
            finish();
        }

        @Override
        public void onComplete() {
            finish();
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        targetIntent = getIntent().getParcelableExtra("target_intent");
        try {
            files = (File[]) getIntent().getSerializableExtra("files");
        } catch (ClassCastException e) {
            // The extra may come back as an Object[], copy it into a File[]
            Object[] obj = (Object[]) getIntent().getSerializableExtra("files");
            // Copies the elements into a new File[] so the rest of the class can keep using the
            // typed array.
            files = Arrays.copyOf(obj, obj.length, File[].class);
        }
        deleteFiles = getIntent().getBooleanExtra("delete_files", false);
        String tag = getIntent().getStringExtra("tag");
        message = getIntent().getCharSequenceExtra("message");

        // Only on first creation, so recreating after rotation does not open the picker again; the
        // picker's result then reaches the recreated instance through onActivityResult.
        if(savedInstanceState == null) {
            startActivityForResult(targetIntent, 1);
        }

        // Null on first creation or when no copy was started before recreation; otherwise the
        // running or finished task is reattached and any recorded outcome is replayed.
        saveTask = (FileSaveTask) getLastCustomNonConfigurationInstance();
        if(saveTask != null) {
            saveTask.setCallback(saveCallback);
        }

        // Shown from the start, including while the system picker is open, and it cannot be
        // cancelled by the user.
        progressDialog = new MaterialDialog.Builder(this)
                .content(message)
                .progress(true, 0)
                .cancelable(false)
                .canceledOnTouchOutside(false)
                .show();
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Hands the task, or null, to the next instance after a configuration change.
        return saveTask;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        if(saveTask != null) {
            // Detaching stops the task from calling finish on a destroyed instance; its recorded
            // outcome stays for replay.
            saveTask.setCallback(null);
        }
        // isFinishing separates a real exit from a configuration change, so sources are deleted
        // only once, when the activity is really done.
        if(isFinishing() && deleteFiles) {
            AndroidFileUtils.deleteFilesAsync(files);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);

        if (Intent.ACTION_CREATE_DOCUMENT.equals(targetIntent.getAction())) {
            // The result data contains a URI for the document or null if failed.
            if (resultCode == Activity.RESULT_OK && (resultData.getData() != null)) {
                // Only files[0] is copied here; createLaunchIntent picks ACTION_CREATE_DOCUMENT
                // only when there is exactly one regular file.
                saveTask = new FileSaveTask(files[0], resultData.getData(), saveCallback);
            } else {
                finish();
            }
        } else if (Intent.ACTION_OPEN_DOCUMENT_TREE.equals(targetIntent.getAction())) {
            // The result data contains a URI for the document or null if failed.
            if (resultCode == Activity.RESULT_OK && (resultData.getData() != null)) {
                saveTask = new FileSaveTask(files, DocumentFile.fromTreeUri(this, resultData.getData()), saveCallback);
            } else {
                finish();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while the files are being saved
    }

    /**
     * Null entries are dropped first. Returns null when nothing remains, or when the single entry
     * is neither a directory nor a regular file, such as a path that does not exist.
     */
    public static Intent createLaunchIntent(Context context, String tag, CharSequence message, String[] allowedMimeTypes, boolean deleteFiles, File... sourceFilesArray) {
        File[] files = FluentIterable.from(sourceFilesArray).filter(Predicates.notNull()).toArray(File.class);

        if(files.length == 0) {
            return null;
        }

        String targetUriAction = null;

        Intent target = null;
        // For example, two files, or one directory, lead to the tree picker and a recursive copy.
        if(files.length > 1 || files[0].isDirectory()) {
            //Multiple files selected or a directory, ask for a directory and recursively copy the files
            targetUriAction = Intent.ACTION_OPEN_DOCUMENT_TREE;
            target = new Intent(targetUriAction);
            target.putExtra("android.content.extra.SHOW_ADVANCED", true);
        } else if(files[0].isFile()) {
            //Single file, ask for a file name and create a copy
            targetUriAction = Intent.ACTION_CREATE_DOCUMENT;

            File srcFile = files[0];
            Intent intent = new Intent(targetUriAction);
            intent.addCategory(Intent.CATEGORY_OPENABLE);

            if(allowedMimeTypes != null && allowedMimeTypes.length != 0) {
                if(allowedMimeTypes.length == 1) {
                    intent.setType(allowedMimeTypes[0]);
                } else {
                    intent.setType("*/*");
                    intent.putExtra(Intent.EXTRA_MIME_TYPES, allowedMimeTypes);
                }
            } else {
                String mimeType = getMimeType(context, srcFile);
                intent.setType(mimeType);
            }
            // Suggests the source file's name as the default name of the new document.
            intent.putExtra(Intent.EXTRA_TITLE, srcFile.getName());
            intent.putExtra("android.content.extra.SHOW_ADVANCED", true);
            target = intent;
        }

        if(targetUriAction == null) {
            return null;
        }

        Intent intent = new Intent(context, SaveToDeviceActivity.class);
        intent.putExtra("target_intent", target);
        intent.putExtra("delete_files", deleteFiles);
        intent.putExtra("files", files);
        intent.putExtra("tag", tag);
        intent.putExtra("message", message);
        return intent;
    }


    /**
     * Resolves the type in order: ShareUtils, then the file extension through MimeTypeMap, then
     * "application/octet-stream", so it never returns null. For example, "notes.pdf" with no
     * ShareUtils result gives extension "pdf" and the type for it from MimeTypeMap.
     */
    static String getMimeType(Context context, File file) {
        String type = ShareUtils.getMimeType(context, Uri.fromFile(file));
        if(type == null) {
            String fileExtension = Files.getFileExtension(file.getName());
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            type = mime.getMimeTypeFromExtension(fileExtension);
        }
        if(type == null) {
            type = "application/octet-stream";
        }
        return type;
    }
}
