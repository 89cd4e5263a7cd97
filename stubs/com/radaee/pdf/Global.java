// Stand-in for the radaee PDF engine's com.radaee.pdf.Global (not served by any registry): engine
// start-up. The engine here is Apache PDFBox, so Init loads its classes; a missing PDFBox fails as a
// missing native library would.
package com.radaee.pdf;

import android.content.Context;

public class Global {
    private static boolean initialized;

    /** Init: option is the engine's licence/feature level (unused by PDFBox). */
    public static boolean b(Context context, int option) {
        try {
            Class.forName("org.apache.pdfbox.pdmodel.PDDocument");
        } catch (ClassNotFoundException e) {
            throw new UnsatisfiedLinkError("PDF engine not available: " + e.getMessage());
        }
        initialized = true;
        return true;
    }

    static boolean isInitialized() {
        return initialized;
    }
}
