/*
 * Bridges a script call to a native camera screen and later reports the captured result. open
 * turns the script's option map into a CameraOption through its builder, mapping the quality and
 * mode strings onto CameraOption constants, then launches CameraKit2 from the host Activity. The
 * JS callback is stored in a field so onActivityResult, which runs when the camera activity
 * returns, can answer it with a map of success, status and, on success, path. open must therefore
 * run before the result arrives, and a second open replaces the stored callback.
 */
package com.dalvomex.hap.plugin.weex.cameraKit2;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.dalvomex.hap.plugin.android.cameraKit2.CameraKit2;
import com.dalvomex.hap.plugin.android.cameraKit2.CameraOption;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

import java.util.HashMap;
import java.util.Map;

public class CameraKit2Module extends WXModule {
    private static final String ldpi = "ldpi";
    private static final String mdpi = "mdpi";
    private static final String hdpi = "hdpi";
    private static final String xhdpi = "xhdpi";
    private static final String xxhdpi = "xxhdpi";

    private static final String MODE_PHOTO = "photo";
    private static final String MODE_VIDEO = "video";
    private static final String MODE_ALL = "all";

    /**
     * Callback from the most recent open; onActivityResult reads it when the camera returns.
     */
    private JSCallback mCallback;

    @JSMethod
    public void open(Map<String, Object> data, final JSCallback callback) {

        mCallback = callback;
        CameraOption.Builder builder = new CameraOption.Builder();
        if (data != null) {
            String fileName = (String) data.get("fileName");
            String filePath = (String) data.get("filePath");
            builder.fileName(fileName).filePath(filePath);
            String quality = (String) data.get("quality");
            // A missing or empty quality becomes xxhdpi, and an unrecognised string hits the
            // default branch and leaves the builder's quality untouched.
            quality = TextUtils.isEmpty(quality) ? xxhdpi : quality;
            switch (quality) {
                case ldpi:
                    builder.quality(CameraOption.ldpi);
                    break;
                case mdpi:
                    builder.quality(CameraOption.mdpi);
                    break;
                case hdpi:
                    builder.quality(CameraOption.hdpi);
                    break;
                case xhdpi:
                    builder.quality(CameraOption.xhdpi);
                    break;
                case xxhdpi:
                    builder.quality(CameraOption.xxhdpi);
                    break;
                default:
                    break;
            }
            String mode = (String) data.get("mode");
            // Same pattern as quality: empty means photo, and an unknown mode sets nothing on the
            // builder.
            mode = TextUtils.isEmpty(mode) ? MODE_PHOTO : mode;
            switch (mode) {
                case MODE_PHOTO:
                    builder.mode(CameraOption.MODE_PHOTO);
                    break;
                case MODE_VIDEO:
                    builder.mode(CameraOption.MODE_VIDEO);
                    break;
                case MODE_ALL:
                    builder.mode(CameraOption.MODE_ALL);
                    break;
                default:
                    break;
            }
        }

        // Requires the Weex instance to be hosted in an Activity, because CameraKit2.open needs
        // one to start the camera screen.
        Activity activity = (Activity) this.mWXSDKInstance.getContext();

        CameraKit2.open(activity, builder.build());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Map<String, Object> ret;
        // The module sees results for every request routed to it, so only the camera's request
        // code is handled here.
        if (requestCode == CameraKit2.REQUEST_CODE) {
            if (resultCode == CameraKit2.RESULT_OK) {
                // The camera screen returns the saved file location in the url extra, which
                // scripts receive as path.
                String url = data.getStringExtra("url");

                ret = new HashMap<>();
                ret.put("success", true);
                ret.put("status", "ok");
                ret.put("path", url);
                mCallback.invoke(ret);

            } else if (resultCode == CameraKit2.RESULT_CANCELED) {
                ret = new HashMap<>();
                ret.put("success", false);
                ret.put("status", "cancel");
                mCallback.invoke(ret);
            } else {
                // Any result code other than OK or canceled, including custom codes, is reported
                // as fail.
                ret = new HashMap<>();
                ret.put("success", false);
                ret.put("status", "fail");
                mCallback.invoke(ret);
            }
        }
    }
}
