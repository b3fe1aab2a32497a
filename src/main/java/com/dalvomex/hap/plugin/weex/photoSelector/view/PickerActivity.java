/*
 * Shows the device's pictures and videos in a grid, one album at a time, and keeps an ordered
 * selection that goes back to the caller. onCreate reads the limits and the preselected items,
 * wires the views, then asks for storage permission. On grant, a background thread runs load and
 * query, and the result returns on the UI thread through onData, which fills the album spinner and
 * the grid. After loading, shown is the medias list of the chosen Folder, and the adapter reads
 * both shown and selects on each redraw.
 */
package com.dalvomex.hap.plugin.weex.photoSelector.view;

import android.Manifest;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.dalvomex.hap.plugin.weex.photoSelector.R;
import com.dalvomex.hap.plugin.weex.photoSelector.data.DataCallback;
import com.dalvomex.hap.plugin.weex.photoSelector.entity.Folder;
import com.dalvomex.hap.plugin.weex.photoSelector.entity.Media;
import com.github.dfqin.grantor.PermissionListener;
import com.github.dfqin.grantor.PermissionsUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;

/**
 * Picks pictures and videos of the device (MediaStore) by folder. Extras: "type" ("image" or "video" for one
 * kind, else both), "max_select_count", "max_select_size" (bytes), "default_list" (already picked). 完成
 * returns RESULT_CODE with the picks under "select_result"; 预览 pages through them in PreviewActivity.
 */
public class PickerActivity extends AppCompatActivity implements DataCallback, View.OnClickListener {
    /**
     * Passed to setResult in place of RESULT_OK, so the caller must compare the result code with
     * this value to read select_result.
     */
    public static final int RESULT_CODE = 19901026;
    /**
     * Kept in the order picked; equality is by path, so items preselected through default_list
     * match grid items loaded later.
     */
    private final ArrayList<Media> selects = new ArrayList<>();
    /**
     * Index 0 is the all-media album; one album per parent folder name follows, ordered by each
     * album's newest item.
     */
    private ArrayList<Folder> folders = new ArrayList<>();
    /**
     * Empty until onData runs, so the grid starts blank; afterwards it is the same list object as
     * the selected album's medias.
     */
    private ArrayList<Media> shown = new ArrayList<>();
    private int maxCount;
    private long maxSize;
    private Button done;
    private GridAdapter adapter = new GridAdapter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picker);
        // Missing extras mean at most 9 picks and no size limit.
        maxCount = getIntent().getIntExtra("max_select_count", 9);
        maxSize = getIntent().getLongExtra("max_select_size", Long.MAX_VALUE);
        ArrayList<Media> defaults = getIntent().getParcelableArrayListExtra("default_list");
        if (defaults != null) {
            selects.addAll(defaults);
        }
        done = findViewById(R.id.done);
        done.setOnClickListener(this);
        findViewById(R.id.preview).setOnClickListener(this);
        findViewById(R.id.back).setOnClickListener(this);
        GridView grid = findViewById(R.id.grid);
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                pick(shown.get(position));
            }
        });
        ((Spinner) findViewById(R.id.folders)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                shown = folders.get(position).medias;
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Sets the label before loading so preselected items are counted at once.
        updateDone();
        PermissionsUtil.requestPermission(this, new PermissionListener() {
            @Override
            public void permissionGranted(@NonNull String[] permission) {
                // MediaStore queries run off the UI thread; runOnUiThread hands the folders back
                // because views may only be touched there.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        final ArrayList<Folder> loaded = load();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                onData(loaded);
                            }
                        });
                    }
                }).start();
            }

            @Override
            public void permissionDenied(@NonNull String[] permission) {
                finish();
            }
        }, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /** The device's media of the asked type, newest first: all of them, then one folder each. */
    private ArrayList<Folder> load() {
        String type = getIntent().getStringExtra("type");
        ArrayList<Media> all = new ArrayList<>();
        // Any type other than "video", including none, queries images, and any type other than
        // "image" queries videos, so both kinds load when type is absent or unknown.
        if (!"video".equals(type)) {
            query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE, all);
        }
        if (!"image".equals(type)) {
            query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO, all);
        }
        // Sorts by DATE_ADDED, newest first, across both queries, so images and videos are mixed
        // by age.
        Collections.sort(all, (a, b) -> Long.compare(b.time, a.time));
        ArrayList<Folder> result = new ArrayList<>();
        result.add(new Folder(getString(R.string.picker_all)));
        LinkedHashMap<String, Folder> byName = new LinkedHashMap<>();
        for (Media media : all) {
            // Albums are keyed only by the parent directory's name, so /a/Camera and /b/Camera
            // merge into one album.
            String name = new File(media.path).getParentFile().getName();
            // LinkedHashMap keeps first-seen order, and because all is newest first, albums come
            // out ordered by their newest item.
            if (!byName.containsKey(name)) {
                byName.put(name, new Folder(name));
            }
            byName.get(name).medias.add(media);
            // Every item also goes into the all-media album in the same newest-first order.
            result.get(0).medias.add(media);
        }
        result.addAll(byName.values());
        return result;
    }

    private void query(Uri uri, int mediaType, ArrayList<Media> into) {
        String[] columns = {MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.DISPLAY_NAME,
                MediaStore.MediaColumns.DATE_ADDED, MediaStore.MediaColumns.SIZE};
        // try-with-resources closes the cursor; a null cursor skips the loop and adds nothing.
        try (Cursor c = getContentResolver().query(uri, columns, null, null, null)) {
            while (c != null && c.moveToNext()) {
                // The indexes follow the columns array: path, display name, date added in seconds,
                // size in bytes.
                into.add(new Media(c.getString(0), c.getString(1), c.getLong(2), c.getLong(3), mediaType));
            }
        }
    }

    @Override
    public void onData(ArrayList<Folder> folders) {
        this.folders = folders;
        ArrayList<String> names = new ArrayList<>();
        for (Folder f : folders) {
            // Labels look like "Camera(12)"; spinner positions match indexes in folders, which
            // onItemSelected relies on.
            names.add(f.name + "(" + f.medias.size() + ")");
        }
        ((Spinner) findViewById(R.id.folders)).setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, names));
        shown = folders.get(0).medias;
        adapter.notifyDataSetChanged();
    }

    private void pick(Media media) {
        // Tapping a picked item always unpicks it; the count and size limits apply only to adding.
        if (selects.contains(media)) {
            selects.remove(media);
        } else if (selects.size() >= maxCount) {
            Toast.makeText(this, getString(R.string.picker_max_count, maxCount), Toast.LENGTH_SHORT).show();
        } else if (media.size > maxSize) {
            Toast.makeText(this, getString(R.string.picker_max_size, maxSize / 1024 / 1024), Toast.LENGTH_SHORT).show();
        } else {
            selects.add(media);
        }
        // Redraws the whole grid because removing one pick renumbers every later badge.
        adapter.notifyDataSetChanged();
        updateDone();
    }

    private void updateDone() {
        // Formats the pick count and the limit into picker_done.
        done.setText(getString(R.string.picker_done, selects.size(), maxCount));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.done) {
            // Returns the list even when it is empty.
            setResult(RESULT_CODE, new Intent().putParcelableArrayListExtra("select_result", selects));
            finish();
        } else if (v.getId() == R.id.preview) {
            // Preview opens only with at least one pick, and it pages through the picks, not the
            // album.
            if (!selects.isEmpty()) {
                startActivity(new Intent(this, PreviewActivity.class).putParcelableArrayListExtra("imageList", selects));
            }
        } else {
            // The only other view with this listener is back, which closes with no result set.
            finish();
        }
    }

    /**
     * Reads shown at call time, so pointing shown at another album and calling
     * notifyDataSetChanged switches the grid without a new adapter.
     */
    private class GridAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return shown.size();
        }

        @Override
        public Object getItem(int position) {
            return shown.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            if (view == null) {
                // A recycled row keeps old content, so every view below is set on each call,
                // including clearing the badge.
                view = getLayoutInflater().inflate(R.layout.picker_item, parent, false);
            }
            Media media = shown.get(position);
            Glide.with(PickerActivity.this).load(media.path).into((ImageView) view.findViewById(R.id.thumb));
            view.findViewById(R.id.videoMark).setVisibility(media.mediaType == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO ? View.VISIBLE : View.GONE);
            TextView check = view.findViewById(R.id.check);
            // The badge is the pick's 1-based place in selects, so the third pick shows 3; an
            // unpicked item gets empty text on the unchecked color.
            int index = selects.indexOf(media);
            check.setText(index < 0 ? "" : String.valueOf(index + 1));
            check.setBackgroundResource(index < 0 ? R.color.picker_unchecked : R.color.picker_checked);
            return view;
        }
    }
}
