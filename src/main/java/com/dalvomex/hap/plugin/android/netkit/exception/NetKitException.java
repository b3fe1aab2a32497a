package com.dalvomex.hap.plugin.android.netkit.exception;

/**
 * The type Net kit exception.
 */
public class NetKitException extends Exception {
    /**
     * Instantiates a new Net kit exception.
     *
     * @param message the message
     */
    public NetKitException(String message) {
        // NetKit passes request, response and body text here for crash reporting.
        super(message);
    }
}
