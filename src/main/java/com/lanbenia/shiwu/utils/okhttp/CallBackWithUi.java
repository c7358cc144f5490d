/*
 * Delivers OkHttp responses only while an optional activity, held weakly so a pending request does
 * not keep it alive, is still present and not finishing. Subclasses supply onResponseWithUi, which
 * onResponse calls directly on OkHttp's callback thread rather than the main thread. Failures are
 * ignored unless onFailure is overridden.
 */
package com.lanbenia.shiwu.utils.okhttp;

import android.app.Activity;

import java.io.IOException;
import java.lang.ref.WeakReference;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * CallBackWithUi
 * 加了页面生命周期判断
 */
public abstract class CallBackWithUi implements Callback {
    private WeakReference<Activity> reference;

    /**
     * With no activity the reference stays null, so every response is delivered.
     */
    public CallBackWithUi(){}

    /**
     * A null activity behaves like the no-argument constructor.
     */
    public CallBackWithUi(Activity activity){
        if (activity != null) {
            reference = new WeakReference<>(activity);
        }
    }

    @Override
    public void onFailure(Call call, IOException e) {
    }

    @Override
    public void onResponse(Call call, final Response response) throws IOException {
        // Delivery is skipped once the activity has been collected or is finishing; the skipped
        // response is closed so its connection is released.
        if (reference == null) {
            onResponseWithUi(call, response);
        } else {
            Activity activity = reference.get();
            if (activity == null) {
                response.close();
                return;
            }
            if (!activity.isFinishing()) {
                onResponseWithUi(call, response);
            } else {
                response.close();
            }
        }
    }

    /**
     * Package-private, so only subclasses in this package can implement it; a delivered response
     * is not closed here, so the implementation takes it over.
     */
    abstract void onResponseWithUi(Call call, final Response response) throws IOException;
}
