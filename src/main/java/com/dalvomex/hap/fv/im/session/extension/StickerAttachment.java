/*
 * Custom IM message attachment holding a sticker's catalog and name, which reports its type as
 * CustomAttachmentType.Sticker.
 */
package com.dalvomex.hap.fv.im.session.extension;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;

/**
 * 贴图消息的附件：贴图所在的分类和贴图名。
 */
public class StickerAttachment implements MsgAttachment {

    private final String catalog;
    private final String chartlet;

    public StickerAttachment(String catalog, String chartlet) {
        this.catalog = catalog;
        this.chartlet = chartlet;
    }

    public int getType() {
        return CustomAttachmentType.Sticker;
    }
}
