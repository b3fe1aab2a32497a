package com.dalvomex.hap.plugin.weex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.GridView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dalvomex.hap.plugin.android.cameraKit2.CameraActivity;
import com.dalvomex.hap.plugin.android.cameraKit2.VideoPreviewActivity;
import com.dalvomex.hap.plugin.todaystep.lib.TodayStepService;
import com.dalvomex.hap.plugin.weex.nfc.NFCActivity;
import com.dalvomex.hap.plugin.weex.photoSelector.R;
import com.dalvomex.hap.plugin.weex.photoSelector.view.PickerActivity;
import com.dalvomex.hap.plugin.weex.photoSelector.view.PreviewActivity;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.bridge.JSCallback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

/** The device plugins' jobs, called as a Weex page calls them; the devices are Robolectric's shadows. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceJobsTest.JpegCamera.class)
public class DeviceJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private Activity host;
    private WXSDKInstance page;

    @Before
    public void page() {
        host = Robolectric.buildActivity(Activity.class).setup().get();
        page = new WXSDKInstance(host);
    }

    /** Calls the module's method with the script's arguments and one function; returns what the function got. */
    private List<Object> call(String module, String method, Object... args) {
        List<Object> got = new ArrayList<>();
        page.callModuleMethod(module, method, new JSONArray(Arrays.asList(args)), new JSCallback() {
            public void invoke(Object data) {
                got.add(data);
            }

            public void invokeAndKeepAlive(Object data) {
                got.add(data);
            }
        });
        idle();
        return got;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static JSONObject only(List<Object> got) {
        assertEquals(1, got.size());
        return (JSONObject) got.get(0);
    }

    /** The screen that the caller started for its result. */
    private static <T extends Activity> T started(Activity caller, Class<T> c) {
        ShadowActivity.IntentForResult r = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(c.getName(), r.intent.getComponent().getClassName());
        return Robolectric.buildActivity(c, r.intent).setup().get();
    }

    /** The finished screen's result, handed to the page as its host activity does. */
    private void answer(Activity finished, int requestCode) {
        assertTrue(finished.isFinishing());
        page.onActivityResult(requestCode, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    private static byte[] beacon(String uuid, int major, int minor, int power) {
        byte[] r = new byte[30];
        byte[] head = {2, 1, 6, 26, (byte) 0xFF, 0x4C, 0, 2, 0x15};
        System.arraycopy(head, 0, r, 0, head.length);
        String hex = uuid.replace("-", "");
        for (int i = 0; i < 16; i++) r[9 + i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        r[25] = (byte) (major >> 8); r[26] = (byte) major; r[27] = (byte) (minor >> 8); r[28] = (byte) minor; r[29] = (byte) power;
        return r;
    }

    @Test
    public void bluetoothReportsEachAdvertisedBeaconAndStops() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        BluetoothAdapter adapter = app.getSystemService(android.bluetooth.BluetoothManager.class).getAdapter();
        shadowOf(adapter).setEnabled(false);
        assertEquals("蓝牙不可用", only(call("bluetoothLE", "isEnable")).getString("msg"));
        assertEquals("failed", only(call("bluetoothLE", "scanDevice", new JSONObject())).getString("result"));

        shadowOf(adapter).setEnabled(true);
        assertEquals("蓝牙可用", only(call("bluetoothLE", "isEnable")).getString("data"));
        String uuid = "FDA50693-A4E2-4FB1-AFCF-C6EB07647825";
        BluetoothDevice door = adapter.getRemoteDevice("C4:7C:8D:6A:00:01");
        shadowOf(door).setName("门禁");
        BluetoothDevice hall = adapter.getRemoteDevice("C4:7C:8D:6A:00:02");
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(door, ScanRecord.parseFromBytes(beacon(uuid, 10001, 19641, -59)), -62, 0));
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(hall, ScanRecord.parseFromBytes(beacon(uuid, 10001, 2, -65)), -80, 0));
        List<Object> got = call("bluetoothLE", "scanDevice", new JSONObject());
        assertEquals(2, got.size());
        JSONObject d = ((JSONObject) got.get(0)).getJSONObject("data");
        if (!"门禁".equals(d.getString("name"))) d = ((JSONObject) got.get(1)).getJSONObject("data");
        assertEquals(JSON.parseObject("{name:'门禁',address:'C4:7C:8D:6A:00:01',rssi:-62,uuid:'" + uuid
                + "',major:10001,minor:19641,power:-59}"), d);
        assertEquals(1, shadowOf(adapter.getBluetoothLeScanner()).getActiveScans().size());
        call("bluetoothLE", "stopScanDevice");
        assertTrue(shadowOf(adapter.getBluetoothLeScanner()).getActiveScans().isEmpty());
    }

    @Test
    public void nfcReadGivesTheDispatchedTagsUid() throws Exception {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        NfcAdapter nfc = NfcAdapter.getDefaultAdapter(app);
        shadowOf(nfc).setEnabled(false);
        assertEquals("NFC功能不可用，请检查是否打开", only(call("nfcReader", "isNFCEnable")).getString("msg"));
        assertEquals("NFC功能不可用，请检查是否打开", only(call("nfcReader", "read")).getString("msg"));
        shadowOf(nfc).setEnabled(true);
        assertEquals("success", only(call("nfcReader", "isNFCEnable")).getString("result"));

        ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
        top.topActivity = host.getComponentName();
        shadowOf(app.getSystemService(ActivityManager.class)).setTasks(List.of(top));
        call("nfcReader", "read");
        assertSame(host, shadowOf(nfc).getEnabledActivity());
        assertEquals(Arrays.asList((Object) null), call("nfcReader", "stop"));
        assertSame(host, shadowOf(nfc).getDisabledActivity());

        List<Object> got = call("nfcReader", "read");
        Tag tag = Tag.createMockTag(new byte[]{0x04, (byte) 0xA1, 0x2B, 0x3C}, new int[0], new Bundle[0], 0);
        shadowOf(nfc).getIntent().send(app, 0, new Intent(NfcAdapter.ACTION_TAG_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag));
        NFCActivity reader = Robolectric.buildActivity(NFCActivity.class, shadowOf(app).getNextStartedActivity()).create().get();
        idle();
        assertTrue(reader.isFinishing());
        assertEquals(JSON.parseObject("{result:'success',data:'04A12B3C'}"), only(got));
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

    @Test
    public void cameraPhotoIsWrittenAtItsSizeAndReturned() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        List<Object> got = call("cameraKit", "open", new JSONObject(Map.of("filePath", "hap/photos", "fileName", "door.jpg", "quality", "hdpi")));
        CameraActivity camera = started(host, CameraActivity.class);
        camera.findViewById(com.dalvomex.hap.plugin.android.cameraKit2.R.id.takePhoto).performClick();
        answer(camera, 0);
        String path = new File(Environment.getExternalStorageDirectory(), "hap/photos/door.jpg").getPath();
        assertEquals(JSON.parseObject("{success:true,status:'ok',path:'" + path + "'}"), only(got));
        Bitmap saved = BitmapFactory.decodeFile(path);
        assertEquals(Arrays.asList(480, 640), Arrays.asList(saved.getWidth(), saved.getHeight()));
    }

    @Test
    public void cameraVideoGoesThroughThePreviewAndCancelSaysCancel() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        List<Object> got = call("cameraKit", "open", new JSONObject(Map.of("filePath", "/sdcard/hap", "fileName", "walk.mp4", "mode", "video")));
        CameraActivity camera = started(host, CameraActivity.class);
        TextView record = camera.findViewById(com.dalvomex.hap.plugin.android.cameraKit2.R.id.record);
        record.performClick();
        assertEquals("停止", record.getText().toString());
        record.performClick();
        VideoPreviewActivity preview = started(camera, VideoPreviewActivity.class);
        assertEquals("/sdcard/hap/walk.mp4", preview.getIntent().getStringExtra("urlPath"));
        preview.findViewById(com.dalvomex.hap.plugin.android.cameraKit2.R.id.accomplish).performClick();
        shadowOf(camera).receiveResult(preview.getIntent(), shadowOf(preview).getResultCode(), shadowOf(preview).getResultIntent());
        answer(camera, 0);
        assertEquals(JSON.parseObject("{success:true,status:'ok',path:'/sdcard/hap/walk.mp4'}"), only(got));

        got = call("cameraKit", "open", new JSONObject(Map.of("mode", "all")));
        camera = started(host, CameraActivity.class);
        camera.findViewById(com.dalvomex.hap.plugin.android.cameraKit2.R.id.cancel).performClick();
        answer(camera, 0);
        assertEquals(JSON.parseObject("{success:false,status:'cancel'}"), only(got));
    }

    /** The device's media store: each row is path, kind. */
    public static class MediaStoreProvider extends ContentProvider {
        static final List<String[]> ROWS = new ArrayList<>();

        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(projection);
            for (String[] row : ROWS) {
                if (!uri.getPath().contains("/" + row[1] + "/")) continue;
                File f = new File(row[0]);
                Map<String, Object> v = Map.of(MediaStore.MediaColumns.DATA, f.getPath(), MediaStore.MediaColumns.DISPLAY_NAME, f.getName(),
                        MediaStore.MediaColumns.DATE_ADDED, f.lastModified() / 1000, MediaStore.MediaColumns.SIZE, f.length());
                c.addRow(Arrays.stream(projection).map(v::get).toArray());
            }
            return c;
        }

        public boolean onCreate() { return true; }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String s, String[] a) { return 0; }
        public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    private static void media(String path, String kind, int ageMinutes) throws Exception {
        File f = new File(Environment.getExternalStorageDirectory(), path);
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[1024]);
        }
        f.setLastModified(System.currentTimeMillis() - ageMinutes * 60000L);
        MediaStoreProvider.ROWS.add(new String[]{f.getPath(), kind});
    }

    @Test
    public void photoSelectorReturnsThePickedImagesUpToTheCountAndPreviewsThem() throws Exception {
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        MediaStoreProvider.ROWS.clear();
        media("DCIM/Camera/gate.jpg", "images", 1);
        media("DCIM/Camera/walk.mp4", "video", 2);
        media("Pictures/Screenshots/form.png", "images", 3);
        media("DCIM/Camera/desk.jpg", "images", 4);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        List<Object> got = call("photoSelector", "open", new JSONObject(Map.of("count", 2, "type", "image")));
        PickerActivity picker = started(host, PickerActivity.class);
        GridView grid = picker.findViewById(R.id.grid);
        for (long end = System.currentTimeMillis() + 5000; grid.getCount() == 0 && System.currentTimeMillis() < end; ) idle();
        assertEquals(3, grid.getCount());
        for (int i = 0; i < 3; i++) shadowOf(grid).performItemClick(i);
        assertEquals("最多只能选择2个", ShadowToast.getTextOfLatestToast());
        assertEquals("完成(2/2)", ((TextView) picker.findViewById(R.id.done)).getText().toString());

        picker.findViewById(R.id.preview).performClick();
        PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class, shadowOf(picker).getNextStartedActivity()).setup().get();
        TextView counter = preview.findViewById(R.id.numSort);
        assertEquals("1/2", counter.getText().toString());
        RecyclerView strip = preview.findViewById(R.id.recycV);
        strip.measure(0, 0);
        strip.layout(0, 0, 400, 100);
        strip.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals(1, ((ViewPager) preview.findViewById(R.id.myViewPager)).getCurrentItem());
        assertEquals("2/2", counter.getText().toString());
        ((ViewPager) preview.findViewById(R.id.myViewPager)).setCurrentItem(0);
        assertEquals("1/2", counter.getText().toString());

        picker.findViewById(R.id.done).performClick();
        answer(picker, 200);
        JSONArray picked = JSON.parseArray((String) got.get(0));
        assertEquals(Arrays.asList("gate.jpg", "form.png"), Arrays.asList(picked.getJSONObject(0).getString("name"), picked.getJSONObject(1).getString("name")));
        assertTrue(picked.getJSONObject(0).getString("path").endsWith("DCIM/Camera/gate.jpg"));
        call("photoSelector", "open", new JSONObject(Map.of("count", 3)));  // opens with the last picks ticked
        assertEquals("完成(2/3)", ((TextView) started(host, PickerActivity.class).findViewById(R.id.done)).getText().toString());
    }

    @Test
    public void todayStepCountsSensorStepsByDayAndSinceATime() {
        SensorManager sensors = app.getSystemService(SensorManager.class);
        Sensor counter = ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER);
        shadowOf(sensors).addSensor(counter);
        TodayStepService service = Robolectric.buildService(TodayStepService.class).create().get();
        Intent bind = new Intent(app, TodayStepService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName(app, TodayStepService.class), service.onBind(bind));
        for (float steps : new float[]{5200, 5230, 5275, 12}) {  // 12: the phone restarted
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(counter).setValues(new float[]{steps}).build());
        }
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        assertEquals(87, only(call("todayStep", "getCurrentTimeSportStep")).getIntValue("data"));
        assertEquals(87, only(call("todayStep", "getSportStepCounterByDate", today)).getIntValue("data"));
        assertEquals(0, only(call("todayStep", "getSportStepCounterByDate", "2001-01-01")).getIntValue("data"));
        JSONArray history = JSON.parseArray(only(call("todayStep", "getSportStepArrayByDate", today)).getString("data"));
        assertEquals(87, history.stream().mapToInt(o -> ((JSONObject) o).getIntValue("step")).sum());
        String hourAgo = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - 3600000));
        assertEquals(87, only(call("todayStep", "getStepCounterFromTimeStr", hourAgo)).getIntValue("data"));
        assertEquals(0, only(call("todayStep", "getStepCounterFromTime", System.currentTimeMillis() + 120000)).getIntValue("data"));
        assertEquals(JSON.parseObject("{status:'failed',msg:'时间戳转换失败'}"), only(call("todayStep", "getStepCounterFromTimeStr", "昨天")));
    }
}
