/*
 * A Weex UI component whose native view is a SignPad. Script can call redo, which runs on the UI
 * thread. Script can also call getBase64, which runs off the UI thread and sends back a map with a
 * hasDraw flag and the pad's bitmap as a base64 string. That string carries a PNG data URI prefix.
 * Optional width, height and quality options go into the encoding, and the full-size bitmap is
 * used unless both sizes are positive.
 */
package com.dalvomex.hap.plugin.weex.signPad;

import android.content.Context;
import android.support.annotation.NonNull;

import com.dalvomex.hap.plugin.android.signPad.Base64Util;
import com.dalvomex.hap.plugin.android.signPad.SignPad;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.annotation.Component;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.dom.WXDomObject;
import com.taobao.weex.ui.ComponentCreator;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXVContainer;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

/**
 *
 * 手写签字板
 */
@Component(lazyload = false)
public class WXSignPadComponent extends WXComponent<SignPad> {

    /**
     * Factory that builds the component through the three-argument constructor; the class name is
     * used as spelled.
     */
    public static class Ceator implements ComponentCreator {
        @Override
        public WXComponent createInstance(WXSDKInstance instance, WXDomObject node, WXVContainer parent) throws IllegalAccessException, InvocationTargetException, InstantiationException {
            return new WXSignPadComponent(instance, node, parent);
        }
    }


    /**
     * instanceId and isLazy are not used; construction is the same as the three-argument form.
     */
    public WXSignPadComponent(WXSDKInstance instance, WXDomObject dom, WXVContainer parent, String instanceId, boolean isLazy) {
        this(instance, dom, parent);
    }

    public WXSignPadComponent(WXSDKInstance instance, WXDomObject dom, WXVContainer parent) {
        super(instance, dom, parent);
    }

    @Override
    protected SignPad initComponentHostView(@NonNull Context context) {
        // Passes null as the second SignPad constructor argument.
        return new SignPad(context,null);
    }


    /**
     * Marked to run on the UI thread because it acts on the host view.
     */
    @JSMethod(uiThread = true)
    public void redo() {
        getHostView().redo();
    }

    /**
     * 得到签字的base64 可以通过参数提供大小（width、height），质量（quality，1-100）。
     * @param options
     * @param callback
     * {
     *     "hasDraw" : true |false;
     *     "base64" : "data:image/png;base64,..."
     * }
     */
    @JSMethod(uiThread = false)
    public void getBase64(Map options,JSCallback callback) {
        // With no callback there is nowhere to deliver the result, so no bitmap is encoded at all.
        if(callback != null) {
            int width = 0;
            int height = 0;
            int quality = 100;
            if(options != null && options.size()>0 ) {
               // Option values are cast directly to Integer. A quality outside 1..100 is ignored
               // and the default stays: quality 0 gives 100, while quality 80 gives 80.
               if( options.containsKey("width"))  width = (Integer) options.get("width");
               if( options.containsKey("height"))  height =(Integer) options.get("height");
               if( options.containsKey("quality")) {
                   int q = (Integer) options.get("quality");
                   if(q >= 1 && q <= 100 ) quality = q;
                }
            }
            String value ;
            // Both sizes must be positive to request a sized bitmap; for example, width 300 with
            // height 0 falls back to getBitmap() with no arguments.
            if(width>0 && height >0 ) {
                value =   Base64Util.bitmap2Base64(getHostView().getBitmap(width, height),quality);
            }else  {
                value =   Base64Util.bitmap2Base64(getHostView().getBitmap(),quality);
            }
            Map<String,Object> data = new HashMap<String,Object>();
            // A base64 string is produced even for an untouched pad, so hasDraw is how a caller
            // tells an empty pad from a drawn one.
            data.put("hasDraw",getHostView().hasDraw());
            data.put("base64","data:image/png;base64,"+value);
            callback.invoke(data);
        }
    }



}
