/*
 * Stand-in for the Weex SDK's page instance (the engine, JS bridge and renderer are not served). It runs no
 * JavaScript: rendering shows a plain view naming the page's URL and options. Whoever plays the page's script
 * (a test, the launcher) calls modules and components as the bridge would, through callModuleMethod,
 * createComponent, updateAttrs and callComponentMethod: JS objects arrive as fastjson JSONObject, arrays as
 * JSONArray, JS functions as JSCallback; what a callback answers reaches the caller as JSON values.
 */
package com.taobao.weex;

import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.ParserConfig;
import com.alibaba.fastjson.util.TypeUtils;
import com.taobao.weex.adapter.IWXImgLoaderAdapter;
import com.taobao.weex.adapter.IWXJSExceptionAdapter;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXJSExceptionInfo;
import com.taobao.weex.common.WXModule;
import com.taobao.weex.common.WXRenderStrategy;
import com.taobao.weex.dom.WXDomObject;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXComponentProp;
import com.taobao.weex.ui.component.WXVContainer;
import com.taobao.weex.utils.WXLogUtils;

import java.lang.ref.WeakReference;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.function.Consumer;

public class WXSDKInstance {
    /** Hears the events that the page's components fire (the script's listeners). */
    public interface OnEventListener {
        void onEvent(String ref, String type, Map<String, Object> data);
    }

    private static final List<WeakReference<WXSDKInstance>> LIVE = new ArrayList<>();
    private final Context mContext;
    private final Map<String, WXModule> mModules = new LinkedHashMap<>();
    private final Map<String, WXComponent> mComponents = new LinkedHashMap<>();
    private IWXRenderListener mRenderListener;
    private OnEventListener mEventListener;
    private String mBundleUrl;
    private LinearLayout mRoot;

    public WXSDKInstance(Context context) {
        mContext = context;
        synchronized (LIVE) {
            LIVE.removeIf(r -> r.get() == null);
            LIVE.add(new WeakReference<>(this));
        }
    }

    /** The page shown by the given activity: its first instance not yet destroyed, or null. */
    public static WXSDKInstance forContext(Context context) {
        synchronized (LIVE) {
            for (WeakReference<WXSDKInstance> r : LIVE) {
                if (r.get() != null && r.get().mContext == context) {
                    return r.get();
                }
            }
        }
        return null;
    }

    public Context getContext() {
        return mContext;
    }

    public Context getUIContext() {
        return mContext;
    }

    public String getBundleUrl() {
        return mBundleUrl;
    }

    public IWXImgLoaderAdapter getImgLoaderAdapter() {
        return WXSDKEngine.sConfig == null ? null : WXSDKEngine.sConfig.getImgAdapter();
    }

    public void registerRenderListener(IWXRenderListener listener) {
        mRenderListener = listener;
    }

    public void setOnEventListener(OnEventListener listener) {
        mEventListener = listener;
    }

    public void renderByUrl(String pageName, String url, Map<String, Object> options, String jsonInitData,
                            WXRenderStrategy flag) {
        // pageName, jsonInitData and flag are ignored, and nothing is fetched from url; Weex
        // downloads the bundle there and runs it.
        show(url, options);
    }

    public void render(String pageName, String template, Map<String, Object> options, String jsonInitData,
                       WXRenderStrategy flag) {
        // The template's source and jsonInitData are ignored, where Weex would run the template as
        // the page's script; the view names the options' bundleUrl, else pageName.
        Object url = options == null ? null : options.get("bundleUrl");
        show(url == null ? pageName : url.toString(), options);
    }

    private void show(String url, Map<String, Object> options) {
        mBundleUrl = url;
        TextView name = new TextView(mContext);
        name.setText(url);
        TextView config = new TextView(mContext);
        config.setText(JSON.toJSONString(options));
        config.setMaxLines(8);
        root().addView(name, 0);
        root().addView(config, 1);
        // Both listener calls are made before render returns; Weex reports them later, once the
        // page's script has built the page.
        if (mRenderListener != null) {
            DisplayMetrics m = mContext.getResources().getDisplayMetrics();
            mRenderListener.onViewCreated(this, mRoot);
            // The display's size is reported here, not the size of a laid-out page as in Weex.
            mRenderListener.onRenderSuccess(this, m.widthPixels, m.heightPixels);
        }
    }

    private LinearLayout root() {
        if (mRoot == null) {
            mRoot = new LinearLayout(mContext);
            mRoot.setOrientation(LinearLayout.VERTICAL);
        }
        return mRoot;
    }

    /** An error thrown by the page's script: goes to the render listener and the JS-exception adapter. */
    public void onJSException(String errCode, String function, String exception) {
        if (mRenderListener != null) {
            mRenderListener.onException(this, errCode, exception);
        }
        IWXJSExceptionAdapter adapter = WXSDKEngine.sConfig == null ? null : WXSDKEngine.sConfig.getJSExceptionAdapter();
        if (adapter != null) {
            adapter.onJSException(new WXJSExceptionInfo(mBundleUrl, errCode, function, exception));
        }
    }

    public void fireEvent(String ref, String type, Map<String, Object> data, Map<String, Object> domChanges) {
        // domChanges is ignored, and no script hears the event: it goes only to the listener set
        // here, or else to the log.
        if (mEventListener != null) {
            mEventListener.onEvent(ref, type, data);
        } else {
            WXLogUtils.i("fireEvent " + ref + " " + type + " " + JSON.toJSONString(data));
        }
    }

    /** Calls the @JSMethod `method` of this page's module `module` with the script's arguments. */
    public Object callModuleMethod(String module, String method, JSONArray args, JSCallback... callbacks) {
        WXModule m = mModules.get(module);
        if (m == null) {
            Class<? extends WXModule> c = WXSDKEngine.getModuleClass(module);
            if (c == null) {
                throw new IllegalArgumentException("no Weex module " + module);
            }
            m = newInstance(() -> c.getConstructor().newInstance());
            m.mWXSDKInstance = this;
            mModules.put(module, m);
        }
        return invoke(m, method, args, callbacks);
    }

    /** Adds a component of a registered type to the page under ref, shows it and sets its attributes. */
    public WXComponent createComponent(String type, String ref, JSONObject attrs) {
        Class<? extends WXComponent> c = WXSDKEngine.getComponentClass(type);
        if (c == null) {
            throw new IllegalArgumentException("no Weex component " + type);
        }
        WXComponent component = newInstance(() -> c.getConstructor(WXSDKInstance.class, WXDomObject.class,
                WXVContainer.class).newInstance(this, new WXDomObject(ref), null));
        mComponents.put(ref, component);
        View host = component.getHostView();
        if (host != null) {
            // Host views are stacked top to bottom with equal shares of the height; Weex instead
            // lays components out from their styles with flexbox.
            root().addView(host, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        }
        if (attrs != null) {
            updateAttrs(ref, attrs);
        }
        return component;
    }

    public WXComponent getComponent(String ref) {
        return mComponents.get(ref);
    }

    /** Sets the component's attributes through its @WXComponentProp setters. */
    public void updateAttrs(String ref, JSONObject attrs) {
        WXComponent component = component(ref);
        for (Map.Entry<String, Object> e : attrs.entrySet()) {
            for (Method m : component.getClass().getMethods()) {
                WXComponentProp prop = m.getAnnotation(WXComponentProp.class);
                if (prop != null && prop.name().equals(e.getKey())) {
                    call(component, m, new Object[]{convert(e.getValue(), m.getGenericParameterTypes()[0])}, true);
                }
            }
        }
    }

    /** Calls the @JSMethod `method` of the component under ref with the script's arguments. */
    public Object callComponentMethod(String ref, String method, JSONArray args, JSCallback... callbacks) {
        return invoke(component(ref), method, args, callbacks);
    }

    private WXComponent component(String ref) {
        WXComponent component = mComponents.get(ref);
        if (component == null) {
            throw new IllegalArgumentException("no component " + ref + " on the page");
        }
        return component;
    }

    public void onActivityCreate() {
        each(IWXActivityStateListener::onActivityCreate);
    }

    public void onActivityResume() {
        each(IWXActivityStateListener::onActivityResume);
    }

    public void onActivityPause() {
        each(IWXActivityStateListener::onActivityPause);
    }

    public void onActivityStop() {
        each(IWXActivityStateListener::onActivityStop);
    }

    public void onActivityDestroy() {
        each(IWXActivityStateListener::onActivityDestroy);
        destroy();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        each(l -> l.onActivityResult(requestCode, resultCode, data));
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        each(l -> l.onRequestPermissionsResult(requestCode, permissions, grantResults));
    }

    public void destroy() {
        for (WXModule m : mModules.values()) {
            if (m instanceof WXSDKEngine.DestroyableModule) {
                ((WXSDKEngine.DestroyableModule) m).destroy();
            }
        }
        for (WXComponent c : mComponents.values()) {
            c.destroy();
        }
        mModules.clear();
        mComponents.clear();
        synchronized (LIVE) {
            LIVE.removeIf(r -> r.get() == null || r.get() == this);
        }
    }

    private void each(Consumer<IWXActivityStateListener> event) {
        List<IWXActivityStateListener> all = new ArrayList<>(mModules.values());
        all.addAll(mComponents.values());
        for (IWXActivityStateListener l : all) {
            event.accept(l);
        }
    }

    private Object invoke(Object target, String name, JSONArray args, JSCallback[] callbacks) {
        for (Method m : target.getClass().getMethods()) {
            JSMethod js = m.getAnnotation(JSMethod.class);
            if (js == null || !name.equals("_".equals(js.alias()) ? m.getName() : js.alias())) {
                continue;
            }
            Type[] types = m.getGenericParameterTypes();
            Object[] values = new Object[types.length];
            for (int i = 0, a = 0, c = 0; i < types.length; i++) {
                if (types[i] == JSCallback.class) {
                    values[i] = c < callbacks.length ? bridge(callbacks[c++]) : null;
                } else {
                    values[i] = convert(args != null && a < args.size() ? args.get(a++) : null, types[i]);
                }
            }
            return call(target, m, values, js.uiThread());
        }
        throw new IllegalArgumentException("no JS method " + name + " in " + target.getClass().getName());
    }

    /** The script's function: answered with JSON values; after invoke() it is released and answers no more. */
    private static JSCallback bridge(JSCallback function) {
        return function == null ? null : new JSCallback() {
            private boolean released;

            @Override
            public synchronized void invoke(Object data) {
                if (!released) {
                    released = true;
                    function.invoke(JSON.toJSON(data));
                }
            }

            @Override
            public synchronized void invokeAndKeepAlive(Object data) {
                if (!released) {
                    function.invokeAndKeepAlive(JSON.toJSON(data));
                }
            }
        };
    }

    private static Object convert(Object value, Type type) {
        Class<?> c = type instanceof Class ? (Class<?>) type
                : type instanceof ParameterizedType ? (Class<?>) ((ParameterizedType) type).getRawType() : Object.class;
        if (value == null) {
            return c.isPrimitive() ? Array.get(Array.newInstance(c, 1), 0) : null;
        } else if (c.isInstance(value)) {
            return value;
        } else if (c == String.class) {
            return value instanceof String ? value : JSON.toJSONString(value);
        } else if (c == HashMap.class && value instanceof Map) {
            return new HashMap<>((Map<?, ?>) value);
        } else if (c == ArrayList.class && value instanceof List) {
            return new ArrayList<>((List<?>) value);
        }
        return TypeUtils.cast(value, c, ParserConfig.getGlobalInstance());
    }

    /** Runs the method on the caller's (main) thread, or for uiThread=false on a thread of its own, and waits. */
    private static Object call(Object target, Method m, Object[] values, boolean uiThread) {
        FutureTask<Object> task = new FutureTask<>(() -> m.invoke(target, values));
        // Weex posts uiThread methods to the main thread; here they run on whichever thread calls,
        // so a caller off the main thread runs them there.
        if (uiThread) {
            task.run();
        } else {
            // Weex runs uiThread=false methods on its one JS thread; each call here gets a new
            // thread, and the caller blocks until the method ends.
            new Thread(task, "WeexJSThread").start();
        }
        try {
            return task.get();
        } catch (ExecutionException e) {
            Throwable t = e.getCause() instanceof InvocationTargetException ? e.getCause().getCause() : e.getCause();
            if (t instanceof Error) {
                throw (Error) t;
            }
            throw t instanceof RuntimeException ? (RuntimeException) t : new RuntimeException(t);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    private interface Maker<T> {
        T make() throws Exception;
    }

    private static <T> T newInstance(Maker<T> maker) {
        try {
            return maker.make();
        } catch (InvocationTargetException e) {
            throw new RuntimeException(e.getCause());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
