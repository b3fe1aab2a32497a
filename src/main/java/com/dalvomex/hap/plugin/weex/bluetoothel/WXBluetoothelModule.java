/*
 * Exposes Bluetooth LE scanning to Weex JS. A BluetoothManager is created lazily together with a
 * Handler and reports back through that Handler's messages. Message 1 carries one found device,
 * which is converted to a map and pushed to a kept-alive callback. Message 2 sends a final
 * "unavailable" reply. scanDevice stores its callback in a field so those later messages reach it.
 * On API 23 and above, the scan waits for coarse location permission, and destroy stops any
 * running scan.
 */
package com.dalvomex.hap.plugin.weex.bluetoothel;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;

import com.github.dfqin.grantor.PermissionListener;
import com.github.dfqin.grantor.PermissionsUtil;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;

import java.util.HashMap;
import java.util.Map;

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class WXBluetoothelModule extends WXSDKEngine.DestroyableModule {

    private BluetoothManager bluetoothManager;
    private Handler handler = null;
    /**
     * Holds the callback from the latest scanDevice call; a new scan replaces it, so an earlier JS
     * callback stops receiving results.
     */
    private JSCallback callback;

    /**
     * Returns true when the scan may start now. It returns false when a permission request is
     * shown; the grant listener then starts the scan itself, so the caller must not start it too.
     * Below API 23 it always returns true.
     */
    private boolean requestCoarseLocation(){
        if (Build.VERSION.SDK_INT >= 23) {
            //校验是否已具有模糊地理位置权限
            Context context = mWXSDKInstance.getContext();
            String permissions[] = {Manifest.permission.ACCESS_COARSE_LOCATION};
            if (!PermissionsUtil.hasPermission(context, permissions[0]))
            {
                // Requires the Weex instance context to be an Activity. If permission is denied,
                // no scan starts and the stored JS callback gets no reply.
                PermissionsUtil.requestPermission((Activity) context, new PermissionListener() {
                    @Override
                    public void permissionGranted(@NonNull String[] permissions) {
                        getBluetoothManager().scanLeDevice(true);
                    }

                    @Override
                    public void permissionDenied(@NonNull String[] permissions) {
                    }
                }, permissions, true, new PermissionsUtil.TipInfo("帮助", "应用缺少必要授权，无法使用蓝牙。\n\n 请点击 设置->权限->位置信息 打开所需权限", "取消", "设置"));
                return false;
            }
        }
        return true;
    }

    /**
     * The callback is optional; when it is null the enabled state is read but nothing is sent
     * back.
     */
    @JSMethod
    public void  isEnable(JSCallback callback){
        boolean enabled=getBluetoothManager().isEnabled();
        if(callback!=null){
            Map data = new HashMap();
            if(enabled){
                data.put("result","success");
                data.put("data","蓝牙可用");
            }else {
                data.put("result","failed");
                data.put("msg","蓝牙不可用");
            }
            callback.invoke(data);
        }
    }

    @JSMethod
    public void scanDevice(Map options, JSCallback callback){
        this.callback=callback;
        if(this.requestCoarseLocation()){
            getBluetoothManager().scanLeDevice(true);
        }
    }

    @JSMethod
    public void stopScanDevice(){
        getBluetoothManager().scanLeDevice(false);
    }

    private BluetoothManager getBluetoothManager(){
        if(bluetoothManager==null){
            // A Handler built without a Looper attaches to the calling thread's Looper, so the
            // first getBluetoothManager call fixes the thread on which device messages are
            // delivered.
            handler = new Handler(){
                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what){
                        // One message per found device, each sent as a separate success reply;
                        // keeping the callback alive lets a single scan report many devices.
                        case 1:
                            if(callback!=null){
                                DeviceEntity deviceEntity = (DeviceEntity)msg.obj;
                                Map device = new HashMap();
                                device.put("name",deviceEntity.getName());
                                device.put("address",deviceEntity.getAddress());
                                device.put("rssi",deviceEntity.getRssi());
                                device.put("uuid",deviceEntity.getUuid());
                                device.put("major",deviceEntity.getMajor());
                                device.put("minor",deviceEntity.getMinor());
                                device.put("power",deviceEntity.getPower());
                                Map data = new HashMap();
                                data.put("result","success");
                                data.put("data",device);
                                callback.invokeAndKeepAlive(data);
                            }
                            break;
                        // Sent with invoke rather than invokeAndKeepAlive, so this reply is the
                        // last one the JS callback receives.
                        case 2:
                            if(callback!=null){
                                Map data = new HashMap();
                                data.put("result","failed");
                                data.put("msg","蓝牙不可用");
                                callback.invoke(data);
                            }
                            break;
                    }
                }
            };
            bluetoothManager = new BluetoothManager(mWXSDKInstance.getContext(),handler);
        }
        return  bluetoothManager;
    }

    /**
     * Called when Weex destroys the module instance; it stops any active scan so the manager stops
     * posting to a callback that is no longer in use.
     */
    @Override
    public void destroy() {
        getBluetoothManager().scanLeDevice(false);
    }
}
