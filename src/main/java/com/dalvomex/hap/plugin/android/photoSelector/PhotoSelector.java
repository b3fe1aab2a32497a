/*
 * Opens the RxGalleryFinal image gallery in multiple or single pick mode and passes the picks to a
 * callback. openMultiSelector applies camera visibility, preselected items and a maximum count
 * from the option, then subscribes to the multiple-result event. openRadioSelector sets single
 * pick and reports only the original path of the chosen image. Both finish configuring and
 * subscribing before openGallery is called.
 */
package com.dalvomex.hap.plugin.android.photoSelector;

import android.content.Context;

import cn.finalteam.rxgalleryfinal.RxGalleryFinal;
import cn.finalteam.rxgalleryfinal.bean.MediaBean;
import cn.finalteam.rxgalleryfinal.imageloader.ImageLoaderType;
import cn.finalteam.rxgalleryfinal.rxbus.RxBusResultDisposable;
import cn.finalteam.rxgalleryfinal.rxbus.event.ImageMultipleResultEvent;
import cn.finalteam.rxgalleryfinal.rxbus.event.ImageRadioResultEvent;

import java.util.List;

public class PhotoSelector {

    public static void openMultiSelector(Context context, MultiSelectorOption option, final MultiSelectorCallback callback) {
        RxGalleryFinal rxGalleryFinal = RxGalleryFinal.with(context).image();
        if (!option.isShowCamera()) {
            rxGalleryFinal.hideCamera();
        }
        rxGalleryFinal.multiple();
        List<MediaBean> selectedData = option.getSelectedData();
        // Preselection is applied only for a non-empty list; null or empty starts with nothing
        // selected.
        if (selectedData != null && selectedData.size() != 0) {
            rxGalleryFinal.selected(selectedData);
        }
        int maxSize = option.getMaxSize();
        // A maxSize of 0 means unset: for example, an option with maxSize 0 lets the gallery pick
        // up to 8 images. Other values pass through unchanged.
        if (maxSize == 0) {
            maxSize = 8;
        }
        rxGalleryFinal
                .maxSize(maxSize)//最大选择图片数量
                .imageLoader(ImageLoaderType.GLIDE)     //选择图片加载器类型，默认是Glide图片加载器
                .subscribe(new RxBusResultDisposable<ImageMultipleResultEvent>() {
                    @Override
                    protected void onEvent(ImageMultipleResultEvent imageMultipleResultEvent) throws Exception {
                        List<MediaBean> result = imageMultipleResultEvent.getResult();
                        // The library's result list goes straight to the caller on each result
                        // event.
                        callback.onComplite(result);
                    }

                    @Override
                    public void onComplete() {
                        super.onComplete();
                    }
                })
                .openGallery();

    }

    public static void openRadioSelector(Context context, boolean isShowCamera, final RadioSelectorCallback callback) {
        RxGalleryFinal rxGalleryFinal = RxGalleryFinal
                .with(context)
                .image()
                .radio()
                .imageLoader(ImageLoaderType.GLIDE);   //选择图片加载器类型，默认是Glide图片加载器
        // The camera entry is hidden only when the caller asks.
        if (!isShowCamera) {
            rxGalleryFinal.hideCamera();
        }
        rxGalleryFinal
                .subscribe(new RxBusResultDisposable<ImageRadioResultEvent>() {      //拿到选择结果
            @Override
            protected void onEvent(ImageRadioResultEvent imageRadioResultEvent) throws Exception {
                // Only the original path is passed on; the rest of the MediaBean is dropped.
                String originalPath = imageRadioResultEvent.getResult().getOriginalPath();
                callback.onComplite(originalPath);
            }
        });
        rxGalleryFinal.openGallery();
    }

}
