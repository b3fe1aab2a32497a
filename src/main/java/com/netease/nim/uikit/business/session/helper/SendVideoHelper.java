/*
 * Copies a chosen video into app video storage under a name built from its MD5 hash, then passes
 * the copy and the hash to a callback. sendVideoFromPhotoSelector starts a SendVideoTask on the
 * media's path. doInBackground hashes the file, builds the target path and copies the file, and
 * onPostExecute hands the new File and the hash to the callback. An empty path or a failed copy
 * ends the task without calling back.
 */
package com.netease.nim.uikit.business.session.helper;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.dalvomex.hap.plugin.weex.photoSelector.entity.Media;
import com.netease.nim.uikit.common.util.file.AttachmentStore;
import com.netease.nim.uikit.common.util.file.FileUtil;
import com.netease.nim.uikit.common.util.storage.StorageType;
import com.netease.nim.uikit.common.util.storage.StorageUtil;
import com.netease.nim.uikit.common.util.string.MD5;

import java.io.File;

public class SendVideoHelper {
    /**
     * 视频来源相册
     */
    public static void sendVideoFromPhotoSelector(Context context, Media media, Callback callback) {
        // Wraps the caller's callback in an anonymous one that forwards both arguments unchanged.
        SendVideoTask task = new SendVideoTask(context, media.path, new Callback() {
            @Override
            public void sendVideo(File file, String md5) {
                callback.sendVideo(file, md5);
            }
        });

        // Hashing and the copy run in the background; the callback runs in onPostExecute.
        task.execute();
    }

    public static class SendVideoTask extends AsyncTask<Void, Void, String[]> {
        private Callback callback;
        private Context context;
        private String path;

        public SendVideoTask(Context context, String path, Callback callback) {
            this.context = context;
            this.path = path;
            this.callback = callback;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String[] doInBackground(Void... params) {
            // A null or empty path, or a failed copy, yields null, so onPostExecute returns early
            // and the callback never fires.
            if (TextUtils.isEmpty(path)) {
                return null;
            }
            // Slot 0 receives the copied file's path and slot 1 the hash.
            String[] info = new String[2];
            String md5 = MD5.getStreamMD5(path);
            String extension = FileUtil.getExtensionName(path);
            // The name is the content hash plus the original extension; for example, hash abc and
            // clip.mp4 give abc.mp4. The same video copied twice therefore maps to the same target
            // file.
            String filename = md5 + "." + extension;
            String videoPath = StorageUtil.getWritePath(filename, StorageType.TYPE_VIDEO);
            // A copy result of -1 marks failure, and the task then yields null.
            if (AttachmentStore.copy(path, videoPath) == -1) {
                return null;
            }
            info[0] = videoPath;
            info[1] = md5;
            return info;
        }

        @Override
        protected void onPostExecute(String[] info) {
            super.onPostExecute(info);
            if (info == null) {
                return;
            }
            String videoPath = info[0];

            // The File points at the copy in video storage, not at the original path.
            if (callback != null)
                callback.sendVideo(new File(videoPath), info[1]);
        }
    }

    public interface Callback {
        /**
         * md5 receives the MD5 of the video.
         */
        void sendVideo(File file, String md5);
    }
}
