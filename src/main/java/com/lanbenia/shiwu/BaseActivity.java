/*
 * Base for the app's screens, extending QXActivity with shared helpers. It checks that the
 * launching intent has extras, wires a custom action bar whose back button finishes by default,
 * and starts or finishes activities with slide transitions. saveImg writes a bitmap into shared
 * picture storage: below Android 10 it writes a file and registers its path, and from Android 10
 * on it inserts a MediaStore row first and then writes through the returned Uri.
 */
package com.lanbenia.shiwu;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanbenia.shiwu.ui.listener.MyOnClickListener;
import com.lanbenia.shiwu.utils.BitmapUtils;
import com.lanbenia.shiwu.utils.MediaStoreUtils;
import com.lanbenia.shiwu.utils.Utils;
import com.draveto.module.smartapp.app.QXActivity;

import java.io.File;

public class BaseActivity extends QXActivity {
    private boolean interAdEnable;


    /**
     * On false the activity is already finishing, so callers should return from onCreate at once.
     */
    public boolean verifyIntent() {
        Intent intent = getIntent();
        if (intent == null || intent.getExtras() == null) {
            finish();
            return false;
        }
        return true;
    }

    /**
     * Back defaults to finish(); the layout must contain iv_back and action_bar_title, or
     * findViewById returns null.
     */
    public void initCustomActionBar(String title) {
        initCustomActionBar(title, new MyOnClickListener() {
            @Override
            public void onMyClick(View view) {
                finish();
            }
        });
    }

    public void initCustomActionBar() {
        initCustomActionBar(new MyOnClickListener() {
            @Override
            public void onMyClick(View view) {
                finish();
            }
        });
    }


    public void initCustomActionBar(String title, MyOnClickListener onBackClickListener) {
        // The back listener is wired before the title is set; both views are looked up in the
        // current content view.
        initCustomActionBar(onBackClickListener);
        TextView actionBarTitleView = findViewById(R.id.action_bar_title);
        actionBarTitleView.setText(title);
    }

    public void initCustomActionBar(MyOnClickListener onBackClickListener) {
        ImageView backImageView = findViewById(R.id.iv_back);
        backImageView.setOnClickListener(onBackClickListener);
    }

    public void startActivityByRightTransferAnim(Intent intent) {
        startActivity(intent);
        // overridePendingTransition must follow startActivity directly to apply to that launch;
        // the new screen slides in from the right.
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    public void forceFinish(boolean isRightTransferAnim) {
        // super.finish() runs QXActivity's finish directly, so any finish() override in a subclass
        // is skipped; the optional animation plays the launch slide in reverse.
        super.finish();
        if (isRightTransferAnim) {
            overridePendingTransition(R.anim.in_from_left,R.anim.out_to_right);
        }
    }

    public Uri saveImg(Bitmap bitmap){
        // The current millisecond time makes repeated saves get different names; the name carries
        // no extension even though the MIME type is png.
        String name = "specially" + System.currentTimeMillis();
        Uri uri = null;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q){
            File emptyFile = getEmptyFile(name);
            if (emptyFile == null) {
                return null;
            }
            // Legacy path: the file is written first, then a MediaStore row is inserted that
            // points at its absolute path through the DATA column.
            Utils.saveBitmap(bitmap, emptyFile.getPath());
            ContentValues values = new ContentValues();
            values.put( MediaStore.Images.ImageColumns.DATA, emptyFile.getAbsolutePath());
            values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/png");
            uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            // The scan broadcast asks the media scanner to index the new file so galleries can see
            // it.
            Intent scannerIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            scannerIntent.setData(uri);
            sendBroadcast(scannerIntent);
        }else {
            // The row is created first, and BitmapUtils then writes the pixels through the
            // returned Uri.
            uri = getInsertImgUri(name, "png");
            BitmapUtils.saveBitmap(bitmap,uri);
            MediaStoreUtils.updateUri(uri);
        }

        // May be null if the MediaStore insert fails or, below Android 10, there is no picture
        // directory.
        return uri;
    }

    public static Uri getInsertImgUri(String title, String imgType) {
        // The application context from MyApp lets this run from a static call without an Activity.
        ContentResolver resolver = MyApp.getContext().getContentResolver();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, title);
        values.put(MediaStore.Images.Media.DESCRIPTION, title);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/" + imgType);
        // RELATIVE_PATH exists only from Android 10 (API 29), which is why saveImg calls this only
        // on that branch.
        values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
        Uri external = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        return resolver.insert(external, values);
    }

    /**
     * Gives a File inside the external picture directory without creating it on disk; the result
     * is null when that directory is null or missing.
     */
    public static File getEmptyFile(String name) {
        File picDir = Utils.getExternalPic();
        File file = null;
        if (picDir != null && picDir.exists()) {
            file = new File(picDir, name );
        }
        return file;
    }
}
