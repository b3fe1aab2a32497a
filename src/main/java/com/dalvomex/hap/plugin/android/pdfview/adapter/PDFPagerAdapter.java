/*
 * Serves PDF pages to a ViewPager. The builder collects the path and the off-screen count, and the
 * constructor opens a PdfRenderer on the file. instantiateItem shows each page through
 * PageBitmaps, which renders a page the first time it is asked for and caches it by page index.
 * destroyItem removes the view and recycles that page's bitmap, so the cache holds only pages the
 * pager currently keeps.
 */
package com.dalvomex.hap.plugin.android.pdfview.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dalvomex.hap.plugin.android.pdfview.util.EmptyClickListener;

import java.io.File;
import java.io.IOException;

/**
 * PDF 文件的页面：每页用 PdfRenderer 画成与屏幕同宽的图，放在一个 ImageView 里；
 * 画好的图按页存在 BitmapContainer 中，页面移出预加载范围时释放。
 */
public class PDFPagerAdapter extends PagerAdapter {

    private final Context context;
    /**
     * Stays null when the file cannot be opened; getCount then returns 0, so no page is ever
     * requested.
     */
    private PdfRenderer renderer;
    private final BitmapContainer bitmaps;

    private PDFPagerAdapter(Context context, String pdfPath, int offScreenSize) {
        this.context = context;
        try {
            renderer = new PdfRenderer(ParcelFileDescriptor.open(new File(pdfPath), ParcelFileDescriptor.MODE_READ_ONLY));
        } catch (IOException | SecurityException e) {
            // The failure is logged rather than thrown, leaving an adapter with no pages.
            Log.e("PDFPagerAdapter", "can't open " + pdfPath, e);
        }
        // Initial capacity: the current page plus offScreenSize pages on each side, so 3 for the
        // default of 1.
        bitmaps = new PageBitmaps(offScreenSize * 2 + 1);
    }

    @Override
    public int getCount() {
        return renderer == null ? 0 : renderer.getPageCount();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView page = new ImageView(context);
        // The first time a page is shown it is rendered right here, on the calling thread.
        page.setImageBitmap(bitmaps.get(position));
        page.setOnClickListener(new EmptyClickListener());
        container.addView(page, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
        // Recycles the page's bitmap after its view is removed; a page that comes back is rendered
        // again.
        bitmaps.remove(position);
    }

    private class PageBitmaps implements BitmapContainer {
        private final SparseArray<Bitmap> pages;

        PageBitmaps(int capacity) {
            pages = new SparseArray<Bitmap>(capacity);
        }

        @Override
        public Bitmap get(int frame) {
            // Returns the cached bitmap if the page was already rendered.
            Bitmap bitmap = pages.get(frame);
            if (bitmap == null) {
                PdfRenderer.Page page = renderer.openPage(frame);
                int width = context.getResources().getDisplayMetrics().widthPixels;
                // Scales the page to the screen width and keeps its aspect ratio. A 595×842 page
                // on a 1080 px screen gives 1080 × (1080 * 842 / 595) = 1080 × 1528, using integer
                // division.
                bitmap = Bitmap.createBitmap(width, width * page.getHeight() / page.getWidth(), Bitmap.Config.ARGB_8888);
                // Fills the bitmap white first so that transparent parts of the page do not show
                // the view behind it.
                bitmap.eraseColor(Color.WHITE);
                page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                // PdfRenderer allows only one page to be open at a time, so the page is closed
                // before returning.
                page.close();
                pages.put(frame, bitmap);
            }
            return bitmap;
        }

        @Override
        public void remove(int frame) {
            Bitmap bitmap = pages.get(frame);
            if (bitmap != null) {
                pages.remove(frame);
                // Frees the pixel memory at once; this holds up because destroyItem removes the
                // view showing the bitmap first.
                bitmap.recycle();
            }
        }

        @Override
        public void clear() {
            // Always removes the entry at index 0 until none remain, and each removal also
            // recycles its bitmap.
            while (pages.size() > 0) {
                remove(pages.keyAt(0));
            }
        }
    }

    public static class Builder {
        private final Context context;
        private String pdfPath;
        /**
         * Here it only sets the cache's initial capacity, one page on each side by default.
         */
        private int offScreenSize = 1;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setPdfPath(String pdfPath) {
            this.pdfPath = pdfPath;
            return this;
        }

        public Builder setOffScreenSize(int offScreenSize) {
            this.offScreenSize = offScreenSize;
            return this;
        }

        public PDFPagerAdapter create() {
            return new PDFPagerAdapter(context, pdfPath, offScreenSize);
        }
    }
}
