/*
 * Calls the device plugins' Weex module methods the way a page does, with Robolectric shadows
 * standing in for Bluetooth, NFC, the camera, storage and the step counter, all set up through
 * Device. call() gathers every reply to a single JSCallback after idling the main looper. Where a
 * plugin starts a screen for result, started() builds that screen from the recorded intent, the
 * test operates it, and answer() passes its result to the page as a host activity would. Checks
 * cover each plugin's disabled case, the shape of its replies and where its files end up.
 */
package com.dalvomex.hap.plugin.weex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.nfc.NfcAdapter;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.GridView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dalvomex.hap.launcher.Device;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

/** The device plugins' jobs, called as a Weex page calls them; the devices are Robolectric's shadows. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Device.JpegCamera.class)
public class DeviceJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private Activity host;
    private WXSDKInstance page;

    @Before
    public void page() {
        host = Robolectric.buildActivity(Activity.class).setup().get();
        // The page uses the host as its context, so screens the plugins start are recorded on the
        // host.
        page = new WXSDKInstance(host);
    }

    /** Calls the module's method with the script's arguments and one function; returns what the function got. */
    private List<Object> call(String module, String method, Object... args) {
        List<Object> got = new ArrayList<>();
        // Both invoke and invokeAndKeepAlive add to the list, so repeated replies are all kept in
        // order.
        page.callModuleMethod(module, method, new JSONArray(Arrays.asList(args)), new JSCallback() {
            public void invoke(Object data) {
                got.add(data);
            }

            public void invokeAndKeepAlive(Object data) {
                got.add(data);
            }
        });
        // Idling runs replies posted to the main thread before the list is returned.
        idle();
        return got;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static JSONObject only(List<Object> got) {
        // Exactly one reply is required, and it must be a JSON object.
        assertEquals(1, got.size());
        return (JSONObject) got.get(0);
    }

    /** The screen that the caller started for its result. */
    private static <T extends Activity> T started(Activity caller, Class<T> c) {
        ShadowActivity.IntentForResult r = shadowOf(caller).getNextStartedActivityForResult();
        // The recorded intent must target the expected screen before it is built and set up.
        assertEquals(c.getName(), r.intent.getComponent().getClassName());
        return Robolectric.buildActivity(c, r.intent).setup().get();
    }

    /** The finished screen's result, handed to the page as its host activity does. */
    private void answer(Activity finished, int requestCode) {
        assertTrue(finished.isFinishing());
        // A real host forwards its activity results to the page; this call does the same for the
        // finished screen.
        page.onActivityResult(requestCode, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    @Test
    public void bluetoothReportsEachAdvertisedBeaconAndStops() {
        // Scanning needs coarse location, so it is granted before any scan.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        BluetoothAdapter adapter = Device.bluetooth(false);
        assertEquals("蓝牙不可用", only(call("bluetoothLE", "isEnable")).getString("msg"));
        // With the adapter off, both the availability check and a scan report failure.
        assertEquals("failed", only(call("bluetoothLE", "scanDevice", new JSONObject())).getString("result"));

        Device.bluetooth(true);
        assertEquals("蓝牙可用", only(call("bluetoothLE", "isEnable")).getString("data"));
        String uuid = "FDA50693-A4E2-4FB1-AFCF-C6EB07647825";
        // The second beacon has no name. The arguments after the uuid are major, minor, power and
        // rssi, as the expected reply below shows: power -59 and rssi -62.
        Device.beacon("门禁", "C4:7C:8D:6A:00:01", uuid, 10001, 19641, -59, -62);
        Device.beacon(null, "C4:7C:8D:6A:00:02", uuid, 10001, 2, -65, -80);
        List<Object> got = call("bluetoothLE", "scanDevice", new JSONObject());
        // There is one reply per advertised beacon. Their order is not fixed, so the named one is
        // picked out by name.
        assertEquals(2, got.size());
        JSONObject d = ((JSONObject) got.get(0)).getJSONObject("data");
        if (!"门禁".equals(d.getString("name"))) d = ((JSONObject) got.get(1)).getJSONObject("data");
        assertEquals(JSON.parseObject("{name:'门禁',address:'C4:7C:8D:6A:00:01',rssi:-62,uuid:'" + uuid
                + "',major:10001,minor:19641,power:-59}"), d);
        // One scan is active until stopScanDevice, which leaves none.
        assertEquals(1, shadowOf(adapter.getBluetoothLeScanner()).getActiveScans().size());
        call("bluetoothLE", "stopScanDevice");
        assertTrue(shadowOf(adapter.getBluetoothLeScanner()).getActiveScans().isEmpty());
    }

    @Test
    public void nfcReadGivesTheDispatchedTagsUid() throws Exception {
        NfcAdapter nfc = Device.nfc(false);
        // With NFC off, both the check and read report the same message.
        assertEquals("NFC功能不可用，请检查是否打开", only(call("nfcReader", "isNFCEnable")).getString("msg"));
        assertEquals("NFC功能不可用，请检查是否打开", only(call("nfcReader", "read")).getString("msg"));
        Device.nfc(true);
        assertEquals("success", only(call("nfcReader", "isNFCEnable")).getString("result"));

        // Device.foreground makes host the foreground activity, which lets read enable dispatch on
        // it.
        Device.foreground(host);
        call("nfcReader", "read");
        assertSame(host, shadowOf(nfc).getEnabledActivity());
        // stop replies once with null and disables dispatch on the same activity.
        assertEquals(Arrays.asList((Object) null), call("nfcReader", "stop"));
        assertSame(host, shadowOf(nfc).getDisabledActivity());

        List<Object> got = call("nfcReader", "read");
        Device.tag("04A12B3C");
        // The dispatched tag starts NFCActivity. Creating it hands the uid to the waiting read,
        // and the activity finishes.
        NFCActivity reader = Robolectric.buildActivity(NFCActivity.class, shadowOf(app).getNextStartedActivity()).create().get();
        idle();
        assertTrue(reader.isFinishing());
        assertEquals(JSON.parseObject("{result:'success',data:'04A12B3C'}"), only(got));
    }

    @Test
    public void cameraPhotoIsWrittenAtItsSizeAndReturned() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A relative filePath lands under external storage, and quality hdpi sets the saved size.
        List<Object> got = call("cameraKit", "open", new JSONObject(Map.of("filePath", "hap/photos", "fileName", "door.jpg", "quality", "hdpi")));
        CameraActivity camera = started(host, CameraActivity.class);
        camera.findViewById(com.dalvomex.hap.plugin.android.cameraKit2.R.id.takePhoto).performClick();
        // Request code 0 is what the camera result is passed back under.
        answer(camera, 0);
        String path = new File(Environment.getExternalStorageDirectory(), "hap/photos/door.jpg").getPath();
        assertEquals(JSON.parseObject("{success:true,status:'ok',path:'" + path + "'}"), only(got));
        Bitmap saved = BitmapFactory.decodeFile(path);
        // The hdpi photo is saved at 480 by 640.
        assertEquals(Arrays.asList(480, 640), Arrays.asList(saved.getWidth(), saved.getHeight()));
    }

    @Test
    public void cameraVideoGoesThroughThePreviewAndCancelSaysCancel() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // An absolute filePath is used as given.
        List<Object> got = call("cameraKit", "open", new JSONObject(Map.of("filePath", "/sdcard/hap", "fileName", "walk.mp4", "mode", "video")));
        CameraActivity camera = started(host, CameraActivity.class);
        TextView record = camera.findViewById(com.dalvomex.hap.plugin.android.cameraKit2.R.id.record);
        // The first click starts recording and relabels the button. The second stops it and opens
        // the preview.
        record.performClick();
        assertEquals("停止", record.getText().toString());
        record.performClick();
        VideoPreviewActivity preview = started(camera, VideoPreviewActivity.class);
        assertEquals("/sdcard/hap/walk.mp4", preview.getIntent().getStringExtra("urlPath"));
        preview.findViewById(com.dalvomex.hap.plugin.android.cameraKit2.R.id.accomplish).performClick();
        // The preview's result is handed back to the camera screen by hand before the camera's own
        // result is passed on.
        shadowOf(camera).receiveResult(preview.getIntent(), shadowOf(preview).getResultCode(), shadowOf(preview).getResultIntent());
        answer(camera, 0);
        assertEquals(JSON.parseObject("{success:true,status:'ok',path:'/sdcard/hap/walk.mp4'}"), only(got));

        got = call("cameraKit", "open", new JSONObject(Map.of("mode", "all")));
        camera = started(host, CameraActivity.class);
        camera.findViewById(com.dalvomex.hap.plugin.android.cameraKit2.R.id.cancel).performClick();
        answer(camera, 0);
        // Cancelling replies with success false and no path.
        assertEquals(JSON.parseObject("{success:false,status:'cancel'}"), only(got));
    }

    @Test
    public void photoSelectorReturnsThePickedImagesUpToTheCountAndPreviewsThem() throws Exception {
        String[] files = {"DCIM/Camera/gate.jpg", "DCIM/Camera/walk.mp4", "Pictures/Screenshots/form.png", "DCIM/Camera/desk.jpg"};
        // The files are 1 to 4 minutes old in list order. With type image the mp4 is left out, so
        // the grid holds gate.jpg, form.png and desk.jpg, newest first.
        for (int i = 0; i < files.length; i++) Device.media(files[i]).setLastModified(System.currentTimeMillis() - (i + 1) * 60000L);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        List<Object> got = call("photoSelector", "open", new JSONObject(Map.of("count", 2, "type", "image")));
        PickerActivity picker = started(host, PickerActivity.class);
        GridView grid = picker.findViewById(R.id.grid);
        // Media loads off the main thread, so the test idles for up to 5 seconds until the grid
        // fills.
        for (long end = System.currentTimeMillis() + 5000; grid.getCount() == 0 && System.currentTimeMillis() < end; ) idle();
        assertEquals(3, grid.getCount());
        for (int i = 0; i < 3; i++) shadowOf(grid).performItemClick(i);
        // The third click exceeds count 2 and only toasts, so the picks are the first two images.
        assertEquals("最多只能选择2个", ShadowToast.getTextOfLatestToast());
        assertEquals("完成(2/2)", ((TextView) picker.findViewById(R.id.done)).getText().toString());

        picker.findViewById(R.id.preview).performClick();
        PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class, shadowOf(picker).getNextStartedActivity()).setup().get();
        TextView counter = preview.findViewById(R.id.numSort);
        assertEquals("1/2", counter.getText().toString());
        RecyclerView strip = preview.findViewById(R.id.recycV);
        // A manual measure and layout makes the RecyclerView create view holders so that position
        // 1 can be clicked.
        strip.measure(0, 0);
        strip.layout(0, 0, 400, 100);
        // Tapping the second thumbnail moves the pager to item 1 and updates the counter. Paging
        // back updates it again.
        strip.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals(1, ((ViewPager) preview.findViewById(R.id.myViewPager)).getCurrentItem());
        assertEquals("2/2", counter.getText().toString());
        ((ViewPager) preview.findViewById(R.id.myViewPager)).setCurrentItem(0);
        assertEquals("1/2", counter.getText().toString());

        picker.findViewById(R.id.done).performClick();
        // The picker's result goes back to the page under request code 200.
        answer(picker, 200);
        // The reply is a JSON array sent as a string.
        JSONArray picked = JSON.parseArray((String) got.get(0));
        assertEquals(Arrays.asList("gate.jpg", "form.png"), Arrays.asList(picked.getJSONObject(0).getString("name"), picked.getJSONObject(1).getString("name")));
        assertTrue(picked.getJSONObject(0).getString("path").endsWith("DCIM/Camera/gate.jpg"));
        // Reopening marks the last picks as ticked, so the button counts 2 toward the new count of
        // 3.
        call("photoSelector", "open", new JSONObject(Map.of("count", 3)));  // opens with the last picks ticked
        assertEquals("完成(2/3)", ((TextView) started(host, PickerActivity.class).findViewById(R.id.done)).getText().toString());
    }

    @Test
    public void todayStepCountsSensorStepsByDayAndSinceATime() {
        Device.stepCounter();
        TodayStepService service = Robolectric.buildService(TodayStepService.class).create().get();
        Intent bind = new Intent(app, TodayStepService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName(app, TodayStepService.class), service.onBind(bind));
        // The readings 5200, 5230 and 5275 add 30 and 45. The drop to 12 is counted as 12 new
        // steps, giving 75 + 12 = 87.
        for (float steps : new float[]{5200, 5230, 5275, 12}) Device.counter(steps);  // 12: the phone restarted
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        assertEquals(87, only(call("todayStep", "getCurrentTimeSportStep")).getIntValue("data"));
        assertEquals(87, only(call("todayStep", "getSportStepCounterByDate", today)).getIntValue("data"));
        // A day with no readings gives 0.
        assertEquals(0, only(call("todayStep", "getSportStepCounterByDate", "2001-01-01")).getIntValue("data"));
        JSONArray history = JSON.parseArray(only(call("todayStep", "getSportStepArrayByDate", today)).getString("data"));
        // The day's history records add up to the same 87.
        assertEquals(87, history.stream().mapToInt(o -> ((JSONObject) o).getIntValue("step")).sum());
        String hourAgo = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - 3600000));
        assertEquals(87, only(call("todayStep", "getStepCounterFromTimeStr", hourAgo)).getIntValue("data"));
        // A start time two minutes in the future counts no steps.
        assertEquals(0, only(call("todayStep", "getStepCounterFromTime", System.currentTimeMillis() + 120000)).getIntValue("data"));
        // A time string that cannot be parsed gets a failed status and a message instead of a
        // number.
        assertEquals(JSON.parseObject("{status:'failed',msg:'时间戳转换失败'}"), only(call("todayStep", "getStepCounterFromTimeStr", "昨天")));
    }
}
