package com.dalvomex.hap.launcher;

import android.graphics.Bitmap;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for Android's PDF engine (pdfium, native code that Robolectric lacks, so `new PdfRenderer(...)` throws):
 * registered for every run in robolectric.properties. PdfRenderer reads the page count and the first /MediaBox size
 * from the file's uncompressed page objects; a file that is no PDF throws IOException as with the engine; pages render blank.
 */
@Implements(PdfRenderer.class)
public class ShadowPdf {
    @RealObject PdfRenderer real;
    int pages;
    int width;
    int height;

    @Implementation
    protected void __constructor__(ParcelFileDescriptor input) throws IOException {
        byte[] bytes = new byte[(int) input.getStatSize()];
        new FileInputStream(input.getFileDescriptor()).read(bytes);
        String pdf = new String(bytes, StandardCharsets.ISO_8859_1);
        Matcher box = Pattern.compile("/MediaBox \\[0 0 (\\d+) (\\d+)]").matcher(pdf);
        if (!pdf.startsWith("%PDF-") || !box.find()) {
            throw new IOException("not a PDF");
        }
        width = Integer.parseInt(box.group(1));
        height = Integer.parseInt(box.group(2));
        for (Matcher m = Pattern.compile("/Type /Page\\b").matcher(pdf); m.find(); ) {
            pages++;
        }
    }

    @Implementation
    protected int getPageCount() {
        return pages;
    }

    @Implementation
    protected PdfRenderer.Page openPage(int index) {
        return ReflectionHelpers.callConstructor(PdfRenderer.Page.class,
                ClassParameter.from(PdfRenderer.class, real), ClassParameter.from(int.class, index));
    }

    @Implements(PdfRenderer.Page.class)
    public static class ShadowPage {
        ShadowPdf doc;

        @Implementation
        protected void __constructor__(PdfRenderer renderer, int index) {
            doc = Shadow.extract(renderer);
        }

        @Implementation
        protected int getWidth() {
            return doc.width;
        }

        @Implementation
        protected int getHeight() {
            return doc.height;
        }

        @Implementation
        protected void render(Bitmap bitmap, android.graphics.Rect clip, android.graphics.Matrix m, int mode) {
        }

        @Implementation
        protected void close() {
        }
    }
}
