/*
 * Holds one open NoteDocument session and exposes its current page, page index, page count, UI
 * mode and busy/error flags to data binding. Page work runs on RxJava io threads under a lock on
 * the session: navigation, inserting, duplicating, deleting, moving, clearing and PDF import. Its
 * result goes to a fresh PageObserver, which swaps the current page and toggles busy and error.
 * attachSession must come first, since nearly every method dereferences session, and
 * closeSessionAndRelease ends it. Page changes are posted on EventBus, and pages that are replaced
 * or evicted from the session's cache are saved in the background.
 */
package com.aldabex.take.notes.binding.viewmodel;

import android.os.Debug;

import androidx.databinding.BaseObservable;

import com.aldabex.notes.DocOpenException;
import com.aldabex.notes.data.RepoAccess.NoteEntry;
import com.aldabex.take.notes.R;
import com.aldabex.take.notes.application.AbstractApp;
import com.aldabex.take.notes.application.NoteFeed;
import com.aldabex.take.notes.database.DocumentManager;
import com.aldabex.take.notes.ui.UiModeInterface;
import com.aldabex.take.notes.ui.utils.PageConfig;
import com.aldabex.take.notes.ui.utils.PageConfigUtils;
import com.aldabex.take.notes.utils.AnalyticsEvents;
import com.aldabex.take.notes.utils.LruMap;
import com.aldabex.takenotes.data.Background;
import com.aldabex.takenotes.data.NoteDocument;
import com.aldabex.takenotes.data.Page2;
import com.aldabex.takenotes.data.PapyrRequest;
import com.aldabex.takenotes.data.PdfRequest;

import app.progressdialogs.DeletePagesDialog;
import app.progressdialogs.InsertPagesDialog;
import app.progressdialogs.MessageDialog;

import rx.Completable;
import rx.Observable;
import rx.Single;
import rx.Subscriber;
import rx.Subscription;

import events.InsertPageEvent;
import events.NoteTitleChangedEvent;
import events.PageChangedEvent;

import rx.android.schedulers.AndroidSchedulers;

import dialogs.TokenFactory;
import dialogs.TokenSubscriber;

import rx.schedulers.Schedulers;

import annotation.IntMath;
import annotation.PdfBackground;

import de.greenrobot.event.EventBus;

import java.util.SortedSet;

public class PageViewModel2 extends BaseObservable {
    /**
     * When true, loadCurrentPage starts at the note entry's last page index instead of the
     * pageIndex held here, which defaults to 0.
     */
    private final boolean trackMemory;
    private Page2 currentPage;
    private int pageIndex = 0;
    /**
     * Starts in LOADING with busy set, so bound views show a loading state until the Single from
     * attachSession runs loadCurrentPage.
     */
    private UiModeInterface.UiMode uiMode = UiModeInterface.UiMode.LOADING;
    private int pageCount;
    private boolean busy = true;
    private boolean hasError = false;
    /**
     * Only the navigation load started by scheduleLoad is kept here, so a newer navigation or
     * closeSessionAndRelease can cancel a pending one; other operations are not tracked.
     */
    private Subscription loadSubscription;
    /**
     * Also serves as the lock for all background page work; closeSession sets it to null.
     */
    private NoteDocument session;

    public PageViewModel2(boolean trackMemory) {
        this.trackMemory = trackMemory;
    }

    public interface Callback {
        void onSuccess();

        void onFailure();
    }

    /**
     * Each operation subscribes a new instance, so unsubscribing one operation leaves the others
     * untouched. onStart runs on the subscribing thread before any work is emitted.
     */
    private class PageObserver extends Subscriber<Page2> {
        @Override
        public void onStart() {
            if (isUnsubscribed()) {
                return;
            }
            // Completion or error sets busy back to false.
            setBusy(true);
            // Clears an earlier failure so a retried operation can show success.
            setHasError(false);
        }

        @Override
        public void onCompleted() {
            if (!isUnsubscribed()) {
                setBusy(false);
            }
        }

        @Override
        public void onError(Throwable exception) {
            // Every check against isUnsubscribed keeps a cancelled operation from changing state or
            // switching pages after it was abandoned.
            if (!isUnsubscribed()) {
                AnalyticsEvents.logException(exception);
                setBusy(false);
                setHasError(true);
            }
        }

        @Override
        public void onNext(Page2 page) {
            if (!isUnsubscribed()) {
                // For operations without observeOn, such as scheduleLoad and duplicatePage, this
                // runs on the io thread.
                setCurrentPage(page);
            }
        }
    }

    /**
     * No-op onNext for clearPage, whose subscription only needs errors logged.
     */
    private static void ignorePage(Page2 ignored) {
    }

    /**
     * Inserts a blank page built from pageConfig at index and returns it so the observer makes it
     * current. Holding the lock keeps the count and index updates in step with the insert.
     */
    private Page2 prepareConfiguredPage(int index, PageConfig pageConfig) {
        synchronized (session) {
            session.addBlankPage(index, pageConfig);
            setPageCount(session.getPageCount());
            setPageIndex(index);
            return session.getPage(index, true);
        }
    }

    /** Called on background thread. */
    private void emitPageAt(int index, Subscriber<? super Page2> pageEmitter) {
        synchronized (session) {
            // Checked inside the lock so a load that scheduleLoad cancelled while it waited for
            // the lock emits nothing.
            if (pageEmitter.isUnsubscribed()) {
                return;
            }
            pageEmitter.onNext(session.getPage(index, true));
            pageEmitter.onCompleted();
        }
    }

    /** Called on background thread. */
    private void movePage(int fromIndex, int toIndex) {
        synchronized (session) {
            if (session.movePage(fromIndex, toIndex)) {
                // The current Page2 object stays the same, but its position may change, so the
                // index is read back from the page rather than taken from the move arguments.
                setPageIndex(getCurrentPage().getIndex());
                session.refreshPageEntry(getPageIndex());
            }
        }
    }

    /** Called on background thread. */
    private void closeSession() {
        synchronized (session) {
            // The update event is posted while the pages are still held, so hasChanges is read
            // before releasePages. After this, getDocumentName returns an empty string.
            publishSessionEvent();
            session.releasePages();
            session = null;
        }
    }

    private void releasePage(Page2 page) {
        // Shared by pages replaced in setCurrentPage and pages evicted by the session's cache.
        session.savePage(page);
    }

    /**
     * Runs when the Single from attachSession is subscribed. The tracked index is clamped against
     * the page count by IntMath.clamp. Exceptions from getPage are logged, not thrown. They
     * surface only as hasError, and only when no page was current before. The result is always
     * true.
     */
    private Boolean loadCurrentPage() {
        int pageCount = session.getPageCount();
        if (trackMemory) {
            int nextPageIndex = session.getNoteEntry().getLastPageIndex();
            setPageIndex(IntMath.clamp(nextPageIndex, pageCount));
        }
        setPageCount(pageCount);

        try {
            Page2 page = session.getPage(getPageIndex(), true);
            if (page != null) {
                setCurrentPage(page);
            }
        } catch (Throwable e) {
            AnalyticsEvents.logException(e);
        }
        if (getCurrentPage() == null) {
            setHasError(true);
        }
        setBusy(false);
        return true;
    }

    private void scheduleLoad() {
        // Captured at call time so the load fetches the index chosen now, even if pageIndex
        // changes before the io thread runs.
        final int pageIndex = getPageIndex();
        Subscription pageLoader = loadSubscription;
        // Cancelling the previous load stops an older page from arriving after a newer one during
        // rapid navigation. PageObserver and emitPageAt both check unsubscription.
        if (pageLoader != null) {
            pageLoader.unsubscribe();
            loadSubscription = null;
        }
        loadSubscription = Observable.<Page2>create(pageEmitter -> emitPageAt(pageIndex, pageEmitter))
                .subscribeOn(Schedulers.io())
                .subscribe(new PageObserver());
    }

    private void setCurrentPage(Page2 newPage) {
        // Compared by identity. When the same page is emitted again, as createNativePage and
        // createPapyrPage do, nothing happens here, which is why they notify on their own.
        if (currentPage != newPage) {
            // The outgoing page is saved on a background thread before the switch.
            releasePageAsync(currentPage);
            int newPageIndex = newPage.getIndex();
            // The session entry is refreshed with the new index, as movePage and
            // deletePagesWithCallback also do after the index changes.
            session.refreshPageEntry(newPageIndex);
            currentPage = newPage;
            notifyPropertyChanged(4);
            EventBus.getDefault().post(new PageChangedEvent(newPage));
        }
    }

    private void releasePageAsync(Page2 page) {
        if (page != null) {
            // A failed save is swallowed by onErrorComplete, so it never reaches the caller.
            Completable.fromAction(() -> releasePage(page))
                    .subscribeOn(Schedulers.io())
                    .onErrorComplete()
                    .subscribe();
        }
    }

    private void openDocument(String filePath, Background.Options options) {
        // Loads the document at filePath and applies it as the background of the current page,
        // delivering on the main thread. A DocOpenException from createPapyrPage becomes an
        // Observable error, so the observer records it.
        DocumentManager.loadPapyrAsync(filePath)
                .flatMap(request -> createPapyrPage(options, request))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new PageObserver());
    }

    private void setPageIndex(int pageIndex) {
        // Each setter notifies only on a real change, so bound views are not refreshed for
        // repeated values.
        if (this.pageIndex != pageIndex) {
            this.pageIndex = pageIndex;
            notifyPropertyChanged(5);
        }
    }

    private void setPageCount(int pageCount) {
        if (this.pageCount != pageCount) {
            this.pageCount = pageCount;
            notifyPropertyChanged(14);
        }
    }

    private void setHasError(boolean hasError) {
        if (this.hasError != hasError) {
            this.hasError = hasError;
            notifyPropertyChanged(16);
        }
    }

    private void setBusy(boolean busy) {
        // Called from io threads as well as the main thread, depending on whether the operation
        // used observeOn.
        if (this.busy != busy) {
            this.busy = busy;
            notifyPropertyChanged(18);
        }
    }

    private void publishSessionEvent() {
        // Reentrant when called from closeSession, which already holds the same monitor.
        // NoteUpdated is posted only when the session reports changes.
        synchronized (session) {
            if (session.hasChanges()) {
                NoteFeed.getInstance().post(new NoteFeed.NoteUpdated(session.getNoteEntry()));
            }
        }
    }

    private Page2 createNativePage(PageConfig.NativeType pageType, Background.Options options) {
        // Reconfigures the current page in place and returns the same object. Because
        // setCurrentPage ignores an identical page, the explicit notify here refreshes bindings.
        Page2 page = getCurrentPage();
        session.setPageConfig(page, pageType, options);
        notifyPropertyChanged(4);
        return page;
    }

    private Observable<Page2> createPapyrPage(Background.Options options, PapyrRequest request) {
        Page2 page = getCurrentPage();
        try {
            session.setPapyrBackground(page, request, options);
        } catch (DocOpenException e) {
            return Observable.error(e);
        }
        notifyPropertyChanged(4);
        return Observable.just(page);
    }

    /** Does nothing if the callback is null. Called on background thread. */
    private static void dispatchSuccess(Callback callback) {
        if (callback != null) {
            AbstractApp.runOnUiThread(callback::onSuccess);
        }
    }

    /** Does nothing if the callback is null. Called on background thread. */
    private static void dispatchFailure(Callback callback, Throwable error) {
        if (callback != null) {
            AbstractApp.runOnUiThread(callback::onFailure);
        }
    }

    public void requestPageMove(int fromIndex, int toIndex) {
        // Moving emits no page. The observer only toggles busy and records errors.
        Completable.fromAction(() -> movePage(fromIndex, toIndex))
                .subscribeOn(Schedulers.io())
                .subscribe(new PageObserver());
    }

    public void goToNextPage() {
        // Example: with 3 pages and index 2, the next index is 3, which equals the count. Outside
        // editing mode nothing happens. When editing, a new page is appended.
        final int nextPageIndex = getPageIndex() + 1;
        if (nextPageIndex == getPageCount()) {
            if (isEditing()) {
                Background background = getCurrentPage().getBackground();
                if (background instanceof PdfBackground) {
                    // Don't apply a different page config if the current page is a PDF.
                    EventBus.getDefault().post(new InsertPageEvent(nextPageIndex));
                    return;
                }

                // The new page takes a config derived from the current background. For papyr types
                // without a subscription, InsertPageEvent is posted instead, leaving the insert to
                // its listener.
                PageConfig config = PageConfigUtils.createPageConfig(background);
                if (PageConfigUtils.isPapyrType(config.getType())
                        && !AbstractApp.getPurchaseLibrary().hasSubscription()) {
                    EventBus.getDefault().post(new InsertPageEvent(nextPageIndex));
                } else {
                    openConfiguredPage(nextPageIndex, config);
                }
            }
        } else {
            goToPage(nextPageIndex);
        }
    }

    public void goToPreviousPage() {
        // At index 0 this asks for -1, which goToPage rejects.
        goToPage(getPageIndex() - 1);
    }

    public void closeDocument() {
        // Only posts the update event. The session and its pages stay attached, unlike in
        // closeSessionAndRelease.
        if (session != null) {
            Completable.fromAction(this::publishSessionEvent)
                    .subscribeOn(Schedulers.io())
                    .onErrorComplete()
                    .subscribe();
        }
    }

    public void openNativePage(PageConfig.NativeType type, Background.Options options) {
        Observable.fromCallable(() -> createNativePage(type, options))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new PageObserver());
    }

    public void closeSessionAndRelease() {
        if (session != null) {
            // The pending navigation load is cancelled first so it cannot emit after the close.
            // closeSession waits for the session lock, so in-flight operations finish before pages
            // are released.
            if (loadSubscription != null) {
                loadSubscription.unsubscribe();
                loadSubscription = null;
            }

            Completable.fromAction(this::closeSession)
                    .subscribeOn(Schedulers.io())
                    .onErrorComplete()
                    .subscribe();
        }
    }

    public void openPage(PageConfig pageConfig) {
        if (pageConfig.getType() instanceof PageConfig.NativeType) {
            openNativePage((PageConfig.NativeType) pageConfig.getType(), pageConfig.getOptions());
        } else if (pageConfig.getType() instanceof PageConfig.PapyrType) {
            // For papyr types the type id is passed on as the file path for openDocument.
            openDocument(pageConfig.getType().getId(), pageConfig.getOptions());
        } else {
            throw new IllegalArgumentException("Unknown page type");
        }
    }

    public void clearPage(int index) {
        // Clears the drawing layer of the page at index and emits no page, so the current page
        // reference and index are left as they are.
        final MessageDialog<Void> dialog = new MessageDialog<>(R.string.clear_page_progress_dialog_text);
        TokenSubscriber<Page2, Void> pageClearer = new TokenSubscriber<Page2, Void>(dialog) {
            @Override
            public void doSubscribe(Subscriber<? super Page2> pageEmitter, TokenFactory.Observer<Void> progress) {
                synchronized (session) {
                    if (pageEmitter.isUnsubscribed()) {
                        return;
                    }
                    Page2 page = session.getPage(index, true);
                    page.getLayer().clear();
                    pageEmitter.onCompleted();
                }
            }

            @Override
            public Void getParams() {
                return null;
            }
        };

        Observable.create(pageClearer)
                .subscribeOn(Schedulers.io())
                .subscribe(PageViewModel2::ignorePage, AnalyticsEvents::logException);
    }

    /**
     * The evictor is installed before the first page is loaded. The returned Single performs
     * that load.
     */
    public Single<Boolean> attachSession(NoteDocument session) {
        this.session = session;
        session.setEvictor(new LruMap.Evictor<Page2>() {
            // A quarter of the maximum JVM heap, compared against native heap allocation. For
            // example, a 512 MB max gives a 128 MB threshold.
            final int maxNativeHeapSize = (int) (Runtime.getRuntime().maxMemory() * 0.25);
            @Override
            public void onEvicted(Page2 page) {
                // The page is saved on a background thread and closed once the save has finished.
                Completable.fromAction(() -> {
                    try {
                        // The page is closed even when the save throws.
                        releasePage(page);
                    } finally {
                        page.close();
                    }
                })
                        .subscribeOn(Schedulers.io())
                        .onErrorComplete()
                        .subscribe();
            }
            @Override
            public boolean shouldEvict(Page2 page) {
                // The displayed page is never evicted, whatever the memory use.
                return currentPage != page && Debug.getNativeHeapAllocatedSize() > maxNativeHeapSize;
            }
            @Override
            public boolean needsEviction() {
                return Debug.getNativeHeapAllocatedSize() > maxNativeHeapSize;
            }
        });

        // The Single is lazy and sets no scheduler, so the load runs when and where the caller
        // subscribes.
        return Single.fromCallable(this::loadCurrentPage);
    }

    public void duplicatePage(final int fromIndex, final int toIndex) {
        final MessageDialog<Void> dialog = new MessageDialog<>(R.string.duplicate_page_progress_dialog_text);
        TokenSubscriber<Page2, Void> pageClearer = new TokenSubscriber<Page2, Void>(dialog) {
            @Override
            public void doSubscribe(Subscriber<? super Page2> pageEmitter, TokenFactory.Observer<Void> progress) {
                synchronized (session) {
                    if (pageEmitter.isUnsubscribed()) {
                        return;
                    }
                    // Copies the page at fromIndex to toIndex, then makes the copy current and
                    // points pageIndex at it.
                    session.duplicatePage(fromIndex, toIndex);
                    setPageCount(session.getPageCount());
                    setPageIndex(toIndex);
                    pageEmitter.onNext(session.getPage(toIndex, true));
                    pageEmitter.onCompleted();
                }
            }

            @Override
            public Void getParams() {
                return null;
            }
        };
        Observable.create(pageClearer)
                .subscribeOn(Schedulers.io())
                .subscribe(new PageObserver());
    }

    /**
     * Deletes pages using the passed indexes. {@code callback} will be called on the main thread.
     */
    public void deletePagesWithCallback(final Callback callback, final int... indexes) {
        Observable.create(new TokenSubscriber<Page2, DeletePagesDialog.DeletePagesParams>(new DeletePagesDialog()) {
            // Arguments arrive swapped, giving descending order. compare(2, 5) returns 5 - 2 = 3,
            // so 2 sorts after 5. Deleting the highest index first means earlier deletions never
            // shift indexes still waiting to be deleted. The TreeSet also collapses duplicate
            // indexes.
            private static int compareDescending(Integer rhs, Integer lhs) {
                return lhs - rhs;
            }

            @Override
            public void doSubscribe(Subscriber<? super Page2> pageEmitter, TokenFactory.Observer<DeletePagesDialog.DeletePagesParams> progress) {
                synchronized (session) {
                    if (pageEmitter.isUnsubscribed()) {
                        return;
                    }
                    int newPageIndex = getPageIndex();
                    boolean currentPageDeleted = false;
                    SortedSet<Integer> set = com.google.common.collect.Sets.newTreeSet((rhs, lhs) -> compareDescending(rhs, lhs));
                    for (int indexToDelete : indexes) {
                        set.add(indexToDelete);
                    }

                    int deletedPages = 0;
                    for (int indexToDelete : set) {
                        if (session.deletePage(indexToDelete)) {
                            ++deletedPages;
                            DeletePagesDialog.DeletePagesParams p = new DeletePagesDialog.DeletePagesParams(deletedPages, indexes.length);
                            progress.onNext(p);
                            if (indexToDelete == newPageIndex) {
                                currentPageDeleted = true;
                            }
                            // Keeps newPageIndex on the same page. Example: with pages 0 to 4 and
                            // current 2, deleting {4, 1} leaves 2 after 4 goes and 1 after 1 goes.
                            // Deleting the current middle page keeps its index, which now holds
                            // the following page. Deleting the current last page 4 leaves count 4,
                            // so the index drops to 3.
                            int pageCount = session.getPageCount();
                            if (pageCount == 0) {
                                // All pages have been deleted, start from page 0 then.
                                newPageIndex = 0;
                            } else if (indexToDelete < newPageIndex
                                    || indexToDelete == pageCount && indexToDelete == newPageIndex) {
                                newPageIndex--;
                            }
                        }
                    }
                    setPageCount(session.getPageCount());
                    setPageIndex(newPageIndex);
                    session.refreshPageEntry(newPageIndex);
                    // Only when the current page was deleted is a new page emitted. Otherwise the
                    // same Page2 stays current and only the index and count change.
                    if (currentPageDeleted) {
                        pageEmitter.onNext(session.getPage(newPageIndex, true));
                    }
                    pageEmitter.onCompleted();
                }
            }

            @Override
            public DeletePagesDialog.DeletePagesParams getParams() {
                return new DeletePagesDialog.DeletePagesParams(0, indexes.length);
            }
        })
                .subscribeOn(Schedulers.io())
                .doOnCompleted(() -> dispatchSuccess(callback))
                .doOnError(error -> dispatchFailure(callback, error))
                .subscribe(new PageObserver());
    }

    public void deletePages(int... indexes) {
        deletePagesWithCallback(null, indexes);
    }

    public void setUiMode(UiModeInterface.UiMode mode) {
        // The bound mode notifies only on change. The session's mode is still set on every call
        // for edit and view modes, while LOADING and other values leave the session untouched.
        if (uiMode != mode) {
            uiMode = mode;
            notifyPropertyChanged(38);
        }
        switch (mode) {
            default:
                break;

            case EDIT_NORMAL:
            case EDIT_SELECTION:
                session.setUiMode(NoteEntry.UiMode.EDIT);
                break;

            case VIEW_ONLY:
                session.setUiMode(NoteEntry.UiMode.VIEW_ONLY);
                break;
        }
    }

    public Page2 getCurrentPage() {
        return currentPage;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public boolean hasNextPage() {
        return getPageIndex() + 1 < getPageCount();
    }

    public NoteDocument getSession() {
        return session;
    }

    public String getDocumentName() {
        // Copied to a local so a closeSession nulling the field between the check and the use
        // cannot end in a NullPointerException.
        NoteDocument session = this.session;
        return session != null ? session.getNoteEntry().getId() : "";
    }

    public int getPageCount() {
        return pageCount;
    }

    public UiModeInterface.UiMode getUiMode() {
        return uiMode;
    }

    public boolean hasPreviousPage() {
        return getPageIndex() > 0;
    }

    public void openConfiguredPage(final int index, final PageConfig pageConfig) {
        // No observeOn, so the observer and the inserted page switch run on the io thread.
        Observable.fromCallable(() -> prepareConfiguredPage(index, pageConfig))
                .subscribeOn(Schedulers.io())
                .subscribe(new PageObserver());
    }

    public void openPdfPage(int index, PdfRequest pdfRequest) {
        TokenSubscriber<Page2, InsertPagesDialog.InsertPagesParams> pageInserter =
                new TokenSubscriber<Page2, InsertPagesDialog.InsertPagesParams>(new InsertPagesDialog()) {
                    @Override
                    public void doSubscribe(Subscriber<? super Page2> pageEmitter, TokenFactory.Observer<InsertPagesDialog.InsertPagesParams> progress) {
                        synchronized (session) {
                            if (pageEmitter.isUnsubscribed()) {
                                return;
                            }

                            boolean initialTitleState = session.hasTitle();

                            try {
                                // Imports the PDF at index and reports progress to the dialog. A
                                // DocOpenException goes to the observer as an error and no page is
                                // emitted.
                                session.importPdf(index, pdfRequest, progress);
                            } catch (DocOpenException e) {
                                pageEmitter.onError(e);
                                return;
                            }

                            setPageCount(session.getPageCount());
                            setPageIndex(index);
                            pageEmitter.onNext(session.getPage(index, true));
                            // Posted only when the import gave the note a title it lacked before.
                            if (!initialTitleState && session.hasTitle()) {
                                // Change note title on the UI when load is complete
                                EventBus.getDefault().post(new NoteTitleChangedEvent());
                            }
                            pageEmitter.onCompleted();
                        }
                    }

                    @Override
                    public InsertPagesDialog.InsertPagesParams getParams() {
                        return null;
                    }
                };

        Observable.create(pageInserter)
                .subscribeOn(Schedulers.io())
                .subscribe(new PageObserver());
    }

    public boolean isEditing() {
        return uiMode == UiModeInterface.UiMode.EDIT_NORMAL || uiMode == UiModeInterface.UiMode.EDIT_SELECTION;
    }

    public boolean isEditingNormal() {
        return uiMode == UiModeInterface.UiMode.EDIT_NORMAL;
    }

    public boolean isEditingSelection() {
        return uiMode == UiModeInterface.UiMode.EDIT_SELECTION;
    }

    public boolean isLoading() {
        return uiMode == UiModeInterface.UiMode.LOADING;
    }

    public boolean isEditable() {
        // View-only mode counts as editable only while a next page exists.
        return isEditing() || (isViewOnly() && hasNextPage());
    }

    public boolean hasError() {
        return hasError;
    }

    public boolean isBusy() {
        return busy;
    }

    public boolean canNavigateBack() {
        return hasPreviousPage();
    }

    public boolean isViewOnly() {
        return uiMode == UiModeInterface.UiMode.VIEW_ONLY;
    }

    public void goToPage(int nextPageIndex) {
        // Ignores the current index and anything outside 0 to count - 1; with 3 pages, -1 and 3
        // are rejected. The index is set at once so bound views update before the page arrives.
        if (getPageIndex() != nextPageIndex
                && 0 <= nextPageIndex
                && nextPageIndex < getPageCount()) {
            setPageIndex(nextPageIndex);
            scheduleLoad();
        }
    }
}
