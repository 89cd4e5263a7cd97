/*
 * Produces thumbnail Observables for notes and lets concurrent requests for one page share a
 * single render through a static map of cached Observables, guarded by locking on that map.
 * getThumbnail defers to resolveThumbnail, which checks the note's PDF, lock, disk cache and dirty
 * mark, then emits stored info, starts or reuses a background render, or errors. Each render
 * removes its own map entry when it ends, compared by identity so a newer render under the same
 * key stays. A render that times out after 5 seconds marks its page dirty with -1, so later calls
 * for it get PageIgnoredException until the mark is cleared.
 */
package com.aldabex.take.notes.database;

import com.aldabex.notes.DocOpenException;
import com.aldabex.notes.NoteOpenException;
import com.aldabex.notes.data.RepoAccess;
import com.aldabex.take.notes.application.AbstractApp;
import com.aldabex.take.notes.utils.AnalyticsEvents;
import com.aldabex.takenotes.data.NoteDocument;
import com.aldabex.takenotes.data.Page2;
import com.aldabex.takenotes.data.PdfRequest;

import rx.Observable;
import rx.Subscriber;
import rx.schedulers.Schedulers;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class ThumbnailManager {
    /**
     * Keyed by page id; entries are cached Observables so all subscribers share one run, and
     * removeThumbnailIfCurrent drops them when their run ends.
     */
    private static final Map<String, Observable<ThumbnailInfo>> thumbnailCache = new HashMap<>();

    /**
     * Returns the in-flight Observable for sourceId if one exists; otherwise builds one that opens
     * the note, builds the Page2 from the repository page and its proto, renders it and releases
     * the note's pages in finally.
     */
    private static Observable<ThumbnailInfo> getOrCreateThumbnail(final RepoAccess.NoteEntry repoNoteEntry, final String sourceId) {
        synchronized (thumbnailCache) {
            Observable<ThumbnailInfo> single = thumbnailCache.get(sourceId);
            if (single == null) {
                final String docId = repoNoteEntry.getId();
                final EmitterHolder<ThumbnailInfo> holder = new EmitterHolder<ThumbnailInfo>() {
                    @Override
                    public void call(Subscriber<? super ThumbnailInfo> emitter) {
                        NoteDocument note = null;
                        try {
                            if (false) {
                                throw (InterruptedException) null;
                            }
                            note = NoteDocument.openNote(docId, null);
                            final Page2 page = Page2.fromProto(
                                    note,
                                    AbstractApp.getRepo().getPage(sourceId),
                                    AbstractApp.getRepo().getPageProto(sourceId));
                            emitter.onNext(AbstractApp.getThumbnailUtils().renderPage(AbstractApp.getAppContext(), page));
                            emitter.onCompleted();
                            // Removal follows onCompleted, so subscribers get the result before
                            // the entry disappears.
                            removeThumbnailIfCurrent(page.getEntryId(), getResult());
                        } catch (NoteOpenException | InterruptedException | RuntimeException e) {
                            removeThumbnailIfCurrent(sourceId, getResult());
                            emitter.onError(e);
                        } finally {
                            if (note != null) {
                                note.releasePages();
                            }
                        }
                    }
                };
                // The timeout covers the whole render and doOnError sees it; subscribeOn moves the
                // work to the IO scheduler; cache makes the first subscription start it and
                // replays the result to later ones.
                single = Observable.create(holder)
                        .timeout(5L, TimeUnit.SECONDS)
                        .doOnError((e) -> handleThumbnailError(sourceId, e))
                        .subscribeOn(Schedulers.io())
                        .cache();
                // The holder gets the final Observable before it is stored or subscribed, so the
                // identity check in removeThumbnailIfCurrent can match it.
                holder.setResult(single);
                thumbnailCache.put(sourceId, single);
            }
            return single;
        }
    }

    /**
     * Always starts a fresh render and replaces any map entry for the page. Without subscribeOn or
     * timeout it runs on the subscriber's thread, and clears the dirty mark afterwards.
     */
    public static Observable<ThumbnailInfo> renderThumbnail(Page2 page) {
        synchronized (thumbnailCache) {
            final Page2 finalPage = page;
            final EmitterHolder<ThumbnailInfo> holder = new EmitterHolder<ThumbnailInfo>() {
                @Override
                public void call(Subscriber<? super ThumbnailInfo> emitter) {
                    emitter.onNext(AbstractApp.getThumbnailUtils().renderPage(AbstractApp.getAppContext(), finalPage));
                    emitter.onCompleted();
                    removeThumbnailIfCurrent(finalPage.getEntryId(), getResult());
                    AbstractApp.getThumbnailUtils().clearDirtyMark(finalPage.getEntryId());
                }
            };
            Observable<ThumbnailInfo> single = Observable.create(holder)
                    .cache();
            holder.setResult(single);
            // Replacing the entry means an older in-flight render's removeThumbnailIfCurrent finds
            // a different Observable and leaves this one.
            thumbnailCache.put(page.getEntryId(), single);
            return single;
        }
    }

    public static Observable<ThumbnailInfo> getThumbnail(RepoAccess.NoteEntry repoNoteEntry) {
        return Observable.defer(() -> {
            return resolveThumbnail(repoNoteEntry);
        });
    }

    /**
     * Notes of any version but 1 with exactly one PDF must load it successfully or the result
     * errors. Locked notes error with INVALID_PASSWORD; a stored thumbnail is emitted at once;
     * otherwise only a clean version 1 page is rendered. Example: a version 2 note with one valid
     * PDF and no stored thumbnail yields PageIgnoredException.
     */
    private static Observable resolveThumbnail(RepoAccess.NoteEntry repoNoteEntry) {
        if (repoNoteEntry.getVersion() != 1) {
            List<String> docs = AbstractApp.getRepo().getNotePdfs(repoNoteEntry.getId());
            if (docs.size() == 1) {
                try {
                    if (false) {
                        throw (DocOpenException) null;
                    }
                    // Loaded only as a validity check; the document is not kept.
                    DocumentManager.createDocument(new PdfRequest(docs.get(0))).load();
                    // Is valid document, continue
                } catch (DocOpenException e) {
                    // If it had an issue, say so
                    return Observable.error(e);
                }
            } else {
                AnalyticsEvents.logError("v0 note with " + docs.size() + " PDF(s)");
            }
        }
        // Don't try to generate a thumbnail for locked notes
        if (repoNoteEntry.getPassword() != null) {
            return Observable.error(new DocOpenException(DocOpenException.DocOpenError.INVALID_PASSWORD));
        }
        final String cacheKey = AbstractApp.getThumbnailUtils()
                .resolveThumbnailSource(repoNoteEntry);
        if (AbstractApp.getThumbnailUtils().hasThumbnail(cacheKey)) {
            return Observable.just(new ThumbnailInfo(
                    cacheKey,
                    AbstractApp.getThumbnailUtils().getViewportTimestamp(cacheKey)));
        } else {
            if (repoNoteEntry.getVersion() == 1
                    && !AbstractApp.getThumbnailUtils().isMarkedDirty(cacheKey)) {
                return getOrCreateThumbnail(repoNoteEntry, cacheKey);
            } else {
                return Observable.error(new PageIgnoredException());
            }
        }
    }

    private static void handleThumbnailError(String pageEntryId, Throwable throwable) {
        // Only timeouts mark the page; -1 is nonzero, so isMarkedDirty treats it as dirty.
        if (throwable instanceof TimeoutException) {
            AbstractApp.getThumbnailUtils().setDirtyMark(pageEntryId, -1);
        }
    }

    /**
     * Removes the entry only when it is the same Observable instance, so a render never removes a
     * newer one under the same key.
     */
    private static boolean removeThumbnailIfCurrent(String pageId, Observable<ThumbnailInfo> pageThumbnailInfo) {
        synchronized (thumbnailCache) {
            final Observable<ThumbnailInfo> cachedSingle = thumbnailCache.get(pageId);
            if (cachedSingle == pageThumbnailInfo) {
                thumbnailCache.remove(pageId);
                return true;
            }
            return false;
        }
    }

    /**
     * Lets the OnSubscribe reach the Observable built around it, which exists only after
     * construction and is supplied through setResult.
     */
    private abstract static class EmitterHolder<T> implements Observable.OnSubscribe<T> {
        private Observable<T> result;

        public Observable<T> getResult() {
            return result;
        }
        public void setResult(Observable<T> single) {
            result = single;
        }
    }

    /**
     * Signals that no thumbnail will be produced for the page.
     */
    public static class PageIgnoredException extends Exception {}

    public static class ThumbnailInfo {
        public String cacheKey;
        public long timestamp;

        public ThumbnailInfo(String cacheKey, long timestamp) {
            this.cacheKey = cacheKey;
            this.timestamp = timestamp;
        }

        /**
         * @return The cache key followed by its timestamp
         */
        public String getVersionedKey() {
            // Example: key "abc" with timestamp 1700 gives "abc1700"; the value changes whenever a
            // new write time is recorded.
            return cacheKey + timestamp;
        }
    }
}
