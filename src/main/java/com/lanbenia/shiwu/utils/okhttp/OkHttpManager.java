/*
 * Sends form posts, file uploads, JSON posts and GETs through one lazily built OkHttp client,
 * which stores cookies in preferences as JSON. Asynchronous calls are wrapped in CallBackWithUi,
 * so responses for a finishing or collected activity are dropped. For form, GET and file calls,
 * checkResultJson then requires a JSON object body with a status_code before the caller's Callback
 * runs on the main thread through the shared handler; a failed check becomes onFailure with a
 * toast. Synchronous variants run the same check but return null instead. Requests whose url
 * contains one fixed API host get an extra "v" field holding the app's version code.
 */
package com.lanbenia.shiwu.utils.okhttp;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Pair;

import com.blankj.utilcode.util.CacheDiskUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.Utils;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.lanbenia.shiwu.Common;
import com.lanbenia.shiwu.pref.SmartPref;
import com.lanbenia.shiwu.utils.GsonUtil;
import com.lanbenia.shiwu.utils.MyCallBack;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import okio.Buffer;
import okio.BufferedSource;

@SuppressWarnings("unused")
public class OkHttpManager {

  private OkHttpManager() {
  }

  /**
   * Its static fields are created on first use of getInstance, getMainHandler or getFixedPool, and
   * JVM class initialization makes that happen once even across threads.
   */
  private static class SingletonHolder {
    static OkHttpManager ins = new OkHttpManager();
    static Handler mainHandler = new Handler(Looper.getMainLooper());
    static ExecutorService fixedThreadPool = Executors.newFixedThreadPool(4);
  }

  public static OkHttpManager getInstance() {
    return SingletonHolder.ins;
  }

  public void post(String url, Callback callback) {
    post(url, Collections.<String, String>emptyMap(), callback);
  }

  public void post(Activity activity, String url, Callback callback) {
    post(activity, url, Collections.<String, String>emptyMap(), callback);
  }

  public void post(String url, Pair<String, String> params, Callback callback) {
    post(null, url, params, callback);
  }

  /**
   * A null pair throws NullPointerException at params.first.
   */
  public void post(Activity activity, String url, Pair<String, String> params, Callback callback) {
    Map<String, String> hashMap = new HashMap<>();
    hashMap.put(params.first, params.second);
    post(activity, url, hashMap, callback);
  }

  public void post(String url, Map<String, String> params, final Callback callback) {
    post(null, url, params, callback);
  }

  /**
   * Passing a null activity turns off the activity check, so the response is delivered whatever
   * state the caller's screen is in.
   */
  public void post(Activity activity, String url, Map<String, String> params, final Callback callback) {
    newCallByEnqueue(activity, callback, createRequest(url, params));
  }

  /**
   * Every outcome reaches the caller's callback on the main thread; when callback is null, nothing
   * is posted.
   */
  private void newCallByEnqueue(final Activity activity, final Callback callback, Request request) {
    getClient().newCall(request).enqueue(new CallBackWithUi(activity) {
      @Override
      public void onFailure(final Call call, final IOException e) {
        if (callback != null) {
          getMainHandler().post(new Runnable() {
            @Override
            public void run() {
              ToastUtils.showShort("网络异常");
              callback.onFailure(call, e);
            }
          });
        }
      }

      @Override
      void onResponseWithUi(final Call call, final Response response) throws IOException {
        // Runs on OkHttp's thread and loads the whole body into memory first; because the check
        // reads only a copy of the buffer, callback.onResponse still gets a body it can read from
        // the start.
        if (!checkResultJson(call, response)) {
          if (callback != null) {
            getMainHandler().post(new Runnable() {
              @Override
              public void run() {
                ToastUtils.showShort("网络数据异常");
                // Bad data reaches the caller through onFailure, the same path as a network error,
                // with an empty-message IOException.
                callback.onFailure(call, new IOException(""));
              }
            });
          }
        } else {
          if (callback != null) {
            getMainHandler().post(new Runnable() {
              @Override
              public void run() {
                try {
                  // An IOException thrown while the callback reads the body is turned into
                  // onFailure for the same call.
                  callback.onResponse(call, response);
                } catch (IOException e) {
                  e.printStackTrace();
                  callback.onFailure(call, e);
                }
              }
            });
          }
        }
      }
    });
  }

  /**
   * @return true 数据正常可用
   */
  private boolean checkResultJson(final Call call, Response response) throws IOException {
    // A body that is empty, not JSON, not an object or without status_code gives false. Any
    // status_code value, including 410, still returns true.
    ResponseBody responseBody = response.body();
    if (responseBody == null) {
      return false;
    }
    BufferedSource source = responseBody.source();
    source.request(Long.MAX_VALUE); // Buffer the entire body.
    Buffer buffer = source.getBuffer();
    // source.request(Long.MAX_VALUE) pulls the body up to end of stream into the source's buffer;
    // readString on the clone consumes only the copy, leaving the buffered bytes unread for later
    // consumers.
    Buffer clone = buffer.clone();
    String string = clone.readString(StandardCharsets.UTF_8);
    try {
      if (TextUtils.isEmpty(string)) {
        // An empty body is routed into the catch below, so it is logged and gives false just like
        // a parse error.
        throw new JsonParseException(call.request().url().toString() + "返回为空");
      }
      JsonElement jsonElement = GsonUtil.parseString(string);
      // getAsJsonObject throws for a non-object, and a missing status_code makes get return null
      // so getAsInt throws NullPointerException; both end in the catch.
      int statusCode = jsonElement.getAsJsonObject().get("status_code").getAsInt();

      checkTokenExpired(statusCode);

      return true;
    } catch (Exception e) {
      LogUtils.e("接口数据解析错误:" + call.request().url() + e.getMessage());
      return false;
    }
  }

  /**
   * With an empty params map the form body is empty, or holds only v for the API host.
   */
  private Request createRequest(String url, Map<String, String> params) {

    FormBody.Builder formBuilder;
    formBuilder = getCustomBuilder(url, params);

    return new Request.Builder().url(url).post(formBuilder.build()).build();
  }

  /**
   * Used by postBySync when headers is non-null; Request.Builder.headers replaces all headers on
   * the builder with exactly this set.
   */
  private Request createRequest(String url, Map<String, String> headers, Map<String, String> params) {
    FormBody.Builder formBuilder = getCustomBuilder(url, params);

    return new Request.Builder().url(url)
            .headers(Headers.of(headers))
            .post(formBuilder.build())
            .build();
  }

  /**
   * Caller entries are added first, in the map's iteration order, then the optional version field.
   */
  private FormBody.Builder getCustomBuilder(String url, Map<String, String> params) {
    FormBody.Builder formBuilder;
    formBuilder = new FormBody.Builder();
    if (params != null) {
      for (Map.Entry<String, String> entry : params.entrySet()) {
        //追加表单信息
        formBuilder.add(entry.getKey(), entry.getValue());
      }
    }

    // Matching is by substring anywhere in the url; if a caller already passes v, the form ends up
    // with two v fields.
    if (!TextUtils.isEmpty(url) && url.contains("http://api.example/")) {
      // If the package lookup fails, the field is still sent, with value 0.
      int localVersionCode = 0;
      try {
        PackageManager packageManager = Utils.getApp().getPackageManager();
        PackageInfo packageInfo = packageManager.getPackageInfo(Utils.getApp().getPackageName(), 0);
        localVersionCode = packageInfo.versionCode;
      } catch (PackageManager.NameNotFoundException e) {
        LogUtils.w("NameNotFoundException:" + e.getMessage());
      }
      formBuilder.add("v", localVersionCode + "");
    }
    return formBuilder;
  }

  /**
   * No body and no version field; failures go to the callback directly on OkHttp's thread without
   * a toast, while responses are checked and posted to the main thread as in newCallByEnqueue.
   */
  public void get(Activity activity, String url, final Callback callback) {
    Request request = new Request.Builder().url(url).build();

    getClient().newCall(request).enqueue(new CallBackWithUi(activity) {
      @Override
      public void onFailure(Call call, IOException e) {
        if (callback != null) {
          callback.onFailure(call, e);
        }
      }

      @Override
      void onResponseWithUi(final Call call, final Response response) throws IOException {
        if (!checkResultJson(call, response)) {
          if (callback != null) {
            getMainHandler().post(new Runnable() {
              @Override
              public void run() {
                ToastUtils.showShort("网络数据异常");
                callback.onFailure(call, new IOException(""));
              }
            });
          }
        } else {
          if (callback != null) {
            getMainHandler().post(new Runnable() {
              @Override
              public void run() {
                try {
                  callback.onResponse(call, response);
                } catch (IOException e) {
                  e.printStackTrace();
                  callback.onFailure(call, e);
                }
              }
            });
          }
        }
      }
    });
  }

  /**
   * Uploads one file as the multipart part "voice_file" with a generic binary type; the file is
   * read when OkHttp writes the request body, not here.
   */
  public void postFile(Activity activity, String url, File file, final Callback callback) {

    RequestBody requestBody = RequestBody.create(MediaType.parse("application/octet-stream"), file);
    MultipartBody.Builder multiBodyBuilder = new MultipartBody.Builder()
        .setType(MultipartBody.FORM)
        .addFormDataPart("voice_file", file.getName(), requestBody);

    // Same host rule as getCustomBuilder, added as a separate part after the file.
    if (!TextUtils.isEmpty(url) && url.contains("http://api.example/")) {
      int localVersionCode = 0;
      try {
        PackageManager packageManager = Utils.getApp().getPackageManager();
        PackageInfo packageInfo = packageManager.getPackageInfo(Utils.getApp().getPackageName(), 0);
        localVersionCode = packageInfo.versionCode;
      } catch (PackageManager.NameNotFoundException e) {
        LogUtils.w("NameNotFoundException:" + e.getMessage());
      }
      multiBodyBuilder.addFormDataPart("v", localVersionCode + "");
    }

    Request request = new Request.Builder().url(url).post(multiBodyBuilder.build()).build();
    newCallByEnqueue(activity, callback, request);
  }


  /**
   * Blocking, so on Android it must run off the main thread. Returns the open response only when
   * checkResultJson passes; a failed check and an IOException both give null, and the caller must
   * close a returned response.
   */
  public Response postJsonBySync(String url, String json) {
    MediaType mediaType = MediaType.Companion.parse("application/json;charset=utf-8");
    RequestBody requestBody = RequestBody.Companion.create(json, mediaType);

    Request request = new Request.Builder().url(url).post(requestBody).build();
    try {
      Call call = getClient().newCall(request);
      Response response = call.execute();
      boolean checkOk = checkResultJson(call, response);
      if (!checkOk) {
        return null;
      }
      return response;
    } catch (IOException e) {
      e.printStackTrace();
    }
    return null;
  }

  public Response postBySync(String url) {
    return postBySync(url, null);
  }

  public Response postBySync(String url, Map<String, String> params) {
    return postBySync(url, null, params, true);
  }

  /**
   * Unlike the two overloads above, this one passes dataCheck false, so any response comes back,
   * whatever its status or body.
   */
  public Response postBySync(String url, Map<String, String> headers, Map<String, String> params) {
    return postBySync(url, headers, params, false);
  }

  /**
   * Returns null only on an IOException or, when dataCheck is true, a failed checkResultJson.
   */
  public Response postBySync(String url, Map<String, String> headers, Map<String, String> params, boolean dataCheck) {
    Request request;
    if (headers == null) {
      request = createRequest(url, params);
    } else {
      request = createRequest(url, headers, params);
    }

    try {
      Call call = getClient().newCall(request);
      Response response = call.execute();
      if (dataCheck) {
        boolean checkOk = checkResultJson(call, response);
        if (!checkOk) {
          return null;
        }
      }

      return response;
    } catch (IOException e) {
      e.printStackTrace();
    }
    return null;
  }

  /**
   * Built on the first getClient call and then reused; getClient is synchronized so concurrent
   * first calls build only one client.
   */
  private OkHttpClient mOkHttpClient;

  public synchronized OkHttpClient getClient() {
    if (mOkHttpClient == null) {
      // Left at its default level, which is NONE, so it adds no log output.
      HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
      // Timeouts: 5 s to connect, 60 s per read, 10 s per write.
      mOkHttpClient = new OkHttpClient().newBuilder()
              .connectTimeout(5000, TimeUnit.MILLISECONDS)
              .readTimeout(60 * 1000, TimeUnit.MILLISECONDS)
              .writeTimeout(10 * 1000, TimeUnit.MILLISECONDS)
              .addInterceptor(logging)
              .cookieJar(new CookieJar() {

                @Override
                public void saveFromResponse(HttpUrl httpUrl, List<Cookie> list) {
                  // A response sets only its own cookies; the stored ones it does not name stay.
                  List<Cookie> cookies = new ArrayList<Cookie>();
                  for (Cookie cookie : storedCookies()) {
                    boolean replaced = false;
                    // Example: stored [sid a.com /, lang a.com /] and a response setting [sid
                    // a.com /] give [lang a.com /, new sid a.com /].
                    for (Cookie set : list) {
                      replaced |= set.name().equals(cookie.name()) && set.domain().equals(cookie.domain())
                              && set.path().equals(cookie.path());
                    }
                    if (!replaced) {
                      cookies.add(cookie);
                    }
                  }
                  // The whole list, for all hosts, is rewritten to KEY_COOKIE on each call.
                  cookies.addAll(list);
                  String json = GsonUtil.getGson().toJson(cookies);
                  SmartPref.put(SmartPref.KEY_COOKIE, json);
                }

                @Override
                public List<Cookie> loadForRequest(HttpUrl httpUrl) {
                  List<Cookie> matched = new ArrayList<Cookie>();
                  for (Cookie cookie : storedCookies()) {
                    // Cookie.matches compares the cookie's domain, path and secure flag with the
                    // request url.
                    if (cookie != null && cookie.matches(httpUrl)) {
                      matched.add(cookie);
                    }
                  }
                  return matched;
                }

                /** The cookies kept under KEY_COOKIE; an empty list when none are stored. */
                private List<Cookie> storedCookies() {
                  List<Cookie> cookies = null;
                  String json = SmartPref.getSPUtils().getString(SmartPref.KEY_COOKIE, "");
                  if (!TextUtils.isEmpty(json)) {
                    // The TypeToken carries the generic list type so Gson can build Cookie objects
                    // from the stored JSON.
                    cookies = GsonUtil.getGson().fromJson(json, new TypeToken<ArrayList<Cookie>>() {
                    }.getType());
                  }
                  // A null result from fromJson also becomes an empty list, so callers can iterate
                  // without a null check.
                  return cookies != null ? cookies : new ArrayList<Cookie>();
                }
              })
              .build();
    }
    return mOkHttpClient;
  }

  class TokenInterceptor implements Interceptor {

    /**
     * Reads status_code from a cloned buffer as checkResultJson does and passes it to
     * checkTokenExpired; an unparseable body passes 0 and the response is returned as is.
     */
    @Override
    public Response intercept(Chain chain) throws IOException {
      Request request = chain.request();
      Response response = chain.proceed(request);
      ResponseBody responseBody = response.body();

      if (responseBody != null) {
        BufferedSource source = responseBody.source();
        source.request(Long.MAX_VALUE); // Buffer the entire body.
        Buffer buffer = source.getBuffer();
        int statusCode;
        try {
          Buffer clone = buffer.clone();
          String responseString = clone.readString(StandardCharsets.UTF_8);
          JsonElement jsonElement = GsonUtil.parseString(responseString);
          statusCode = jsonElement.getAsJsonObject().get("status_code").getAsInt();
        } catch (Exception e) {
          checkTokenExpired(0);
          return response;
        } catch (Throwable e) {
          checkTokenExpired(0);
          throw e;
        }
        checkTokenExpired(statusCode);
      }

      return response;
    }
  }

  /**
   * Runnables posted here run on the UI thread in the order they were posted.
   */
  public static Handler getMainHandler() {
    return SingletonHolder.mainHandler;
  }

  /**
   * A cache hit calls onSuccess synchronously on the calling thread with no request; the url is
   * the cache key. On a miss, the bitmap is decoded on OkHttp's thread and delivered on the main
   * thread.
   */
  public void loadImage(Activity activity, final String url, final MyCallBack<Bitmap> callBack) {
    Bitmap bitmap = CacheDiskUtils.getInstance().getBitmap(url);
    if (bitmap != null) {
      if (callBack != null) {
        callBack.onSuccess(bitmap);
      }
      return;
    }

    Request request = new Request.Builder().url(url).build();

    getClient().newCall(request).enqueue(new CallBackWithUi(activity) {
      @Override
      public void onFailure(Call call, IOException e) {
        // A network failure is reported as onFail with an empty message on the main thread,
        // without a toast.
        getMainHandler().post(new Runnable() {
          @Override
          public void run() {
            if (callBack != null) {
              callBack.onFail("");
            }
          }
        });
      }

      @Override
      void onResponseWithUi(Call call, Response response) throws IOException {
        // decodeStream returns null for data it cannot decode, which is reported as onFail below.
        final Bitmap bitmap = BitmapFactory.decodeStream(response.body().byteStream());
        if (bitmap == null) {
          getMainHandler().post(new Runnable() {
            @Override
            public void run() {
              if (callBack != null) {
                callBack.onFail("");
              }
            }
          });
          return;
        }
        getMainHandler().post(new Runnable() {
          @Override
          public void run() {
            if (callBack != null) {
              callBack.onSuccess(bitmap);
            }
            // The bitmap is cached only after onSuccess has run, on the main thread.
            CacheDiskUtils.getInstance().put(url, bitmap);
          }
        });
      }
    });
  }

  /**
   * Returns true only when statusCode equals Common.STATUS_CODE_LOGIN_REQUIRED, posting a runnable
   * to the main handler in that case; any other code returns false.
   */
  public boolean checkTokenExpired(int statusCode) {
    if (statusCode == Common.STATUS_CODE_LOGIN_REQUIRED) {
      getMainHandler().post(new Runnable() {
        @Override
        public void run() {
        }
      });
      return true;
    }
    return false;
  }

  /**
   * Tasks beyond the four threads wait in the pool's unbounded queue.
   */
  public static ExecutorService getFixedPool() {
    return SingletonHolder.fixedThreadPool;
  }
}
