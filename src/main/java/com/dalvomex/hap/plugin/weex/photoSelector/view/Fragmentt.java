/*
 * Shows one media file inside the preview pager, either as a video player or as a zoomable image,
 * depending on the path passed as an argument. Instances must come from getInstance, which stores
 * the path under the key that onCreateView reads; onCreateView then asks MediaFile whether the
 * path is a video. A video shows a poster frame and a start button until it is played, and returns
 * to that state when playback completes. An image is loaded with Glide into a PhotoView. The
 * lifecycle overrides only pass their events on to VdsAgent after calling super.
 */
package com.dalvomex.hap.plugin.weex.photoSelector.view;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.VideoView;

import com.bumptech.glide.Glide;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.dalvomex.hap.plugin.weex.photoSelector.R;
import com.dalvomex.hap.plugin.weex.photoSelector.utils.MediaFile;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

@Instrumented
public class Fragmentt extends Fragment {
    private View view;
    private VideoView videoView;
    private boolean isVideo = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        // getArguments is expected to hold the bundle set by getInstance; when the path is null,
        // no layout is inflated and the still-unset view field is returned.
        final String path = bundle.getString("path");
        if (path != null) {
            isVideo = MediaFile.isVideoFileType(path);
            if (isVideo) {
                // A full-screen-size frame taken from the file serves as the poster both before
                // playback starts and after it ends.
                final Drawable thumb = new BitmapDrawable(ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.FULL_SCREEN_KIND));
                view = LayoutInflater.from(getContext()).inflate(R.layout.play_video, null);
                videoView = view.findViewById(R.id.videoView);
                MediaController mediaController = new MediaController(getContext());
                // The controller is attached but kept invisible, so the start button is the only
                // playback control shown.
                mediaController.setVisibility(View.INVISIBLE);
                videoView.setMediaController(mediaController);
                videoView.setVideoPath(path);
                videoView.setBackground(thumb);
                final ImageView startBtn = view.findViewById(R.id.startBtn);
                startBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        // The poster background is cleared first because a VideoView background is
                        // drawn over the playing video and would hide it.
                        videoView.setBackground(null);
                        startBtn.setVisibility(View.GONE);
                        videoView.start();
                    }
                });
                videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        // Restoring the button and poster on completion lets the user play the
                        // clip again.
                        startBtn.setVisibility(View.VISIBLE);
                        videoView.setBackground(thumb);
                    }
                });
            } else {
                view = LayoutInflater.from(getActivity()).inflate(R.layout.photofragment,null);
                PhotoView imageView = view.findViewById(R.id.photoimage);
                // The attacher adds pinch zoom and panning to the PhotoView.
                final PhotoViewAttacher image = new PhotoViewAttacher(imageView);
                Glide.with(getContext()).load(path).into(imageView);
            }
        }
        return view;
    }

    //创建方法，传入路径以区分viewpager中的各个fragment
    public static Fragment getInstance(String url) {
        Fragmentt fragment = new Fragmentt();
        Bundle bundle = new Bundle();
        // This key must match the one read in onCreateView.
        bundle.putString("path",url);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Each lifecycle override calls super first and then reports the event to VdsAgent; none
        // of them changes how the fragment behaves.
        super.onHiddenChanged(hidden);
        VdsAgent.onFragmentHiddenChanged(this, hidden);
    }

    @Override
    public void onPause() {
        super.onPause();
        VdsAgent.onFragmentPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        VdsAgent.onFragmentResume(this);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        VdsAgent.setFragmentUserVisibleHint(this, isVisibleToUser);
    }
}
