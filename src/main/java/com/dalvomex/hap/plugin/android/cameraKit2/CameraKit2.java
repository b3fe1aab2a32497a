/*
 * Builds the launch request for the camera screen from an optional CameraOption and starts
 * CameraActivity for a result. Each option that is set is copied into a Bundle, and a quality code
 * is mapped to a fixed width and height. That Bundle is then attached to the Intent as a single
 * extra.
 */
package com.dalvomex.hap.plugin.android.cameraKit2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.UiThread;
import android.text.TextUtils;

/**
 * 启动相机入口
 */
public class CameraKit2 {

    public static final int RESULT_OK = 10;
    public static final int RESULT_CANCELED = 20;
    /**
     * Request code passed to startActivityForResult when the camera screen is opened.
     */
    public static final int REQUEST_CODE = 0x00;



    @UiThread
    public static void open(Activity activity, CameraOption config) {

        /*
         * 打开相机
         */
        Intent intent = new Intent(activity, CameraActivity.class);
        /*
         * 位置信息
         */
        Bundle bundle = new Bundle();
        // Empty or missing values are skipped, so their key is simply absent; the path goes under
        // the "fileName" key and the name under "pictureName".
        if (config!=null&&! TextUtils.isEmpty(config.getFilePath())) {
            bundle.putString("fileName", config.getFilePath());
        }

        /*
         * 名字
         */
        if (config!=null&&! TextUtils.isEmpty(config.getFileName())) {
            bundle.putString("pictureName", config.getFileName());
        }

        /*
         * 质量
         */
        if (config!=null&&! TextUtils.isEmpty(config.getQuality())) {
            bundle.putString("quality", config.getQuality());
            // Maps each quality code to a portrait size, e.g. hdpi ("h") gives 480 wide by 640
            // high; any other non-empty string falls to the 1080x1440 default.
            switch (config.getQuality()) {
                case CameraOption.ldpi:
                    bundle.putInt("width", 240);
                    bundle.putInt("height", 320);
                    break;
                case CameraOption.mdpi:
                    bundle.putInt("width", 360);
                    bundle.putInt("height", 480);
                    break;
                case CameraOption.hdpi:
                    bundle.putInt("width", 480);
                    bundle.putInt("height", 640);
                    break;
                case CameraOption.xhdpi:
                    bundle.putInt("width", 720);
                    bundle.putInt("height", 960);
                    break;
                case CameraOption.xxhdpi:
                    bundle.putInt("width", 1080);
                    bundle.putInt("height", 1440);
                    break;
                default:
                    bundle.putInt("width", 1080);
                    bundle.putInt("height", 1440);
                    break;
            }
        } else {
            // A null config or an empty quality gets the same 1080x1440 size as the default
            // branch.
            bundle.putInt("width", 1080);
            bundle.putInt("height", 1440);
        }

        /*
         * 模式
        */
        if(config!=null){
            // Mode is sent only when a config exists; a config built without calling mode carries
            // 0, which equals MODE_PHOTO.
            bundle.putInt("mode", config.getMode());
        }

        // All options travel as one nested Bundle under the "bundle" extra, not as top-level
        // extras.
        intent.putExtra("bundle", bundle);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }
}
