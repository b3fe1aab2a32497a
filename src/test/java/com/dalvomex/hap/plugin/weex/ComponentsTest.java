/*
 * Puts the signpad, pdfview and fabButton Weex components on a page opened by Page.open, lays them
 * out and drives them. Signatures are fetched through getBase64 and decoded back into bitmaps to
 * check pixels. PDF page changes are observed through the page's event listener. The image adapter
 * is checked on its mipmap scheme. Registration has to come before Page.open, which @Before does
 * for two components and the FAB test does for its own.
 */
package com.dalvomex.hap.plugin.weex;

import static com.dalvomex.hap.plugin.weex.Page.args;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dalvomex.hap.common.weex.ImageAdapter;
import com.dalvomex.hap.plugin.weex.floatingActionButton.WXFABComponentRegister;
import com.dalvomex.hap.plugin.weex.pdfview.WXPdfViewComponentRegister;
import com.dalvomex.hap.plugin.weex.signPad.WXSignPadComponentRegister;
import com.taobao.weex.WXSDKInstance;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The signpad, pdfview and fabButton components on a page, and its image adapter. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ComponentsTest {

    private WXSDKInstance page;

    @Before
    public void register() {
        WXSignPadComponentRegister.register();
        WXPdfViewComponentRegister.register();
        // The components are registered before the page is opened, so the page can create them.
        page = Page.open();
    }

    /** Puts the component on the shown page and lays it out. */
    private View show(String type, String ref) {
        // The host's parent becomes the content view, so layout gives the component a real width
        // and height.
        View host = page.createComponent(type, ref, null).getHostView();
        ((Activity) page.getContext()).setContentView((View) host.getParent());
        Page.idle();
        return host;
    }

    private Bitmap signature(String options, boolean hasDraw) throws InterruptedException {
        Page.Fn fn = new Page.Fn();
        // The options object is the script's only argument, and the answer reaches the function
        // that fn.next returns.
        page.callComponentMethod("pad", "getBase64", args("[" + options + "]"), fn);
        JSONObject got = (JSONObject) fn.next();
        assertEquals(hasDraw, got.getBooleanValue("hasDraw"));
        String base64 = got.getString("base64");
        // The reply is a PNG data URL. Everything after the first comma is the Base64 image.
        assertTrue(base64.startsWith("data:image/png;base64,iVBORw0KGgo"));
        byte[] png = Base64.decode(base64.substring(base64.indexOf(',') + 1), Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(png, 0, png.length);
    }

    @Test
    public void signpadGivesTheDrawnStrokeAsPngAndRedoClears() throws Exception {
        View pad = show("signpad", "pad");
        long t = SystemClock.uptimeMillis();
        // The stroke is a horizontal line at mid-height, from x 20 to x 200.
        int y = pad.getHeight() / 2;
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, y, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 200, y, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 200, y, 0));

        Bitmap full = signature("{}", true);
        // With no options, the PNG is as wide as the pad.
        assertEquals(pad.getWidth(), full.getWidth());
        // x 150 lies on the stroke and is black, while 20 px below is the white background.
        assertEquals(Color.BLACK, full.getPixel(150, y));
        assertEquals(Color.WHITE, full.getPixel(150, y + 20));
        // The width and height options scale the image, here to 120 by 40.
        Bitmap small = signature("{width:120,height:40,quality:80}", true);
        assertEquals(120, small.getWidth());
        assertEquals(40, small.getHeight());

        // After redo, hasDraw turns false and the stroke pixel is white again.
        page.callComponentMethod("pad", "redo", args("[]"));
        assertEquals(Color.WHITE, signature("{}", false).getPixel(150, y));
    }

    @Test
    public void pdfviewShowsEachPageAndReportsPageChanges() throws Exception {
        File pdf = new File(Environment.getExternalStorageDirectory(), "docs/manual.pdf");
        // The file goes under external storage, so the relative src "docs/manual.pdf" resolves to
        // it.
        pdf.getParentFile().mkdirs();
        String kid = " 0 obj <</Type /Page /Parent 2 0 R>> endobj\n";
        // A minimal PDF with three pages, each 200 by 300 points from the shared MediaBox.
        // ISO-8859-1 writes one byte per character.
        Files.write(pdf.toPath(), ("%PDF-1.4\n1 0 obj <</Type /Catalog /Pages 2 0 R>> endobj\n2 0 obj <</Type /Pages"
                + " /Kids [3 0 R 4 0 R 5 0 R] /Count 3 /MediaBox [0 0 200 300]>> endobj\n3" + kid + "4" + kid + "5" + kid
                + "trailer <</Root 1 0 R>>\n%%EOF\n").getBytes(StandardCharsets.ISO_8859_1));

        List<String> events = new ArrayList<>();
        page.setOnEventListener((ref, type, data) -> events.add(type + " " + data.get("index") + "/" + data.get("count")));
        ViewPager pager = (ViewPager) show("pdfview", "pdf");
        // A missing file and a page change before any document produce no event.
        page.updateAttrs("pdf", JSON.parseObject("{src:'docs/none.pdf'}"));
        page.updateAttrs("pdf", JSON.parseObject("{page:1}"));
        assertTrue(events.isEmpty());

        // The relative path and the absolute path each load the document and report index 0 of 3.
        page.updateAttrs("pdf", JSON.parseObject("{src:'docs/manual.pdf'}"));
        page.updateAttrs("pdf", JSON.parseObject("{src:'" + pdf + "'}"));
        page.updateAttrs("pdf", JSON.parseObject("{page:2}"));
        page.updateAttrs("pdf", JSON.parseObject("{page:3}"));
        Page.idle();
        // The two page updates produce a single event, index 2 for page 3, and the pager sits on
        // item 2. So page is counted from 1.
        assertEquals(Arrays.asList("pageChange 0/3", "pageChange 0/3", "pageChange 2/3"), events);
        assertEquals(2, pager.getCurrentItem());
        for (int i = 0; i < pager.getChildCount(); i++) {
            Bitmap shown = ((BitmapDrawable) ((ImageView) pager.getChildAt(i)).getDrawable()).getBitmap();
            // Each page is scaled to the screen width while keeping its 200:300 shape, so a 320 px
            // screen gives 480 px high bitmaps.
            assertEquals(pager.getResources().getDisplayMetrics().widthPixels * 3 / 2, shown.getHeight());
        }
    }

    @Test
    public void fabClickFiresClickAndMipmapImageShows() {
        // FAB registration is done only here, after the page was already opened in @Before.
        WXFABComponentRegister.register();
        List<String> events = new ArrayList<>();
        page.setOnEventListener((ref, type, data) -> events.add(ref + " " + type));
        // A click fires a "click" event under the component's ref.
        show("fabButton", "fab").performClick();
        assertEquals(Arrays.asList("fab click"), events);

        ImageView image = new ImageView(page.getContext());
        new ImageAdapter().setImage("mipmap://logo_round", image, null, null);
        assertNotNull(image.getDrawable());
    }
}
