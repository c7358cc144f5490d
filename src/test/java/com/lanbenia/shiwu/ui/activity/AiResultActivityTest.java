/*
 * Runs the recognition result screen under Robolectric against the image service process that
 * StubServers starts once for the class. Most tests reach AiResultActivity from a grid cell and
 * the photo/camera dialog, answer the picker with a saved solid-colour picture, then poll until
 * the name text is filled. Others open the screen by intent or call the recognition helpers
 * directly. The checks cover the shown text, the shown photo's size, the analytics events, back
 * presses, and the access token cached in CacheDiskUtils under TOKEN_KEY. Failed or retried calls
 * must drop, keep or refill that token.
 */
package com.lanbenia.shiwu.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.exifinterface.media.ExifInterface;

import com.blankj.utilcode.util.CacheDiskUtils;
import com.draveto.module.smartanalytics.AnalyticsConfig;
import com.draveto.module.smartanalytics.SmartAnalytics;
import com.draveto.module.smartanalytics.umeng.Umeng;
import com.lanbenia.shiwu.AiTypeActivity;
import com.lanbenia.shiwu.MainActivity;
import com.lanbenia.shiwu.R;
import com.lanbenia.shiwu.ai.BaiduAiUtils;
import com.lanbenia.shiwu.ai.model.ai.AiResult;
import com.lanbenia.shiwu.ai.model.ai.AnimalResult;
import com.lanbenia.shiwu.ai.utils.BaiduAiResult;
import com.lanbenia.shiwu.data.model.AiType;
import com.lanbenia.shiwu.testing.Fixtures;
import com.lanbenia.shiwu.testing.Pickers;
import com.lanbenia.shiwu.testing.StubServers;
import com.lanbenia.shiwu.testing.Waits;
import com.yuyh.library.imgsel.ui.ISCameraActivity;
import com.yuyh.library.imgsel.ui.ISListActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AiResultActivityTest {

    /**
     * The cache key the tests seed and read. Putting a token here that the service rejects drives
     * the screen's failure path.
     */
    private static final String TOKEN_KEY = "cache_key_baidu_ai_token";

    /** Umeng that notes each event it sends. */
    public static class RecordingUmeng extends Umeng {
        /**
         * Static so the test can read the events without a reference to the Umeng instance in use.
         * The list outlives each test, so the events test clears it before opening any screen.
         */
        static final List<String> events = new ArrayList<>();

        @Override
        public void logEvent(String event) {
            events.add(event);
            // Still forwards to Umeng, so recording does not change what gets logged.
            super.logEvent(event);
        }
    }
    /**
     * Shared by every test in the class. It is set in startServers and destroyed in stopServers.
     */
    private static Process imageService;

    @BeforeClass
    public static void startServers() {
        // StubServers.start blocks until port 443 accepts a connection or 60 s pass. If the port
        // never opens, it throws IllegalStateException.
        imageService = StubServers.startImageService();
    }

    @AfterClass
    public static void stopServers() throws InterruptedException {
        // stop skips null, so a server that failed to start does not raise a second error here.
        StubServers.stop(imageService);
    }

    /** A solid-colour photo on the device. */
    private static String picture(int color, int width, int height, Bitmap.CompressFormat format) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        // The file name depends only on the format, so each call overwrites the previous picture
        // of the same format.
        return Pickers.save(bitmap, format == Bitmap.CompressFormat.PNG ? "photo.png" : "photo.jpg", format);
    }

    private static String picture(int color) throws IOException {
        // An 80 x 60 PNG, for tests where only the colour matters to the answer.
        return picture(color, 80, 60, Bitmap.CompressFormat.PNG);
    }

    private static Bitmap shownPhoto(AiResultActivity screen) {
        // Casts the drawable of R.id.img to BitmapDrawable, so the screen must have set a bitmap
        // there, or this throws.
        return ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.img)).getDrawable()).getBitmap();
    }

    private static GridView grid(MainActivity main, String tab) {
        // findFragmentByTag finds a tab only after it has been shown. Tests that use tab1 first
        // click its tab and idle the looper.
        return main.getSupportFragmentManager().findFragmentByTag(tab).requireView().findViewById(R.id.grid_view);
    }

    private static AiResultActivity choose(Activity host, int choice) {
        return Pickers.choose(host, choice, AiResultActivity.class);
    }

    /** Answers the picker the screen opened and waits for the text it shows. */
    private static String pick(AiResultActivity screen, Class<?> picker, Intent answer) {
        // Pickers.answer asserts that the screen's last activity-for-result is this picker before
        // delivering RESULT_OK with the answer.
        Pickers.answer(screen, picker, answer);
        TextView name = screen.findViewById(R.id.name);
        // The result arrives after the main thread returns, so this polls until the name holds any
        // text. A failure text ends the wait as well.
        Waits.until(() -> name.length() > 0);
        return name.getText().toString();
    }

    @Test
    public void mainScreenAnimalFromTheAlbumShowsThePhotoAndTheNameItsColourGives() throws IOException {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        GridView grid = grid(main, "tab0");
        grid.performItemClick(null, 0, 0);

        AiResultActivity screen = choose(main, R.id.select_photo);
        // 1024 x 768 exceeds 512 x 512. Scaling by 512 / 1024 = 0.5 gives 512 x 384, the size
        // asserted below.
        String photo = picture(Color.RED, 1024, 768, Bitmap.CompressFormat.PNG);
        assertEquals("红狐\n可信度：99%", pick(screen, ISListActivity.class, Pickers.album(photo)));
        // the photo is shown as uploaded: scaled to fit 512 x 512
        Bitmap shown = shownPhoto(screen);
        assertEquals(512, shown.getWidth());
        assertEquals(384, shown.getHeight());
    }

    @Test
    public void eachRecognitionCellAndItsRetryLogTheirOwnEvent() {
        AnalyticsConfig config = new AnalyticsConfig();
        config.refClass = RecordingUmeng.class;
        SmartAnalytics.config(config);
        RecordingUmeng.events.clear();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        GridView grid = grid(main, "tab0");
        AiResultActivity screen = null;
        // Cells 0 to 4 alternate the photo and camera choices. The expected list still has one
        // event per cell, so the event follows the cell, not the choice. Only the fifth screen is
        // kept.
        for (int cell = 0; cell < 5; cell++) {
            grid.performItemClick(null, cell, cell);
            screen = choose(main, cell % 2 == 0 ? R.id.select_photo : R.id.select_camera);
        }
        // Retry on the fifth cell's screen adds that cell's event with an _again suffix.
        screen.findViewById(R.id.retry).performClick();
        assertEquals(Arrays.asList("um_event_discern_dongwu", "um_event_discern_zhiwu", "um_event_discern_guoshu",
                "um_event_discern_hongjiu", "um_event_discern_caipin", "um_event_discern_caipin_again"), RecordingUmeng.events);
    }

    @Test
    public void resultScreensOfTheRecognitionAndEnhanceGridsCloseOnOneBackPress() {
        // Stores a rate_config entry for the exit position with max_times 1. The back presses
        // below must still finish only the result screens.
        Fixtures.remoteParam("rate_config", "{\"position_list\":[{\"position\":\"rate_condition_exit_app\",\"max_times\":1}]}");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        GridView grid = grid(main, "tab0");
        grid.performItemClick(null, 1, 1);
        Activity result = choose(main, R.id.select_photo);
        result.onBackPressed();
        assertTrue(result.isFinishing());

        main.findViewById(R.id.tab_stronger).performClick();
        // Idling lets the tab switch commit, so findFragmentByTag can find tab1.
        shadowOf(main.getMainLooper()).idle();
        grid = grid(main, "tab1");
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        result = Pickers.choose(main, R.id.select_photo, StrongerResultActivity.class);
        result.onBackPressed();
        assertTrue(result.isFinishing());
        // The back press on the result screen must not reach MainActivity.
        assertFalse(main.isFinishing());
    }

    @Test
    public void typeScreenRedwineFromTheCameraShowsTheWine() throws IOException {
        AiTypeActivity types = Robolectric.buildActivity(AiTypeActivity.class).setup().get();
        GridView grid = types.findViewById(R.id.grid_view);
        grid.performItemClick(null, 3, 3);

        AiResultActivity screen = choose(types, R.id.select_camera);
        // a camera photo taken on its side, as its EXIF orientation says
        String photo = picture(Color.BLUE, 120, 80, Bitmap.CompressFormat.JPEG);
        ExifInterface exif = new ExifInterface(photo);
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        // The camera picker answers with a single path string in the result extra, unlike the
        // album's string list.
        String text = pick(screen, ISCameraActivity.class, new Intent().putExtra("result", photo));
        // Passing the text as the message prints the whole result when the prefix check fails.
        assertTrue(text, text.startsWith("西拉干红葡萄酒\nShiraz\n国家：澳大利亚"));
        // The picture was saved 120 wide and 80 high. With ROTATE_90 it is shown 80 wide and 120
        // high, so the screen applies the EXIF orientation.
        assertEquals(80, shownPhoto(screen).getWidth());
        assertEquals(120, shownPhoto(screen).getHeight());
    }

    @Test
    public void expiredTokenEndsInTheFailureTextAndRetryFetchesANewOne() throws IOException {
        // Seeds a token the service rejects. The first recognition must then fail and clear it.
        CacheDiskUtils.getInstance().put(TOKEN_KEY, "24.stale");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AiResultActivity.class)
                .putExtra(AiResultActivity.EXTRA_AI_TYPE, AiType.Plant.ID);
        AiResultActivity screen = Robolectric.buildActivity(AiResultActivity.class, intent).setup().get();
        String path = picture(Color.GREEN);
        assertEquals("图片识别失败", pick(screen, ISListActivity.class, Pickers.album(path)));
        // The failed call removed the cached token, so the retry must fetch a new one.
        assertNull(CacheDiskUtils.getInstance().getString(TOKEN_KEY));

        screen.findViewById(R.id.retry).performClick();
        // Retry shows the photo/camera dialog again on this screen, and choosing starts a new
        // AiResultActivity.
        AiResultActivity again = choose(screen, R.id.select_photo);
        assertEquals("绿萝\n可信度：99%", pick(again, ISListActivity.class, Pickers.album(path)));
        String fresh = CacheDiskUtils.getInstance().getString(TOKEN_KEY);
        assertNotNull(fresh);
        // The fresh token differs from the seeded value, so it was fetched again, not read back
        // from the cache.
        assertNotEquals("24.stale", fresh);
    }

    @Test
    public void errorAnswerGivesNoResultAndKeepsTheToken() throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        String path = picture(Color.RED);
        // Calls dishIdentify directly, without a screen. This caches a working token, which the
        // failing call below must leave in place.
        assertEquals("红烧肉\n可信度：99%\n热量：470 千卡/100克", BaiduAiUtils.dishIdentify(app, path).getImgDesc());
        String token = CacheDiskUtils.getInstance().getString(TOKEN_KEY);
        // the extra form fields replace the uploaded image, so the service answers "image format error"
        assertNull(new BaiduAiResult<AiResult, AnimalResult>().identify(AnimalResult.class, AiResult.class, app, path,
                "https://aip.baidubce.com/rest/2.0/image-classify/v1/animal", 512, 512, Collections.singletonMap("image", "")));
        // An error answer yields null but keeps the token, unlike the rejected-token case, which
        // clears it.
        assertEquals(token, CacheDiskUtils.getInstance().getString(TOKEN_KEY));
    }
}
