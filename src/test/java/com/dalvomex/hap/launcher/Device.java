package com.dalvomex.hap.launcher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSensor;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * The device's input that the plugin modules wait for, given through Robolectric's shadows: Bluetooth and the
 * beacons in range, the network the device reports, NFC and a tag held to it, the media store's pictures and videos, the step counter, and a
 * camera whose shot is a 640 x 480 JPEG. The launcher's `device` action and DeviceJobsTest use it.
 */
public class Device {
    private static float counted;

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static BluetoothAdapter bluetooth(boolean on) {
        BluetoothAdapter adapter = app().getSystemService(BluetoothManager.class).getAdapter();
        shadowOf(adapter).setEnabled(on);
        return adapter;
    }

    /** A beacon in range, received at rssi: its name, address and iBeacon advertisement (uuid, major, minor, power). */
    public static void beacon(String name, String address, String uuid, int major, int minor, int power, int rssi) {
        BluetoothAdapter adapter = app().getSystemService(BluetoothManager.class).getAdapter();
        BluetoothDevice device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        byte[] r = new byte[30];
        System.arraycopy(new byte[]{2, 1, 6, 26, (byte) 0xFF, 0x4C, 0, 2, 0x15}, 0, r, 0, 9);
        byte[] id = new BigInteger("1" + uuid.replace("-", ""), 16).toByteArray();
        System.arraycopy(id, 1, r, 9, 16);
        r[25] = (byte) (major >> 8); r[26] = (byte) major; r[27] = (byte) (minor >> 8); r[28] = (byte) minor; r[29] = (byte) power;
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(device, ScanRecord.parseFromBytes(r), rssi, 0));
    }

    /** Off: no active network; on: Wi-Fi connected. Either way the system's connectivity broadcast follows. */
    public static void network(boolean on) {
        shadowOf(app().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(!on ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public static NfcAdapter nfc(boolean on) {
        shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        NfcAdapter nfc = NfcAdapter.getDefaultAdapter(app());
        shadowOf(nfc).setEnabled(on);
        return nfc;
    }

    /** The activity on top of the running task, as ActivityManager tells it. */
    public static void foreground(Activity top) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = top == null ? null : top.getComponentName();
        shadowOf(app().getSystemService(ActivityManager.class)).setTasks(top == null ? List.of() : List.of(task));
    }

    /** A tag with that UID (hex) held to the phone: it goes where the foreground dispatch sends tags. */
    public static void tag(String uid) throws Exception {
        NfcAdapter nfc = NfcAdapter.getDefaultAdapter(app());
        if (nfc == null || !nfc.isEnabled() || shadowOf(nfc).getIntent() == null) {
            throw new IllegalStateException("NFC is off or no screen reads tags");
        }
        byte[] id = new BigInteger("1" + uid, 16).toByteArray();
        Tag tag = Tag.createMockTag(Arrays.copyOfRange(id, 1, id.length), new int[0], new Bundle[0], 0);
        shadowOf(nfc).getIntent().send(app(), 0, new Intent(NfcAdapter.ACTION_TAG_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag));
    }

    /** Puts a file in the media store, a video by its extension, else a picture; a relative path is in the device's storage, and a missing file is made (1 KB). */
    public static File media(String path) throws IOException {
        File f = new File(path).isAbsolute() ? new File(path) : new File(Environment.getExternalStorageDirectory(), path);
        if (!f.exists()) {
            f.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(f)) {
                out.write(new byte[1024]);
            }
        }
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        MediaStoreProvider.rows.add(f);
        return f;
    }

    /** The device's media store: the files given, each a picture or a video by its extension. */
    public static class MediaStoreProvider extends ContentProvider {
        static final List<File> rows = new ArrayList<>();

        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(projection);
            for (File f : rows) {
                if (uri.getPath().contains(f.getName().matches("(?i).*\\.(mp4|3gp|mkv|webm|avi|mov)") ? "/video/" : "/images/")) {
                    Map<String, Object> v = Map.of(MediaStore.MediaColumns.DATA, f.getPath(), MediaStore.MediaColumns.DISPLAY_NAME, f.getName(),
                            MediaStore.MediaColumns.DATE_ADDED, f.lastModified() / 1000, MediaStore.MediaColumns.SIZE, f.length());
                    c.addRow(Arrays.stream(projection).map(v::get).toArray());
                }
            }
            return c;
        }

        public boolean onCreate() { return true; }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String s, String[] a) { return 0; }
        public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /** The step counter sensor, added to the device on first use. */
    public static Sensor stepCounter() {
        SensorManager sensors = app().getSystemService(SensorManager.class);
        if (sensors.getDefaultSensor(Sensor.TYPE_STEP_COUNTER) == null) {
            shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER));
        }
        return sensors.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
    }

    /** The step counter reads value (its steps since the phone started), sent to the listeners. */
    public static void counter(float value) {
        shadowOf(app().getSystemService(SensorManager.class)).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(stepCounter()).setValues(new float[]{value}).build());
        counted = value;
    }

    /** The user walks that many steps: the counter reads its value (as a sensor does to a new listener), then that much more. */
    public static void walk(int steps) {
        counter(counted);
        counter(counted + steps);
    }

    /** A camera whose shot is a 640 x 480 JPEG, as the sensor delivers it. */
    @Implements(Camera.class)
    public static class JpegCamera extends ShadowCamera {
        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            Bitmap b = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            b.compress(Bitmap.CompressFormat.JPEG, 90, out);
            jpeg.onPictureTaken(out.toByteArray(), null);
        }
    }
}
