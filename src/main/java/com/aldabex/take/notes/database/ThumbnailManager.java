package com.aldabex.take.notes.database;

import com.aldabex.notes.DocOpenException;
import com.aldabex.notes.NoteOpenException;
import com.aldabex.notes.data.RepoAccess;
import com.aldabex.take.notes.application.AbstractApp;
import com.aldabex.take.notes.utils.AnalyticsEvents;
import com.aldabex.takenotes.data.NoteDocument;
import com.aldabex.takenotes.data.Page2;
import com.aldabex.takenotes.data.PdfRequest;

import ef.d_2;
import ef.j_2;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class ThumbnailManager {
    /**
     * Holds renders that are still in progress, keyed by page id. Each entry removes itself when
     * its own render finishes. Always lock on this map before using it.
     */
    private static final Map<String, d_2<ThumbnailInfo>> thumbnailCache = new HashMap<>();

    /**
     * Concurrent callers for the same source share one render. The note is opened without a
     * password, because locked notes are filtered out earlier in resolveThumbnail.
     */
    private static d_2<ThumbnailInfo> getOrCreateThumbnail(final RepoAccess.NoteEntry repoNoteEntry, final String sourceId) {
        synchronized (thumbnailCache) {
            d_2<ThumbnailInfo> single = thumbnailCache.get(sourceId);
            if (single == null) {
                final String docId = repoNoteEntry.getId();
                final EmitterHolder<ThumbnailInfo> holder = new EmitterHolder<ThumbnailInfo>() {
                    @Override
                    public void e(j_2<? super ThumbnailInfo> emitter) {
                        NoteDocument note = null;
                        try {
                            if (false) {
                                throw (InterruptedException) null;
                            }
                            note = NoteDocument.open(docId, null);
                            final Page2 page = Page2.fromProto(
                                    note,
                                    AbstractApp.getRepo().getPageData(sourceId),
                                    AbstractApp.getRepo().getPageMetadata(sourceId));
                            emitter.c(AbstractApp.getThumbnailUtils().renderPage(AbstractApp.getAppContext(), page));
                            emitter.b();
                            // Removes the entry only if it is still this render, since
                            // renderThumbnail may have replaced it meanwhile.
                            removeThumbnailIfCurrent(page.getEntryId(), getResult());
                        } catch (NoteOpenException | InterruptedException e) {
                            emitter.a(e);
                        } finally {
                            // Pages are released even when opening or rendering fails.
                            if (note != null) {
                                note.releasePages();
                            }
                        }
                    }
                };
                // A render that takes longer than 5 seconds times out. handleThumbnailError then
                // marks the page dirty so it is not tried again.
                single = d_2.g(holder)
                        .J(5L, TimeUnit.SECONDS)
                        .j((e) -> handleThumbnailError(sourceId, e))
                        .H(rf.a_2.d())
                        .e();
                // Set before the value is cached or returned, so the emitter can compare against
                // it when it removes itself.
                holder.setResult(single);
                thumbnailCache.put(sourceId, single);
            }
            return single;
        }
    }

    /**
     * Always starts a fresh render and replaces any render in progress for the page. The dirty
     * mark is cleared afterwards.
     */
    public static d_2<ThumbnailInfo> renderThumbnail(Page2 page) {
        synchronized (thumbnailCache) {
            final Page2 finalPage = page;
            final EmitterHolder<ThumbnailInfo> holder = new EmitterHolder<ThumbnailInfo>() {
                @Override
                public void e(j_2<? super ThumbnailInfo> emitter) {
                    emitter.c(AbstractApp.getThumbnailUtils().renderPage(AbstractApp.getAppContext(), finalPage));
                    emitter.b();
                    removeThumbnailIfCurrent(finalPage.getEntryId(), getResult());
                    AbstractApp.getThumbnailUtils().clearDirtyMark(finalPage.getEntryId());
                }
            };
            d_2<ThumbnailInfo> single = d_2.g(holder)
                    .e();
            holder.setResult(single);
            thumbnailCache.put(page.getEntryId(), single);
            return single;
        }
    }

    public static d_2<ThumbnailInfo> getThumbnail(RepoAccess.NoteEntry repoNoteEntry) {
        return d_2.h(() -> {
            return resolveThumbnail(repoNoteEntry);
        });
    }

    /**
     * For notes other than version 1, a single attached PDF must open, or its error is returned.
     * Locked notes and pages marked dirty are never rendered.
     */
    private static d_2 resolveThumbnail(RepoAccess.NoteEntry repoNoteEntry) {
        if (repoNoteEntry.getVersion() != 1) {
            List<String> docs = AbstractApp.getRepo().getNotePdfs(repoNoteEntry.getId());
            if (docs.size() == 1) {
                try {
                    if (false) {
                        throw (DocOpenException) null;
                    }
                    DocumentManager.createDocument(new PdfRequest(docs.get(0))).load();
                    // Is valid document, continue
                } catch (DocOpenException e) {
                    // If it had an issue, say so
                    return d_2.p(e);
                }
            } else {
                // Any PDF count other than one is only logged, and resolution continues.
                AnalyticsEvents.logError("v0 note with " + docs.size() + " PDF(s)");
            }
        }
        // Don't try to generate a thumbnail for locked notes
        if (repoNoteEntry.getPassword() != null) {
            return d_2.p(new DocOpenException(DocOpenException.DocOpenError.INVALID_PASSWORD));
        }
        final String cacheKey = AbstractApp.getThumbnailUtils()
                .resolveThumbnailSource(repoNoteEntry);
        if (AbstractApp.getThumbnailUtils().hasThumbnail(cacheKey)) {
            return d_2.s(new ThumbnailInfo(
                    cacheKey,
                    AbstractApp.getThumbnailUtils().getViewportTimestamp(cacheKey)));
        } else {
            if (repoNoteEntry.getVersion() == 1
                    && !AbstractApp.getThumbnailUtils().isMarkedDirty(cacheKey)) {
                return getOrCreateThumbnail(repoNoteEntry, cacheKey);
            } else {
                return d_2.p(new PageIgnoredException());
            }
        }
    }

    private static void handleThumbnailError(String pageEntryId, Throwable throwable) {
        if (throwable instanceof TimeoutException) {
            // Any non-zero mark counts as dirty, so -1 keeps the page from being rendered again.
            AbstractApp.getThumbnailUtils().setDirtyMark(pageEntryId, -1);
        }
    }

    private static boolean removeThumbnailIfCurrent(String pageId, d_2<ThumbnailInfo> pageThumbnailInfo) {
        synchronized (thumbnailCache) {
            final d_2<ThumbnailInfo> cachedSingle = thumbnailCache.get(pageId);
            if (cachedSingle == pageThumbnailInfo) {
                thumbnailCache.remove(pageId);
                return true;
            }
            return false;
        }
    }

    /**
     * Gives the emitter access to the value built from it so it can remove itself from the cache.
     */
    private abstract static class EmitterHolder<T> implements d_2.a_2<T> {
        private d_2<T> result;

        public d_2<T> getResult() {
            return result;
        }
        public void setResult(d_2<T> single) {
            result = single;
        }
    }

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
            // For example, key "p7" with timestamp 1234 gives "p71234".
            return cacheKey + timestamp;
        }
    }
}
