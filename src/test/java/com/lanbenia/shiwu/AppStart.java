/*
 * Starts a local config server process, points AppConfig at it, and runs LauncherActivity from the
 * package's launch intent. It waits for the activity the launcher starts and builds that as
 * MainActivity. The decor view is then laid out at 1080x1920, its visible non-empty texts are
 * printed depth first, and it is drawn into a PNG. The server is stopped in finally, even when a
 * step throws.
 */
package com.lanbenia.shiwu;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.draveto.module.smartapp.base.AppConfig;
import com.lanbenia.shiwu.testing.StubServers;
import com.lanbenia.shiwu.testing.Waits;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileOutputStream;

/**
 * Not a test: the README's start command. Starts the app from its launcher in Robolectric with the
 * remote-config stand-in, prints the texts the main screen shows and saves it as
 * target/main-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        Process configServer = StubServers.startConfigServer();
        try {
            // Set before the launcher runs, so that its config fetch goes to the local server.
            AppConfig.getAppConfig().remoteConfigUrl = StubServers.REMOTE_CONFIG_URL;
            Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
            Robolectric.buildActivity(LauncherActivity.class, launcher).setup();
            Intent[] next = new Intent[1];
            // A lambda cannot assign a local variable, so the started intent is stored in an array
            // element as the poll runs.
            Waits.until(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
            MainActivity main = Robolectric.buildActivity(MainActivity.class, next[0]).setup().get();
            Waits.until(() -> true);

            View root = main.getWindow().getDecorView();
            // Measured with EXACTLY specs and laid out at the bitmap's size, so the drawing fills
            // the 1080x1920 bitmap.
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 1920);
            System.out.println("Main screen (" + main.getClass().getSimpleName() + ") shows:");
            printTexts(root);
            Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
                // PNG is lossless, so the quality value of 100 has no effect on the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Saved target/main-screen.png");
        } finally {
            StubServers.stop(configServer);
        }
    }

    private static void printTexts(View view) {
        // A hidden view is skipped together with its whole subtree, whether it is INVISIBLE or
        // GONE.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // TextViews with empty text are not printed.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
