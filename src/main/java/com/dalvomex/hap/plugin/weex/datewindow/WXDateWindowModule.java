/*
 * Exposes a native date-time picker to scripts. datePopWindowJs builds a DatetimeWindow from the
 * option map, shows it, and forwards the chosen time string to the JS callback. destroy dismisses
 * the window when the module is torn down.
 */
package com.dalvomex.hap.plugin.weex.datewindow;

import com.dalvomex.hap.plugin.android.datewindow.DatetimeWindow;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;

import java.util.Map;

public class WXDateWindowModule extends WXSDKEngine.DestroyableModule {

    /**
     * Last window shown, kept so destroy can dismiss it; null until datePopWindowJs runs.
     */
    private DatetimeWindow window;

    @JSMethod
    public void datePopWindowJs(Map<String,Object> map, final JSCallback callback) {
        window = new DatetimeWindow(mWXSDKInstance.getContext(), map, new DatetimeWindow.DateChooseInterface() {
            @Override
            public void getDateTime(String time) {
                callback.invoke(time);
            }
        });
        window.showDateWindow();
    }

    @Override
    public void destroy() {
        if (window != null) {
            window.dismiss();
        }
    }
}
