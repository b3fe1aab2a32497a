/*
 * Read-only set of camera launch options created through a nested Builder: file path, file name,
 * quality code and capture mode. Annotations limit the accepted mode and quality values for lint
 * checks only. The getters expose the values that CameraKit2.open reads.
 */
package com.dalvomex.hap.plugin.android.cameraKit2;

import android.support.annotation.IntDef;
import android.support.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CameraOption{



    /**
     * 文件存储路径
     */
    private  String filePath;

    /**
     * 文件名
      */
    private  String fileName;

    /**
     * 分辨率
     */
    private  String quality;

    /**
     * 模式
     */
    private  int mode;

    /**
     * Copies the builder's fields, so later builder calls do not change an option that has already
     * been built.
     */
    private CameraOption(Builder b) {
        this.filePath = b.filePath;
        this.fileName = b.fileName;
        this.quality = b.quality;
        this.mode = b.mode;
    }


    /**
     * 模式 拍照
     */
    public static final int MODE_PHOTO = 0;

    /**
     * 模式 视频录像
     */
    public static final int MODE_VIDEO = 1;

    /**
     * 全部都可以
     */
    public static final int MODE_ALL = 2;

    /**
     * Source-retention annotation: lint flags other ints, but nothing checks the value at runtime.
     */
    @IntDef({MODE_PHOTO,MODE_VIDEO,MODE_ALL})
    @Retention(RetentionPolicy.SOURCE)
    public @interface ControlMode {
    }

    /**
     * 图片质量定义
     */
    public static final String ldpi ="l";
    public static final String mdpi="m";
    public static final String hdpi="h";
    public static final String xhdpi="xh";
    public static final String xxhdpi="xxh";

    /**
     * The same lint-only check, here for the quality codes listed above.
     */
    @StringDef({ldpi,mdpi,hdpi,xhdpi,xxhdpi})
    @Retention(RetentionPolicy.SOURCE)
    public @interface QualityMode {
    }

    public String getFilePath(){
        return filePath;
    }
    public String getFileName(){
        return fileName;
    }
    public String getQuality(){
        return quality;
    }
    public int getMode(){
        return mode;
    }


    /**
     * Fields left unset stay null, or 0 for mode, which equals MODE_PHOTO.
     */
    public static final class Builder {

        private  String filePath;
        private  String fileName;
        private  String quality;
        private  int mode;



        public Builder filePath(String val) {
            filePath = val;
            return this;
        }

        public Builder fileName(String val) {
            fileName = val;
            return this;
        }

        /**
         * Any string is accepted at runtime; unknown codes end up in the default size branch of
         * CameraKit2.open.
         */
        public Builder quality(@QualityMode String val) {
            quality = val;
            return this;
        }

        public Builder mode(@ControlMode int val) {
            mode = val;
            return this;
        }



        /**
         * Each call creates a new CameraOption from the current builder state.
         */
        public CameraOption build() {
            return new CameraOption(this);
        }
    }
}
