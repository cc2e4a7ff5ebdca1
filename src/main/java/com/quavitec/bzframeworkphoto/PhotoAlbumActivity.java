/*
 * Lets the user pick images from the device's MediaStore. onCreate reads the mode extras and fills
 * paths before building the grid, because the adapter is backed by that list and grid positions
 * index it directly. In single mode a tap finishes at once; otherwise taps toggle entries in
 * picked, redraw the grid and refresh the counter. Tapping the counter returns the current picks,
 * in the order they were tapped.
 */
package com.quavitec.bzframeworkphoto;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavitec.bzframeworkimageloader.ImageLoader2;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the images of the device (MediaStore) in a grid to pick one ("b_isSingle") or up to
 * "i_max_select" of them. Returns RESULT_OK with the picked file paths as the string array list
 * extra "pickImage".
 */
public class PhotoAlbumActivity extends AppCompatActivity implements AdapterView.OnItemClickListener, View.OnClickListener {

    private final List<String> paths = new ArrayList<>();
    private final ArrayList<String> picked = new ArrayList<>();
    private boolean single;
    private int maxSelect;
    private TextView doneView;
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        single = getIntent().getBooleanExtra("b_isSingle", false);
        // The extra overrides the default: 1 in single mode, 9 otherwise.
        maxSelect = getIntent().getIntExtra("i_max_select", single ? 1 : 9);
        queryImages();

        // Each cell is a square one third of the screen width, matching the three columns; a 1080
        // px screen gives 360 px cells.
        final int size = getResources().getDisplayMetrics().widthPixels / 3;
        adapter = new ArrayAdapter<String>(this, 0, paths) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Recycled cells are reused, so the background must be set on every bind, or a
                // cell would keep the previous image's frame.
                ImageView view = (ImageView) convertView;
                if (view == null) {
                    view = new ImageView(getContext());
                    view.setLayoutParams(new AbsListView.LayoutParams(size, size));
                    view.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    // The 4 px padding leaves a border where the green background shows as a
                    // frame.
                    view.setPadding(4, 4, 4, 4);
                }
                // A picked image is framed in green.
                view.setBackgroundColor(picked.contains(getItem(position)) ? Color.GREEN : Color.TRANSPARENT);
                ImageLoader2.getInstance().load(getItem(position), view, ImageLoader2.ImageSource.STORAGE);
                return view;
            }
        };
        GridView grid = new GridView(this);
        grid.setNumColumns(3);
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(this);

        doneView = new TextView(this);
        doneView.setGravity(Gravity.CENTER);
        doneView.setPadding(0, 24, 0, 24);
        doneView.setOnClickListener(this);
        doneView.setVisibility(single ? View.GONE : View.VISIBLE);
        updateDone();

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(doneView);
        // A height of 0 with weight 1 lets the grid fill all the space below the counter.
        layout.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(layout);
    }

    /**
     * Newest images first.
     */
    private void queryImages() {
        // Only the path column is requested, so column 0 is the file path; a null cursor leaves
        // the grid empty.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor == null)
            return;
        while (cursor.moveToNext())
            paths.add(cursor.getString(0));
        cursor.close();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String path = paths.get(position);
        if (single) {
            // Single mode returns a list holding exactly one path.
            picked.add(path);
            finishWithResult();
        } else {
            // A tap toggles the image; nothing more is picked once the limit is reached.
            if (!picked.remove(path) && picked.size() < maxSelect)
                picked.add(path);
            // The grid is redrawn so each frame follows the new contents of picked.
            adapter.notifyDataSetChanged();
            updateDone();
        }
    }

    private void updateDone() {
        // With 3 of 9 picked, the counter ends in "(3/9)".
        doneView.setText(String.format("完成(%d/%d)", picked.size(), maxSelect));
    }

    @Override
    public void onClick(View v) {
        // The counter can be tapped with nothing picked, which returns RESULT_OK with an empty
        // list.
        finishWithResult();
    }

    private void finishWithResult() {
        setResult(RESULT_OK, new Intent().putStringArrayListExtra("pickImage", picked));
        finish();
    }
}
