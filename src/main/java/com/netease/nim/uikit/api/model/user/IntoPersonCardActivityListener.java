/*
 * Callback contract with four entry points, each taking a Context plus one way to identify a
 * person: a User object, a numeric userid, a string imid, or an IMMessage.
 */
package com.netease.nim.uikit.api.model.user;

import android.content.Context;

import com.dalvomex.hap.plugin.android.personselector.entity.User;
import com.netease.nimlib.sdk.msg.model.IMMessage;

public interface IntoPersonCardActivityListener {
    void intoPersonCardActivityByUser(Context context, User user);

    void intoPersonCardActivityByUserid(Context context, long userid);

    void intoPersonCardActivityByIMid(Context context, String imid);

    void intoPersonCardActivityByMessage(Context context, IMMessage message);
}
