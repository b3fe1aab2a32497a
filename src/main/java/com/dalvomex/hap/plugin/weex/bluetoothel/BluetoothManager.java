/*
 * Wraps the system adapter for BLE scanning and reports to the caller's Handler. Each scan result
 * becomes message 1 carrying a DeviceEntity; a missing or disabled adapter, or a failed scan,
 * becomes empty message 2. The scanning flag turns repeated start or stop calls into no-ops, and a
 * failure clears it so a later start can try again.
 */
package com.dalvomex.hap.plugin.weex.bluetoothel;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Handler;

/**
 * BLE scan for WXBluetoothelModule: every advertisement found goes to the handler as message 1 with a
 * DeviceEntity, and "Bluetooth unavailable" as message 2.
 */
public class BluetoothManager {
    private final Handler handler;
    private final BluetoothAdapter adapter;
    /**
     * True from a start request until a stop or a scan failure.
     */
    private boolean scanning;

    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            ScanRecord record = result.getScanRecord();
            // A device can be reported many times, and each result sends a new message. A missing
            // scan record gives the entity null bytes.
            handler.obtainMessage(1, new DeviceEntity(result.getDevice(), result.getRssi(),
                    record == null ? null : record.getBytes())).sendToTarget();
        }

        @Override
        public void onScanFailed(int errorCode) {
            scanning = false;
            handler.sendEmptyMessage(2);
        }
    };

    public BluetoothManager(Context context, Handler handler) {
        this.handler = handler;
        android.bluetooth.BluetoothManager manager =
                (android.bluetooth.BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        // Without the Bluetooth service the adapter stays null, and isEnabled then always returns
        // false.
        adapter = manager == null ? null : manager.getAdapter();
    }

    public boolean isEnabled() {
        return adapter != null && adapter.isEnabled();
    }

    /** Starts or stops the scan; starting with Bluetooth off sends message 2. */
    public void scanLeDevice(boolean start) {
        // The scanner is fetched on every call and is null while Bluetooth is off.
        BluetoothLeScanner scanner = isEnabled() ? adapter.getBluetoothLeScanner() : null;
        if (start && scanner == null) {
            handler.sendEmptyMessage(2);
        } else if (start && !scanning) {
            scanning = true;
            scanner.startScan(scanCallback);
        } else if (!start && scanning) {
            scanning = false;
            // If Bluetooth went off during a scan, the flag is cleared but stopScan is not called.
            if (scanner != null) {
                scanner.stopScan(scanCallback);
            }
        }
    }
}
