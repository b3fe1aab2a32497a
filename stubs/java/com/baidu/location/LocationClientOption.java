/* Stand-in for the Baidu location SDK (not served): how a LocationClient locates. */
package com.baidu.location;

public class LocationClientOption {
    int scanSpan;

    /** Milliseconds between fixes (0: each fix the device has). */
    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }
}
