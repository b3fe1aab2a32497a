/*
 * Weex component that shows a local PDF file in a PDFViewPager. The host view is created first and
 * its context is kept, because the "src" property needs that context to build the page adapter.
 * Setting "src" resolves the file path, builds the adapter, attaches one page-change listener, and
 * fires "pageChange" with the current index and the page count. The "page" property only takes
 * effect after "src" has loaded a file.
 */
package com.dalvomex.hap.plugin.weex.pdfview;

import android.content.Context;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;

import com.dalvomex.hap.plugin.android.pdfview.PDFViewPager;
import com.dalvomex.hap.plugin.android.pdfview.adapter.PDFPagerAdapter;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.dom.WXDomObject;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXComponentProp;
import com.taobao.weex.ui.component.WXVContainer;
import com.taobao.weex.utils.WXLogUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * pdf 浏览组件，通过自定义PDFViewPager组件实现
 */
public class WXPdfViewComponent extends WXComponent<PDFViewPager> {

    private PDFPagerAdapter pdfPagerAdapter;
    private Context context;

    public WXPdfViewComponent(WXSDKInstance instance, WXDomObject dom, WXVContainer parent) {
        super(instance, dom, parent);
    }

    @Override
    protected PDFViewPager initComponentHostView(@NonNull Context context) {
        // Kept for setSrcLink, so the host view must be created before "src" is applied.
        this.context = context;
        return new PDFViewPager(context);
    }

    @WXComponentProp(name = "src")
    public void setSrcLink(String src) {
        if (TextUtils.isEmpty(src)) {
            WXLogUtils.e("Property [src] is empty,check it.");
            return;
        }

        // Relative paths are resolved against external storage
        File file;
        // A path such as "/sdcard/a.pdf" is used as it is, while "docs/a.pdf" becomes docs/a.pdf
        // under the external storage directory.
        if (src.startsWith(File.separator)) {
            file = new File(src);
        } else {
            File externalStorageDirectory = Environment.getExternalStorageDirectory();
            file = new File(externalStorageDirectory, src);
        }

        // A missing file only logs and returns, so any adapter loaded earlier stays on screen.
        if (!file.exists()) {
            WXLogUtils.e(String.format("no such file[%s],check it.", file.getAbsolutePath()));
            return;
        }

        // The adapter gets the pager's offscreen page limit, so both work with the same number of
        // neighbouring pages.
        pdfPagerAdapter = new PDFPagerAdapter.Builder(context)
                .setPdfPath(file.getAbsolutePath())
                .setOffScreenSize(getHostView().getOffscreenPageLimit())
                .create();

        ViewPager.OnPageChangeListener listener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                Map<String, Object> params = new HashMap<>(2);
                params.put("index", position);
                params.put("count", pdfPagerAdapter.getCount());
                getInstance().fireEvent(getRef(), "pageChange", params, null);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        };
        // Clearing first stops repeated "src" changes from stacking listeners that would each fire
        // a duplicate event.
        getHostView().clearOnPageChangeListeners();
        getHostView().addOnPageChangeListener(listener);
        getHostView().setAdapter(pdfPagerAdapter);

        // Reports the starting page and the count right after loading, so JS does not have to wait
        // for a swipe.
        Map<String, Object> params = new HashMap<>(2);
        params.put("index", getHostView().getCurrentItem());
        params.put("count", pdfPagerAdapter.getCount());
        getInstance().fireEvent(getRef(), "pageChange", params, null);
    }

    @WXComponentProp(name = "page")
    public void setPageLink(int page) {
        // This is ignored until a PDF is loaded. With 5 pages, values 0 to 4 are applied, and 5 or
        // -1 are dropped.
        if (pdfPagerAdapter != null) {
            int count = pdfPagerAdapter.getCount();
            if (page < count && page >= 0) {
                getHostView().setCurrentItem(page);
            }
        }
    }

}
