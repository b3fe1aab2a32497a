package com.dalvomex.hap.fv.im.session.extension;

/**
 * 自定义消息类型，用于区分不同的消息
 */
public interface CustomAttachmentType {
    /*
     * 贴图类型消息
     */
    int Sticker = 3;
}
