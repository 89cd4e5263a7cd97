// Stand-in for the radaee PDF engine's page font resource (com.radaee.pdf.a_2, ResFont), not served
// by any registry: the PDFBox font a page's text is set in.
package com.radaee.pdf;

import org.apache.pdfbox.pdmodel.font.PDFont;

public class a_2 {
    final PDFont font;

    a_2(PDFont font) {
        this.font = font;
    }
}
