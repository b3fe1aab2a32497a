/* Stand-in for the Baidu location SDK (not served): hears the fixes of a LocationClient. */
package com.baidu.location;

public abstract class BDAbstractLocationListener {
    public abstract void onReceiveLocation(BDLocation location);
}
