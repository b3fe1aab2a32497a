/*
 * Resolves Weex page keys to asset URLs through weexPageMapping.properties; the four-argument form
 * builds the key from module, function and page type, then delegates to the single-key lookup.
 */
package com.dalvomex.hap.fv.weex;

import android.content.Context;
import android.text.TextUtils;

import com.dalvomex.hap.fv.utils.PropertiesUtils;

public class WeexPageMapping {

    private static final String BASEURL_WEEXPAGE = "file://android_asset";

    public static final String PAGE_TYPE_LIST = "list";
    public static final String PAGE_TYPE_INDEX = "index";
    public static final String PAGE_TYPE_DETAIL = "detail";
    public static final String SEPARATOR = "_";
    private static final String FILENAME_WEEX_PAGE_MAPPING = "weexPageMapping.properties";


    public static String getWXPageUrl(Context context, String pageKey) {
        String pagePath = PropertiesUtils.getProperty(context, FILENAME_WEEX_PAGE_MAPPING, pageKey);
        String url = null;
        // A missing or empty entry yields null, not the bare base string; the stored path is
        // appended with no separator added.
        if (!TextUtils.isEmpty(pagePath)) {
            url = BASEURL_WEEXPAGE + pagePath;
        }
        return url;
    }


    /**
     * 获取WeexUrl
     *
     * @param context
     * @param moduleCode 模块编码
     * @param fuctionCode 功能编码
     * @param pageType   页面类型
     * @return
     */
    public static String getWXPageUrl(Context context, String moduleCode, String fuctionCode, String pageType) {
        String url = null;

        // A missing module code or page type returns null without reading the mapping file.
        if (!TextUtils.isEmpty(moduleCode) && !TextUtils.isEmpty(pageType)) {
            String pageKey;

            // Module crm with type list gives crm_list; adding function visit gives
            // crm_visit_list.
            if (TextUtils.isEmpty(fuctionCode)) {
                pageKey = moduleCode + SEPARATOR + pageType;
            } else {
                pageKey = moduleCode + SEPARATOR + fuctionCode + SEPARATOR + pageType;
            }

            url = getWXPageUrl(context,pageKey);
        }

        return url;
    }

}
