package com.dalvomex.hap.plugin.android.netkit.exception;

/**
 * The type Device not regist exception.
 */
public class DeviceNotRegistException extends Exception {
}
