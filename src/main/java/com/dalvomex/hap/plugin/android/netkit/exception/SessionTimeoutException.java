package com.dalvomex.hap.plugin.android.netkit.exception;

/**
 * The type Session timeout exception.
 */
public class SessionTimeoutException extends Exception {
}
