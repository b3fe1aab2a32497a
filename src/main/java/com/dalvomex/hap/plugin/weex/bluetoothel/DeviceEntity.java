package com.dalvomex.hap.plugin.weex.bluetoothel;

import android.bluetooth.BluetoothDevice;

/**
 * A device found by the BLE scan, with the iBeacon fields of its advertisement (uuid null and the
 * numbers 0 when it is no iBeacon).
 */
public class DeviceEntity {
    private final String name;
    private final String address;
    private final int rssi;
    private String uuid;
    private int major;
    private int minor;
    private int power;

    DeviceEntity(BluetoothDevice device, int rssi, byte[] record) {
        name = device.getName();
        address = device.getAddress();
        this.rssi = rssi;
        // Advertising data is a run of [length][type][data]; an iBeacon is manufacturer data (type 0xFF):
        // company id (2), 0x02 0x15, uuid (16), major (2), minor (2), tx power at 1 m (1, signed).
        for (int i = 0; record != null && i < record.length && record[i] != 0; i += (record[i] & 0xFF) + 1) {
            int p = i + 6;
            if ((record[i] & 0xFF) >= 26 && p + 21 <= record.length && (record[i + 1] & 0xFF) == 0xFF
                    && record[i + 4] == 0x02 && record[i + 5] == 0x15) {
                StringBuilder sb = new StringBuilder();
                for (int k = 0; k < 16; k++) {
                    sb.append(k == 4 || k == 6 || k == 8 || k == 10 ? "-" : "").append(String.format("%02X", record[p + k]));
                }
                uuid = sb.toString();
                major = (record[p + 16] & 0xFF) << 8 | record[p + 17] & 0xFF;
                minor = (record[p + 18] & 0xFF) << 8 | record[p + 19] & 0xFF;
                power = record[p + 20];
            }
        }
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public int getRssi() {
        return rssi;
    }

    public String getUuid() {
        return uuid;
    }

    public int getMajor() {
        return major;
    }

    public int getMinor() {
        return minor;
    }

    public int getPower() {
        return power;
    }
}
