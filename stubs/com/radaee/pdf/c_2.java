// Stand-in for the radaee PDF engine's page graphics-state resource (ResGState), not served by any
// registry: the PDFBox extended graphics state a page's content sets.
package com.radaee.pdf;

import org.apache.pdfbox.pdmodel.graphics.state.PDExtendedGraphicsState;

public class c_2 {
    final PDExtendedGraphicsState state;

    c_2(PDExtendedGraphicsState state) {
        this.state = state;
    }
}
