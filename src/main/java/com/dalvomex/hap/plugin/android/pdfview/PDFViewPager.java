/*
 * Adds no behaviour to ViewPager; with only the Context constructor it is created in code.
 */
package com.dalvomex.hap.plugin.android.pdfview;

import android.content.Context;
import android.support.v4.view.ViewPager;

/**
 * PDF 浏览：每页一屏，左右翻页；页面由 PDFPagerAdapter 给出。
 */
public class PDFViewPager extends ViewPager {

    public PDFViewPager(Context context) {
        super(context);
    }
}
