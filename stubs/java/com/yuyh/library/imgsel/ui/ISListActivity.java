// Stand-in for the image picker library com.yuyh.library.imgsel (no registry serves it): lists the
// image files in the shared Pictures and DCIM folders and the app's own pictures folder, newest
// first, and returns the chosen paths as the ArrayList<String> extra "result".
package com.yuyh.library.imgsel.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.yuyh.library.imgsel.config.ISCameraConfig;
import com.yuyh.library.imgsel.config.ISListConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;

public class ISListActivity extends Activity {
    public static final String EXTRA_CONFIG = "config";
    private static final int REQUEST_CAMERA = 1;
    private static final String[] IMAGE_EXTS = {".jpg", ".jpeg", ".png", ".webp", ".bmp", ".gif"};

    /**
     * Of these options, rememberSelected and needCrop do nothing in this stub: earlier picks are
     * never pre-checked and picked pictures come back uncropped, whereas the library honours both.
     */
    private ISListConfig config;
    private final ArrayList<String> paths = new ArrayList<>();
    private ListView listView;
    // the camera row, when needCamera is set, comes before the images
    private int offset;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        config = (ISListConfig) getIntent().getSerializableExtra(EXTRA_CONFIG);
        getWindow().setStatusBarColor(config.statusBarColor);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);

        int pad = dp(16);
        TextView titleView = new TextView(this);
        titleView.setText(config.title);
        titleView.setTextColor(config.titleColor);
        titleView.setBackgroundColor(config.titleBgColor);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        titleView.setPadding(pad, pad, pad, pad);
        root.addView(titleView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        TextView emptyView = new TextView(this);
        emptyView.setText("没有找到图片");
        emptyView.setGravity(Gravity.CENTER);
        emptyView.setPadding(pad, pad, pad, pad);
        root.addView(emptyView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        listView = new ListView(this);
        root.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        listView.setEmptyView(emptyView);

        paths.addAll(findImages());
        ArrayList<String> rows = new ArrayList<>();
        offset = config.needCamera ? 1 : 0;
        if (config.needCamera) {
            rows.add("拍照");
        }
        for (String path : paths) {
            rows.add(new File(path).getName());
        }
        // Rows show file names only, not thumbnails, so nothing like the library's ISNav image
        // loader has to be set up first.
        listView.setAdapter(new ArrayAdapter<>(this, config.multiSelect
                ? android.R.layout.simple_list_item_multiple_choice : android.R.layout.simple_list_item_1, rows));

        if (config.multiSelect) {
            // No limit applies to how many rows may be checked, unlike the library, which caps a
            // multiple selection at maxNum.
            listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
            Button confirm = new Button(this);
            confirm.setText("确定");
            confirm.setOnClickListener(v -> {
                ArrayList<String> chosen = new ArrayList<>();
                SparseBooleanArray checked = listView.getCheckedItemPositions();
                for (int i = 0; i < checked.size(); i++) {
                    if (checked.valueAt(i) && checked.keyAt(i) >= offset) {
                        chosen.add(paths.get(checked.keyAt(i) - offset));
                    }
                }
                if (!chosen.isEmpty()) {
                    returnResult(chosen);
                }
            });
            root.addView(confirm, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
        }

        listView.setOnItemClickListener((parent, view, position, id) -> {
            if (position < offset) {
                listView.setItemChecked(position, false);
                Intent intent = new Intent(this, ISCameraActivity.class);
                intent.putExtra(ISCameraActivity.EXTRA_CONFIG, new ISCameraConfig.Builder().needCrop(config.needCrop).build());
                startActivityForResult(intent, REQUEST_CAMERA);
            } else if (!config.multiSelect) {
                returnResult(new ArrayList<>(Collections.singletonList(paths.get(position - offset))));
            }
        });

        setContentView(root);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK && data != null && data.getStringExtra("result") != null) {
            returnResult(new ArrayList<>(Collections.singletonList(data.getStringExtra("result"))));
        }
    }

    private void returnResult(ArrayList<String> chosen) {
        setResult(RESULT_OK, new Intent().putStringArrayListExtra("result", chosen));
        finish();
    }

    /**
     * Pictures are found by walking three folders at most three levels deep, not through the
     * MediaStore as in the library, so images stored elsewhere are not listed.
     */
    private ArrayList<String> findImages() {
        Set<File> found = new LinkedHashSet<>();
        collect(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), found, 3);
        collect(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), found, 3);
        collect(getExternalFilesDir(Environment.DIRECTORY_PICTURES), found, 3);
        ArrayList<File> files = new ArrayList<>(found);
        // newest first
        Collections.sort(files, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
        ArrayList<String> result = new ArrayList<>();
        for (File f : files) {
            result.add(f.getAbsolutePath());
        }
        return result;
    }

    private void collect(File dir, Set<File> found, int depth) {
        File[] children = dir == null ? null : dir.listFiles();
        if (children == null) {
            return;
        }
        for (File f : children) {
            if (f.isDirectory()) {
                if (depth > 0 && !f.getName().startsWith(".")) {
                    collect(f, found, depth - 1);
                }
            } else if (isImage(f) && f.length() > 0) {
                found.add(f);
            }
        }
    }

    private boolean isImage(File f) {
        String name = f.getName().toLowerCase(Locale.US);
        for (String ext : IMAGE_EXTS) {
            if (name.endsWith(ext)) {
                return true;
            }
        }
        return false;
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
