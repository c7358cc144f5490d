/*
 * Runs the app's OkHttp wrapper against an in-process HTTP server on port 80. The server records,
 * per path, the last request's body and headers and a hit count, and answers with a small JSON
 * body carrying status_code 200. Special paths give a body without the code, plain text,
 * Set-Cookie headers or PNG bytes. The tests use the shared singleton for asynchronous posts and
 * gets, multipart upload, synchronous posts, image loading from a disk cache, dropping answers for
 * a finishing activity and storing cookies in SmartPref. The server starts once before all tests
 * and stops after them, and seen and hits persist across tests.
 */
package com.lanbenia.shiwu.utils.okhttp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.util.Pair;

import com.lanbenia.shiwu.pref.SmartPref;
import com.lanbenia.shiwu.testing.Toasts;
import com.lanbenia.shiwu.testing.Waits;
import com.lanbenia.shiwu.utils.MyCallBack;
import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/** Against a local server on port 80, which api.example resolves to in the test JVM. */
@RunWith(RobolectricTestRunner.class)
public class OkHttpManagerTest {

    private static final String BASE = "http://127.0.0.1";
    private static final String API = "http://api.example";
    /** Per path: the last request's body, Content-Type, Cookie and X-Token, and the hit count. */
    private static final Map<String, String[]> seen = new ConcurrentHashMap<>();
    private static final Map<String, Integer> hits = new ConcurrentHashMap<>();
    /**
     * PNG bytes served for /img, set by the image test before it requests them; volatile because
     * the server's pool threads read the value.
     */
    private static volatile byte[] png;
    private static HttpServer server;

    /**
     * The wrapper is a process-wide singleton, so any state it holds carries over between tests,
     * which is why each test uses its own paths.
     */
    private final OkHttpManager http = OkHttpManager.getInstance();

    @BeforeClass
    public static void startServer() throws IOException {
        // Port 80 lets URLs without a port reach this server; URLs with :1 aim at a port expected
        // to refuse, to force connection failures.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            seen.put(path, new String[]{
                    new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8),
                    exchange.getRequestHeaders().getFirst("Content-Type"),
                    exchange.getRequestHeaders().getFirst("Cookie"),
                    exchange.getRequestHeaders().getFirst("X-Token")});
            hits.merge(path, 1, Integer::sum);
            String text = "{\"status_code\":200,\"path\":\"" + path + "\"}";
            if (path.equals("/nocode")) {
                text = "{\"a\":1}";
            } else if (path.equals("/notjson")) {
                text = "hello world";
            } else if (path.startsWith("/cookie")) {
                // /cookie sets sid and /cookie2, which also matches the prefix, sets lang, so the
                // cookie test can check that a second cookie is added alongside the first.
                exchange.getResponseHeaders().add("Set-Cookie", path.equals("/cookie") ? "sid=abc123; Path=/" : "lang=zh; Path=/");
            }
            // The /img body is whatever png holds at request time; other paths send the UTF-8
            // text, and its exact byte length becomes the Content-Length.
            byte[] out = path.equals("/img") ? png : text.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, out.length);
            try (OutputStream body = exchange.getResponseBody()) {
                body.write(out);
            }
        });
        server.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
    }

    /**
     * Records a callback's outcome and the thread it ran on. The fields are volatile because the
     * delivering thread writes them and the test thread polls done.
     */
    static class Answer implements Callback {
        volatile boolean done;
        volatile String body;
        volatile IOException failure;
        volatile Thread thread;

        @Override
        public void onFailure(Call call, IOException e) {
            failure = e;
            thread = Thread.currentThread();
            done = true;
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            // The body is read inside the callback while the response is still open.
            body = response.body().string();
            thread = Thread.currentThread();
            done = true;
        }
    }

    private static Answer await(Answer answer) {
        Waits.until(() -> answer.done);
        return answer;
    }

    @Test
    public void postSendsTheFormWithVersionToTheApiServerAndAnswersOnTheMainThread() {
        Answer api = new Answer();
        // The map form targets the API host and the Pair form another host, so the bodies asserted
        // below show v=201 appended only to the API request.
        http.post(API + "/form", Collections.singletonMap("a", "1"), api);
        Answer other = new Answer();
        http.post(BASE + "/plain", new Pair<>("k", "x"), other);
        await(api);
        await(other);
        assertSame(Looper.getMainLooper().getThread(), api.thread);
        assertEquals("{\"status_code\":200,\"path\":\"/form\"}", api.body);
        assertEquals("a=1&v=201", seen.get("/form")[0]);
        assertEquals("k=x", seen.get("/plain")[0]);
    }

    @Test
    public void unusableBodiesAndConnectionFailuresReachOnFailureWithAToast() {
        // Both paths answer HTTP 200, so the failure must come from the wrapper rejecting the
        // content: /nocode lacks status_code and /notjson is not JSON.
        for (String path : new String[]{"/nocode", "/notjson"}) {
            Answer answer = new Answer();
            http.post(BASE + path, answer);
            assertNotNull(path, await(answer).failure);
            assertEquals("网络数据异常", Toasts.latestText());
        }
        Answer refused = new Answer();
        // A refused connection is expected to give a different toast from the content failures
        // above.
        http.post(BASE + ":1/form", refused);
        assertNotNull(await(refused).failure);
        assertEquals("网络异常", Toasts.latestText());
    }

    @Test
    public void getAndPostFile() throws IOException {
        // The double-brace initializer issues the request from inside the anonymous Answer, which
        // is both the callback and what await waits on.
        Answer got = await(new Answer() {{
            http.get(null, BASE + "/get?q=1", this);
        }});
        assertEquals("{\"status_code\":200,\"path\":\"/get\"}", got.body);

        File file = File.createTempFile("memo", ".amr");
        Files.write(file.toPath(), "voice-bytes".getBytes(StandardCharsets.UTF_8));
        Answer sent = new Answer();
        http.postFile(null, API + "/upload", file, sent);
        assertNotNull(await(sent).body);
        String[] upload = seen.get("/upload");
        assertTrue(upload[1].startsWith("multipart/form-data"));
        assertTrue(upload[0], upload[0].contains("name=\"voice_file\"; filename=\"" + file.getName() + "\""));
        assertTrue(upload[0].contains("voice-bytes"));
        // With CRLF shown as '|', the v part's header Content-Length: 3, a blank line, then the
        // three bytes 201 show the version field is added to uploads to the API host.
        assertTrue(upload[0].replace("\r\n", "|").contains("name=\"v\"|Content-Length: 3||201"));
    }

    @Test
    public void syncPostsCheckTheJsonUnlessGivenHeaders() throws IOException {
        Response json = http.postJsonBySync(BASE + "/json", "{\"n\":1}");
        assertEquals("{\"status_code\":200,\"path\":\"/json\"}", json.body().string());
        assertEquals("{\"n\":1}", seen.get("/json")[0]);
        assertTrue(seen.get("/json")[1].startsWith("application/json"));
        // A 200 answer whose body is not JSON yields null rather than a Response.
        assertNull(http.postJsonBySync(BASE + "/notjson", "{}"));

        assertNull(http.postBySync(BASE + "/notjson"));
        assertNull(http.postBySync(BASE + ":1/form"));
        // When headers are given, the body comes back unchecked, so plain text is returned, and
        // the X-Token header and the form field reach the server as given.
        Response raw = http.postBySync(BASE + "/notjson", Collections.singletonMap("X-Token", "t1"),
                Collections.singletonMap("a", "1"));
        assertEquals("hello world", raw.body().string());
        assertEquals("t1", seen.get("/notjson")[3]);
        assertEquals("a=1", seen.get("/notjson")[0]);
    }

    @Test
    public void loadImageDecodesThenServesFromTheDiskCache() {
        Bitmap source = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.RED);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        source.compress(Bitmap.CompressFormat.PNG, 100, bytes);
        png = bytes.toByteArray();
        // A unique query each run keeps the first load from being answered by an image cached in
        // an earlier run.
        String url = BASE + "/img?n=" + System.nanoTime();
        Bitmap[] loaded = new Bitmap[2];
        http.loadImage(null, url, new MyCallBack<Bitmap>() {
            @Override
            public void onSuccess(Bitmap obj) {
                loaded[0] = obj;
            }
        });
        Waits.until(() -> loaded[0] != null);
        // Pixel (3, 2) is the bottom-right corner of the 4 by 3 red image, so a correct decode
        // keeps its colour.
        assertEquals(Color.RED, loaded[0].getPixel(3, 2));
        http.loadImage(null, url, new MyCallBack<Bitmap>() {
            @Override
            public void onSuccess(Bitmap obj) {
                loaded[1] = obj;
            }
        });
        // Read without waiting, so the second load must answer synchronously from the cache, and a
        // single hit on /img shows that no second request was sent.
        assertEquals(4, loaded[1].getWidth());
        assertEquals(1, (int) hits.get("/img"));
    }

    @Test
    public void answerForAFinishingActivityIsDropped() {
        Activity gone = Robolectric.buildActivity(Activity.class).setup().get();
        gone.finish();
        Answer dropped = new Answer();
        http.post(gone, BASE + "/dropped", dropped);
        Answer live = new Answer();
        http.post(Robolectric.buildActivity(Activity.class).setup().get(), BASE + "/live", live);
        await(live);
        // a call leaves the dispatcher only after its callback returned, so anything it posted is queued
        Waits.until(() -> hits.containsKey("/dropped") && http.getClient().dispatcher().runningCallsCount() == 0);
        Waits.until(() -> true);
        assertFalse(dropped.done);
        // the dropped answer was closed, so no connection stays taken
        assertEquals(http.getClient().connectionPool().connectionCount(), http.getClient().connectionPool().idleConnectionCount());
    }

    @Test
    public void cookiesAreKeptInSmartPref() {
        // Clears the stored cookie first, so cookies stored by earlier tests cannot be sent on
        // these requests.
        SmartPref.put(SmartPref.KEY_COOKIE, "");
        await(new Answer() {{
            http.get(null, BASE + "/cookie", this);
        }});
        assertTrue(SmartPref.getSPUtils().getString(SmartPref.KEY_COOKIE).contains("abc123"));
        await(new Answer() {{
            http.post(BASE + "/after", this);
        }});
        // The stored cookie goes out as just name=value, without the Path attribute.
        assertEquals("sid=abc123", seen.get("/after")[2]);

        // a later answer setting another cookie keeps the first
        await(new Answer() {{
            http.get(null, BASE + "/cookie2", this);
        }});
        await(new Answer() {{
            http.post(BASE + "/after2", this);
        }});
        // Both cookies are sent in the order they were received, joined by "; ".
        assertEquals("sid=abc123; lang=zh", seen.get("/after2")[2]);
    }
}
