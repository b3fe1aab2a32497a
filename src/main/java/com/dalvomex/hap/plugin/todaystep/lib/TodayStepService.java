/*
 * A started, sticky service that listens to the step-counter sensor. It turns each reading into a
 * step count using the last raw value kept in SharedPreferences, then adds that count to a SQLite
 * row keyed by the current minute. The binder answers from the same table: per-day sums, per-day
 * JSON lists and sums since a minute. onCreate opens the database and preferences before
 * registering the sensor. onDestroy unregisters the sensor before closing the database.
 */
package com.dalvomex.hap.plugin.todaystep.lib;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.IBinder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Counts steps from the step-counter sensor and keeps them in SQLite, one row per minute with steps (table
 * step: date yyyy-MM-dd, time = the minute's start in ms, step); answers ISportStepInterface.
 */
public class TodayStepService extends Service implements SensorEventListener {
    private SQLiteDatabase db;
    private SharedPreferences prefs;

    private final ISportStepInterface.Stub binder = new ISportStepInterface.Stub() {
        @Override
        public int getCurrentTimeSportStep() {
            // Today's date is formatted in the device's default time zone, the same way the rows
            // were dated.
            return getSportStepCounterByDate(day(System.currentTimeMillis()));
        }

        @Override
        public String getSportStepArrayByDate(String date) {
            JSONArray array = new JSONArray();
            // Rows come back in minute order, and each one becomes a {time, step} object.
            try (Cursor c = db.rawQuery("select time, step from step where date = ? order by time", new String[]{date})) {
                while (c.moveToNext()) {
                    array.put(new JSONObject().put("time", c.getLong(0)).put("step", c.getInt(1)));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return array.toString();
        }

        @Override
        public int getSportStepCounterByDate(String date) {
            // ifnull turns the null sum of a day without rows into 0.
            return (int) DatabaseUtils.longForQuery(db, "select ifnull(sum(step), 0) from step where date = ?", new String[]{date});
        }

        @Override
        public int getStepCounterFromTime(long time) {
            // Rounds down to the start of the minute, so 125000 becomes 120000 and that minute's
            // row is counted. Rows of later dates count too.
            return (int) DatabaseUtils.longForQuery(db, "select ifnull(sum(step), 0) from step where time >= ?",
                    new String[]{String.valueOf(time / 60000 * 60000)});
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        db = openOrCreateDatabase("todayStep.db", MODE_PRIVATE, null);
        // time is the primary key, so there is one row per minute; the update-then-insert in
        // onSensorChanged relies on this.
        db.execSQL("create table if not exists step(date text, time integer primary key, step integer)");
        prefs = getSharedPreferences("todayStep", MODE_PRIVATE);
        SensorManager sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        Sensor counter = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
        if (counter != null) {
            // Without a step counter no listener is registered, so every query answers 0 or an
            // empty array.
            sensorManager.registerListener(this, counter, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to restart the service after it is killed.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        ((SensorManager) getSystemService(SENSOR_SERVICE)).unregisterListener(this);
        db.close();
        super.onDestroy();
    }

    /** The sensor counts since boot: the steps are the rise since the last value (all of it after a reboot). */
    @Override
    public void onSensorChanged(SensorEvent event) {
        // The sensor reports a running total since boot, not the steps of this event.
        long counter = (long) event.values[0];
        long last = prefs.getLong("counter", -1);
        // The new value becomes the baseline for the next event.
        prefs.edit().putLong("counter", counter).apply();
        // The first reading only sets the baseline. If the value dropped, the counter restarted,
        // so the whole value counts: last 1000 and now 1030 gives 30, last 1000 and now 12 gives
        // 12.
        long steps = last < 0 ? 0 : counter >= last ? counter - last : counter;
        if (steps > 0) {
            // The start of the current minute: 12:34:56.789 gives 12:34:00.000.
            long minute = System.currentTimeMillis() / 60000 * 60000;
            try (SQLiteStatement update = db.compileStatement("update step set step = step + ? where time = ?")) {
                update.bindLong(1, steps);
                update.bindLong(2, minute);
                // No row exists for this minute yet, so one is inserted with a date taken from the
                // minute itself.
                if (update.executeUpdateDelete() == 0) {
                    db.execSQL("insert into step(date, time, step) values(?, ?, ?)", new Object[]{day(minute), minute, steps});
                }
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    private static String day(long time) {
        // Formats in the default time zone, so a minute belongs to the day the device clock shows.
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(time));
    }
}
