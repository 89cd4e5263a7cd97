/*
 * Restores one notebook page from its stored proto, tracks whether it has unsaved edits, and
 * writes it back to the repository. A page pairs a background with a drawing layer, and its
 * viewport (offset, zoom, fit mode) is copied from the page entry when the page is built and
 * copied back on each save. The static create methods build the proto for a new page, which is
 * later loaded with fromProto. isDirty, clearDirty and save take locks in the same order: page,
 * then background, then layer.
 */
package com.aldabex.takenotes.data;

import com.aldabex.notes.data.RepoAccess;
import com.aldabex.notes.data.proto.PageProto;
import com.aldabex.take.notes.application.AbstractApp;
import com.aldabex.take.notes.database.ThumbnailManager;
import com.aldabex.take.notes.ui.utils.PageConfig;
import com.aldabex.take.notes.ui.utils.PageConfigUtils;
import com.aldabex.take.notes.ui.utils.PageViewport;
import com.aldabex.take.notes.utils.InvalidProtoException;

import annotation.PaperSource;
import annotation.PdfBackground;
import annotation.PdfDocument;

public class Page2 {

    /**
     * Viewport state restored from the entry in the main constructor and written back to the entry
     * by save.
     */
    private final PageViewport metadata = new PageViewport();

    private final Layer layer;

    private Background background;

    protected boolean dirty = false;

    private boolean readOnly = false;

    private NoteDocument repository;
    private RepoAccess.PageEntry entry;

    public static Page2 fromProto(NoteDocument repository, RepoAccess.PageEntry pe, PageProto page)
    {
        // If the stored background proto is invalid, the page still loads with a college-ruled
        // background at letter size instead of failing.
        Background b;
        try
        {
            b = Background.fromProto(repository, pe, page.background);
        }
        catch(InvalidProtoException e)
        {
            PageConfigUtils.Size size = PageConfigUtils.Size.LETTER;
            b = new RuledPaperBackground(RuledPaperBackground.RuledPaperStyle.COLLEGE,
                    new Background.Options(size.shortSide, size.longSide));
        }
        Layer l = Layer.fromProto(page.layer);
        return new Page2(repository, pe, b, l);
    }

    @Deprecated
    public static PageProto defaultProto()
    {
        // Each block serializes a temporary object and then closes it, so the background releases
        // what it holds once the proto is built.
        PageProto.Builder builder = new PageProto.Builder();
        {
            PageConfigUtils.Size size = PageConfigUtils.Size.INFINITE;
            Background background = new RuledPaperBackground(RuledPaperBackground.RuledPaperStyle.COLLEGE,
                    new Background.Options(size.shortSide, size.longSide));
            builder.background(background.toProto());
            background.close();
        }
        {
            // A new page always starts with an empty layer.
            Layer layer = new Layer();
            builder.layer(layer.toProto());
        }
        return builder.build();
    }

    public static PageProto createProto(PageConfig.NativeType type, Background.Options options)
    {
        PageProto.Builder builder = new PageProto.Builder();
        {
            Background background = PageConfigUtils.createBackground(type, options);
            builder.background(background.toProto());
            background.close();
        }
        {
            Layer layer = new Layer();
            builder.layer(layer.toProto());
        }
        return builder.build();
    }

    public static PageProto createPapyrProto(PaperSource paper, Background.Options options)
    {
        PageProto.Builder builder = new PageProto.Builder();
        {
            PapyrBackground background = new PapyrBackground(paper, options);
            builder.background(background.toProto());
            background.close();
        }
        {
            Layer layer = new Layer();
            builder.layer(layer.toProto());
        }
        return builder.build();
    }

    public static PageProto createTemplateProto(PdfDocument document, int page)
    {
        PageProto.Builder builder = new PageProto.Builder();
        {
            PdfBackground background = new PdfBackground(document, page);
            builder.background(background.toProto());
            background.close();
        }
        {
            Layer layer = new Layer();
            builder.layer(layer.toProto());
        }
        return builder.build();
    }

    /**
     * The layer is told its owner here, so it can refer back to this page.
     */
    private Page2(NoteDocument r, RepoAccess.PageEntry pe, Background b, Layer l)
    {
        repository = r;
        entry = pe;
        metadata.setState(pe.getOffsetX(), pe.getOffsetY(), pe.getZoom(), pe.getFitMode());

        background = b;

        layer = l;
        layer.setOwner(this);
    }

    /**
     * Sets no repository or entry and does not set the layer's owner.
     */
    protected Page2(Background b)
    {
        background = b;
        layer = new Layer();
    }

    /**
     * Exposes the page's layer.
     *
     * @return   the page's layer
     */
    public Layer getLayer()
    {
        return layer;
    }

    /**
     * Gets the page's background
     *
     * @return   the page's background
     */
    public Background getBackground()
    {
        return background;
    }

    public String getEntryId()
    {
        return entry.getId();
    }

    public long getEntryTime()
    {
        return entry.getLastModified();
    }

    protected RepoAccess.PageEntry getEntry()
    {
        return entry;
    }

    public float getPageWidth()
    {
        // A background without a fixed width lets the page grow to the layer's right edge. For
        // example, with no background width and layer bounds right = 1200, the width is 1200.
        return background.hasWidth() ? background.getWidth() : layer.bounds.right;
    }

    public float getPageHeight()
    {
        return background.hasHeight() ? background.getHeight() : layer.bounds.bottom;
    }

    public int getIndex()
    {
        // Looks the page up by entry id in the document, so the result follows the document's
        // current page order.
        return repository.indexOfPage(getEntryId());
    }

    public boolean isReadOnly()
    {
        return readOnly;
    }

    /**
     * The page counts as dirty when the page, its background or its layer is flagged.
     */
    public synchronized boolean isDirty()
    {
        synchronized (background)
        {
            synchronized(layer)
            {
                return  dirty || background.dirty || layer.dirty;
            }
        }
    }

    public synchronized void clearDirty()
    {
        synchronized (background)
        {
            synchronized(layer)
            {
                dirty = false;
                background.clearDirty();
                layer.markClean();
            }
        }
    }

    /**
     * The old background is closed only when a different instance replaces it; passing the current
     * one changes nothing.
     */
    public synchronized void setBackground(Background b)
    {
        if(background != b)
        {
            background.close();
            background = b;
            dirty = true;
        }
    }

    public PageViewport getMetadata()
    {
        return metadata;
    }

    public void setReadOnly(boolean readOnly)
    {
        this.readOnly = readOnly;
    }

        /**
         * Saves the page
         *
         * @return true if the page content or its entry was stored.
         */
    public synchronized boolean save()
    {
        // A read-only page is never written and reports no change.
        if(isReadOnly())
            return false;

        PageProto serialized = null;
        // Serializing and clearing the flags happen under the background and layer locks, so no
        // edit can land between the snapshot and clearDirty and then be lost.
        if (isDirty())
        {
            synchronized(background)
            {
                synchronized(layer)
                {
                    serialized = toProto();
                    clearDirty();
                }
            }
        }

        // Viewport state is copied into the entry on every save, even when the content is clean;
        // the entry is only stored below if it reports changes.
        entry.setOffsetX(metadata.getScaledOffsetX());
        entry.setOffsetY(metadata.getScaledOffsetY());
        entry.setZoom(metadata.getZoom());
        RepoAccess.PageEntry.FitMode fitMode = metadata.getFitMode();
        entry.setFitMode(fitMode);

        boolean hasChanged = false;
        if(serialized != null)
        {
            // The last-modified time is stamped only when the content proto was written.
            hasChanged |= AbstractApp.getRepo().savePageProto(entry.getId(), serialized);
            entry.setLastModified(System.currentTimeMillis());
        }
        if(entry.hasChanges())
        {
            hasChanged |= AbstractApp.getRepo().savePage(entry);
        }

        if(hasChanged)
        {
            // The thumbnail renders only when something was stored, and rendering errors are
            // swallowed so they never reach the caller.
            ThumbnailManager.renderThumbnail(this).onErrorResumeNext(rx.Observable.empty()).subscribe();
        }

        return hasChanged;
    }

    public boolean hasFixedSize()
    {
        return background.hasWidth() && background.hasHeight();
    }

    public boolean hasFixedHeight()
    {
        return background.hasHeight();
    }

    public boolean hasFixedWidth()
    {
        return background.hasWidth();
    }

    /**
     * Closes only the background; the layer is left as it is.
     */
    public synchronized void close()
    {
        background.close();
    }

    public synchronized PageProto toProto()
    {
        return new PageProto(background.toProto(), layer.toProto());
    }
}
