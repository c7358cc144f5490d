package com.lanbenia.shiwu.testing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;

import com.lanbenia.shiwu.ui.dialog.AiselectImgDialog;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

/** The photo/camera choice dialog and the image pickers, answered as the user and the picker do. */
public final class Pickers {

    private Pickers() {
    }

    /** Clicks a choice of the shown AiselectImgDialog and builds the result screen it starts. */
    public static <T extends Activity> T choose(Activity from, int choice, Class<T> screen) {
        shadowOf(from.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof AiselectImgDialog);
        dialog.findViewById(choice).performClick();
        Intent started = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(screen, started).setup().get();
    }

    /** Answers the picker the screen opened last; returns its request code. */
    public static int answer(Activity screen, Class<?> picker, Intent result) {
        ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(picker.getName(), request.intent.getComponent().getClassName());
        shadowOf(screen).receiveResult(request.intent, Activity.RESULT_OK, result);
        return request.requestCode;
    }

    /** What the album picker answers for one chosen picture. */
    public static Intent album(String path) {
        return new Intent().putStringArrayListExtra("result", new ArrayList<>(Collections.singletonList(path)));
    }

    /** Saves a picture in the app's pictures folder, as a photo on the device; its path. */
    public static String save(Bitmap bitmap, String name, Bitmap.CompressFormat format) throws IOException {
        File file = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_PICTURES), name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(format, 100, out);
        }
        return file.getAbsolutePath();
    }
}
