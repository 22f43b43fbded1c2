/*
 * Sends a map as a JSON POST on one shared OkHttpClient and returns the body text or an error
 * through a callback posted to the main looper. build gives a fresh instance per call, so each
 * request has its own callback. postAsync enqueues at once and returns the instance, so
 * setCallback can be chained after it. postRequest adds the ToKen header and also serves callers
 * that build their own bodies.
 */
package com.example.infoxmed_android.net;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.yf.module_base.util.sp.SpzUtils;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * One asynchronous JSON POST: {@code OkHttpUtils.build().postAsync(url, map).setCallback(cb)}.
 * The callback runs on the main thread.
 */
public class OkHttpUtils {

    /**
     * The one client of the backend calls; MyPresenterImpl and UploadFileHelper send through it too.
     */
    public static final OkHttpClient CLIENT = new OkHttpClient();
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Set after the request is enqueued and volatile so the network thread sees it. Because
     * results are posted to the main looper, a callback set on the main thread right after
     * postAsync is in place before any result runs. A null callback drops the result.
     */
    private volatile OkHttpCallback mCallback;

    public static OkHttpUtils build() {
        return new OkHttpUtils();
    }

    /**
     * Sends {@code params} as a JSON body with the ToKen header.
     */
    public OkHttpUtils postAsync(String url, Map<String, Object> params) {
        RequestBody body = RequestBody.create(new Gson().toJson(params), JSON);
        CLIENT.newCall(postRequest(url, body)).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                deliverError(e);
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) {
                try (ResponseBody responseBody = response.body()) {
                    // A non-2xx status reaches onError as "HTTP" plus the code, e.g. "HTTP 500",
                    // and its body is not read.
                    if (!response.isSuccessful()) {
                        deliverError(new IOException("HTTP " + response.code()));
                        return;
                    }
                    // The body is read on the network thread, inside the try-with-resources that
                    // closes it.
                    String result = responseBody.string();
                    mainHandler.post(() -> {
                        if (mCallback != null) {
                            mCallback.onResponse(result);
                        }
                    });
                } catch (IOException e) {
                    deliverError(e);
                }
            }
        });
        return this;
    }

    /**
     * A POST of {@code body} to {@code url} with the user's ToKen header.
     */
    public static Request postRequest(String url, RequestBody body) {
        // The token is read from storage each time a request is built, not cached in this class.
        return new Request.Builder()
                .url(url)
                .addHeader("ToKen", SpzUtils.getString("token"))
                .post(body)
                .build();
    }

    public void setCallback(OkHttpCallback callback) {
        mCallback = callback;
    }

    private void deliverError(Exception e) {
        mainHandler.post(() -> {
            if (mCallback != null) {
                mCallback.onError(e);
            }
        });
    }

    public interface OkHttpCallback {
        void onResponse(String result);

        void onError(Exception e);
    }
}
