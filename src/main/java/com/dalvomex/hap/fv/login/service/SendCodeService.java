/*
 * Runs a 60-step countdown on a Timer thread once the service is created. Each tick lowers the
 * shared counter and posts it through EventBus as a TimeEvent. When the counter reaches zero, it
 * posts -1 and stops the service.
 */
package com.dalvomex.hap.fv.login.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.dalvomex.hap.fv.utils.TimeEvent;

import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;

public class SendCodeService extends Service {
    private Timer timer = new Timer();
    private int time = 60;
    @Override
    public void onCreate() {
        super.onCreate();
        // The task field is set when the object is constructed, so it already exists here. The
        // first run comes after `time` milliseconds, then one run every 1000 ms.
        timer.schedule(task,time,1000);
    }

    TimerTask task = new TimerTask() {
        @Override
        public void run() {
            time--;
            //更新倒计时文字
            EventBus.getDefault().post(new TimeEvent(time));
            // The counter starts at 60, so the 60th run posts a TimeEvent of 0 and then takes this
            // branch.
            if (time <= 0){
                //使按钮可点击
                EventBus.getDefault().post(-1);
                stopSelf();
                task.cancel();
            }
        }
    };


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        stopSelf();
        // Cancelling the timer stops any further ticks once the service is gone.
        timer.cancel();
        super.onDestroy();
    }

}
