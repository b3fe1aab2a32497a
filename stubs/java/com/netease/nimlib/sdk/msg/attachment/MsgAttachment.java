package com.netease.nimlib.sdk.msg.attachment;

import java.io.Serializable;

/** Stand-in for NIM's message attachment: what a custom message carries (kept with the message, so Serializable). */
public interface MsgAttachment extends Serializable {
}
