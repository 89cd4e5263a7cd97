// Stand-in for the radaee PDF engine's page image resource (com.radaee.pdf.d_2, ResImage), not
// served by any registry: the PDFBox image a page draws.
package com.radaee.pdf;

import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;

public class d_2 {
    final PDImageXObject image;

    d_2(PDImageXObject image) {
        this.image = image;
    }
}
