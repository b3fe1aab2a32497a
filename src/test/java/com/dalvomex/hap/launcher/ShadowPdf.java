package com.dalvomex.hap.launcher;

import android.graphics.Bitmap;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.rendering.ImageType;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.awt.image.BufferedImage;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UncheckedIOException;

/**
 * Stand-in for Android's PDF engine (pdfium, native code that Robolectric lacks, so `new PdfRenderer(...)` throws):
 * registered for every run in robolectric.properties. PdfRenderer hands on to Apache PDFBox, which reads the file
 * (a file that is no PDF throws IOException as with the engine), gives the page count and each page's size in points,
 * and draws a page over what the bitmap holds.
 */
@Implements(PdfRenderer.class)
public class ShadowPdf {
    @RealObject PdfRenderer real;
    PDDocument doc;
    PDFRenderer renderer;

    @Implementation
    protected void __constructor__(ParcelFileDescriptor input) throws IOException {
        doc = Loader.loadPDF(new FileInputStream(input.getFileDescriptor()).readAllBytes());
        renderer = new PDFRenderer(doc);
    }

    @Implementation
    protected int getPageCount() {
        return doc.getNumberOfPages();
    }

    @Implementation
    protected PdfRenderer.Page openPage(int index) {
        return ReflectionHelpers.callConstructor(PdfRenderer.Page.class,
                ClassParameter.from(PdfRenderer.class, real), ClassParameter.from(int.class, index));
    }

    @Implements(PdfRenderer.Page.class)
    public static class ShadowPage {
        ShadowPdf pdf;
        int index;
        PDRectangle box;

        @Implementation
        protected void __constructor__(PdfRenderer renderer, int index) {
            pdf = Shadow.extract(renderer);
            this.index = index;
            box = pdf.doc.getPage(index).getMediaBox();
        }

        @Implementation
        protected int getWidth() {
            return (int) box.getWidth();
        }

        @Implementation
        protected int getHeight() {
            return (int) box.getHeight();
        }

        /** Draws the whole page over what the bitmap holds, filling it (clip and matrix as null, the only form the app uses). */
        @Implementation
        protected void render(Bitmap bitmap, android.graphics.Rect clip, android.graphics.Matrix m, int mode) {
            int w = bitmap.getWidth(), h = bitmap.getHeight();
            int[] pixels = new int[w * h];
            bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
            BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
            image.setRGB(0, 0, w, h, pixels, 0, w);
            try {
                image.createGraphics().drawImage(pdf.renderer.renderImage(index, w / box.getWidth(), ImageType.ARGB), 0, 0, w, h, null);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            bitmap.setPixels(image.getRGB(0, 0, w, h, null, 0, w), 0, w, 0, 0, w, h);
        }

        @Implementation
        protected void close() {
        }
    }
}
