package com.dalvomex.hap.plugin.android.bdLoc;

import android.content.Context;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

import java.util.HashMap;
import java.util.Map;

/**
 * Periodic location through Baidu: each task has its own LocationClient locating every period
 * and an id to remove it by; the last fix of any task is kept.
 */
public class BDLoc {

    private static final BDLoc instance = new BDLoc();
    private final Map<String, LocationClient> clients = new HashMap<>();
    private BDLocation lastLoc;
    private int lastId;

    public static BDLoc getInstance() {
        return instance;
    }

    public synchronized String addTask(Context context, final TimerLocTask task) {
        final String id = String.valueOf(++lastId);
        LocationClientOption option = new LocationClientOption();
        option.setScanSpan(task.getPeriod());
        LocationClient client = new LocationClient(context);
        client.setLocOption(option);
        client.registerLocationListener(new BDAbstractLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                lastLoc = location;
                task.callBack(id, location);
            }
        });
        clients.put(id, client);
        client.start();
        return id;
    }

    public synchronized void removeTask(String id) {
        LocationClient client = clients.remove(id);
        if (client != null) {
            client.stop();
        }
    }

    /** The last fix, or null when there has been none. */
    public BDLocation getLastLoc() {
        return lastLoc;
    }

    /** Stops every task. */
    public synchronized void cleanTask() {
        for (LocationClient client : clients.values()) {
            client.stop();
        }
        clients.clear();
    }
}
