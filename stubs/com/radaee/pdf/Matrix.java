// Stand-in for the radaee PDF engine's com.radaee.pdf.Matrix (not served by any registry): an
// affine transform handed to PDFBox as org.apache.pdfbox.util.Matrix.
package com.radaee.pdf;

public class Matrix {
    final float a, b, c, d, e, f;

    /** Scale (sx, sy) then move to (x0, y0). */
    public Matrix(float sx, float sy, float x0, float y0) {
        this(sx, 0, 0, sy, x0, y0);
    }

    public Matrix(float a, float b, float c, float d, float e, float f) {
        this.a = a;
        this.b = b;
        this.c = c;
        this.d = d;
        this.e = e;
        this.f = f;
    }

    /** Destroy */
    public void a() {
    }

    org.apache.pdfbox.util.Matrix toPdfBox() {
        return new org.apache.pdfbox.util.Matrix(a, b, c, d, e, f);
    }
}
