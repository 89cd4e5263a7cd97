// Stand-in for the radaee PDF engine's com.radaee.pdf.Document (not served by any registry): a PDF
// document held by Apache PDFBox, with the resources (graphics states, images, fonts) pages use.
package com.radaee.pdf;

import android.graphics.Bitmap;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.font.PDType0Font;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.graphics.image.LosslessFactory;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;
import org.apache.pdfbox.pdmodel.graphics.state.PDExtendedGraphicsState;

import java.awt.image.BufferedImage;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.encryption.AccessPermission;
import org.apache.pdfbox.pdmodel.encryption.InvalidPasswordException;
import org.apache.pdfbox.pdmodel.encryption.StandardProtectionPolicy;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;

public class Document {
    private PDDocument document;

    public Document() {
        this(new PDDocument());
    }

    Document(PDDocument document) {
        this.document = document;
    }

    PDDocument pdDocument() {
        return document;
    }

    /**
     * Open: reads the PDF at path, decrypting it with password when it is protected. Returns 0 on
     * success, -1 for a wrong or missing password, -2 when the file can't be read or parsed.
     */
    public int Open(String path, String password) {
        try {
            PDDocument opened = PDDocument.load(new File(path), password == null ? "" : password);
            opened.setAllSecurityToBeRemoved(true);
            document.close();
            document = opened;
            return 0;
        } catch (InvalidPasswordException e) {
            return -1;
        } catch (IOException e) {
            return -2;
        }
    }

    /** GetPageCount */
    public int GetPageCount() {
        return document.getNumberOfPages();
    }

    /** Create: a new empty document that SaveAs/EncryptAs will write (path is where it is built). */
    public boolean b(String path) {
        try {
            document.close();
        } catch (IOException ignored) {
        }
        document = new PDDocument();
        return true;
    }

    /** SetCache: file for the engine's temporary data; PDFBox keeps it in memory. */
    public void p(String cachePath) {
    }

    /** Close */
    public void a() {
        try {
            document.close();
        } catch (IOException ignored) {
        }
    }

    /** NewPage: inserts an empty page of w x h points at index. */
    public Page m(int index, float w, float h) {
        PDPage page = new PDPage(new PDRectangle(w, h));
        insertPage(page, index);
        return new Page(this, page, index);
    }

    private void insertPage(PDPage page, int index) {
        if (index >= document.getNumberOfPages()) {
            document.addPage(page);
        } else {
            document.getPages().insertBefore(page, document.getPage(index));
        }
    }

    /** ImportStart: a context for copying pages of src into this document. */
    public e_2 h(Document src) {
        return new e_2(src);
    }

    /** SaveAs */
    public boolean o(String path, boolean removeSecurity) {
        try {
            document.save(new File(path));
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * EncryptAs: saves with the user and owner passwords, permission bits perm, method 4 = AES 256
     * (other methods: AES 128); id is the file identifier, which PDFBox makes itself.
     */
    public boolean c(String path, String userPassword, String ownerPassword, int perm, int method, byte[] id) {
        try {
            StandardProtectionPolicy policy = new StandardProtectionPolicy(ownerPassword, userPassword,
                    new AccessPermission(perm));
            policy.setEncryptionKeyLength(method == 4 ? 256 : 128);
            document.protect(policy);
            document.save(new File(path));
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** An import context: copies pages of its source document into this one. */
    public class e_2 {
        private final Document source;

        e_2(Document source) {
            this.source = source;
        }

        /** ImportPage: copies source page srcIndex to index dstIndex of this document. */
        public boolean b(int srcIndex, int dstIndex) {
            if (srcIndex < 0 || srcIndex >= source.GetPageCount()) {
                return false;
            }
            try {
                PDPage imported = document.importPage(source.document.getPage(srcIndex));
                document.getPages().remove(imported);
                insertPage(imported, dstIndex);
                return true;
            } catch (IOException e) {
                return false;
            }
        }

        /** Destroy */
        public void a() {
        }
    }

    /** GetPage */
    public Page d(int index) {
        return new Page(this, document.getPage(index), index);
    }

    /** NewGState */
    public c_2 k() {
        return new c_2(new PDExtendedGraphicsState());
    }

    /** NewImage from a bitmap; hasAlpha keeps its transparency. */
    public d_2 l(Bitmap bitmap, boolean hasAlpha) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        BufferedImage image = new BufferedImage(w, h,
                hasAlpha ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB);
        image.setRGB(0, 0, w, h, pixels, 0, w);
        try {
            return new d_2(LosslessFactory.createFromImage(document, image));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * NewFontCID: the system font of that name (embedded), else the standard Helvetica. style is
     * the engine's embedding flags.
     */
    public a_2 i(String name, int style) {
        File file = findFont(name);
        PDFont font = PDType1Font.HELVETICA;
        if (file != null) {
            try {
                font = PDType0Font.load(document, file);
            } catch (IOException e) {
                font = PDType1Font.HELVETICA;
            }
        }
        return new a_2(font);
    }

    /**
     * The font file of that name among the platform fonts: /system/fonts on a device, else the
     * font folder of the host's Android runtime (Robolectric's native graphics extracts the
     * platform fonts there).
     */
    private static File findFont(String name) {
        String hostFonts = System.getProperty("robolectric.nativeruntime.fontdir");
        for (String dir : new String[] {"/system/fonts", hostFonts}) {
            if (dir != null) {
                File file = new File(dir, name + ".ttf");
                if (file.isFile()) {
                    return file;
                }
            }
        }
        return null;
    }

    /** A document graphics state: stroke and fill alpha, 0..255. */
    public static class c_2 {
        final PDExtendedGraphicsState state;

        c_2(PDExtendedGraphicsState state) {
            this.state = state;
        }

        /** SetStrokeAlpha */
        public void a(int alpha) {
            state.setStrokingAlphaConstant(alpha / 255f);
        }

        /** SetFillAlpha */
        public void b(int alpha) {
            state.setNonStrokingAlphaConstant(alpha / 255f);
        }
    }

    /** A document image. */
    public static class d_2 {
        final PDImageXObject image;

        d_2(PDImageXObject image) {
            this.image = image;
        }
    }

    /** A document font. */
    public static class a_2 {
        final PDFont font;

        a_2(PDFont font) {
            this.font = font;
        }
    }
}
