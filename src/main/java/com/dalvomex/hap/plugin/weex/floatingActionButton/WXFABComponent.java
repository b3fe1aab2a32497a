/*
 * Renders a Weex element as a Material FloatingActionButton. A tap is sent back to the page as a
 * click event on this element. The src attribute loads an image into the button through Glide.
 */
package com.dalvomex.hap.plugin.weex.floatingActionButton;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.dom.WXDomObject;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXComponentProp;
import com.taobao.weex.ui.component.WXVContainer;

public class WXFABComponent extends WXComponent<FloatingActionButton>{

    public WXFABComponent(WXSDKInstance instance, WXDomObject dom, WXVContainer parent) {
        super(instance, dom, parent);
    }

    @Override
    protected FloatingActionButton initComponentHostView(@NonNull Context context) {
        FloatingActionButton floatingActionButton = new FloatingActionButton(context);
        ViewGroup.LayoutParams params = floatingActionButton.getLayoutParams();
        // a freshly created view has no layout params yet
        if (params == null) {
            params = new ViewGroup.LayoutParams(64, 64);
            floatingActionButton.setLayoutParams(params);
        }
        // These lines resize params that the view already had; the 64 is raw pixels, not
        // density-independent units.
        params.height=64;
        params.width=64;
        floatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                // Reports the tap to the GrowingIO analytics agent before forwarding it.
                VdsAgent.onClick(this, v);
                // getRef identifies this element, so the page's click handler bound to it fires;
                // no event data is attached.
                getInstance().fireEvent(getRef(), "click", null, null);
            }
        });
        return floatingActionButton;
    }

    @WXComponentProp(name = "src")
    public void setText(String src) {
        Glide.with(getContext())
                .asBitmap().load(src).into(getHostView());
    }

}
