/*
 * Hosts a single-page note editor and decides from the launch intent whether to create a note or
 * open an existing one. The static factories write a note_action extra (0 create, 1 open) plus the
 * data each path needs. onCreate reads these extras and adds a headless NoteLoaderFragment, whose
 * result arrives through the NoteLoadListener callback onNoteLoaded. That callback attaches the
 * loaded document to the view model off the main thread. The note id saved in onSaveInstanceState
 * lets a recreated activity reopen the same note, and onNewIntent restarts the activity when a new
 * intent targets something other than what is shown.
 */
package com.aldabex.take.notes.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.aldabex.notes.NoteOpenException;
import com.aldabex.take.notes.R;
import com.aldabex.take.notes.binding.viewmodel.PageViewModel2;
import com.aldabex.take.notes.controller.PageController;
import com.aldabex.take.notes.ui.utils.PageConfig;
import com.aldabex.take.notes.ui.utils.PageConfigUtils;
import com.aldabex.take.notes.utils.AnalyticsEvents;
import com.aldabex.take.notes.utils.DebugFlags;
import com.aldabex.takenotes.data.DocRequest;
import com.aldabex.takenotes.data.NoteDocument;

import events.ShortcutErrorEvent;

import androidx.core.app.TaskStackBuilder;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class NoteEditorActivity extends NoteEditorActivity2 implements
        NoteLoaderFragment.NoteLoadListener,
        PageGridFragment.PageViewModelOwner {
    private static final String LOG_TAG = NoteEditorActivity.class.getSimpleName();

    /**
     * Bundle key for the note id saved across recreation; it is read back in the restore branch of
     * onCreate.
     */
    private static final String STATE_NOTE_ID = "note_id";

    /**
     * Found in the layout during onCreate. getEditorController reaches the page controller through
     * it, so it is usable only after onCreate.
     */
    private PageViewFragment pageViewFragment;

    /**
     * Create path for a note backed by a DocRequest. No page_config extra is written, so onCreate
     * picks newInstanceForRequest. A null name or notebook id simply leaves that extra out.
     */
    public static Intent createNewNoteIntent(Context context, String noteName, String notebookId,
                                             DocRequest docRequest) {
        Intent i = new Intent(context, NoteEditorActivity.class);
        i.putExtra("note_action", 0);
        if (noteName != null) {
            i.putExtra("note_name", noteName);
        }
        if (notebookId != null) {
            i.putExtra("notebook_id", notebookId);
        }
        i.putExtra("doc_request", docRequest);
        return i;
    }

    /**
     * Same as an import intent without an image, so no import_image extra is written.
     */
    public static Intent createPageConfigIntent(Context context, String noteName,
                                                String notebookId, PageConfig config) {
        return createImportIntent(context, noteName, notebookId, config, null /* uri */);
    }

    public static Intent createImportIntent(Context context, String noteName, String notebookId,
                                            PageConfig config, Uri uri) {
        Intent i = new Intent(context, NoteEditorActivity.class);
        i.putExtra("note_action", 0);
        if (noteName != null) {
            i.putExtra("note_name", noteName);
        }
        if (notebookId != null) {
            i.putExtra("notebook_id", notebookId);
        }
        // config must be non-null. This factory writes no doc_request, and onCreate throws when
        // neither extra is present.
        i.putExtra("page_config", config);
        if (uri != null) {
            i.putExtra("import_image", uri);
        }
        return i;
    }

    public static Intent createTutorialIntent(Context context) {
        Intent i = new Intent(context, NoteEditorActivity.class);
        i.putExtra("note_action", 0);
        i.putExtra("note_name", context.getString(R.string.tutorial_note_name));
        i.putExtra("page_config", PageConfigUtils.getDefaultPageConfig());
        // Checked in onCreate after the loader is added, to show the tutorial slideshow after 500
        // ms.
        i.putExtra("launch_tutorial", true);
        return i;
    }

    public static Intent createOpenIntent(Context context, String noteId) {
        Intent i = new Intent(context, NoteEditorActivity.class);
        // Open path. onCreate finishes with an error toast if noteId is null or empty.
        i.putExtra("note_action", 1);
        i.putExtra("note_id", noteId);
        return i;
    }

    @Override
    public PageViewModel2 getViewModel() {
        return viewModel;
    }

    @Override
    public void onNoteLoaded(NoteDocument document, Throwable e, boolean isNew) {
        // Three outcomes are possible: a document, an error, or neither. With neither, a new-note
        // load finishes the activity, and an existing-note load triggers nothing here.
        if (document != null) {
            // attachSession runs on the io scheduler and delivers on the main thread, so both the
            // success and the error callback run on the main thread.
            viewModel.attachSession(document)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::onNoteLoaded, this::showLoadError);
        } else if (e != null) {
            // 0 means no message. Only NOT_FOUND and IMPORT_ERROR map to one. Other reasons and
            // non-NoteOpenException errors keep the editor open through onNoteLoaded(false).
            int errorResId = 0;
            if (e instanceof NoteOpenException) {
                NoteOpenException openException = (NoteOpenException) e;
                switch (openException.getReason()) {
                    case NOT_FOUND:
                        errorResId = R.string.failed_to_load_note_msg;
                        break;
                    case IMPORT_ERROR:
                        // For import failures, the nested DocOpenException error picks the
                        // message. Any error not listed gets the generic unknown message, so every
                        // IMPORT_ERROR ends the activity.
                        switch (openException.getDocOpenException().getError()) {
                            case FILE_NOT_FOUND:
                                errorResId = R.string.doc_password_error_file_note_found;
                                break;
                            case CORRUPT_FILE:
                                errorResId = R.string.doc_password_error_corrupt_file;
                                break;
                            case UNKNOWN_ENCRYPTION:
                                errorResId = R.string.doc_password_error_unknown_encryption;
                                break;
                            default:
                                errorResId = R.string.doc_password_error_unknown;
                                break;
                        }
                        break;
                }
            }

            if (errorResId != 0) {
                showShortToast(errorResId);
                finish();
            } else {
                onNoteLoaded(false);
            }
        } else if (isNew) {
            finish();
        }

    }

    /**
     * Handles a failed attachSession the same way as an unmapped load error, then logs the
     * exception to analytics.
     */
    private void showLoadError(Throwable e) {
        onNoteLoaded(false);
        AnalyticsEvents.logException(e);
    }

    @Override
    protected PageController getEditorController() {
        // Depends on setup having run in onCreate. Before that, the fragment's input controller is
        // null.
        return pageViewFragment.getInputController().getPageController();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.single_page_note_editor_view);
        pageViewFragment = (PageViewFragment) getSupportFragmentManager().findFragmentById(
                R.id.page_view_fragment);
        // Must run before any loader is added, because onNoteLoaded and getEditorController rely
        // on the controller and view model that setup wires into the fragment.
        pageViewFragment.setup(toolController, this, this, viewModel);
        // A null bundle means a fresh launch driven by the intent. Otherwise the activity is being
        // recreated and reopens the note by its saved id.
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            switch (intent.getIntExtra("note_action", -1)) {
                case 0: {

                    // A create intent relaunched from recents does not create another note. The
                    // parent stack is started and the activity finishes before any loader is added.
                    if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0) {
                        TaskStackBuilder.create(this)
                                .addParentStack(this)
                                .startActivities();
                        finish();
                        return;
                    }
                    final String name = intent.getStringExtra("note_name");
                    final String notebookId = intent.getStringExtra("notebook_id");
                    final DocRequest docRequest =
                            intent.getParcelableExtra("doc_request");

                    NoteLoaderFragment loader;
                    // page_config takes precedence over doc_request. With neither extra, the
                    // launch fails with IllegalArgumentException.
                    PageConfig config = (PageConfig) intent.getSerializableExtra("page_config");
                    if (config != null) {
                        loader = NoteLoaderFragment.newInstance(name, notebookId, config);
                    } else if (docRequest != null) {
                        loader = NoteLoaderFragment.newInstanceForRequest(name, notebookId, docRequest);
                    } else {
                        throw new IllegalArgumentException(
                                "Intent extras missing background or doc request");
                    }
                    // The loader is a headless fragment added under this tag. The restore branch
                    // looks the tag up to avoid adding a second loader.
                    getSupportFragmentManager().beginTransaction()
                                .add(loader, NoteLoaderFragment.class.getName())
                                .commit();
                    break;
                }
                case 1: {
                    final String noteId = intent.getStringExtra("note_id");
                    if (DebugFlags.LOG_OPEN_ACTIONS) {
                        Log.d(LOG_TAG, "action open, note id: " + noteId);
                    }
                    // TextUtils.isEmpty treats both null and "" as missing.
                    if (TextUtils.isEmpty(noteId)) {
                        showLongToast(R.string.failed_to_load_note_msg);
                        finish();
                    } else {
                        NoteLoaderFragment loader = NoteLoaderFragment.newInstanceForNoteId(noteId);
                        getSupportFragmentManager().beginTransaction()
                                .add(loader, NoteLoaderFragment.class.getName())
                                .commit();
                    }
                    break;
                }
                // A missing note_action (read as -1) or any other value ends the activity with an
                // error toast.
                default:
                    showLongToast(R.string.failed_to_load_note_msg);
                    finish();
            }
            // Checked after the switch on every fresh launch that did not return early. Only
            // createTutorialIntent sets this flag.
            if (intent.getBooleanExtra("launch_tutorial", false)) {
                tutorialController.showSlideShowDelayed(500L);
            }
        } else {
            final String noteId = savedInstanceState.getString(STATE_NOTE_ID);
            if (DebugFlags.LOG_OPEN_ACTIONS) {
                Log.d(LOG_TAG, "re-opening note with id: " + noteId);
            }
            if (TextUtils.isEmpty(noteId)) {
                showLongToast(R.string.failed_to_load_note_msg);
                finish();
            } else if (getSupportFragmentManager().findFragmentByTag(NoteLoaderFragment.class.getName()) == null) {
                NoteLoaderFragment loader = NoteLoaderFragment.newInstanceForNoteId(noteId);
                getSupportFragmentManager().beginTransaction()
                                .add(loader, NoteLoaderFragment.class.getName())
                                .commit();
            }
        }
    }

    /**
     * Event-bus callback. It only shows a toast and leaves the editor as it is.
     */
    public void onEventMainThread(ShortcutErrorEvent event) {
        showShortToast(R.string.shortcut_error_notebook_add_to_unfiled);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        if (DebugFlags.LOG_INTENTS) {
            int newAction = intent.getIntExtra("note_action", -1);
            int originalAction = getIntent().getIntExtra("note_action", -1);

            Log.d(LOG_TAG, "New intent action: "
                    + (newAction == 0 ?
                    "ACTION_NEW" : (newAction == 1 ?
                    "ACTION_OPEN" : "NONE")));
            Log.d(LOG_TAG, "Original intent action: "
                    + (originalAction == 0 ?
                    "ACTION_NEW" : (originalAction == 1 ?
                    "ACTION_OPEN" : "NONE")));

            if (newAction == 1) {
                Log.d(LOG_TAG, "New intent note ID: " +
                        intent.getStringExtra("note_id"));
            }
            if (originalAction == 1) {
                Log.d(LOG_TAG, "Original intent note ID: " +
                        getIntent().getStringExtra("note_id"));
            }

            Log.d(LOG_TAG, "Note loading: " + viewModel.isLoading());
        }

        // Intents without note_action are ignored, and the current note stays open.
        if (!intent.hasExtra("note_action")) return; // we don't know what to do with it

        // Because the last term is isLoading(), the test reduces to this: keep this activity only
        // when the new intent opens a note, nothing is loading, and the loaded document's name
        // equals the new note id. If this activity was itself opened by id, that id must also be
        // the same. Example: with note "a" opened by id, a new open intent for "a" is kept, while
        // one for "b", or any create intent, restarts the activity.
        boolean replacingIntent = intent.getIntExtra("note_action", -1) != 1
                || getIntent().getIntExtra("note_action", -1) == 1
                && !intent.getStringExtra("note_id").equals(getIntent().getStringExtra("note_id"))
                || !viewModel.isLoading()
                && !TextUtils.equals(viewModel.getDocumentName(), intent.getStringExtra("note_id"))
                || viewModel.isLoading();

        // Finishes and relaunches with the new intent. FLAG_ACTIVITY_PREVIOUS_IS_TOP keeps this
        // finishing activity from counting as the top activity when the new one is started.
        if (replacingIntent) {
            finish();
            intent.addFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
            startActivity(intent);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Prefers the loaded document's name, so a note created in this session is reopened by
        // that name after recreation. Otherwise it falls back to the launch intent's note_id,
        // which create intents never set.
        String noteId = !TextUtils.isEmpty(viewModel.getDocumentName()) ?
                viewModel.getDocumentName() :
                getIntent().getStringExtra("note_id");
        outState.putString(STATE_NOTE_ID, noteId);
    }
}
