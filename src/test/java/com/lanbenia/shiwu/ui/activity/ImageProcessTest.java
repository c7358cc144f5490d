/*
 * Runs the enhancement and effect result screens under Robolectric against the image service
 * process started once for the class. Each test reaches StrongerResultActivity or
 * SpeciallyResultActivity through a tab grid and the photo dialog, or directly by intent. It
 * answers the album picker with a two-tone grey PNG, then waits until btn_container turns visible
 * before reading pixels of the shown bitmap. Saving and sharing are checked through the insert
 * statements of ShadowContentResolver and the intent inside the share chooser. The pre-Q share
 * path is forced by lowering SDK_INT and unregistering the media store provider for one call.
 */
package com.lanbenia.shiwu.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.CacheDiskUtils;
import com.lanbenia.shiwu.AiTypeActivity;
import com.lanbenia.shiwu.MainActivity;
import com.lanbenia.shiwu.R;
import com.lanbenia.shiwu.data.model.StrongerType;
import com.lanbenia.shiwu.testing.Pickers;
import com.lanbenia.shiwu.testing.StubServers;
import com.lanbenia.shiwu.testing.Waits;
import com.yuyh.library.imgsel.ui.ISListActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/** Photo enhancement and photo effects: grid -> picker -> result screen, save, share, failure, retry. */
@RunWith(RobolectricTestRunner.class)
public class ImageProcessTest {

    /**
     * Shared by all tests. startServers runs once before them and stopServers once after.
     */
    private static Process imageService;

    @BeforeClass
    public static void startServers() {
        // Blocks until port 443 accepts a connection or 60 s pass, throwing if the service never
        // listens.
        imageService = StubServers.startImageService();
    }

    @AfterClass
    public static void stopServers() throws InterruptedException {
        StubServers.stop(imageService);
    }

    /** A 40x20 PNG whose left half is grey `left` and right half grey `right`. */
    private static String picture(int left, int right) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 40; x++) {
            // Columns 0 to 19 get left and columns 20 to 39 get right. So pixel (5, 10) samples
            // the left grey and (35, 10) the right grey.
            int g = x < 20 ? left : right;
            for (int y = 0; y < 20; y++) {
                bitmap.setPixel(x, y, Color.rgb(g, g, g));
            }
        }
        // The file name carries both greys, so different tones get different files, while repeat
        // calls with the same tones overwrite one file.
        return Pickers.save(bitmap, "pick" + left + "_" + right + ".png", Bitmap.CompressFormat.PNG);
    }

    private static void clickGrid(GridView grid, int position) {
        // Clicks with a real item view from the adapter, then idles so the work the click posts
        // has run before the caller looks for the dialog.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        shadowOf(grid.getContext().getMainLooper()).idle();
    }

    private static <T extends Activity> T choosePhoto(Activity from, Class<T> expected) {
        return Pickers.choose(from, R.id.select_photo, expected);
    }

    /** Answers the picker the result screen opened with `path` and waits for the result. */
    private static void pick(Activity activity, String path) {
        answerPicker(activity, path);
        // btn_container becomes visible once processing ends, whether it succeeded or failed, as
        // the failure test shows.
        Waits.until(() -> activity.findViewById(R.id.btn_container).getVisibility() == View.VISIBLE);
    }

    private static void answerPicker(Activity activity, String path) {
        // Every result screen here must open the album picker with request code 2. Any other
        // picker or code fails the assert.
        assertEquals(2, Pickers.answer(activity, ISListActivity.class, Pickers.album(path)));
    }

    private static Bitmap shown(Activity activity) {
        Drawable d = ((ImageView) activity.findViewById(R.id.img)).getDrawable();
        // Returns null rather than throwing when no bitmap is shown, so callers can assert on it.
        return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
    }

    private static Intent sharedIntent(Activity activity) {
        activity.findViewById(R.id.btn_share).performClick();
        // Share starts a chooser. The ACTION_SEND intent wrapped in it is what the callers check.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    private static StrongerResultActivity strongerResult(int typeId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StrongerResultActivity.class)
                .putExtra("EXTRA_IMG_SELECT_TYPE", 0).putExtra("EXTRA_AI_TYPE", typeId);
        return Robolectric.buildActivity(StrongerResultActivity.class, intent).setup().get();
    }

    @Test
    public void contrastEnhanceFromTheGridShowsTheStretchedPicture() throws IOException {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_stronger).performClick();
        shadowOf(main.getMainLooper()).idle();
        View tab = main.getSupportFragmentManager().findFragmentByTag("tab1").requireView();
        // Position 1 of the enhancement tab is the contrast type, as the title asserted below
        // confirms.
        clickGrid(tab.findViewById(R.id.grid_view), 1);

        StrongerResultActivity result = choosePhoto(main, StrongerResultActivity.class);
        assertEquals("对比度增强结果", ((TextView) result.findViewById(R.id.action_bar_title)).getText().toString());
        pick(result, picture(100, 150));

        // contrast_enhance stretches the luminance range 100..150 to 0..255
        Bitmap out = shown(result);
        assertNotNull(out);
        assertEquals(40, out.getWidth());
        // Pixel (5, 10) lies in the grey-100 half, so its red must fall below 30. Pixel (35, 10)
        // lies in the grey-150 half, so its red must exceed 225.
        assertTrue(Color.red(out.getPixel(5, 10)) < 30);
        assertTrue(Color.red(out.getPixel(35, 10)) > 225);
        assertEquals(View.VISIBLE, result.findViewById(R.id.btn_share).getVisibility());
    }

    @Test
    public void saveThenShareReusesTheOneSavedPicture() throws IOException {
        StrongerResultActivity result = strongerResult(StrongerType.Dehaze.ID);
        pick(result, picture(100, 150));

        // Saving first means the share that follows must reuse that saved image rather than insert
        // another.
        result.findViewById(R.id.save).performClick();
        Intent send = sharedIntent(result);

        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        ShadowContentResolver resolver = shadowOf(result.getContentResolver());
        // A single insert in total shows that share did not save a second copy.
        assertEquals(1, resolver.getInsertStatements().size());
        try (InputStream in = result.getContentResolver().openInputStream(uri)) {
            // The shared uri must decode to exactly the pixels on screen.
            assertTrue(shown(result).sameAs(BitmapFactory.decodeStream(in)));
        }
    }

    @Test
    public void beforeAndroidQShareSavesAFileAndScansIt() throws IOException {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_special).performClick();
        shadowOf(main.getMainLooper()).idle();
        View tab = main.getSupportFragmentManager().findFragmentByTag("tab2").requireView();
        // Position 0 of the effects tab, reached through tab_special and an idle so tab2 exists.
        clickGrid(tab.findViewById(R.id.grid_view), 0);
        SpeciallyResultActivity result = choosePhoto(main, SpeciallyResultActivity.class);
        pick(result, picture(128, 128));
        // colourize maps grey 128 onto the sepia gradient (20,10,0)..(255,235,190)
        int p = shown(result).getPixel(20, 10);
        // 128 / 255 is about 0.502. Red is 20 + 0.502 * 235 ≈ 138 and blue is 0 + 0.502 * 190 ≈
        // 95, each checked within 3.
        assertEquals(138, Color.red(p), 3);
        assertEquals(95, Color.blue(p), 3);

        // Robolectric here has only SDK 35, so the pre-Q branch runs with SDK_INT set back to 28
        int sdk = Build.VERSION.SDK_INT;
        // and without Robolectric's media store, which follows Q+ rules (it refuses a _data column)
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.P);
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, null);
        Intent send;
        try {
            send = sharedIntent(result);
        } finally {
            // Restored in finally, so a failing share does not leave SDK_INT at 28 for later tests
            // in the same JVM.
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        ShadowContentResolver resolver = shadowOf(result.getContentResolver());
        // Before Q the image is still recorded by one insert, whose _data column holds the file
        // path read below.
        assertEquals(1, resolver.getInsertStatements().size());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertNotNull(uri);
        String path = resolver.getInsertStatements().get(0).getContentValues().getAsString(MediaStore.Images.ImageColumns.DATA);
        try (InputStream in = new FileInputStream(path)) {
            assertTrue(shown(result).sameAs(BitmapFactory.decodeStream(in)));
        }
        // The first broadcast sent must be the media scan, carrying the same uri as the share.
        Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(uri, scan.getData());
    }

    @Test
    public void styleTransferFromTheAiScreenSendsTheChosenStyle() throws IOException {
        AiTypeActivity ai = Robolectric.buildActivity(AiTypeActivity.class).setup().get();
        // This button starts SpecialImageActivity. The test builds that screen from the captured
        // intent.
        ai.findViewById(R.id.specially).performClick();
        Intent next = shadowOf(ai).getNextStartedActivity();
        assertEquals(SpecialImageActivity.class.getName(), next.getComponent().getClassName());
        SpecialImageActivity special = Robolectric.buildActivity(SpecialImageActivity.class, next).setup().get();
        // Position 1 of the effects grid is style transfer, which asks for a style before
        // processing.
        clickGrid(special.findViewById(R.id.grid_view), 1);
        SpeciallyResultActivity result = choosePhoto(special, SpeciallyResultActivity.class);

        answerPicker(result, picture(128, 128));
        // The container stays INVISIBLE after the pick, because processing waits for a style from
        // the dialog.
        assertEquals(View.INVISIBLE, result.findViewById(R.id.btn_container).getVisibility());
        Dialog styles = ShadowDialog.getLatestDialog();
        assertTrue(styles.isShowing());
        styles.findViewById(R.id.select_scream).performClick();
        // Processing starts only after the style click, so the wait is here rather than inside
        // pick.
        Waits.until(() -> result.findViewById(R.id.btn_container).getVisibility() == View.VISIBLE);

        // "scream" maps grey 128 onto the gradient (30,30,80)..(250,140,40)
        int p = shown(result).getPixel(20, 10);
        // With t ≈ 0.502: red 30 + t * 220 ≈ 140, green 30 + t * 110 ≈ 85, blue 80 - t * 40 ≈ 60,
        // each within 3.
        assertEquals(140, Color.red(p), 3);
        assertEquals(85, Color.green(p), 3);
        assertEquals(60, Color.blue(p), 3);

        // The ai button closes the effects screen.
        special.findViewById(R.id.ai).performClick();
        assertTrue(special.isFinishing());
    }

    @Test
    public void failureShowsTheMessageHidesShareAndRetryStartsOver() throws IOException {
        // a token the service does not know: it answers 110 and the app drops its cached token
        CacheDiskUtils.getInstance().put("cache_key_baidu_ai_token", "24.unknown");
        String path = picture(100, 150);
        StrongerResultActivity failed = strongerResult(StrongerType.DefinitionEnhance.ID);
        pick(failed, path);

        assertEquals("图片处理失败", ((TextView) failed.findViewById(R.id.name)).getText().toString());
        // Share is GONE on failure, so it takes no space, not just hidden.
        assertEquals(View.GONE, failed.findViewById(R.id.btn_share).getVisibility());
        // The rejected token has been dropped, so the retry has to fetch a new one.
        assertNull(CacheDiskUtils.getInstance().getString("cache_key_baidu_ai_token"));

        // Retry shows the photo dialog again. The new screen keeps the clarity type, as its title
        // shows.
        failed.findViewById(R.id.retry).performClick();
        StrongerResultActivity again = choosePhoto(failed, StrongerResultActivity.class);
        assertEquals("清晰度增强结果", ((TextView) again.findViewById(R.id.action_bar_title)).getText().toString());
        // The same file now succeeds, so the earlier failure came from the token, not the picture.
        pick(again, path);
        assertNotNull(shown(again));
        assertEquals(View.VISIBLE, again.findViewById(R.id.btn_share).getVisibility());
    }
}
