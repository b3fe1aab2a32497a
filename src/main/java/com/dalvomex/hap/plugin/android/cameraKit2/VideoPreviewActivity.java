/*
 * Plays a recorded video full screen from the path passed in the "urlPath" extra and lets the user
 * accept or discard it. Playback starts on create and loops after the first completion. The back
 * button stops playback, removes the video from the media store or from disk and finishes. The
 * accept button returns the path under "url" with result code 3.
 */
package com.dalvomex.hap.plugin.android.cameraKit2;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.VideoView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.io.File;

public class VideoPreviewActivity extends AppCompatActivity {
    private ImageView accomplish;//完成
    private ImageView backtrack;
    private String urlPath;
    private ImageView videoPlay;
    private VideoView videoView;
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview_video);
        fullScreen();
        // The same string serves as the playback URI and as the file path matched during deletion.
        urlPath=getIntent().getStringExtra("urlPath");
        videoView = (VideoView) findViewById(R.id.videoView);
        videoPlay=(ImageView)findViewById(R.id.videoPlay);
        accomplish=(ImageView)findViewById(R.id.accomplish);
        backtrack=(ImageView)findViewById(R.id.backtrack);
        // The controller is attached but kept invisible, so no playback controls are shown.
        MediaController mediaController= new MediaController(this);
        mediaController.setVisibility(View.INVISIBLE);
        videoView.setMediaController(mediaController);
        videoView.setOnCompletionListener(new MyPlayerOnCompletionListener());
        videoView.setVideoURI(Uri.parse(urlPath));
        videoView.start();
        // The play button resumes playback and then hides itself.
        videoPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                videoView.start();
                videoPlay.setVisibility(View.GONE);
            }
        });
        backtrack.setOnClickListener(new View.OnClickListener() {
            // Marked for API N because deleteVideo carries the same requirement.
            @RequiresApi(api = Build.VERSION_CODES.N)
            @Override
            @Instrumented
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                // Playback is stopped before the video is deleted and the screen is closed.
                videoView.stopPlayback();
                //删除拍摄的图片
                deleteVideo(urlPath);
                finish();
            }
        });
        accomplish.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                videoView.stopPlayback();
                Intent intent = new Intent();
                intent.putExtra("url", urlPath);
                // Callers see result code 3 on acceptance, with the video path in the "url" extra.
                setResult(3, intent);
                finish();
            }
        });
    }

    /**
     * On the first completion this restarts playback and turns on looping, so later plays repeat
     * without further completion callbacks.
     */
    class MyPlayerOnCompletionListener implements MediaPlayer.OnCompletionListener {
        @Override
        public void onCompletion(MediaPlayer mPlayer) {
            mPlayer.start();
            mPlayer.setLooping(true);
        }
    }
    /**
     * Hides the status bar through the window flag, and hides the action bar when the theme
     * provides one.
     */
    private void fullScreen() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
    }
    //根据路径删除图片 视频
    @RequiresApi(api = Build.VERSION_CODES.N)
    private void deleteVideo(String videoPath) {
        // Looks up the video's media store row by its DATA path. When a row is found it deletes
        // through the content URI, removing that entry from the media index; otherwise it deletes
        // the file directly.
        ContentResolver resolver = getContentResolver();
        Cursor cursor = MediaStore.Images.Media.query(resolver, MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Video.VideoColumns._ID}, MediaStore.Video.VideoColumns.DATA + "=?",
                new String[]{videoPath}, null);
        if (cursor.moveToFirst()) {
            long id = cursor.getLong(0);
            Uri videoUri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id);
            VideoPreviewActivity.this.getContentResolver().delete(videoUri, null, null);
        } else {
            File file = new File(videoPath);
            file.delete();
        }
        // The cursor is closed on both branches once the delete has been attempted.
        cursor.close();
    }

}
