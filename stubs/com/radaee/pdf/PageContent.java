// Stand-in for the radaee PDF engine's com.radaee.pdf.PageContent (not served by any registry): the
// drawing operators are recorded here and written into the page by PDFBox when the content is added
// to a Page (Page.a).
package com.radaee.pdf;

import android.graphics.Color;

import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.graphics.state.RenderingMode;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PageContent {
    interface Op {
        void write(PDPageContentStream cs) throws IOException;
    }

    final List<Op> ops = new ArrayList<>();

    public PageContent() {
    }

    /** Destroy */
    public void b() {
        ops.clear();
    }

    /** GSSave */
    public void h() {
        ops.add(PDPageContentStream::saveGraphicsState);
    }

    /** GSRestore */
    public void g() {
        ops.add(PDPageContentStream::restoreGraphicsState);
    }

    /** GSSet */
    public void i(c_2 state) {
        ops.add(cs -> cs.setGraphicsStateParameters(state.state));
    }

    /** GSSetMatrix: concatenates the matrix to the current transform. */
    public void j(Matrix m) {
        ops.add(cs -> cs.transform(m.toPdfBox()));
    }

    /** SetFillColor (0xRRGGBB, alpha ignored) */
    public void k(int color) {
        ops.add(cs -> cs.setNonStrokingColor(Color.red(color), Color.green(color), Color.blue(color)));
    }

    /** SetStrokeColor (0xRRGGBB, alpha ignored) */
    public void m(int color) {
        ops.add(cs -> cs.setStrokingColor(Color.red(color), Color.green(color), Color.blue(color)));
    }

    /** SetStrokeCap: 0 butt, 1 round, 2 square */
    public void l(int cap) {
        ops.add(cs -> cs.setLineCapStyle(cap));
    }

    /** SetStrokeJoin: 0 miter, 1 round, 2 bevel */
    public void n(int join) {
        ops.add(cs -> cs.setLineJoinStyle(join));
    }

    /** SetStrokeWidth */
    public void p(float width) {
        ops.add(cs -> cs.setLineWidth(width));
    }

    /** StrokePath */
    public void q(Path path) {
        List<Path.Segment> segments = new ArrayList<>(path.segments);
        ops.add(cs -> {
            for (Path.Segment s : segments) {
                s.write(cs);
            }
            cs.stroke();
        });
    }

    /** FillPath, with the nonzero winding rule when winding is true, else even-odd. */
    public void f(Path path, boolean winding) {
        List<Path.Segment> segments = new ArrayList<>(path.segments);
        ops.add(cs -> {
            for (Path.Segment s : segments) {
                s.write(cs);
            }
            if (winding) {
                cs.fill();
            } else {
                cs.fillEvenOdd();
            }
        });
    }

    /** DrawImage: the image fills the unit square of the current transform. */
    public void d(d_2 image) {
        ops.add(cs -> cs.drawImage(image.image, 0, 0, 1, 1));
    }

    /** TextBegin */
    public void r() {
        ops.add(PDPageContentStream::beginText);
    }

    /** TextEnd */
    public void s() {
        ops.add(PDPageContentStream::endText);
    }

    /** TextMove: moves the start of the next line by (x, y). */
    public void t(float x, float y) {
        ops.add(cs -> cs.newLineAtOffset(x, y));
    }

    /** TextSetFont */
    public void v(a_2 font, float size) {
        ops.add(cs -> cs.setFont(font.font, size));
    }

    /** DrawText */
    public void e(String text) {
        ops.add(cs -> cs.showText(text));
    }

    /** TextSetRenderMode: 0 fill, 1 stroke, 2 fill and stroke, 3 invisible */
    public void w(int mode) {
        ops.add(cs -> cs.setRenderingMode(RenderingMode.fromInt(mode)));
    }

    /** TextSetCharSpace */
    public void u(float space) {
        ops.add(cs -> cs.setCharacterSpacing(space));
    }

    void write(PDPageContentStream cs) throws IOException {
        for (Op op : ops) {
            op.write(cs);
        }
    }
}
