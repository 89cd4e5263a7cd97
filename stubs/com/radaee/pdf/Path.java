// Stand-in for the radaee PDF engine's com.radaee.pdf.Path (not served by any registry): a vector
// path recorded here and replayed into a PDFBox content stream by PageContent.
package com.radaee.pdf;

import org.apache.pdfbox.pdmodel.PDPageContentStream;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class Path {
    interface Segment {
        void write(PDPageContentStream cs) throws IOException;
    }

    final List<Segment> segments = new ArrayList<>();

    /** MoveTo */
    public void g(float x, float y) {
        segments.add(cs -> cs.moveTo(x, y));
    }

    /** LineTo */
    public void f(float x, float y) {
        segments.add(cs -> cs.lineTo(x, y));
    }

    /** CurveTo: two control points and the end point. */
    public void b(float x1, float y1, float x2, float y2, float x3, float y3) {
        segments.add(cs -> cs.curveTo(x1, y1, x2, y2, x3, y3));
    }

    /** ClosePath */
    public void a() {
        segments.add(PDPageContentStream::closePath);
    }

    /** Destroy */
    public void c() {
        segments.clear();
    }

    void write(PDPageContentStream cs) throws IOException {
        for (Segment s : segments) {
            s.write(cs);
        }
    }
}
