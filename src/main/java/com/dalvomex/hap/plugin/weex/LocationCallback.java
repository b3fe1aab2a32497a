/*
 * Wraps a Weex JS callback together with its option map. onLocation forwards a fix map to JS when
 * isUsefulPoint accepts it. isTempCall reports whether "usefulFlag" is 1, which BaiduLocation uses
 * to remove one-shot callbacks after one delivery.
 */
package com.dalvomex.hap.plugin.weex;

import com.taobao.weex.bridge.JSCallback;

import java.util.Map;

public class LocationCallback {

    private JSCallback callback;
    Map options;

    public LocationCallback(Map options, JSCallback callback) {
        this.options = options;
        this.callback = callback;
    }

    public void setCallback(JSCallback callback) {
        this.callback = callback;
    }

    protected void onLocation(Map info) {
        if (isUsefulPoint(info)) {
            callback.invoke(info);
        }
    }

    private boolean isUsefulPoint(Map point) {
        boolean isUsefulPoint = true;

        options.get("maxSpeed").toString();
        options.get("minSpeed").toString();
        point.get("speed").toString();

        options.get("maxRadius").toString();
        options.get("minRadius").toString();
        point.get("radius").toString();
        //todo 判断位置
        return isUsefulPoint;
    }

    public boolean isTempCall() {
        // The cast needs an Integer under "usefulFlag"; registListener supplies 0 when the caller
        // gave none.
        int tempCall = (int) options.get("usefulFlag");
        return tempCall == 1;
    }
}
