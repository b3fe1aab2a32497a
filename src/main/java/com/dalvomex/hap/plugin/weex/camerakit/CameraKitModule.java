/*
 * Takes a photo with the device's camera app for a Weex page and reports where the file was saved
 * to a JavaScript callback. startCamera works out the target folder, file name and quality from
 * the options and stores them, with the callback, in instance fields. checkPermission then either
 * launches the capture intent or asks for runtime permissions, and onRequestPermissionsResult
 * resumes the flow once they are answered. onActivityResult reads the same fields to shrink the
 * picture in place if needed, then answers the callback with a result, message and data map. Each
 * startCamera call overwrites the fields, so only the latest request is answered.
 */
package com.dalvomex.hap.plugin.weex.camerakit;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.dalvomex.hap.plugin.android.mediaKit.ImageUtils;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 调用系统相机拍照
 */
public class CameraKitModule extends WXModule {

    /**
     * Callback from the latest startCamera call; onActivityResult invokes it once per camera
     * result.
     */
    private JSCallback callback;

    /**
     * Quality keys accepted in the "quality" option. The trailing comments give the width*height
     * each key maps to in onActivityResult, and "full" keeps the photo unscaled.
     */
    private static final String ldpi = "ldpi";  //240*320
    private static final String mdpi = "mdpi";  //320*480
    private static final String hdpi = "hdpi";  //480*800
    private static final String xhdpi = "xhdpi"; //720*1280
    private static final String xxhdpi = "xxhdpi";  //1080*1920
    private static final String full = "full";  //原始图

    // 用于启动Activity返回结果
    private static final int REQUEST_CAPTURE_IMAGE = 1;

    @JSMethod
    public void startCamera(Map options, JSCallback callback){
        this.callback = callback;
        String imgPath;
        // An "imgPath" starting with "/" is used as given, and any other value is resolved under
        // external storage, so "Pics/a" becomes <external storage>/Pics/a. Without the option,
        // photos go to DCIM/Camera.
        if(options.containsKey("imgPath")){
            String temp = (String) options.get("imgPath");
            if(temp.startsWith("/")){
                imgPath = temp;
            }else{
                imgPath = Environment.getExternalStorageDirectory() + File.separator + temp;
            }
        }else{
            imgPath = Environment.getExternalStorageDirectory() + File.separator + "DCIM" + File.separator + "Camera";
        }
        this.imgPath = imgPath;
        String imgName;
        if(options.containsKey("imgName")){
            imgName = (String) options.get("imgName");
        }else{
            // The default name is "img_" plus a yyyyMMdd_HHmmss timestamp plus ".jpg", so two
            // calls within the same second reuse one name.
            imgName =  "img_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".jpg";
        }
        this.imgName = imgName;
        String quality;
        if(options.containsKey("quality")){
            quality = (String) options.get("quality");
        }else{
            // Without a quality option the picture is kept at full size, with no rescaling.
            quality = full;
        }
        this.quality = quality;
        // Permissions are checked only after all fields are stored, because the camera may start
        // later from the permission callback, which reads them.
        checkPermission();
    }

    private void checkPermission(){
        // Runtime permissions exist only from API 23; on older versions the install-time grants
        // suffice and the camera launches at once.
        if (Build.VERSION.SDK_INT >= 23) {
            boolean isEnableCamera = ContextCompat.checkSelfPermission(mWXSDKInstance.getContext().getApplicationContext(),
                    Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
            boolean isEnableReadStorage = ContextCompat.checkSelfPermission(mWXSDKInstance.getContext().getApplicationContext(),
                    Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
            boolean isEnableWriteStorage = ContextCompat.checkSelfPermission(mWXSDKInstance.getContext().getApplicationContext(),
                    Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
            // If any one of the three permissions is missing, all three are requested together,
            // and the camera waits for onRequestPermissionsResult.
            if (!isEnableCamera || !isEnableReadStorage || !isEnableWriteStorage) {
                ActivityCompat.requestPermissions((Activity) mWXSDKInstance.getContext(), new String[]{
                        Manifest.permission.CAMERA,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        3);
            }else{
                startCameraActivity();
            }
        }else{
            startCameraActivity();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The first denied permission shows a dialog and returns without starting the camera. An
        // empty result array skips the loop and starts the camera.
        for (int grantResult : grantResults) {
            if (grantResult != PackageManager.PERMISSION_GRANTED) {
                AlertDialog.Builder builder = new AlertDialog.Builder(mWXSDKInstance.getContext())
                        .setMessage("如果禁止该权限，您将无法拍照")
                        .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            @Instrumented
                            public void onClick(DialogInterface dialog, int which) {
                                VdsAgent.onClick(this, dialog, which);
                            }
                        })
                        .setPositiveButton("授权", new DialogInterface.OnClickListener() {
                            @Override
                            @Instrumented
                            public void onClick(DialogInterface dialog, int which) {
                                VdsAgent.onClick(this, dialog, which);
                                // "授权" runs checkPermission again, which requests the permissions
                                // anew; "确定" only closes the dialog.
                                checkPermission();
                            }
                        });
                builder.show();
                return;
            }
        }
        startCameraActivity();
    }

    /**
     * Capture settings shared between startCamera and onActivityResult; they hold the values of
     * the last request.
     */
    private String imgPath;
    private String imgName;
    private String quality;

    private void startCameraActivity(){

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        File filePath = new File(imgPath);
        // Creates the whole folder chain so the camera app can write the file there.
        if (!filePath.exists()) {
            filePath.mkdirs();
        }
        File imageFile = new File(imgPath, imgName);
        // A FileProvider content URI is handed to the camera app rather than a file path. Its
        // authority is the package name plus ".cameraFileProvider" and must match a provider the
        // app declares, otherwise getUriForFile throws.
        Uri photoURI = FileProvider.getUriForFile(mWXSDKInstance.getContext(), mWXSDKInstance.getContext().getPackageName() + ".cameraFileProvider", imageFile);
        // EXTRA_OUTPUT makes the camera app write the full picture straight to imageFile, so the
        // result intent's data is not read later.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);

        ((Activity)mWXSDKInstance.getContext()).startActivityForResult(intent, REQUEST_CAPTURE_IMAGE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);

        // Results with other request codes are ignored here.
        if(requestCode == REQUEST_CAPTURE_IMAGE){
            if (resultCode == Activity.RESULT_OK){// 成功
                int size;
                // The quality key is mapped in two steps, first to an index and then to a target
                // size. For example, "hdpi" gives 2, which gives 480x800. "full" or any unknown
                // key gives -1, which matches no size case and leaves width and height at 0.
                switch (quality){
                    case xxhdpi:
                        size = 4;
                        break;
                    case xhdpi:
                        size = 3;
                        break;
                    case hdpi:
                        size = 2;
                        break;
                    case mdpi:
                        size = 1;
                        break;
                    case ldpi:
                        size = 0;
                        break;
                    case full:
                    default:
                        size = -1;
                }
                int width = 0;
                int height = 0;
                switch (size){
                    case 0:
                        width = 240;
                        height = 320;
                        break;
                    case 1:
                        width = 320;
                        height = 480;
                        break;
                    case 2:
                        width = 480;
                        height = 800;
                        break;
                    case 3:
                        width = 720;
                        height = 1280;
                        break;
                    case 4:
                        width = 1080;
                        height = 1920;
                        break;
                }

                // Only a matched size rescales. The thumbnail is built from the saved photo and
                // written back under the same folder and name, replacing the original file.
                if(width!=0 && height!=0){
                    Bitmap temp = ImageUtils.getImageThumbnail(imgPath + File.separator + imgName, width, height);
                    ImageUtils.saveBitmap(imgPath, imgName, temp);
                }

                Map<String, Object> returnData = new HashMap<String, Object>();
                returnData.put("result", "success");
                returnData.put("msg", "拍照成功");
                // data holds the photo's full path, which is the same whether or not the picture
                // was rescaled.
                returnData.put("data", imgPath + File.separator + imgName);
                callback.invoke(returnData);
            }
            else if(resultCode == Activity.RESULT_CANCELED){// 取消
                // Cancel and failure both return an empty data string, so callers tell them apart
                // by "result".
                Map<String, Object> returnData = new HashMap<String, Object>();
                returnData.put("result", "cancel");
                returnData.put("msg", "拍照取消");
                returnData.put("data", "");
                callback.invoke(returnData);
            }
            else {// 失败
                Map<String, Object> returnData = new HashMap<String, Object>();
                returnData.put("result", "fail");
                returnData.put("msg", "拍照失败");
                returnData.put("data", "");
                callback.invoke(returnData);
            }
        }
    }
}
