/*
 * Backs a page with a paper source, taking its size and colour from that source. If the source
 * reports a positive width and height, that pixel size is turned into centimetres and fixed, and
 * resize calls are ignored. Otherwise the page's own options give the size, and isRenderable
 * reports true. The proto only marks the background as this type; on load, the source is looked up
 * again from the page entry's document hash.
 */
package com.aldabex.takenotes.data;

import com.aldabex.notes.data.RepoAccess;
import com.aldabex.notes.data.proto.BackgroundProto;
import com.aldabex.notes.data.proto.PapyrBackgroundProto;
import com.aldabex.take.notes.ui.drawers.Drawable;
import com.aldabex.take.notes.ui.drawers.PapyrBackgroundDrawer;
import com.aldabex.take.notes.ui.drawers.ToolDrawer;

import annotation.PaperSource;

public class PapyrBackground extends Background implements Drawable
{

    /**
     * True when the source has a positive width and height; it decides whether the size can change
     * and whether the background reports itself renderable.
     */
    private final boolean hasKnownSize;

    private final PaperSource source;

    public PapyrBackground(PaperSource source, Background.Options options)
    {
        super(BackgroundProto.Type.Papyr);
        this.source = source;
        hasKnownSize = source.getWidth() > 0 && source.getHeight() > 0;
        if(hasKnownSize)
        {
            // Example: a 960 px wide source gives 960 × 0.026458332 ≈ 25.4 cm.
            float cm_per_px = 0.026458332f; //2.54 / 96: centimetres per pixel at 96 DPI

            super.setWidthAndHeight(source.getWidth() * cm_per_px, source.getHeight() * cm_per_px);
        }
        else
            super.setWidthAndHeight(options.width, options.height);

        // isCustomizable always returns false, so the colour always comes from the source and
        // options.color is ignored.
        if(isCustomizable() && options.color != null)
            super.setColor(options.color);
        else
            super.setColor(source.getColor());
    }

    public static PapyrBackground fromProto(NoteDocument repository, RepoAccess.PageEntry pe, PapyrBackgroundProto bg)
    {
        // Only the entry's document hash is used to find the source; the contents of the proto are
        // not read.
        PaperSource doc = repository.getDoc2(new PapyrRequest(pe.getDocHash()));
        return new PapyrBackground(doc);
    }

    public PaperSource getSource()
    {
        return source;
    }

    @Override
    public ToolDrawer getDrawer()
    {
        return PapyrBackgroundDrawer.getInstance();
    }

    @Override
    public boolean isCustomizable()
    {
        return false;
    }

    @Override
    public boolean isRenderable()
    {
        // Renderable only when the source gave no usable size.
        return !hasKnownSize;
    }

    @Override
    public synchronized void setColor(int color)
    {
        if(isCustomizable())
            super.setColor(color);
    }

    @Override
    public synchronized void setWidthAndHeight(float width, float height)
    {
        // Once the size comes from the source, resize requests are dropped.
        if(!hasKnownSize)
            super.setWidthAndHeight(width, height);
    }

    @Override
    public synchronized BackgroundProto toProto()
    {
        BackgroundProto.Builder builder = toBuilder();
        {
            // An empty papyr message marks the type; the source itself is not stored in the proto.
            builder.papyr(new PapyrBackgroundProto());
        }
        return builder.build();
    }
    /**
     * Used when loading; unlike the public constructor, it sets no width, height or colour itself.
     */
    private PapyrBackground(PaperSource source)
    {
        super(BackgroundProto.Type.Papyr);
        this.source = source;
        hasKnownSize = source.getWidth() > 0 && source.getHeight() > 0;
    }
}
