/*
 * A Weex component that renders a second page, given by its src attribute, inside its own
 * FrameLayout. Setting src creates a child WXSDKInstance and registers this component as that
 * instance's render listener. The child's root view is then placed in the host view. At most one
 * child instance is alive at a time, and it is destroyed together with the component.
 */
package com.dalvomex.hap.fv.weex.modules;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.FrameLayout;

import com.dalvomex.hap.fv.weex.WXPageNavigator;
import com.taobao.weex.IWXRenderListener;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.common.WXRenderStrategy;
import com.taobao.weex.dom.WXDomObject;
import com.taobao.weex.ui.component.WXComponentProp;
import com.taobao.weex.ui.component.WXVContainer;
import com.taobao.weex.utils.WXLogUtils;

/**
 * &lt;embed src="file://android_asset/..."&gt;: shows the page of src nested in this page, with
 * the signed-in user's appinfo as its options.
 */
public class HapWXEmbed extends WXVContainer<FrameLayout> implements IWXRenderListener {

    /**
     * The child page's instance; it is null before the first src and after destroy.
     */
    private WXSDKInstance embedInstance;

    public HapWXEmbed(WXSDKInstance instance, WXDomObject dom, WXVContainer parent) {
        super(instance, dom, parent);
    }

    @Override
    protected FrameLayout initComponentHostView(@NonNull Context context) {
        return new FrameLayout(context);
    }

    @WXComponentProp(name = "src")
    public void setSrc(String src) {
        // Destroying the previous child first means that changing src replaces the nested page
        // instead of leaving two pages rendering.
        destroyEmbed();
        embedInstance = new WXSDKInstance(getContext());
        embedInstance.registerRenderListener(this);
        // src serves as both the page name and the URL. The options come from
        // WXPageNavigator.getOptions with a null second argument, and rendering appends
        // asynchronously.
        embedInstance.renderByUrl(src, src, WXPageNavigator.getOptions(getContext(), null), null,
                WXRenderStrategy.APPEND_ASYNC);
    }

    @Override
    public void onViewCreated(WXSDKInstance instance, View view) {
        // The host is cleared so that only the newest child root view is shown.
        getHostView().removeAllViews();
        getHostView().addView(view);
    }

    @Override
    public void onRenderSuccess(WXSDKInstance instance, int width, int height) {
    }

    @Override
    public void onException(WXSDKInstance instance, String errCode, String msg) {
        // Render failures of the nested page are only logged; the host view is left unchanged.
        WXLogUtils.e("HapWXEmbed", errCode + " " + msg);
    }

    @Override
    public void destroy() {
        super.destroy();
        // The child instance is released along with this component.
        destroyEmbed();
    }

    private void destroyEmbed() {
        if (embedInstance != null) {
            embedInstance.destroy();
            embedInstance = null;
        }
    }
}
