/*
 * Runs the camera screen on the old android.hardware.Camera API. The camera is opened in onResume
 * once permissions are granted and released in onPause. Preview starts only when both the camera
 * and the surface are ready, whichever of the two comes last. takePhoto captures through
 * onPictureTaken, which saves a JPEG and finishes. record toggles a MediaRecorder, and on stop
 * hands the file to VideoPreviewActivity, whose answer arrives in onActivityResult.
 */
package com.dalvomex.hap.plugin.android.cameraKit2;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;

import com.github.dfqin.grantor.PermissionListener;
import com.github.dfqin.grantor.PermissionsUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The camera screen CameraKit2.open starts. Its "bundle": fileName is the folder (relative to external
 * storage; DCIM/Camera when absent), pictureName the file, width and height the photo's size, mode photo,
 * video or all (CameraOption). A photo is saved at once and returned as CameraKit2.RESULT_OK with "url"; a
 * video goes through VideoPreviewActivity, whose result 3 is returned the same way. Anything else (取消,
 * back) returns CameraKit2.RESULT_CANCELED.
 */
public class CameraActivity extends AppCompatActivity implements View.OnClickListener, SurfaceHolder.Callback,
        Camera.PictureCallback {
    /**
     * The request code for VideoPreviewActivity, checked in onActivityResult.
     */
    private static final int REQUEST_PREVIEW = 1;
    private SurfaceView surfaceView;
    private Button takePhoto;
    private Button record;
    private Camera camera;
    private MediaRecorder recorder;
    /**
     * This flag is true between surfaceCreated and surfaceDestroyed, the only window in which the
     * preview may be attached.
     */
    private boolean surfaceReady;
    private File dir;
    private String name;
    /**
     * The file of the current or last recording; onPause deletes it when a recording is
     * interrupted.
     */
    private File video;
    private int width;
    private int height;
    /**
     * The mode is compared with CameraOption.MODE_PHOTO and MODE_VIDEO; any other value shows both
     * buttons.
     */
    private int mode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);
        // The default result is set up front, so back, 取消 and a denied permission all return
        // CameraKit2.RESULT_CANCELED without further work.
        setResult(CameraKit2.RESULT_CANCELED);
        Bundle bundle = getIntent().getBundleExtra("bundle");
        String folder = bundle.getString("fileName", "DCIM/Camera");
        // A folder that starts with "/" is used as an absolute path; any other folder is resolved
        // under external storage.
        dir = folder.startsWith("/") ? new File(folder) : new File(Environment.getExternalStorageDirectory(), folder);
        name = bundle.getString("pictureName");
        // The size defaults to 1080 by 1440, which is portrait.
        width = bundle.getInt("width", 1080);
        height = bundle.getInt("height", 1440);
        mode = bundle.getInt("mode");
        surfaceView = findViewById(R.id.surfaceView);
        takePhoto = findViewById(R.id.takePhoto);
        record = findViewById(R.id.record);
        showButtons();
        takePhoto.setOnClickListener(this);
        record.setOnClickListener(this);
        findViewById(R.id.cancel).setOnClickListener(this);
        surfaceView.getHolder().addCallback(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Photo mode does not ask for RECORD_AUDIO, because only recording needs it.
        String[] permissions = mode == CameraOption.MODE_PHOTO
                ? new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}
                : new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (PermissionsUtil.hasPermission(this, permissions)) {
            camera = Camera.open();
            // Rotating the display by 90 degrees shows the landscape sensor upright on a portrait
            // screen.
            camera.setDisplayOrientation(90);
            startPreview();
        } else {
            // A grant brings this screen back to onResume, which then opens the camera.
            PermissionsUtil.requestPermission(this, new PermissionListener() {
                @Override
                public void permissionGranted(@NonNull String[] permission) {
                }

                @Override
                public void permissionDenied(@NonNull String[] permission) {
                    finish();
                }
            }, permissions);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A recording interrupted by leaving the screen is discarded: the recorder is released,
        // the partial file is deleted, and the buttons are reset.
        if (recorder != null) {
            recorder.release();
            recorder = null;
            video.delete();
            showButtons();
        }
        if (camera != null) {
            // The camera is released on every pause, so other apps can use it; onResume opens it
            // again.
            camera.release();
            camera = null;
        }
    }

    private void startPreview() {
        // The preview is started only when both the camera and the surface exist. It is called
        // from onResume and from surfaceCreated so that whichever happens second starts it.
        if (camera != null && surfaceReady) {
            try {
                camera.setPreviewDisplay(surfaceView.getHolder());
                camera.startPreview();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.cancel) {
            finish();
        } else if (camera == null) {
            return;
        } else if (v.getId() == R.id.takePhoto) {
            camera.takePicture(null, null, this);
        } else if (recorder == null) {
            startRecording();
        } else {
            recorder.stop();
            recorder.release();
            recorder = null;
            // MediaRecorder took the camera through unlock, so it must be locked again before this
            // process can use it.
            camera.lock();
            startActivityForResult(new Intent(this, VideoPreviewActivity.class).putExtra("urlPath", video.getPath()), REQUEST_PREVIEW);
        }
    }

    private void startRecording() {
        video = file(".mp4");
        // The camera must be unlocked before MediaRecorder.setCamera. The setters below follow
        // MediaRecorder's required order: sources, then output format, then encoders and size,
        // then prepare, then start.
        camera.unlock();
        recorder = new MediaRecorder();
        recorder.setCamera(camera);
        recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
        recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        // The sensor is landscape; the hint turns the video upright like the preview.
        recorder.setVideoSize(height, width);
        // With the defaults, the recorder gets 1440 by 1080, and the 90-degree hint makes the
        // video play as 1080 by 1440.
        recorder.setOrientationHint(90);
        recorder.setOutputFile(video.getPath());
        recorder.setPreviewDisplay(surfaceView.getHolder().getSurface());
        try {
            recorder.prepare();
            recorder.start();
            // While recording, the record button becomes the stop button and the photo button is
            // hidden.
            record.setText(R.string.camera_stop);
            takePhoto.setVisibility(View.GONE);
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            // If setup fails, the recorder is dropped and the camera is relocked, so the preview
            // and photos keep working and a later tap can try again.
            recorder.release();
            recorder = null;
            camera.lock();
        }
    }

    /** The photo, turned upright and scaled to width x height, is written as JPEG and returned. */
    @Override
    public void onPictureTaken(byte[] data, Camera cam) {
        Bitmap picture = BitmapFactory.decodeByteArray(data, 0, data.length);
        // Neither RESULT_OK nor RESULT_CANCELED of the kit: the module reports "fail".
        setResult(RESULT_CANCELED);
        if (picture != null) {
            // Only landscape frames are rotated. For example, a 1440 by 1080 frame becomes 1080 by
            // 1440 before being scaled to width by height.
            if (picture.getWidth() > picture.getHeight()) {
                Matrix matrix = new Matrix();
                matrix.postRotate(90);
                picture = Bitmap.createBitmap(picture, 0, 0, picture.getWidth(), picture.getHeight(), matrix, true);
            }
            // The scaled bitmap is also kept in MyBitmap.bitmap after it is written to file.
            MyBitmap.bitmap = Bitmap.createScaledBitmap(picture, width, height, true);
            File file = file(".jpg");
            try (FileOutputStream out = new FileOutputStream(file)) {
                MyBitmap.bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                // RESULT_OK is set only after the JPEG is fully written; a failed write keeps the
                // result set above.
                setResult(CameraKit2.RESULT_OK, new Intent().putExtra("url", file.getPath()));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        finish();
    }

    private File file(String extension) {
        dir.mkdirs();
        // A given pictureName is used as-is, with no extension added, for photos and videos alike.
        // Without one, the name is the current milliseconds plus the extension, such as
        // 1234567890123.jpg.
        return new File(dir, name != null ? name : System.currentTimeMillis() + extension);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 3 from the preview accepts the video. Any other answer restores the
        // buttons so the user can record again.
        if (requestCode == REQUEST_PREVIEW && resultCode == 3) {
            setResult(CameraKit2.RESULT_OK, new Intent().putExtra("url", data.getStringExtra("url")));
            finish();
        } else {
            showButtons();
        }
    }

    private void showButtons() {
        // MODE_VIDEO hides the photo button and MODE_PHOTO hides the record button. Resetting the
        // record label also undoes the stop label set while recording.
        takePhoto.setVisibility(mode == CameraOption.MODE_VIDEO ? View.GONE : View.VISIBLE);
        record.setVisibility(mode == CameraOption.MODE_PHOTO ? View.GONE : View.VISIBLE);
        record.setText(R.string.camera_record);
    }
}
