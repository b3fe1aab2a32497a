package com.dalvomex.hap.plugin.weex;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.bridge.JSCallback;

import org.robolectric.Robolectric;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** A Weex page on a Robolectric activity, as the host shows it, and the page script's parts. */
final class Page {

    static WXSDKInstance open() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        return new WXSDKInstance(activity);
    }

    /** The script's arguments, written as JS (unquoted keys and single quotes allowed). */
    static JSONArray args(String js) {
        return JSON.parseArray(js);
    }

    /** Calls the page's module method with the script's arguments and a function, which it returns. */
    static Fn call(WXSDKInstance page, String module, String method, String js) {
        Fn fn = new Fn();
        page.callModuleMethod(module, method, args(js), fn);
        return fn;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A script function: keeps what it is given, in order ("null" for null). */
    static final class Fn implements JSCallback {
        final LinkedBlockingQueue<Object> got = new LinkedBlockingQueue<>();

        @Override
        public void invoke(Object data) {
            got.add(data == null ? "null" : data);
        }

        @Override
        public void invokeAndKeepAlive(Object data) {
            got.add(data);
        }

        /** The next value given, turning the main looper while waiting (10 s at most). */
        Object next() throws InterruptedException {
            for (int i = 0; i < 500; i++) {
                idle();
                Object v = got.poll(20, TimeUnit.MILLISECONDS);
                if (v != null) {
                    return v;
                }
            }
            throw new AssertionError("the callback got nothing");
        }

        /** Asserts that the next value given is the JSON value js (written as JS). */
        void gets(String js) throws InterruptedException {
            assertEquals(JSON.parse(js), next());
        }
    }
}
