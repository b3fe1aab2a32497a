/*
 * Exposes a step-counting service that runs in TodayStepService to Weex JS as asynchronous
 * callback methods. Each JS method first checks the cached ISportStepInterface field. If the field
 * is unset, getInterface starts and binds the service, stores the proxy, unbinds, and then runs
 * the same request. The private send methods build the same reply map: status "success" with data,
 * or status "failed" with msg when the proxy is null or the binder call throws. onActivityCreate
 * uses the same start-and-bind steps to fill the field early, so later calls usually skip the
 * bind.
 */
package com.dalvomex.hap.plugin.todaystep.lib.weex;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.dalvomex.hap.plugin.todaystep.lib.ISportStepInterface;
import com.dalvomex.hap.plugin.todaystep.lib.TodayStepManager;
import com.dalvomex.hap.plugin.todaystep.lib.TodayStepService;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

/**
 * <解释> 计步模块，当前支持安卓
 * ---
 * 1、getCurrentTimeSportStep
 * 2、getSportStepArrayByDate
 * 3、getSportStepCounterByDate
 * 4、getStepCounterFromTime
 * 5、getStepCounterFromTimeStr
 */
public class TodayStepModule extends WXModule {

    /**
     * Shared by every request and written only in the two onServiceConnected callbacks; nothing
     * here resets it, so once a proxy is stored every later call reuses it.
     */
    private ISportStepInterface iSportStepInterface;

    /**
     * 获取当前时间的步数
     * @param callback
     */
    @JSMethod
    public void getCurrentTimeSportStep(final JSCallback callback) {
        // The request is deferred until getInterface's connection fires. The callback argument is
        // ignored because sendCurrentTimeSportStep reads the field, which is assigned just before.
        if(iSportStepInterface==null){
            // The JS callback is answered only from onServiceConnected, so if the service never
            // connects this request gets no reply.
            getInterface(new Callback() {
                @Override
                public void invoke(ISportStepInterface iSportStepInterface) {
                    sendCurrentTimeSportStep(callback);
                }
            });
        }else{
            sendCurrentTimeSportStep(callback);
        }
    }

    /**
     * 获取指定某天的日期字符串的计步历史数据
     * @param callback
     */
    @JSMethod
    public void getSportStepArrayByDate(final String date,final JSCallback callback) {
        // The date string goes to the service unchanged; any format check happens on the service
        // side.
        if(iSportStepInterface==null){
            getInterface(new Callback() {
                @Override
                public void invoke(ISportStepInterface iSportStepInterface) {
                    sendSportStepArrayByDate(date,callback);
                }
            });
        }else{
            sendSportStepArrayByDate(date,callback);
        }
    }

    /**
     * 获取指定某天的日期字符串的步数
     * @param callback
     */
    @JSMethod
    public void getSportStepCounterByDate(final String date,final JSCallback callback) {
        if(iSportStepInterface==null){
            getInterface(new Callback() {
                @Override
                public void invoke(ISportStepInterface iSportStepInterface) {
                    sendSportStepCounterByDate(date,callback);
                }
            });
        }else{
            sendSportStepCounterByDate(date,callback);
        }
    }

    /**
     * 从指定时间戳开始到当前时间的步数计算
     * @param time 时间戳 13位
     * @param callback
     */
    @JSMethod
    public void getStepCounterFromTime(final long time,final JSCallback callback) {
        // time is passed straight through as a millisecond epoch value, with no range check here.
        if(iSportStepInterface==null){
            getInterface(new Callback() {
                @Override
                public void invoke(ISportStepInterface iSportStepInterface) {
                    sendStepCounterFromTime(time,callback);
                }
            });
        }else{
            sendStepCounterFromTime(time,callback);
        }
    }

    /**
     * 从指定时间串开始到当前时间的步数计算
     * @param timeStr 格式 yyyy-MM-dd HH:mm:ss
     * @param callback
     */
    @JSMethod
    public void getStepCounterFromTimeStr(final String timeStr,final JSCallback callback) {
        try {
            // The pattern is read in the device's default time zone and the parser is lenient by
            // default, so an out-of-range field such as month 13 rolls over into the next year
            // instead of raising ParseException.
            final long time=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(timeStr).getTime();
            // Parsing happens before the binding check, so a bad string is rejected at once
            // without starting or binding the service.
            if(iSportStepInterface==null){
                getInterface(new Callback() {
                    @Override
                    public void invoke(ISportStepInterface iSportStepInterface) {
                        sendStepCounterFromTime(time,callback);
                    }
                });
            }else{
                sendStepCounterFromTime(time,callback);
            }
        } catch (ParseException e) {
            // The parse failure uses the same status/msg shape as the send methods, so JS can
            // branch on status alone.
            Map<String, Object> obj = new HashMap<String, Object>();
            obj.put("status","failed");
            obj.put("msg","时间戳转换失败");
            callback.invoke(obj);
        }
    }

    /**
     * The null branch covers a proxy that asInterface returned as null, for example from a null
     * binder. The reply always carries status, plus either data or msg.
     */
    private void sendCurrentTimeSportStep(JSCallback callback){
        Map<String, Object> obj = new HashMap<String, Object>();
        if(iSportStepInterface==null){
            obj.put("status","failed");
            obj.put("msg","计步接口获取失败");
            callback.invoke(obj);
        }else{
            try {
                // This is a cross-process binder call; a RemoteException becomes a failed reply
                // carrying the exception message instead of reaching the Weex bridge.
                int result= iSportStepInterface.getCurrentTimeSportStep();
                obj.put("status","success");
                obj.put("data",result);
                callback.invoke(obj);
            } catch (RemoteException e) {
                obj.put("status","failed");
                obj.put("msg",e.getMessage());
                callback.invoke(obj);
            }
        }
    }

    /**
     * data is the string returned by the service, passed to JS without parsing.
     */
    private void sendSportStepArrayByDate(String date,JSCallback callback){
        Map<String, Object> obj = new HashMap<String, Object>();
        if(iSportStepInterface==null){
            obj.put("status","failed");
            obj.put("msg","计步接口获取失败");
            callback.invoke(obj);
        }else{
            try {
                String result= iSportStepInterface.getSportStepArrayByDate(date);
                obj.put("status","success");
                obj.put("data",result);
                callback.invoke(obj);
            } catch (RemoteException e) {
                obj.put("status","failed");
                obj.put("msg",e.getMessage());
                callback.invoke(obj);
            }
        }
    }

    /**
     * Same shape as sendCurrentTimeSportStep, with an int step count for the given date.
     */
    private void sendSportStepCounterByDate(String date,JSCallback callback){
        Map<String, Object> obj = new HashMap<String, Object>();
        if(iSportStepInterface==null){
            obj.put("status","failed");
            obj.put("msg","计步接口获取失败");
            callback.invoke(obj);
        }else{
            try {
                int result= iSportStepInterface.getSportStepCounterByDate(date);
                obj.put("status","success");
                obj.put("data",result);
                callback.invoke(obj);
            } catch (RemoteException e) {
                obj.put("status","failed");
                obj.put("msg",e.getMessage());
                callback.invoke(obj);
            }
        }
    }

    /**
     * Shared by getStepCounterFromTime and getStepCounterFromTimeStr once each has a millisecond
     * value.
     */
    private void sendStepCounterFromTime(long time,JSCallback callback){
        Map<String, Object> obj = new HashMap<String, Object>();
        if(iSportStepInterface==null){
            obj.put("status","failed");
            obj.put("msg","计步接口获取失败");
            callback.invoke(obj);
        }else{
            try {
                int result= iSportStepInterface.getStepCounterFromTime(time);
                obj.put("status","success");
                obj.put("data",result);
                callback.invoke(obj);
            } catch (RemoteException e) {
                obj.put("status","failed");
                obj.put("msg",e.getMessage());
                callback.invoke(obj);
            }
        }
    }

    /**
     * Runs when the host activity is created. It starts the service before binding, so the service
     * keeps running after the connection below unbinds.
     */
    @Override
    public void onActivityCreate() {
        super.onActivityCreate();
        TodayStepManager.init((Application) mWXSDKInstance.getContext().getApplicationContext());
        Intent intent = new Intent(mWXSDKInstance.getContext(), TodayStepService.class);
        mWXSDKInstance.getContext().startService(intent);
        mWXSDKInstance.getContext().bindService(intent, new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                // For an AIDL stub, asInterface returns the local object when the service runs in
                // the same process and a proxy otherwise.
                iSportStepInterface= ISportStepInterface.Stub.asInterface(iBinder);
                // The started service stays, so the binding is released once the interface is had.
                mWXSDKInstance.getContext().unbindService(this);
            }
            @Override
            public void onServiceDisconnected(ComponentName componentName) {
            }
        }, Context.BIND_AUTO_CREATE);
    }

    /**
     * One-shot hook run after the proxy field has been stored.
     */
    private interface Callback{
        public void invoke(ISportStepInterface iSportStepInterface);
    }

    // 绑定计步服务，连接成功后回调
    private void getInterface(final Callback callback){
        // Same start-and-bind sequence as onActivityCreate; every call registers a new
        // ServiceConnection, released once connected.
        TodayStepManager.init((Application) mWXSDKInstance.getContext().getApplicationContext());
        Intent intent = new Intent(mWXSDKInstance.getContext(), TodayStepService.class);
        mWXSDKInstance.getContext().startService(intent);
        mWXSDKInstance.getContext().bindService(intent, new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                // The field is assigned before callback.invoke because the send methods read the
                // field, not the argument.
                iSportStepInterface = ISportStepInterface.Stub.asInterface(iBinder);
                // Unbinding before the request runs leaves the proxy usable, since the started
                // service keeps running.
                mWXSDKInstance.getContext().unbindService(this);
                callback.invoke(iSportStepInterface);
            }
            @Override
            public void onServiceDisconnected(ComponentName componentName) {
            }
        }, Context.BIND_AUTO_CREATE);
    }
}
